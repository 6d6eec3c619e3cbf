/*
 * Opens the SQLite database of local playlists and creates the playlist_off table from
 * PlaylistUtilities when the database is first made.
 */
package com.VelriTix.music.localDB_Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ConexionSQLiteHelperLocal extends SQLiteOpenHelper {

    public ConexionSQLiteHelperLocal(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {

        database.execSQL(PlaylistUtilities.CREAR_TABLA_PLAYLIST_LOCAL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int currentVersion) {
        // Runs on any version bump. IF NOT EXISTS here and in onCreate leaves an existing
        // playlist_off table with its rows and columns unchanged.
        database.execSQL("CREATE TABLE IF NOT EXISTS playlist_off (id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT, canciones TEXT)");
        onCreate(database);
    }
}
