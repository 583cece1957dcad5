package com.valdania.SQLItem;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SQLiteTableFactory implements SQLTableFactory {
    
    private String tableName;
    
    public SQLiteTableFactory(String tableName){
        this.tableName=tableName;
    }

    @Override
    public String getTable(Connection conn) throws SQLException {
         Statement stmt = conn.createStatement();
         ResultSet rs = stmt.executeQuery(String.format("SHOW TABLES LIKE '%s';", tableName));
         if(rs.first()){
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
        Statement stmt = conn.createStatement();
         ResultSet rs = stmt.executeQuery(String.format("SHOW TABLES LIKE '%s';", tableName+"_tags"));
         if(rs.first()){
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
