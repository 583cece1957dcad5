/*
 * Adds tree loading to the SQL database. UpdateItemAndChildrenFromDB refreshes one tree item from
 * the database and then attaches any undeleted child rows that the in-memory item lacks. Children
 * already present are left alone, and new ones are read whole and added with an update date of
 * zero. The connection passed in, or a new one from the factory when null, is returned so callers
 * can reuse it across calls.
 */
package com.valdania.SQLItem.TreeList;

import com.protocase.logger.Logger;
import com.valdania.SQLItem.SQLConnectionFactory;
import com.valdania.SQLItem.SQLDataBase;
import com.valdania.SQLItem.SQLItemFactory;
import com.valdania.SQLItem.SQLTableFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class SQLTreeDataBase extends SQLDataBase {

    public SQLTreeDataBase(SQLConnectionFactory connectionFactory, SQLTableFactory tableFactory,
            SQLItemFactory itemFactory)throws SQLException {
        super(connectionFactory, tableFactory, itemFactory);
        Logger.getInstance().addEntry("silly", "SQLTreeDataBase", "Constructor", "finished contructor");
    }
    
    public Connection UpdateItemAndChildrenFromDB(TreeItem item, Connection conn) {
        // The caller owns the returned connection; this method never closes it.
        if (conn == null) { conn = connectionFactory.getConnection(); }
        // first update the item itself from the db
        this.UpdateItemFromDB(item);
        try {
            // The table name is formatted into the query and the parent id is bound as a
            // parameter; rows whose deleted column is other than '0' are skipped.
            String queryTxt = String.format("SELECT id FROM %s WHERE parentId=? AND deleted='0';", this.tableName);
            PreparedStatement stmt = conn.prepareStatement(queryTxt);
            // get all the children of the item
            if (conn != null) {
                // Prepared once and reused for each missing child, with only parameter 1 changed.
                PreparedStatement ps = conn.prepareStatement(
                        this.itemFactory.toSQLSelectOneWholeFromMasterDB(this.tableName));
                stmt.setString(1, item.getId());
                ResultSet rs = stmt.executeQuery();
                boolean hasOne = true;
                // If first() throws, as on a forward-only result set, stepping onto the first row
                // tells whether there is one.
                try {
                    hasOne = rs.first();
                }catch(SQLException se){
                    try {
                        hasOne = rs.next();
                    } catch ( SQLException se2) {
                        hasOne = false;
                    }
                }
                if(hasOne){
                    // A do-while is used because first() or next() has already put the cursor on
                    // the first row; rs.next() then steps through the rest.
                    do{
                        // if the child is already in the tree, then we aren't going to do
                        // anything about it
                        String id = rs.getString("id");
                        // Only ids not already among the item's children are fetched, so calling
                        // this again adds no duplicates.
                        TreeItem child = item.findChildWithId(id);
                        if (child == null){
                            ps.setString(1, id);
                            ResultSet rs2 = ps.executeQuery();
                            try{
                                hasOne = rs2.first();
                            } catch (SQLException se){
                                try{
                                    hasOne = rs2.next();
                                } catch(SQLException se2){
                                    hasOne = false;
                                }
                            }
                            if(hasOne){
                                child = (TreeItem) this.itemFactory.createItemFromWholeResultSet(rs2);
                                // set the updated date to 0 so the child counts as outdated
                                child.setDate_updated(new Timestamp(0));
                                // addChild also sets the child's parent id to this item's id.
                                item.addChild(child);
                            }
                            rs2.close();
                        }
                    } while (rs.next());
                }
                rs.close();
                ps.close();
                stmt.close();
            }
        } catch (SQLException se){
            // Errors are printed, not thrown; children added before the failure stay attached and
            // the connection is still returned.
            System.out.println("SQL Exception in UpdateItemAndChildrenFromDB:");
            System.out.println(se);
        }
        return conn;
    }
}
