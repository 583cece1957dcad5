/*
 * Holds the table name, credentials and JDBC URL; the URL can be replaced through the db.host
 * system property.
 */
package com.valdania.SQLItem.TreeList.todo;

public class Constants {
    public static final String tableName = "todos";
    public static final String user = "test";
    public static final String pass = "PASSWORD_PLACEHOLDER";
    public static final String host = System.getProperty( "db.host", "jdbc:mysql://db.example/test" );
}
