package com.valdania.SQLItem.TreeList;

import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Lets the rows of a JTree be dragged and dropped onto other rows of the same tree; the move goes
 * through the tree's DefaultTreeModel so its listeners see a remove and an insert.
 */
public class TreeDragSource extends DropTargetAdapter implements DragGestureListener {

    private JTree                  tree;
    private boolean                allowAddToLeaf = true;
    /**
     * This is set only while a drag that started in this tree is under way. A drop while it is
     * null came from elsewhere and is rejected.
     */
    private DefaultMutableTreeNode draggedNode;

    public TreeDragSource(JTree tree, int actions) {
        this.tree = tree;
        // This object is both the tree's drag gesture listener and its drop target.
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(tree, actions, this);
        new DropTarget(tree, actions, this, true);
    }

    public void setAllowAddToLeaf(boolean allow) {
        this.allowAddToLeaf = allow;
    }

    @Override
    public void dragGestureRecognized(DragGestureEvent dge) {
        // A gesture that starts off any row drags nothing.
        TreePath path = tree.getPathForLocation(dge.getDragOrigin().x, dge.getDragOrigin().y);

        if (path != null) {
            draggedNode = (DefaultMutableTreeNode) path.getLastPathComponent();
            dge.startDrag(DragSource.DefaultMoveDrop, new StringSelection(draggedNode.toString()), new DragSourceAdapter() {
                @Override
                public void dragDropEnd(DragSourceDropEvent dsde) {
                    // This is cleared whether or not the drop succeeded, so a later drop from
                    // outside finds no stale node.
                    draggedNode = null;
                }
            });
        }
    }

    /**
     * A drop on empty space goes to the top level; only a node dragged from this tree is moved.
     */
    @Override
    public void drop(DropTargetDropEvent dtde) {
        TreePath path = tree.getPathForLocation(dtde.getLocation().x, dtde.getLocation().y);
        DefaultMutableTreeNode target = (path == null) ? (DefaultMutableTreeNode) tree.getModel().getRoot()
                                                       : (DefaultMutableTreeNode) path.getLastPathComponent();

        if (draggedNode != null && moveNode(draggedNode, target)) {
            dtde.acceptDrop(dtde.getDropAction());
            dtde.dropComplete(true);
        } else {
            dtde.rejectDrop();
        }
    }

    /**
     * Refuses a move onto the node itself or into its own subtree; onto a leaf, when leaves may not
     * take children, the node goes beside the leaf, as TreePanel.addItem does for adds.
     */
    boolean moveNode(DefaultMutableTreeNode node, DefaultMutableTreeNode target) {
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();

        // isNodeDescendant is true for the node itself as well. Dragging the root is refused too,
        // since every target lies under it, so the node always has a parent below.
        if (node.isNodeDescendant(target)) {
            return false;
        }
        // The root is skipped here, but its user object must still be a TreeItem for the addChild
        // below.
        if (!target.isRoot() && ((TreeItem) target.getUserObject()).isLeaf() && !allowAddToLeaf) {
            target = (DefaultMutableTreeNode) target.getParent();
        }

        // keep the items' own child sets in step with the nodes
        ((TreeItem) ((DefaultMutableTreeNode) node.getParent()).getUserObject()).removeChild((TreeItem) node.getUserObject());
        ((TreeItem) target.getUserObject()).addChild((TreeItem) node.getUserObject());

        // Removing first keeps target.getChildCount() a valid end index when the node already
        // belongs to the target.
        model.removeNodeFromParent(node);
        model.insertNodeInto(node, target, target.getChildCount());

        // The path is built after the insert, so it points at the node's new place.
        TreePath path = new TreePath(node.getPath());
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
        return true;
    }
}
