/*
 * Callbacks for an asynchronous download, each given the url that was requested.
 */
package ir.tapsell.sdk.cache;

import java.io.File;

public interface DownloadListener {

    void onDownloaded(String url,File file);
    void onError(String url);
    void onNoNetwork(String url);
}
