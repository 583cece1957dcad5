/*
 * Holds one SQL statement with positional values and runs it on a connection the caller supplies.
 * The listener that was given decides the path. A result listener gets the whole ResultSet, and a
 * download listener gets the bytes of one column from the first row. With neither, the statement
 * runs as an update. Each constructor sets at most one of the two listeners.
 */
package com.valdania.SQLItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

class Query {
	private String queryStatement;
	private List<Object> values;
	private SQLDoneListener listener;
	private SQLDownloadBytesListener downloadListener;
	
	public String getQueryText() {
		return queryStatement;
	}
	
	Query(String q, List<Object> values) {
		this.queryStatement = q;
		this.values = values;
		this.listener = null;
		downloadListener = null;
	}
	
	Query(String q, List<Object> values, SQLDoneListener listener){
		this.queryStatement = q;
		this.values = values;
		this.listener = listener;
		this.downloadListener = null;
	}
	
	Query(String q, List<Object> values, SQLDownloadBytesListener listener){
		this.queryStatement = q;
		this.values = values;
		this.listener = null;
		this.downloadListener = listener;
	}
		
	public void execute(Connection conn) throws SQLException{
			PreparedStatement pst = conn.prepareStatement(queryStatement);
			if (values != null ) {
				for (int i = 0; i < values.size(); i++){
					// JDBC parameters are 1-based, so values.get(0) binds to the first ?.
					pst.setObject(i+1, values.get(i));
				}
			}
			if (listener != null){
				ResultSet rs = pst.executeQuery();
				listener.OnResult(rs);
				rs.close();
			} else if (downloadListener != null){
				ResultSet rs = pst.executeQuery();
				try {
					// If first() is not supported the cursor stays before the first row, so
					// reading it throws and the listener below gets an empty array with false.
					rs.first();
				} catch (SQLException se){}
				try {
					downloadListener.OnDataDownloaded(rs.getBytes(downloadListener.getColumn()), true);
				} catch (SQLException se){
					//too many methods of failure
					downloadListener.OnDataDownloaded(new byte[0], false);
				}
				rs.close();
			} else {
				pst.executeUpdate();
			}
			pst.close();
	}
	
	@Override
	public String toString(){
		String txt = String.format("Query: %s\r\nhas listener: %s\r\n", 
				queryStatement, 
				Boolean.toString(listener != null));
		if (values != null){
			for (Object o: values){
				txt += o.toString() + "\r\n";
			}
		}
		return txt;
	}

}
