/*
 * Names for the online and local playlist tables, which share identical columns, plus their two
 * CREATE statements used by ConexionSQLiteHelper and ConexionSQLiteHelperLocal.
 */
package com.VelriTix.music.localDB_Utils;

public class PlaylistUtilities {

    //CAMPOS DE PLAYLIST
    public static final String CAMPO_ID = "id";

    public static final String CAMPO_NOMBRE = "nombre";

    public static final String CAMPO_CANCIONES = "canciones";

    public static final String TABLA_PLAYLIST = "playlist";

    public static final String TABLA_PLAYLIST_OFF = "playlist_off";


    static final String CREAR_TABLA_PLAYLIST = "CREATE TABLE IF NOT EXISTS " + TABLA_PLAYLIST +
            " ("+CAMPO_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+CAMPO_NOMBRE+" TEXT, "+
            CAMPO_CANCIONES+" TEXT)";

    /**
     * Same columns as CREAR_TABLA_PLAYLIST; only the table name differs, so code written for one
     * table's rows also fits the other's.
     */
    static final String CREAR_TABLA_PLAYLIST_LOCAL = "CREATE TABLE IF NOT EXISTS " + TABLA_PLAYLIST_OFF +
            " ("+CAMPO_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+CAMPO_NOMBRE+" TEXT, "+
            CAMPO_CANCIONES+" TEXT)";
}
