// Stand-in for the PRDownloader library (not served by any registry): a listener.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
