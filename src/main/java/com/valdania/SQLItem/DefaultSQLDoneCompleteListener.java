package com.valdania.SQLItem;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Passes a non-empty result to the item as its complete form, then marks it complete and notifies
 * its watcher; an empty result leaves the item untouched.
 */
public class DefaultSQLDoneCompleteListener implements SQLDoneListener {
	private SQLItem item;
	
	public DefaultSQLDoneCompleteListener(SQLItem item) {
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
			item.GotCompleteResult(rs);
			item.setComplete(true);
			item.NotifyWatcherThatCares();
		}
	}

}
