// Stand-in for the PRDownloader library (not served by any registry): one download, run on its own thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one download on a new daemon thread for each start or resume and posts every listener call
 * to the main looper; the run counter lets pause, cancel and finish silence an older worker. Ids
 * come from a counter in PRDownloader, while the real library derives them from url, directory and
 * file name.
 */
public class DownloadRequest {

    private final String url;
    private final File file;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;
    private int id;
    // Only the worker holding the current run number may write; pause, cancel and the end bump it.
    private int run;
    private boolean paused;
    private boolean progressPending;
    private long downloaded;
    private long total = -1;

    DownloadRequest(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    public int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        synchronized (PRDownloader.requests) {
            id = ++PRDownloader.lastId;
            PRDownloader.requests.put(id, this);
        }
        startWorker();
        return id;
    }

    synchronized void pause() {
        if (paused) return;
        paused = true;
        run++;
        // Unlike the library, which skips listeners left unset, this stub calls them without a
        // null check.
        handler.post(() -> onPauseListener.onPause());
    }

    synchronized void resume() {
        if (!paused) return;
        paused = false;
        startWorker();
    }

    void cancel() {
        synchronized (this) {
            run++;
            file.delete();
        }
        remove();
        handler.post(() -> onCancelListener.onCancel());
    }

    private synchronized void startWorker() {
        final int myRun = ++run;
        Thread thread = new Thread(() -> download(myRun), "PRDownloader-" + id);
        thread.setDaemon(true);
        thread.start();
    }

    private void download(int myRun) {
        handler.post(() -> onStartOrResumeListener.onStartOrResume());
        HttpURLConnection connection = null;
        try {
            long from;
            synchronized (this) {
                from = downloaded;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(PRDownloader.config.connectTimeout);
            connection.setReadTimeout(PRDownloader.config.readTimeout);
            if (from > 0) connection.setRequestProperty("Range", "bytes=" + from + "-");
            int code = connection.getResponseCode();
            if (code >= 400) {
                finish(myRun, new Error(code + " " + connection.getResponseMessage(), null));
                return;
            }
            if (code != HttpURLConnection.HTTP_PARTIAL) from = 0;
            long length = connection.getContentLengthLong();
            InputStream in = connection.getInputStream();
            RandomAccessFile out;
            synchronized (this) {
                if (myRun != run) return;
                file.getParentFile().mkdirs();
                // Bytes go straight into the target file, whereas the real library writes to a
                // .temp file and renames it only once the download completes.
                out = new RandomAccessFile(file, "rw");
                out.setLength(from);
                out.seek(from);
                downloaded = from;
                total = length < 0 ? -1 : from + length;
            }
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    synchronized (this) {
                        if (myRun != run) return;
                        out.write(buffer, 0, n);
                        downloaded += n;
                        if (!progressPending) {
                            progressPending = true;
                            handler.post(this::deliverProgress);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            finish(myRun, null);
        } catch (IOException e) {
            finish(myRun, new Error(null, e));
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void deliverProgress() {
        Progress progress;
        synchronized (this) {
            progressPending = false;
            progress = new Progress(downloaded, total);
        }
        onProgressListener.onProgress(progress);
    }

    private void finish(int myRun, Error error) {
        synchronized (this) {
            if (myRun != run) return;
            run++;
        }
        remove();
        handler.post(() -> {
            if (error == null) onDownloadListener.onDownloadComplete();
            else onDownloadListener.onError(error);
        });
    }

    private void remove() {
        synchronized (PRDownloader.requests) {
            PRDownloader.requests.remove(id);
        }
    }

    public static class Builder {
        private final String url;
        private final String dirPath;
        private final String fileName;

        Builder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, new File(dirPath, fileName));
        }
    }
}
