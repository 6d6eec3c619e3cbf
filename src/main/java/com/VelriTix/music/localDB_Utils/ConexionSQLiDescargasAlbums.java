/*
 * Opens the SQLite database of downloaded albums and creates the albums table from
 * DescargasAlbumsUtilities when the database is first made.
 */
package com.VelriTix.music.localDB_Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ConexionSQLiDescargasAlbums extends SQLiteOpenHelper {

    public ConexionSQLiDescargasAlbums(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {

        database.execSQL(DescargasAlbumsUtilities.CREAR_TABLA_ALBUMS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int currentVersion) {

        // Runs on every version bump, whatever the old version was. Both this statement and
        // onCreate use IF NOT EXISTS, so an existing albums table keeps its rows and gains no
        // columns.
        database.execSQL("CREATE TABLE IF NOT EXISTS albums (id INTEGER PRIMARY KEY AUTOINCREMENT, nombrealbum TEXT, idcanciones TEXT, nombreartista TEXT, linkimagen TEXT, idAlbum TEXT ) ");
        onCreate(database);
    }
}
