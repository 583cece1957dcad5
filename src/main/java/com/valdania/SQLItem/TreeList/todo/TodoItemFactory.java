package com.valdania.SQLItem.TreeList.todo;

import com.valdania.SQLItem.SQLItem;
import com.valdania.SQLItem.SQLItemFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class TodoItemFactory implements SQLItemFactory {

    @Override
    public SQLItem createItemFromShortResultSet( ResultSet rs ) {
        try {
            Timestamp date_updated = rs.getTimestamp( "date_updated" );
            String name = rs.getString( "name" );
            String id = rs.getString( "id" );
            String parentId = rs.getString( "parentId" );
            return new TodoItem( id, parentId, name, date_updated );
        } catch( SQLException exc ) {
            System.out.println( "Unable to update item from result set" );
            // A failed column read yields null instead of an exception, so callers must check the
            // result.
            return null;
        }
    }

    @Override
    public SQLItem createItemFromWholeResultSet( ResultSet rs ) {
        try {
            Timestamp date_updated = rs.getTimestamp( "date_updated" );
            String name = rs.getString( "name" );
            String note = rs.getString( "note" );
            String id = rs.getString( "id" );
            String parentId = rs.getString( "parentId" );
            return new TodoItem( id, parentId, name, note, date_updated );
        } catch( SQLException exc ) {
            System.out.println( "Unable to update item from result set" );
            return null;
        }
    }

    @Override
    public String toSQLSelectAllShort( String tableName ) {
        // Selects exactly the four columns that createItemFromShortResultSet reads; dropping one
        // here makes that method return null.
        return String.format( "SELECT name,id,parentId,date_updated from %s where deleted='0'", tableName );
    }

    @Override
    public String toSQLSelectAllWhole( String tableName ) {
        return String.format( "SELECT name,id,parentId,note,date_updated from %s where deleted='0'", tableName );
    }

    @Override
    public String toSQLSelectOneWholeFromMasterDB( String tableName ) {
        return String.format( "SELECT name,id,parentId,note,date_updated from %s where id=? AND deleted='0'", tableName );
    }

}
