/*
 * Shows TreeItem objects in a Swing JTree built on a DefaultTreeModel, whose hidden root node
 * holds a RootNode and whose other nodes each hold a TreeItem. Mouse presses and additions are
 * passed to the row-selection listeners, and pressing a non-leaf item expands it. setRootNodes
 * rebuilds the whole model from a list, and insertItem and addItem copy each TreeItem's child list
 * into nodes recursively. The allowAddToLeaf flag, which the drag source also holds, decides
 * whether items may go under leaf items. Lookups, removals and refreshes find nodes by id through
 * findItemByID.
 */
package com.valdania.SQLItem.TreeList;

import java.awt.BorderLayout;
import java.awt.dnd.DnDConstants;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class TreePanel extends JPanel implements TreeItemModifyListener {

    private Set<TreeRowSelectionListener> treeRowSelectionListeners;
    private Set<TreeItemModifyListener> treeItemModifyListeners;

    private SQLTreeDataBase db;
    /**
     * When false, insertItem drops a child aimed at a leaf item, and addItem places the new item
     * under the selected leaf's parent instead.
     */
    private boolean         allowAddToLeaf = true;

    public void setAllowAddToLeaf(boolean allow) {
        this.allowAddToLeaf = allow;
        // Passes the flag on so the drag source holds the same value as this panel.
        dragSource.setAllowAddToLeaf(allowAddToLeaf);
    }

    private JScrollPane         scroller;
    private JTree               tree;
    private DefaultTreeModel    model;
    private DefaultMutableTreeNode root;
    private TreeDragSource dragSource;
    private MyTreeModelListener modelListener;

    public void addTreeRowSelectionListener(TreeRowSelectionListener listener){
        treeRowSelectionListeners.add(listener);
    }

    public void addTreeItemModifyListener(TreeItemModifyListener listener){
        treeItemModifyListeners.add(listener);
    }

    public TreePanel(SQLTreeDataBase db) {
        super(new BorderLayout());
        this.db                    = db;
        treeRowSelectionListeners  = new HashSet<TreeRowSelectionListener>();
        treeItemModifyListeners    = new HashSet<TreeItemModifyListener>();
        root                       = new DefaultMutableTreeNode();
        root.setUserObject(new RootNode());
        model = new DefaultTreeModel(root);
        scroller = new JScrollPane();
        tree = new JTree(model);

        TreeRenderer renderer = new TreeRenderer();
        tree.setCellRenderer(renderer);

        // The root is hidden, so top-level items show as the first rows, and root handles let them
        // still be expanded.
        tree.setRootVisible(false);
        tree.setEditable(false);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setShowsRootHandles(true);

        MouseListener ml = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                OnPressed(e);
            }
        };

        tree.addMouseListener(ml);
        // The drag source is created after the mouse listener and renderer are set, and only for
        // the move action.
        dragSource = new TreeDragSource(tree, DnDConstants.ACTION_MOVE);

        scroller.setViewportView(tree);
        add(scroller, BorderLayout.CENTER);
    }

    /**
     * Row and path both come from the press point; a press on empty space gives a null path and
     * does nothing. The listeners are told before any expansion, in the HashSet's unspecified
     * order.
     */
    public void OnPressed (MouseEvent e) {
        int selRow          = tree.getRowForLocation(e.getX(), e.getY());
        TreePath selPath    = tree.getPathForLocation(e.getX(),e.getY());

        if (selPath != null) {
            for (TreeRowSelectionListener listener:treeRowSelectionListeners) {
                listener.OnTreeRowSelected(selRow, selPath);
            }

            DefaultMutableTreeNode   treeNode = (DefaultMutableTreeNode) selPath.getLastPathComponent();

            // The check keeps the cast from failing on a node that holds no TreeItem.
            if (treeNode.getUserObject() instanceof TreeItem) {
                TreeItem        treeItem  = (TreeItem)treeNode.getUserObject();

                if (!treeItem.isLeaf()) {
                    tree.expandPath(selPath);
                }
            }
        }
    }

    /**
     * Returns null with nothing selected; otherwise the selected node's user object is cast to
     * TreeItem.
     */
    public TreeItem getSelectedItem() {
        if (tree.getSelectionCount() > 0) {
            return (TreeItem)((DefaultMutableTreeNode)tree.getLastSelectedPathComponent()).getUserObject();
        } else {
            return null;
        }
    }

    public DefaultMutableTreeNode getRoot() {
        return root;
    }

    /**
     * nodeChanged makes the tree redraw the node, so a changed name or leaf state shows up in its
     * text and font.
     */
    public void refreshSelectedItem() {
        if (tree.getSelectionCount() > 0) {
            model.nodeChanged((DefaultMutableTreeNode)tree.getLastSelectedPathComponent());
        }
    }

    public void refreshItem(TreeItem ti) {
        if (ti != null) {
            model.nodeChanged(findItemByID(ti.getId()));
        }
    }

    /**
     * Each call replaces the MyTreeModelListener of the call before, adding its own after the
     * inserts, so one listener is registered however often it is called.
     */
    public void setRootNodes(List<TreeItem> items) {
        model.removeTreeModelListener(modelListener);
        root.removeAllChildren();
        for (TreeItem ti: items) {
            insertItem(root, ti, true);
        }
        modelListener = new MyTreeModelListener(model, treeItemModifyListeners);
        model.addTreeModelListener(modelListener);

        // Inserts were fired one by one during the rebuild; reload then signals a full structure
        // change from the root.
        model.reload();
    }

    /**
     * The root, non-leaf parents and, when allowAddToLeaf is true, leaf parents accept a child;
     * otherwise the child and its whole subtree are skipped with no error. Parent ids on the items
     * are left unchanged.
     */
    public void insertItem (DefaultMutableTreeNode parent, TreeItem child, boolean shouldBeVisible) {
        if (parent.isRoot() || !((TreeItem)parent.getUserObject()).isLeaf() || allowAddToLeaf ) {
            DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);

            // Using the current child count as the index appends the node after its siblings.
            model.insertNodeInto(childNode, parent, parent.getChildCount());

            // Each grandchild is inserted with shouldBeVisible true, so the whole new subtree is
            // expanded.
            if (child.getChildren() != null) {
                for (TreeItem ti: child.getChildren()) {
                    insertItem (childNode, ti, true);
                }
            }

            if (shouldBeVisible) {
                tree.setExpandsSelectedPaths(true);
                tree.expandPath(new TreePath(childNode.getPath()));
            }
        }
    }

    /**
     * The removal goes through the model so listeners and the view see it. The selected user
     * object is returned even when it is not removed.
     */
    public TreeItem removeSelected () {
        DefaultMutableTreeNode node = null;
        Object    t;

        TreePath path = tree.getSelectionPath();

        if (path != null) {
            node    = (DefaultMutableTreeNode)path.getLastPathComponent();
            t       = node.getUserObject();

            if (!(t instanceof RootNode)) {
                model.removeNodeFromParent(node);
            }
            return (TreeItem)t;
        }

        return null;
    }

    public DefaultMutableTreeNode findItemByID(String ID) {
        return findItemByID(root, ID);
    }

    /**
     * All direct children are checked before any recursion, so a match one level down wins over a
     * deeper one; within a level the last child is checked first. Returns null when no descendant
     * has the id.
     */
    public DefaultMutableTreeNode findItemByID(DefaultMutableTreeNode parentNode, String ID) {
        DefaultMutableTreeNode    node, cNode;
        TreeItem                  i;

        for (int idx = parentNode.getChildCount(); --idx>= 0; ) {
            node    = (DefaultMutableTreeNode) parentNode.getChildAt(idx);
            i       = (TreeItem)node.getUserObject();

            if (i.getId().equals(ID)) {
                return node;
            }
        }

        // Search deeper Children
        for (int idx = parentNode.getChildCount(); --idx>= 0; ) {
            node    = (DefaultMutableTreeNode) parentNode.getChildAt(idx);
            cNode   = findItemByID(node, ID);

            if (cNode != null) {
                return cNode;
            }
        }

        return null;
    }

    /**
     * Returns the removed node's TreeItem, or null when no node has the id.
     */
    public TreeItem removeItemByID(String ID) {
        DefaultMutableTreeNode    node;
        Object                    t;

        node = findItemByID(root, ID);
        if (node != null) {
            t = node.getUserObject();

            if (!(t instanceof RootNode)) {
                model.removeNodeFromParent(node);
            }
            return (TreeItem) node.getUserObject();
        } else {
            return null;
        }
    }

    /**
     * With nothing selected the item goes under the root. Example: with allowAddToLeaf false and a
     * leaf item selected, parentNode and parentPath step up to that leaf's parent, so the item
     * becomes its sibling.
     */
    public DefaultMutableTreeNode addItem(TreeItem child) {
        DefaultMutableTreeNode   parentNode = null;
        TreePath        parentPath = tree.getSelectionPath();

        if (parentPath == null) {
            parentNode = root;
            parentPath = new TreePath(root);
        } else {
            parentNode = (DefaultMutableTreeNode)parentPath.getLastPathComponent();
        }

        if (parentNode != root) {
            if (((TreeItem)parentNode.getUserObject()).isLeaf() && !allowAddToLeaf) {
                parentNode = (DefaultMutableTreeNode)parentNode.getParent();
                parentPath = parentPath.getParentPath();
            }
        }

        DefaultMutableTreeNode item = addItem(parentNode, child, true);
        // The new node is a direct child of parentNode, so adding it to parentPath gives its full
        // path.
        TreePath        childPath = parentPath.pathByAddingChild(item);

        tree.setSelectionPath(childPath);
        tree.scrollPathToVisible(childPath);

        for (TreeRowSelectionListener listener:treeRowSelectionListeners) {
            // Listeners get the row the new node now has after being made visible.
            listener.OnTreeRowSelected(tree.getRowForPath(childPath), childPath);
        }

        return item;
    }

    /**
     * Unlike insertItem, this skips the leaf check and sets the child's parent id to match where
     * it is placed, using the text root for the top level. Its descendants go through insertItem,
     * so the leaf rule applies to them.
     */
    private DefaultMutableTreeNode addItem (DefaultMutableTreeNode parent, TreeItem child, boolean shouldBeVisible) {
        DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);

        model.insertNodeInto(childNode, parent, parent.getChildCount());

        if (parent == root) {
            child.setParentId("root");
        } else {
            child.setParentId(((TreeItem)parent.getUserObject()).getId());
        }

        if (child.getChildren() != null) {
            for (TreeItem ti: child.getChildren()) {
                insertItem (childNode, ti, true);
            }
        }

        if (shouldBeVisible) {
            tree.setExpandsSelectedPaths(true);
            // Selecting the path also expands its ancestors, because expandsSelectedPaths is set
            // to true just before.
            tree.setSelectionPath(new TreePath(childNode.getPath()));
        }

        return childNode;
    }

    @Override
    public void OnTreeItemModified(TreeItem modifiedItem) {
        // Redraws the node holding the modified item, found by its id.
        model.nodeChanged(findItemByID(modifiedItem.getId()));
    }
}
