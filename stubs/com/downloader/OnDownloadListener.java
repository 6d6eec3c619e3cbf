// Stand-in for the PRDownloader library (not served by any registry): a listener.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
