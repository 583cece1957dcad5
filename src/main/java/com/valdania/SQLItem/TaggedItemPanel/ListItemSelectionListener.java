/*
 * Callback that TaggedItemPanel calls with the selected item on a list mouse press.
 */
package com.valdania.SQLItem.TaggedItemPanel;

import com.valdania.SQLItem.SQLItem;

public interface ListItemSelectionListener {
    public void OnListItemSelected(SQLItem item);
}
