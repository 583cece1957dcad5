/*
 * Opens JDBC connections to a MySQL server using a URL, user and password fixed at construction.
 * Each call to getConnection loads the MySQL driver class and asks DriverManager for a new
 * connection.
 */
package com.valdania.SQLItem;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class MySQLConnectionFactory implements SQLConnectionFactory{
    
    private String url;
    private String user;
    private String pass;
    
    public MySQLConnectionFactory(String url,String user,String pass){
        this.url=url;
        this.user=user;
        this.pass=pass;
    }
    
    @Override
    public Connection getConnection(){
        // If an SQLException is thrown or the driver class is missing, the error is printed to
        // standard output and null is returned, so callers must check the result.
        try {
            Class.forName("com.mysql.jdbc.Driver");
            return DriverManager.getConnection(url,user,pass);
        } catch (SQLException ex) {
                System.out.println("SQL Exception:");
                System.out.println(ex);
        } catch (ClassNotFoundException ex) {
            System.out.println("MySQL Driver Missing");
            System.out.println(ex);
        }
        return null;
    }
}
