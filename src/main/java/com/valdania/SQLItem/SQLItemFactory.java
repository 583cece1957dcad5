/*
 * Creates items from short or whole result set rows and supplies the SELECT statements producing
 * those rows.
 */
package com.valdania.SQLItem;

import java.sql.ResultSet;

public interface SQLItemFactory {
    
    public SQLItem createItemFromShortResultSet(ResultSet rs);
    
    public SQLItem createItemFromWholeResultSet(ResultSet rs);
    
    public String toSQLSelectAllShort(String tableName);
     
    public String toSQLSelectAllWhole(String tableName);
    
    public String toSQLSelectOneWholeFromMasterDB(String tableName);
    
}
