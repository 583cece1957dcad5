/*
 * Builds NoteItems from result set rows and supplies the SELECT statements that produce those
 * rows. The short query leaves out the note column, so its items are created incomplete, while the
 * whole queries include it and yield complete items. Every query keeps only rows whose deleted
 * column is '0', skipping rows soft-deleted through SQLItem.toSQLDelete.
 */
package com.valdania.SQLItem.NoteTaker;

import com.valdania.SQLItem.SQLItem;
import com.valdania.SQLItem.SQLItemFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class NoteItemFactory implements SQLItemFactory{

    @Override
    public SQLItem createItemFromShortResultSet(ResultSet rs) {
        try {
            Timestamp date_updated=rs.getTimestamp("date_updated");
            String name=rs.getString("name");
            String id=rs.getString("id");
            return new NoteItem(id, name, date_updated);
        } catch (SQLException exc) {
            System.out.println("Unable to update item from result set");
            // A row that cannot be read gives null rather than an exception, so callers must check
            // for null.
            return null;
        }
    }

    @Override
    public SQLItem createItemFromWholeResultSet(ResultSet rs) {
        try {
            Timestamp date_updated=rs.getTimestamp("date_updated");
            String name=rs.getString("name");
            String id=rs.getString("id");
            String note=rs.getString("note");
            return new NoteItem(id, name, note,date_updated);
        } catch (SQLException exc) {
            System.out.println("Unable to update item from result set");
            return null;
        }
    }

    @Override
    public String toSQLSelectAllShort(String tableName) {
        return String.format("SELECT name,id,date_updated from %s where deleted='0';", tableName);
    }

    @Override
    public String toSQLSelectAllWhole(String tableName) {
        return String.format("SELECT name,id,note,date_updated from %s where deleted='0';", tableName);
    }

    @Override
    public String toSQLSelectOneWholeFromMasterDB(String tableName) {
         // The one placeholder is bound to the wanted id.
         return String.format("SELECT id,name,note,date_updated from %s where id=? AND deleted='0';", tableName);
    }
    
}
