/*
 * Represents one to-do entry in the tree: a name and an optional note on top of the id, parent id
 * and update time that TreeItem keeps. Each toSQL method returns a statement with ? placeholders,
 * and its matching Values method returns the arguments in the same order, so the two must change
 * together. An item loaded without its note is completed by running the note query and passing the
 * result to GotCompleteResult. GotWholeResult refreshes name, note, parent id and update time from
 * a stored row. Setters raise the altered flag only on a real change, and loading from a result
 * clears it again.
 */
package com.valdania.SQLItem.TreeList.todo;

import com.valdania.SQLItem.TreeList.TreeItem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TodoItem extends TreeItem {

    private String note;
    private String name;

    public String getName() {
        return name;
    }

    /**
     * Compares with the stored name, so assigning the same value leaves the altered flag
     * untouched; the first assignment over a null name always counts as a change.
     */
    public void setName( String name ) {
        if( this.name == null || !name.equals( this.name ) ) {
            this.name = name;
            setAltered( true );
        }
    }

    public String getNote() {
        return note;
    }

    /**
     * Follows the same rule as setName, but the comparison runs on the stored note, so passing
     * null over an existing note counts as a change.
     */
    public void setNote( String note ) {
        if( this.note == null || !this.note.equals( note ) ) {
            this.note = note;
            setAltered( true );
        }
    }

    /**
     * Builds an item from a short row: the note stays null and this constructor does not mark the
     * item complete.
     */
    public TodoItem( String id, String parentId, String name, Timestamp date_updated ) {
        super( id, parentId, date_updated );
        this.name = name;
    }

    /**
     * Builds an item from a full row, so it is marked complete and needs no note query.
     */
    public TodoItem( String id, String parentId, String name, String note, Timestamp date_updated ) {
        super( id, parentId, date_updated );
        this.note = note;
        this.name = name;
        this.setComplete( true );
    }

    /**
     * Creates a new item locally under the given parent; it already holds its note and is marked
     * complete.
     */
    public TodoItem( String name, String note, String parentId ) {
        super( parentId );
        this.note = note;
        this.name = name;
        this.setComplete( true );
    }

    @Override
    public String toSQLInsert( String TableName ) {
        return String.format( "INSERT INTO %s (id,parentId,name,note) VALUES (?,?,?,?)", TableName );
    }

    @Override
    public List<Object> toSQLInsertValues() {
        return new ArrayList<>( Arrays.asList( this.getId(), this.getParentId(), name, note ) );
    }

    @Override
    public String toSQLUpdate( String TableName ) {
        // Argument order must match toSQLUpdateValues: name, note and parentId, then id for the
        // WHERE clause.
        return String.format( "UPDATE %s SET name=?, note=?, parentId=? where id=?", TableName );
    }

    @Override
    public List<Object> toSQLUpdateValues() {
        return new ArrayList<>( Arrays.asList( getName(), getNote(), getParentId(), getId() ) );
    }

    @Override
    public String toSQLCompleteItem( String TableName ) {
        return String.format( "SELECT note FROM %s WHERE id=?;", TableName );
    }

    @Override
    public List<Object> toSQLCompleteItemValues() {
        List<Object> l = new ArrayList<>();
        l.add( this.getId() );
        return l;
    }

    @Override
    public String toSQLFullUpdate( String TableName ) {
        throw new UnsupportedOperationException( "Not supported yet." );
    }

    @Override
    public List<Object> toSQLFullUpdateValues() {
        throw new UnsupportedOperationException( "Not supported yet." );
    }

    @Override
    public String toSQLUpdateFromDBIfNewer( String TableName ) {
        // Returns a row only when the stored date_updated is later than the local one, so an empty
        // result means the item is current.
        return String.format( "SELECT name,note,parentId,date_updated FROM %s WHERE id=? AND date_updated > ?", TableName );
    }

    @Override
    public List<Object> toSQLUpdateFromDBIfNewerValues() {
        return new ArrayList<>( Arrays.asList( this.getId(), this.getDate_updated() ) );
    }

    @Override
    public void GotCompleteResult( ResultSet rs ) {
        try {
            // Reads only the first row, where a forward-only result that refuses first() already
            // stands; the note is set through setNote, then altered is cleared since the value
            // matches the database.
            try {
                rs.first();
            } catch( SQLException se ) {}
            setNote( rs.getString( "note" ) );
            setAltered( false );
        } catch( SQLException exc ) {
            System.out.println( "Unable to update item from result set" );
            setComplete( false );
        }
    }

    @Override
    public void GotWholeResult( ResultSet rs ) {
        try {
            // Setters mark the item altered, so altered is reset last to show it now matches the
            // stored row. A forward-only result that refuses first() already stands on that row.
            try {
                rs.first();
            } catch( SQLException se ) {}
            setDate_updated( rs.getTimestamp( "date_updated" ) );
            setName( rs.getString( "name" ) );
            setNote( rs.getString( "note" ) );
            setParentId( rs.getString( "parentId" ) );
            setAltered( false );

        } catch( SQLException exc ) {
            System.out.println( "Unable to update item from result set" );
            setComplete( false );

        }
    }

    @Override
    public String toString() {
        return name;
    }

}
