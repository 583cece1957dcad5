/*
 * Supplies a JDBC connection; callers treat null as an unreachable database.
 */
package com.valdania.SQLItem;

import java.sql.Connection;

public interface SQLConnectionFactory {
	Connection getConnection ();
}
