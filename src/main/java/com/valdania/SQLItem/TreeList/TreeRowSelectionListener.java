/*
 * Receives the row and path that TreePanel reports on presses and additions.
 */
package com.valdania.SQLItem.TreeList;

import javax.swing.tree.TreePath;

public interface TreeRowSelectionListener {
    void OnTreeRowSelected(int row, TreePath path);
}
