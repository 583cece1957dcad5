/*
 * Opens connections to an SQLite database file through DriverManager.
 */
package com.valdania.SQLItem;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class SQLiteConnectionFactory implements SQLConnectionFactory{
    
    private String dbFileName;
    
    public SQLiteConnectionFactory(String dbFileName){
        this.dbFileName=dbFileName;
    }
    
    @Override
    public Connection getConnection(){
        try {
            // Loading the driver class by name makes the SQLite driver available before
            // connecting; the URL is jdbc:sqlite: followed by the file name.
            Class.forName("org.sqlite.JDBC");
            return DriverManager.getConnection("jdbc:sqlite:"+dbFileName);
        } catch (SQLException ex) {
                System.out.println("SQL Exception:");
                System.out.println(ex);
        } catch (ClassNotFoundException ex) {
            System.out.println("SQLite Driver Missing");
            System.out.println(ex);
        }
        // Any failure is printed and null is returned, so callers must check for null.
        return null;
    }
}
