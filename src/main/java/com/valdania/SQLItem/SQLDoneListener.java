/*
 * Callback that receives the result set of a finished query.
 */
package com.valdania.SQLItem;

import java.sql.ResultSet;

public interface SQLDoneListener {
    public void OnResult(ResultSet rs);
}
