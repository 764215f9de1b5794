/*
 * Callbacks for a download's preparation, success with its URL, and failure.
 */
package com.welverex.lzm.ts.manager;

public interface AndroidDownloadManagerListener {

    void onPrepare();
    void onSuccess(String url);
    void onFailed(Throwable e);

}
