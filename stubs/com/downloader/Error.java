// Stand-in for the PRDownloader library (not served by any registry): why a download failed.
package com.downloader;

/**
 * Classes a failed download as a server error when it has a message, and as a connection error
 * when it has an exception.
 */
public class Error {

    private final String serverErrorMessage;
    private final Exception connectionException;

    Error(String serverErrorMessage, Exception connectionException) {
        this.serverErrorMessage = serverErrorMessage;
        this.connectionException = connectionException;
    }

    public boolean isServerError() {
        return serverErrorMessage != null;
    }

    public String getServerErrorMessage() {
        return serverErrorMessage;
    }

    public boolean isConnectionError() {
        return connectionException != null;
    }

    public Exception getConnectionException() {
        return connectionException;
    }
}
