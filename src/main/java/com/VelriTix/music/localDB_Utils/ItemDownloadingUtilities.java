/*
 * Names for the download-queue table and the CREATE statement that ConnectionSQLiDownloadQueueItem
 * runs.
 */
package com.VelriTix.music.localDB_Utils;

public class ItemDownloadingUtilities {

    public static final String FIELD_ID = "ID";

    public static final String FIELD_SONG_ID = "song_id";

    public static final String TABLE_ITEM_DOWNLOAD_QUEUE = "ITEM_DOWNLOAD_QUEUE";


    static final String CREATE_TABLE_ITEM_DOWNLOAD_QUEUE = "CREATE TABLE IF NOT EXISTS " + TABLE_ITEM_DOWNLOAD_QUEUE +
            " ("+FIELD_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+FIELD_SONG_ID+" TEXT)";
}
