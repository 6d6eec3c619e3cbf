// Stand-in for the PRDownloader library (not served by any registry): a small working replacement.
package com.downloader;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class PRDownloader {

    static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();
    static final Map<Integer, DownloadRequest> requests = new HashMap<>();
    static int lastId;

    private PRDownloader() {
    }

    /**
     * The context argument is ignored in this stub and only the config is stored, unlike the
     * library, which uses the context to set itself up.
     */
    public static void initialize(Context context, PRDownloaderConfig config) {
        PRDownloader.config = config;
    }

    public static DownloadRequest.Builder download(String url, String dirPath, String fileName) {
        return new DownloadRequest.Builder(url, dirPath, fileName);
    }

    public static void pause(int downloadId) {
        DownloadRequest request = get(downloadId);
        if (request != null) request.pause();
    }

    public static void resume(int downloadId) {
        DownloadRequest request = get(downloadId);
        if (request != null) request.resume();
    }

    public static void cancel(int downloadId) {
        DownloadRequest request = get(downloadId);
        if (request != null) request.cancel();
    }

    private static DownloadRequest get(int downloadId) {
        synchronized (requests) {
            return requests.get(downloadId);
        }
    }
}
