/*
 * Renders tree cells by reusing one panel and label for every call. A TreeItem node gets its
 * toString text, bold if it is not a leaf and plain if it is, on a cyan background when selected
 * and white otherwise. Any other value goes to a stock DefaultTreeCellRenderer.
 */
package com.valdania.SQLItem.TreeList;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

class TreeRenderer implements TreeCellRenderer {
    private JPanel  rendererPane;
    private JLabel  label;
    /**
     * Used for any value that is not a node holding a TreeItem, such as a RootNode.
     */
    DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();

    Color backgroundSelectionColor;
    Color backgroundNonSelectionColor;

    public TreeRenderer() {
        rendererPane        = new JPanel(new FlowLayout(FlowLayout.LEFT));
        label               = new JLabel(" ");
        rendererPane.add(label);

        backgroundSelectionColor = Color.cyan;
        backgroundNonSelectionColor = Color.white;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean selected,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus) {
        Object           userObject;
        TreeItem         item;
        Component        retVal = null;

        // isInstance is false for null, so the null check does not change the result.
        if (value != null && DefaultMutableTreeNode.class.isInstance(value)) {
            userObject = ((DefaultMutableTreeNode)value).getUserObject();
            if (userObject instanceof TreeItem) {
                item = (TreeItem)userObject;

                label.setText(item.toString());
                // Both branches set the style, because the label is shared and would keep the
                // previous cell's font.
                Font f = label.getFont();

                if (!item.isLeaf()) {
                    label.setFont(f.deriveFont(Font.BOLD));
                } else {
                    label.setFont(f.deriveFont(Font.PLAIN));
                }

                if (selected) {
                    rendererPane.setBackground(backgroundSelectionColor);
                } else {
                    rendererPane.setBackground(backgroundNonSelectionColor);
                }

                // The same panel comes back for every TreeItem cell, so each call sets all of its
                // text, font and color again.
                retVal = rendererPane;
            }
        }

        if (retVal == null) {
            retVal = defaultRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        }

        return retVal;
    }
}
