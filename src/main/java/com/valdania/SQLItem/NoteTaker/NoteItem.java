/*
 * Holds one note row, a name and note text on top of the shared SQLItem state, and builds the
 * parameterized SQL and value lists run for it; each toSQL method's placeholders line up in order
 * with its Values list. Short-form items have no note and stay incomplete until GotCompleteResult
 * fills it in, while GotWholeResult refreshes name, note and date from a newer row.
 */
package com.valdania.SQLItem.NoteTaker;

import com.valdania.SQLItem.SQLItem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NoteItem extends SQLItem {
    private String note;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Changes the name and marks the item altered only when the name differs; with no current
        // name, any new name is taken.
        if(this.name==null || !name.equals(this.name)){
            this.name=name;
            setAltered(true);
        }
    }
    private String name;
    
    public String getNote(){
        return this.note;
    }
    
    public void setNote(String note){
        // A note equal to the current one is ignored; a different one marks the item altered and
        // also complete, since its note is now known.
        if(this.note==null || !this.note.equals(note)){
            this.note=note;
            setAltered(true);
            setComplete(true);
        }
    }
    
    /**
     * Short-form constructor for rows read without note text: the note is null and the item stays
     * incomplete.
     */
    public NoteItem(String id,String name,Timestamp date_updated){
        super(id,date_updated);
        this.note=null;
        this.name=name;
    }
    
     public NoteItem(String id,String name,String note,Timestamp date_updated){
        super(id,date_updated);
        this.note=note;
        this.name=name;
        setComplete(true);
    }
    
    /**
     * For a new item: the no-argument parent constructor gives it a random UUID id, a zero
     * timestamp and the altered flag.
     */
    public NoteItem(String name,String note){
        this.note=note;
        this.name=name;
        setComplete(true);
    }

    @Override
    public String toSQLInsert(String TableName) {
        return String.format("INSERT INTO %s (id,name,note) VALUES (?,?,?)", TableName);
    }

    @Override
    public List<Object> toSQLInsertValues() {
        // The order id, name, note matches the three placeholders of the insert.
        return new ArrayList(Arrays.asList(getId(),getName(),getNote()));
    }

    @Override
    public String toSQLUpdate(String TableName) {
        return String.format("UPDATE %s SET name=?, note=? where id=?", TableName);
    }

    @Override
    public List<Object> toSQLUpdateValues() {
        // Id comes last here because the WHERE placeholder follows name and note.
        return new ArrayList(Arrays.asList(getName(),getNote(),getId()));
    }

    @Override
    public String toSQLCompleteItem(String TableName) {
        return String.format("SELECT note FROM %s WHERE id=?",TableName);
    }

    @Override
    public List<Object> toSQLCompleteItemValues() {
        return new ArrayList(Arrays.asList(getId()));
    }

    @Override
    public String toSQLUpdateFromDBIfNewer(String TableName) {
        // Returns a row only when the stored date_updated is later than this item's; for a new
        // item with a zero timestamp, any stored row qualifies.
        return String.format("SELECT name,note,date_updated FROM %s WHERE id=? AND date_updated > ?;", TableName);
    }

    @Override
    public List<Object> toSQLUpdateFromDBIfNewerValues() {
        return  new ArrayList(Arrays.asList(getId(),getDate_updated()));
    }

    @Override
    public void GotCompleteResult(ResultSet rs) {
        try {
                setNote(rs.getString("note"));
                // setNote above marks the item altered and complete; the altered flag is then
                // cleared because the note came from the database.
                setAltered(false);
        } catch (SQLException exc) {
            System.out.println("Unable to update item from result set");
            setComplete(false);
        }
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
    public void GotWholeResult(ResultSet rs) {
        try {
                setDate_updated(rs.getTimestamp("date_updated"));
                setName(rs.getString("name"));
                setNote(rs.getString("note"));
                setAltered(false);
        } catch (SQLException exc) {
            System.out.println("Unable to update item from result set");
            setComplete(false);
        }
    }
    
    @Override
    public String toString() {
        return name;
    }
    
}
