/*
 * Note table name, database login, and JDBC URL from system property db.host or a default.
 */
package com.valdania.SQLItem.NoteTaker;

public class Constants {
      public final static String tableName="notes";
     public final static String user="test";
     public final static String pass="PASSWORD_PLACEHOLDER";
    public final static String host=System.getProperty("db.host","jdbc:mysql://db.example/test");
}
