/*
 * Names a column to download, then receives its bytes and success.
 */
package com.valdania.SQLItem;

public interface SQLDownloadBytesListener {
    public String getColumn();
    public void OnDataDownloaded(byte[] data,boolean success);
    public boolean getSuccess();
}
