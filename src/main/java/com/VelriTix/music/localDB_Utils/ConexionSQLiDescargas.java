/*
 * Opens the SQLite database of downloaded songs and creates the descargas table from
 * DescargasUtilities on first use. An upgrade from any version below 2 adds the download date-time
 * column in place, so existing rows are kept.
 */
package com.VelriTix.music.localDB_Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class ConexionSQLiDescargas extends SQLiteOpenHelper {

    public ConexionSQLiDescargas(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DescargasUtilities.CREAR_TABLA_DESCARGAS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int currentVersion) {
        if(oldVersion < 2) {
            try {
                // If the column already exists, SQLite rejects the ALTER with an SQLiteException,
                // which is printed and swallowed so the upgrade still completes.
                database.execSQL("ALTER TABLE " + DescargasUtilities.TABLA_DESCARGAS + " ADD COLUMN " + DescargasUtilities.CAMPO_HORA_Y_FECHA_DESCARGA_CANCION + " TEXT");
            } catch (SQLiteException exception) {
                exception.printStackTrace();
            }
        }
    }
}
