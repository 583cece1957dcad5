/*
 * Looks up the item and tag table names over an open connection.
 */
package com.valdania.SQLItem;

import java.sql.Connection;
import java.sql.SQLException;

public interface SQLTableFactory {
    
    public String getTable(Connection conn) throws SQLException;
    
    public String getTagTable(Connection conn) throws SQLException;
}
