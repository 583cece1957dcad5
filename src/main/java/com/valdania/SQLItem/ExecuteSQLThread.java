package com.valdania.SQLItem;

import com.protocase.logger.Logger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ExecuteSQLThread  extends Thread {
	private List<Query> queryList = Collections.synchronizedList(new ArrayList<Query>());
	private volatile int _numConnected = 0;
	private SQLConnectionFactory connectionFactory;
	/**
	 * One worker per connection factory, keyed by hashCode, so two factories with equal hash codes
	 * share one thread and one connection.
	 */
	private static Map<Integer,ExecuteSQLThread> _instances;
	
	private ExecuteSQLThread() {
		
	}
	public static synchronized ExecuteSQLThread Instance(SQLConnectionFactory connectionFactory){
		ExecuteSQLThread e = null;
		if (_instances == null ){
			_instances = new HashMap<Integer,ExecuteSQLThread>();
		}
		// A worker that has ended is replaced, since queries added to it would never run.
		if (_instances.containsKey(connectionFactory.hashCode()) && _instances.get(connectionFactory.hashCode()).isAlive()){
			e = _instances.get(connectionFactory.hashCode());
		} else {
			e = new ExecuteSQLThread();
			e.connectionFactory = connectionFactory;
			_instances.put(connectionFactory.hashCode(), e);
		}
		// Counts every caller, including those that reuse an existing worker; the loop in run
		// keeps going while this is above zero. A new worker starts only once it is counted.
		synchronized (e) {
			e._numConnected ++;
		}
		if (e.getState() == Thread.State.NEW) {
			e.start();
		}
		return e;
	}
	

	public synchronized void addQuery(Query q) {
		queryList.add(q);
	}
	
	public synchronized void deRegister() {
		_numConnected--;
	}
	
	/**
	 * Drains the queue one query at a time on a single connection, reconnecting if it is found
	 * closed, and polls every 100 ms when idle.
	 */
	public void run(){
		Connection conn = connectionFactory.getConnection();
		Query q = null;
		try {
			while ( _numConnected > 0) {
				if (!queryList.isEmpty()){
					// Queries run in the order they were added, first in first out.
					q = queryList.remove(0);	
					if (conn == null || conn.isClosed()) {
						//reconnect if the connection was lost
						conn = connectionFactory.getConnection();
					}
					try {
						q.execute(conn);
					} catch (SQLException ex) {
						// A failed query is logged and skipped, so the queries after it still run.
						Logger.getInstance().addEntry("debug", "SQLDataBase", "ExecuteSQLThread.run", "SQLException:" + ex.getMessage()
								+ System.getProperty("line.separator") + "Query: " + q.getQueryText());
					}
					// Cleared so the error log below only names a query that was actually running
					// when it failed.
					q = null;
				} else {
					if (!Thread.interrupted()){
						synchronized(SQLDataBase.lock){
							SQLDataBase.lock.wait(100);
						}
					} else {
						// An interrupt while idle ends the worker; queries still queued are not
						// executed.
						break;
					}
				}
			}
			conn.close();
		} catch (SQLException ex) {
			// handle any errors

			String message = "SQLException:" + ex.getMessage() + System.getProperty("line.separator");
			if (q != null && q.getQueryText() != null) {					
				message += "Query: " + q.getQueryText() + System.getProperty("line.separator");
			}
			message += "SQLState: " + ex.getSQLState() + System.getProperty("line.separator");
			message += "VendorError: " + ex.getErrorCode();
			
			Logger.getInstance().addEntry("debug", "SQLDataBase", "ExecuteSQLThread.run", message);							
		} catch (InterruptedException ex) {

		} finally {

			try {
				if (conn != null && !conn.isClosed()) {
					conn.close();							
				}
			} catch (SQLException ex) {
				String message = "SQLException closing connection:" + ex.getMessage() + System.getProperty("line.separator");
				message += "SQLState: " + ex.getSQLState() + System.getProperty("line.separator");
				message += "VendorError: " + ex.getErrorCode();
				
				Logger.getInstance().addEntry("debug", "SQLDataBase", "ExecuteThread.run", message);														
			}
			

		}					
	}	
}
