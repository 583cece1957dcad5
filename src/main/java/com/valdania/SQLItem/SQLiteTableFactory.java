/*
 * Confirms that the item table and its tag table exist in an SQLite database by looking each name
 * up in sqlite_master, returning the name when found. A missing table raises SQLException, and
 * both outcomes close the result set and statement first.
 */
package com.valdania.SQLItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SQLiteTableFactory implements SQLTableFactory {
    
    private String tableName;
    
    public SQLiteTableFactory(String tableName){
        this.tableName=tableName;
    }

    @Override
    public String getTable(Connection conn) throws SQLException {
         // The name is bound as a parameter; any returned row means a table with that name exists.
         PreparedStatement stmt = conn.prepareStatement("SELECT name FROM sqlite_master WHERE type='table' AND name=?;");
         stmt.setString(1, tableName);
         ResultSet rs = stmt.executeQuery();
         if(rs.next()){
             rs.close();
             stmt.close();
             return tableName;
         }else{
             rs.close();
             stmt.close();
             throw new SQLException("Table Does Not Exist or User Has No Access");
         }
    }

    @Override
    public String getTagTable(Connection conn) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement("SELECT name FROM sqlite_master WHERE type='table' AND name=?;");
         // The tag table name is the base name plus _tags, so notes gives notes_tags.
         stmt.setString(1, tableName+"_tags");
         ResultSet rs = stmt.executeQuery();
         if(rs.next()){
             rs.close();
             stmt.close();
             return tableName+"_tags";
         }else{
             rs.close();
             stmt.close();
             throw new SQLException("Table Does Not Exist or User Has No Access");
         }
    }
    
}
