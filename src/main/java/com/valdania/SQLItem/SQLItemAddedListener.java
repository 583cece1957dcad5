/*
 * Callback told when an item has been added.
 */
package com.valdania.SQLItem;

public interface SQLItemAddedListener {
    public void OnItemAdded(SQLItem item);
}
