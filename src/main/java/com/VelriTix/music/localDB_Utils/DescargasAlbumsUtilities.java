/*
 * Column and table names for the downloaded-albums table, plus the package-private CREATE
 * statement that ConexionSQLiDescargasAlbums runs.
 */
package com.VelriTix.music.localDB_Utils;

public class DescargasAlbumsUtilities {

    public static final String CAMPO_ID = "id";

    public static final String CAMPO_NOMBRE_ALBUM = "nombrealbum";

    public static final String CAMPO_NOMBRE_ARTISTA = "nombreartista";

    public static final String CAMPO_CANCIONES_ALBUM = "idcanciones";

    public static final String CAMPO_LINK_IMAGEN = "linkimagen";

    public static final String CAMPO_ALBUM_ID = "idAlbum";

    public static final String TABLA_ALBUMS_DESCARGADOS = "albums";

    /**
     * Columns appear in the order CAMPO_ID, CAMPO_NOMBRE_ALBUM, CAMPO_CANCIONES_ALBUM,
     * CAMPO_NOMBRE_ARTISTA, CAMPO_LINK_IMAGEN, CAMPO_ALBUM_ID. IF NOT EXISTS makes running it on
     * an existing table a no-op.
     */
    static final String CREAR_TABLA_ALBUMS = "CREATE TABLE IF NOT EXISTS " + TABLA_ALBUMS_DESCARGADOS +
            " ("+CAMPO_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+CAMPO_NOMBRE_ALBUM+" TEXT, "+
            CAMPO_CANCIONES_ALBUM+" TEXT, "+CAMPO_NOMBRE_ARTISTA+" TEXT, "+CAMPO_LINK_IMAGEN+" TEXT, "+CAMPO_ALBUM_ID+" TEXT ) ";
}
