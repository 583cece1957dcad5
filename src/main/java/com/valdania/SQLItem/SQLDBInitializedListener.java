/*
 * Callback interface with one no-argument method, OnReady.
 */
package com.valdania.SQLItem;

public interface SQLDBInitializedListener {
	void OnReady();
}
