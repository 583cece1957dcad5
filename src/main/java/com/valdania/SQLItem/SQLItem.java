/*
 * Base for a database-backed item: holds its id, last update time, tags and two flags, and
 * supplies shared SQL for soft delete, tags and byte columns, leaving item-specific SQL and result
 * handling to subclasses. altered records local changes not yet written; complete records whether
 * all columns have been loaded. An item built from an id and timestamp starts unaltered and
 * incomplete, while one made with the no-argument constructor starts altered and complete. A
 * watcher may be set to get one OnSQLItemChanged call from NotifyWatcherThatCares.
 */
package com.valdania.SQLItem;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public abstract class SQLItem implements Serializable{
    
    private String id;
    private Timestamp date_updated;
    private boolean altered;
    private boolean complete;
    private Set<String> tags;
    /**
     * Transient, so a serialized item carries no listener, and after deserialization this is null.
     */
    private transient SQLItemChangedListener watcherOfThisItem=null;

    public SQLItemChangedListener getWatcherOfThisItem() {
        return watcherOfThisItem;
    }

    public void setWatcherOfThisItem(SQLItemChangedListener watcher) {
        this.watcherOfThisItem = watcher;
    }
    

    public String getId() {
        return id;
    }
    
    public void setId(String id){
        this.id=id;
        setAltered(true);
    }

    public Timestamp getDate_updated() {
        return date_updated;
    }

    public void setDate_updated(Timestamp date_updated) {
        // Unlike setId, this leaves the altered flag alone.
        this.date_updated = date_updated;
    }

    public boolean isAltered() {
        return altered;
    }

    public void setAltered(boolean isAltered) {
        this.altered = isAltered;
    }
    
    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
    
    public void addTag(String tag){
        tags.add(tag);
    }
    
    public Set<String> getTags() {
        return tags;
    }
    
    public boolean hasTag(String tag){
        // Only the lookup trims: tags are stored and removed as given, so hasTag(" a ") looks for
        // "a".
        return tags.contains(tag.trim());
    }
    
    public void removeTag(String tag){
        tags.remove(tag);
    }
    
    public void setTags(Set<String> tags) {
        // The given set is kept, not copied, so later addTag and removeTag calls change the
        // caller's set; a null set makes them throw.
        this.tags = tags;
    }

    public SQLItem(String id, Timestamp date_updated) {
        this.id=id;
        this.date_updated=date_updated;
        altered=false;
        tags=new HashSet();
        this.complete=false;
    }
    
    public SQLItem(){
        // A random UUID gives a new item an id before any insert.
        id=UUID.randomUUID().toString();
        altered=true;
        tags=new HashSet();
        // A zero timestamp, so a newer-row check against it matches any stored row with a later
        // time.
        date_updated=new Timestamp(0);
        complete=true;
    }
    
    @Override
    public abstract String toString();
    
    public abstract String toSQLInsert(String TableName);
    
    public abstract List<Object> toSQLInsertValues();
    
    public abstract String toSQLUpdate(String TableName);
    
    public abstract List<Object> toSQLUpdateValues();
    
    public abstract String toSQLFullUpdate(String TableName);
    
    public abstract List<Object> toSQLFullUpdateValues();
    
    public abstract String toSQLUpdateFromDBIfNewer(String TableName);
    
    public abstract List<Object> toSQLUpdateFromDBIfNewerValues();
    
    public String toSQLDelete(String TableName){
        // Soft delete: the row stays, flagged deleted='1', which the factory SELECTs filtering on
        // deleted='0' leave out.
        return String.format("UPDATE %s SET deleted='1' where id=?", TableName);
    }
    
    public List<Object> toSQLDeleteValues(){
        return new ArrayList(Arrays.asList(getId()));
    }
    
    public String toSQLAddTag(String TagTableName){
        return String.format("INSERT INTO %s (id,tag) VALUES (?,?)", TagTableName);
    }
    
    public List<Object>toSQLAddTagValues(String Tag){
        return new ArrayList(Arrays.asList(getId(),Tag));
    }
    
    public String toSQLRemoveTag(String TagTableName,String Tag){
        // the tag is embedded in a quoted literal, so its quotes are doubled
        String quotedTag = Tag == null ? null : Tag.replace("'", "''");
        // For example, the tag it's becomes 'it''s' in the statement; the only bound value is the
        // id.
        return String.format("update %s set deleted='1' where id=? and tag='%s'", TagTableName,quotedTag);
    }
    
    public List<Object> toSQLRemoveTagValues() {
        return new ArrayList(Arrays.asList(getId()));
    }
    
    public String toSQLDownloadBytes(String TableName,String ColumnName){
        return String.format("SELECT (%s) FROM %s WHERE id=?;", ColumnName,TableName);
    }
    
    public List<Object>toSQLDownloadBytesValues(){
        return new ArrayList(Arrays.asList(getId()));
    }
    
    public String toSQLUploadBytes(String TableName,String ColumnName){
        return String.format("UPDATE %s SET %s=? WHERE id=?;", TableName,ColumnName);
    }
    
    /**
     * Bytes first, then id, matching SET column=? WHERE id=?.
     */
    public List<Object>toSQLUploadBytesValues(byte[] bytes){
        List<Object>Values=new ArrayList();
        Values.add(bytes);
        Values.add(getId());
        return Values;
    }
    
    public abstract String toSQLCompleteItem(String TableName);
    
    public abstract List<Object>toSQLCompleteItemValues();
    
    /**
     * One-shot notice: the watcher is cleared after the call, so each setWatcherOfThisItem gets at
     * most one callback.
     */
    public void NotifyWatcherThatCares(){
        if(watcherOfThisItem!=null){
            watcherOfThisItem.OnSQLItemChanged(this);
        }
        watcherOfThisItem=null;
    }
    
    public abstract void GotCompleteResult(ResultSet rs);
    
    public abstract void GotWholeResult(ResultSet rs);
    
}
