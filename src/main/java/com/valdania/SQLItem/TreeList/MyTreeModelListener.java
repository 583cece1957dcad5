package com.valdania.SQLItem.TreeList;

import java.util.Set;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Keeps TreeItem parent ids in step with the Swing tree and tells modify listeners about moved
 * children.
 */
class MyTreeModelListener implements TreeModelListener {
    private DefaultTreeModel model;
    private Set<TreeItemModifyListener> treeItemModifyListeners;

    public MyTreeModelListener(DefaultTreeModel model, Set<TreeItemModifyListener> moveListeners){
        this.model = model;
        this.treeItemModifyListeners = moveListeners;
    }

    /**
     * With child indices the changed node is that child; with null indices the
     * NullPointerException is swallowed and the path's last node is used.
     */
    public void treeNodesChanged(TreeModelEvent tme) {
        DefaultMutableTreeNode node;
        node = (DefaultMutableTreeNode)(tme.getTreePath().getLastPathComponent());
        try{
            int index = tme.getChildIndices()[0];
            node = (DefaultMutableTreeNode)(node.getChildAt(index));
        } catch (NullPointerException exc){}
        if(!node.isRoot()){
            // Setting the user object again lets the node subclass refresh from its own data.
            node.setUserObject(node.getUserObject()); // this calls the setUserObject() to update the value
            // update the parent of node, so it shows the updated data.
            if(node.getParent() != null) {
                model.nodeChanged(node.getParent());
            }
        }
    }
    /**
     * Every child of the parent is rewritten and reported, not just the inserted ones, so one
     * insert notifies listeners once per sibling.
     */
    public void treeNodesInserted(TreeModelEvent tme){
        DefaultMutableTreeNode pNode, cNode;
        TreeItem tChild;
        pNode = (DefaultMutableTreeNode)(tme.getTreePath().getLastPathComponent());
        for(int iChild = 0; iChild < pNode.getChildCount(); iChild++){
            cNode = (DefaultMutableTreeNode)pNode.getChildAt(iChild);
            tChild = (TreeItem)cNode.getUserObject();
            if(pNode.isRoot()){
                // children of the root get "root" as their parent id
                tChild.setParentId("root");
            } else {
                // change the tChild's parent to the id of the item the node is inside
                tChild.setParentId(((TreeItem)pNode.getUserObject()).getId());
                // treenodeschanged will be called due to this, and it will update itself.
                model.nodeChanged(pNode);
            }
            // inform the listeners
            for(TreeItemModifyListener listener : treeItemModifyListeners){
                listener.OnTreeItemModified(tChild);
            }
        }
    }
    /**
     * Refreshes the parent so its display shows the lost child; the root is skipped.
     */
    public void treeNodesRemoved(TreeModelEvent tme){
        DefaultMutableTreeNode pNode;
        pNode = (DefaultMutableTreeNode)(tme.getTreePath().getLastPathComponent());
        if(!pNode.isRoot()){
            model.nodeChanged(pNode);
        }
    }

    public void treeStructureChanged(TreeModelEvent tme){
    }
}
