/*
 * Callback told when a watched item has changed.
 */
package com.valdania.SQLItem;

public interface SQLItemChangedListener {
    public void OnSQLItemChanged(SQLItem item);
}
