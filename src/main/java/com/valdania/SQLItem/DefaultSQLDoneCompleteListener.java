package com.valdania.SQLItem;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Marks the item complete and passes it a non-empty result as its complete form, then notifies its
 * watcher; an item that cannot read the result marks itself incomplete again and its watcher is not
 * told. An empty result leaves the item untouched.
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
			item.setComplete(true);
			item.GotCompleteResult(rs);
			if (item.isComplete()) {
				item.NotifyWatcherThatCares();
			}
		}
	}

}
