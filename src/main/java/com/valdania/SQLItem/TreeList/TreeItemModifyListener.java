/*
 * Callback for a tree item whose parent id a tree insert has just set.
 */
package com.valdania.SQLItem.TreeList;

public interface TreeItemModifyListener{
    public void OnTreeItemModified(TreeItem treeItem);
}
