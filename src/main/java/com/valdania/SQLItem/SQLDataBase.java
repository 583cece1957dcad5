/*
 * Keeps an in-memory list of items loaded from one table and mirrors changes by queuing
 * parameterized statements on a background worker. That worker is shared with other instances
 * whose connection factory has the same hash, while it is alive. The constructor registers with
 * the worker, checks that a connection can be had and resolves both table names. GetData then
 * refills the list and GetTags attaches tags, each on its own connection and synchronously. The
 * find methods only read the list. Changes edit the list or item at once and queue SQL that the
 * worker runs later in FIFO order. Results reach listeners on the worker thread.
 */
package com.valdania.SQLItem;

import com.protocase.logger.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class SQLDataBase {

	public List<SQLItem> items;
	protected SQLItemFactory itemFactory;
	protected SQLTableFactory tableFactory;
	protected SQLConnectionFactory connectionFactory;
	protected String tableName;
	protected String tagTableName;
	/**
	 * Monitor the worker waits on for up to 100 ms whenever its queue is empty.
	 */
	static final Object lock = new Object();
	private ExecuteSQLThread e;

	public SQLDataBase(
			SQLConnectionFactory connectionFactory,			
			SQLTableFactory tableFactory,
			SQLItemFactory itemFactory
			) throws SQLException {
		Logger.getInstance().addEntry("timing", "SQLDataBase", "Constructor", "Started SQLDataBase constructor ");
		
		this.itemFactory = itemFactory;
		this.connectionFactory = connectionFactory;
		this.tableFactory = tableFactory;
		
		// Gets or starts the worker for this factory and counts this instance as one of its users,
		// before any check below can throw.
		e = ExecuteSQLThread.Instance(connectionFactory);
		// get connnection to db and test it out

		long startTime = new Date().getTime();
		Connection conn = connectionFactory.getConnection();
		Logger.getInstance().addEntry("timing", "SQLDataBase", "Constructor", String.format("Getting connection took %d millis", new Date().getTime() - startTime));
		// the factory gives null when the database can't be reached
		if (conn == null) {
			// A null connection aborts construction before either table name is resolved.
			throw new SQLException("No Connection To Database");
		}
		
		startTime = new Date().getTime();
		try {
			tableName = tableFactory.getTable(conn);
		} catch (SQLException sqle) {
			// Nothing else holds this connection, so it is closed before rethrowing.
			conn.close();
			throw sqle;
		}
		try {
			// A missing tag table is not fatal and tagTableName stays null. Tag edits later pass
			// that null to the item's SQL builders, while GetTags and GetTagsForItem ask the
			// factory again.
			tagTableName = tableFactory.getTagTable(conn);
		} catch (SQLException sqle){
			//Don't really care about this.  Just null it out
			System.out.println("No Tags Table!");
			tagTableName = null;
		}
		conn.close();
		
		items = new ArrayList<SQLItem>();
	}
	
	

	@Override
	public void finalize() throws Throwable {
		try {
			// Lowers the worker's user count; once it reaches zero the worker's loop ends and it
			// closes its connection.
			e.deRegister();
		} finally {
			super.finalize();
		}
	}

	public boolean GetData() {
		// The list is replaced rather than cleared. If a failure happens midway, the new list
		// holds only the rows read so far.
		items = new ArrayList<SQLItem>();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		boolean success = true;
		try {
			conn = connectionFactory.getConnection();			
			stmt = conn.createStatement();
			// createItemFromShortResultSet builds one item per row of the factory's short select,
			// and a null return skips that row.
			rs = stmt.executeQuery(itemFactory.toSQLSelectAllShort(tableName));
			//first() may not be supported, so fall back to stepping onto the first row
			boolean hasOne = true;
			try {
				hasOne = rs.first();					
			} catch (SQLException se){
				try {
					hasOne = rs.next();
				} catch (SQLException se2){		
					hasOne = false;
				}
			}
			if (hasOne){
				SQLItem item;
				// The cursor already sits on the first row, so do-while reads it before advancing.
				do {
					item = itemFactory.createItemFromShortResultSet(rs);
					if (item != null){
						items.add(item);
					}
				} while (rs.next());
			} 
	

		} catch (SQLException ex) {
			// handle any errors
			System.out.println("Failed to get data from database");
			System.out.println("SQLException:" + ex.getMessage());
			System.out.println("SQLState: " + ex.getSQLState());
			System.out.println("VendorError: " + ex.getErrorCode());		
			success = false;
		} finally {

			if (rs != null) {
				try {
					rs.close();									
				} catch (SQLException ex) {
					rs = null;
				}
			}

			if (stmt != null) {
				try {
					stmt.close();									
				} catch (SQLException ex) {
					stmt = null;
				}
			}
			
			if (conn != null) {
				try {
					conn.close();									
				} catch (SQLException ex) {
					conn = null;
				}
			}					
		}
		return success;
	}

	public boolean GetTags() {
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		boolean success = true;
		try {
			conn = connectionFactory.getConnection();			
			stmt = conn.createStatement();

			// Only rows with deleted='0' are read, and the tag table is resolved through the
			// factory again rather than taken from tagTableName.
			rs = stmt.executeQuery("SELECT * FROM " + tableFactory.getTagTable(conn) + " where deleted='0';");

			//first() may not be supported, so fall back to stepping onto the first row
			boolean hasOne = true;
			try {
				hasOne = rs.first();					
			} catch (SQLException se){
				try {
					hasOne = rs.next();
				} catch (SQLException se2){		
					hasOne = false;
				}
			}
			if (hasOne){
				do {
					// Each tag row is compared by id with every loaded item, so the cost is rows
					// times items. With items 1 and 2 and rows (1,red), (1,big) and (2,red), item
					// 1 gets red and big and item 2 gets red.
					for (SQLItem item: items){						
						if (item.getId().equals(rs.getString("id"))){
							item.addTag(rs.getString("tag"));
						}
					}
				} while (rs.next());
			} 

			rs.close();
			stmt.close();
			conn.close();		

		} catch (SQLException ex) {
			// handle any errors
			System.out.println("SQLException:" + ex.getMessage());
			System.out.println("SQLState: " + ex.getSQLState());
			System.out.println("VendorError: " + ex.getErrorCode());		
			success = false;
		} finally {

			if (rs != null) {
				try {
					rs.close();									
				} catch (SQLException ex) {
					rs = null;
				}
			}

			if (stmt != null) {
				try {
					stmt.close();									
				} catch (SQLException ex) {
					stmt = null;
				}
			}		
			if (conn != null) {
				try {
					conn.close();									
				} catch (SQLException ex) {
					conn = null;
				}
			}					
		}
		return success;
	}

	/**
	 * Attaches the item's tags from the tag table, as GetTags does; nothing is written back.
	 */
	public boolean GetTagsForItem(SQLItem item) {
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		boolean success = true;
		try {
			conn = connectionFactory.getConnection();			
			// The table name is concatenated because it cannot be a parameter. The item's id is
			// bound through String.valueOf.
			PreparedStatement pst = conn.prepareStatement("SELECT * FROM " + tableFactory.getTagTable(conn) + " where id=? AND deleted='0';");
			// Keeping the prepared statement in stmt lets the finally block close it.
			stmt = pst;
			pst.setString(1, String.valueOf(item.getId()));
			rs = pst.executeQuery();
			//first() may not be supported, so fall back to stepping onto the first row
			boolean hasOne = true;
			try {
				hasOne = rs.first();					
			} catch (SQLException se){
				try {
					hasOne = rs.next();
				} catch (SQLException se2){		
					hasOne = false;
				}
			}
			if (hasOne){
				do {
					// Tags are added to those the item already holds; none are removed.
					item.addTag(rs.getString("tag"));
				} while (rs.next());
			} 

		} catch (SQLException ex) {
			// handle any errors
			System.out.println("SQLException:" + ex.getMessage());
			System.out.println("SQLState: " + ex.getSQLState());
			System.out.println("VendorError: " + ex.getErrorCode());		
			success = false;
		} finally {

			if (rs != null) {
				try {
					rs.close();									
				} catch (SQLException ex) {
					rs = null;
				}
			}

			if (stmt != null) {
				try {
					stmt.close();									
				} catch (SQLException ex) {
					stmt = null;
				}
			}		
			if (conn != null) {
				try {
					conn.close();									
				} catch (SQLException ex) {
					conn = null;
				}
			}					
		}
		return success;
	}

	/**
	 * Linear search that returns the first item whose id equals the argument, or null if none
	 * does.
	 */
	public SQLItem findItemById(String id){
		for (SQLItem item: items){
			if (item.getId().equals(id)){
				return item;
			}
		}
		return null;
	}	 

	public List<SQLItem> findItemsWithTag(String tag){
		List<SQLItem> taggedItems = new ArrayList<SQLItem>();
		for (SQLItem item: items){
			if (item.hasTag(tag)){
				taggedItems.add(item);
			}
		}
		return taggedItems;
	}

	public List<SQLItem> findItemsWithoutTag(String tag){
		List<SQLItem> taggedItems = new ArrayList<SQLItem>();
		for (SQLItem item: items){
			if (!item.hasTag(tag)){
				taggedItems.add(item);
			}
		}
		return taggedItems;
	}

	/**
	 * An empty tags collection matches every item, since hasAll starts true.
	 */
	public List<SQLItem> findItemsWithAllTags(Collection<String> tags){
		List<SQLItem> taggedItems = new ArrayList<SQLItem>();
		boolean hasAll;
		for(SQLItem item: items){
			hasAll = true;
			for (String tag: tags){
				if (!item.hasTag(tag)){
					hasAll = false;
					break;
				}
			}
			if (hasAll){
				taggedItems.add(item);
			}
		}
		return taggedItems;
	}

	//Has At Least One of These Tags
	public List<SQLItem> findItemsWithSomeTags(Collection<String> tags){
		// An empty tags collection yields an empty list. The break adds each item at most once,
		// even if it has several of the tags.
		List<SQLItem> taggedItems = new ArrayList<SQLItem>();
		for (SQLItem item: items){
			for (String tag: tags){
				if (item.hasTag(tag)){
					taggedItems.add(item);
					break;
				}
			}
		}
		return taggedItems;
	}

	//has none of these tags
	public List<SQLItem> findItemsWithoutTags(Collection<String> tags){
		// An empty tags collection yields every item, since hasNone starts true.
		List<SQLItem> taggedItems = new ArrayList<SQLItem>();
		boolean hasNone;
		for(SQLItem item: items){
			hasNone = true;
			for (String tag: tags){
				if (item.hasTag(tag)){
					hasNone = false;
					break;
				}
			}
			if (hasNone){
				taggedItems.add(item);
			}
		}
		return taggedItems;
	}

	public void UpdateItemFromDB(SQLItem item){
		// The whole-row listener fills the item on the worker thread if a row comes back, and
		// clears its watcher either way.
		Query q= new Query(item.toSQLUpdateFromDBIfNewer(tableName), item.toSQLUpdateFromDBIfNewerValues(), new DefaultSQLDoneWholeListener(item));		
		e.addQuery(q);
	}

	public void CompleteItemFrom(SQLItem item){
		// Items already marked complete queue nothing. Otherwise the complete listener fills the
		// item later on the worker thread.
		if (!item.isComplete()){
			Query q = new Query(item.toSQLCompleteItem(tableName), item.toSQLCompleteItemValues(), new DefaultSQLDoneCompleteListener(item));			
			e.addQuery(q);
		}
	}
	
	public void ModifyItem(SQLItem item){
		// Only altered items are written. The flag clears when the update is queued, not when it
		// runs, so an update that fails on the worker is only logged there.
		if (item.isAltered()){
			Logger.getInstance().addEntry("silly", "SQLDataBase", "ModifyItem", "Modifying: " + item.toString());
			e.addQuery(new Query(item.toSQLUpdate(tableName), item.toSQLUpdateValues()));
			item.setAltered(false);
		}
	}

	public void AddItem(SQLItem newItem){
		// contains uses the item's equals; an item already listed queues no insert and keeps its
		// altered flag.
		if (!items.contains(newItem)){
			items.add(newItem);
			e.addQuery(new Query(newItem.toSQLInsert(tableName), newItem.toSQLInsertValues()));
			newItem.setAltered(false);
		}
	}
	
	public void RemoveItem(SQLItem oldItem){
		// The list changes at once, but the row is deleted only when the worker reaches this
		// query.
		e.addQuery(new Query(oldItem.toSQLDelete(tableName), oldItem.toSQLDeleteValues()));
		items.remove(oldItem);
	}

	public void AddOrModifyItemIfAltered(SQLItem newItem){
		if (newItem.isAltered()){
			// A listed item gets a full update and an unlisted one is added and inserted. Either
			// way the flag clears at queue time.
			if (items.contains(newItem)){
				e.addQuery(new Query(newItem.toSQLFullUpdate(tableName), newItem.toSQLFullUpdateValues()));
			} else {		
				items.add(newItem);
				e.addQuery(new Query(newItem.toSQLInsert(tableName), newItem.toSQLInsertValues()));
			}
			newItem.setAltered(false);
		}
	}

	public boolean AddTagToItem(SQLItem newItem, String tag){		
		// Returns false and queues nothing if the item already has the tag, so adding "red" twice
		// queues one insert.
		if (!newItem.hasTag(tag)){
			newItem.addTag(tag);
			e.addQuery(new Query(newItem.toSQLAddTag(tagTableName), newItem.toSQLAddTagValues(tag)));
			return true;
		}
		return false;
	}

	public void RemoveTagFromItem(SQLItem oldItem, String tag){
		if (oldItem.hasTag(tag)){
			oldItem.removeTag(tag);
			e.addQuery(new Query(oldItem.toSQLRemoveTag(tagTableName, tag), oldItem.toSQLRemoveTagValues()));
		}
	}

	public void addQuery(String queryTxt, List<Object> queryData, SQLDoneListener l) {		
		// A null listener makes Query take its update path, since neither of its listeners is then
		// set.
		e.addQuery(new Query(queryTxt, queryData, l));
		
	}

	public void UploadBytes(SQLItem item, String columnName, byte[] bytes){
		e.addQuery(new Query(item.toSQLUploadBytes(tableName, columnName), item.toSQLUploadBytesValues(bytes)));
	}
	
	public void DownloadBytes(SQLItem item, String columnName, SQLDownloadBytesListener listener){
		// The listener gets the column's bytes from the first row, or an empty array with false if
		// reading fails.
		e.addQuery(new Query(item.toSQLDownloadBytes(tableName, columnName), item.toSQLDownloadBytesValues(), listener));
	}
}
