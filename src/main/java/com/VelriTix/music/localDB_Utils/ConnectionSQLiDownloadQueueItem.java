/*
 * Opens the SQLite database for the download queue and creates ITEM_DOWNLOAD_QUEUE, one song_id
 * per row, from ItemDownloadingUtilities on first use.
 */
package com.VelriTix.music.localDB_Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ConnectionSQLiDownloadQueueItem extends SQLiteOpenHelper {

    public ConnectionSQLiDownloadQueueItem(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {

        database.execSQL(ItemDownloadingUtilities.CREATE_TABLE_ITEM_DOWNLOAD_QUEUE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int currentVersion) {
        // Runs on any version bump. Because both statements use IF NOT EXISTS, queued rows and the
        // table's columns survive the upgrade unchanged.
        database.execSQL("CREATE TABLE IF NOT EXISTS ITEM_DOWNLOAD_QUEUE (ID INTEGER PRIMARY KEY AUTOINCREMENT, song_id TEXT)");
        onCreate(database);
    }
}
