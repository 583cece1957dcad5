/*
 * Resolves a main table name and a tag table name built by appending "_tags", probing each with a
 * zero-row SELECT on the caller's connection. When a probe fails and a definition statement was
 * supplied, the statement runs once and the table is probed again. If the second probe also fails,
 * or no definition was given, it throws. The one-argument constructor supplies no definitions, so
 * it only finds tables that already exist.
 */
package com.valdania.SQLItem;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class MySQLTableFactory implements SQLTableFactory{

	private String tableName;
	private String tagTableName;
	private String tableDef;
	private String tagTableDef;
	
	public MySQLTableFactory (String tableName){
		this(tableName, null, null);
	}
	
	public MySQLTableFactory (String tableName, String tableDef, String tagTableDef){
		this.tableName = tableName;
		tagTableName = tableName + "_tags";
		this.tableDef = tableDef;
		this.tagTableDef = tagTableDef;
	}
	
	@Override
	public String getTable(Connection conn) throws SQLException {
		if (CheckForTable(conn, tableName)){
			return tableName;
		} else if (tableDef != null){
			Statement stmt = conn.createStatement();
			try {
				stmt.execute(tableDef);
			} finally {
				stmt.close();
			}
			// The definition is not checked to create this exact name, so only the second probe
			// decides success.
			if (CheckForTable(conn, tableName)){
				return tableName;
			}
		}
		
		throw new SQLException("Table Does Not Exist or User Has No Access");
	}

	private boolean CheckForTable(Connection conn, String tableName) throws SQLException {		
		Statement stmt = conn.createStatement();
		ResultSet rs = null;
		boolean success = true;
		try{
			// LIMIT 0 returns no rows, so any SQLException here, whether from a missing table or a
			// lack of access, is turned into false instead of being rethrown.
			rs = stmt.executeQuery(String.format("SELECT * FROM %s LIMIT 0;", tableName));			
		} catch (SQLException se){
			success = false;
		} finally {
			if (rs != null){
				rs.close();			
			}
			stmt.close();
		}
		return success;
	}

	@Override
	public String getTagTable(Connection conn) throws SQLException {
		if (CheckForTable(conn, tagTableName)){
			return tagTableName;
		} else if (tagTableDef != null){
			Statement stmt = conn.createStatement();
			try {
				stmt.execute(tagTableDef);
			} finally {
				stmt.close();
			}
			if (CheckForTable(conn, tagTableName)){
				return tagTableName;
			}
		}	
		throw new SQLException("Table Does Not Exist or User Has No Access");
	}	
}
