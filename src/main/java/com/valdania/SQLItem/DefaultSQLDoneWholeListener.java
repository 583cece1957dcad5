package com.valdania.SQLItem;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Like the complete listener but hands over the whole row, and always detaches the watcher
 * afterwards, even when the result was empty or could not be read.
 */
public class DefaultSQLDoneWholeListener implements SQLDoneListener {
	
	private SQLItem item;

	public DefaultSQLDoneWholeListener(SQLItem item) {
		this.item = item;
	}

	@Override
	public void OnResult(ResultSet rs) {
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
		if (hasOne) {					
			item.setComplete(true);
			item.GotWholeResult(rs);
			if (item.isComplete()) {
				item.NotifyWatcherThatCares();
			}
		}
		// Runs whether or not a row came back, so the watcher is released exactly once per update
		// query.
		item.setWatcherOfThisItem(null);	
	}
}
