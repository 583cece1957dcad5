/*
 * Predicate deciding whether a given item passes a filter.
 */
package com.valdania.SQLItem;

public interface SQLItemFilter {
    public boolean TestSQLItem(SQLItem item);
}
