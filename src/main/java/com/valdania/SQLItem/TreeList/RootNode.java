/*
 * Stands for the top of the item tree: a TreeItem with id "root" and no parent id or update date.
 * Its SQL conversion and result methods all throw UnsupportedOperationException, so it can hold
 * children but cannot be written, updated or filled from a query.
 */
package com.valdania.SQLItem.TreeList;

import java.sql.ResultSet;
import java.util.List;

public class RootNode extends TreeItem {

    public RootNode() {
        // Passes "root" as the id, the same value MyTreeModelListener gives children of the tree
        // root as their parent id, and null for both the parent id and the update date.
        super("root", null, null);
    }

    @Override
    public String toSQLCompleteItem(String TableName) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<Object> toSQLCompleteItemValues() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String toSQLInsert(String TableName) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<Object> toSQLInsertValues() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String toSQLUpdate(String TableName) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<Object> toSQLUpdateValues() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void GotCompleteResult(ResultSet rs) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void GotWholeResult(ResultSet rs) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String toSQLFullUpdate(String TableName) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<Object> toSQLFullUpdateValues() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String toSQLUpdateFromDBIfNewer(String TableName) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<Object> toSQLUpdateFromDBIfNewerValues() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
