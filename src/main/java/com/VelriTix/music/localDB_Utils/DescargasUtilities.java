/*
 * Column and table names for the downloaded-songs table, plus the CREATE statement that
 * ConexionSQLiDescargas runs when it builds a new database.
 */
package com.VelriTix.music.localDB_Utils;

public class DescargasUtilities {

    //CAMPOS DE DESCARGAS
    public static final String CAMPO_ID = "id";

    public static final String CAMPO_NOMBRE_CANCION = "nombrecancion";

    public static final String CAMPO_NOMBRE_ARTISTA = "nombreartista";

    public static final String CAMPO_ID_CANCION = "idcancion";

    public static final String CAMPO_LINK_IMAGEN = "linkimagen";

    public static final String CAMPO_LINK_CANCION = "linkcancion";

    /**
     * Added by ConexionSQLiDescargas.onUpgrade for databases older than version 2, so rows stored
     * before that upgrade hold NULL in this column.
     */
    public static final String CAMPO_HORA_Y_FECHA_DESCARGA_CANCION = "date_time_descarga_cancion";

    public static final String TABLA_DESCARGAS = "descargas";

    /**
     * This statement has no IF NOT EXISTS, unlike the other CREATE strings, so it may only run
     * while the table is absent, as it does in onCreate.
     */
    static final String CREAR_TABLA_DESCARGAS = "CREATE TABLE " + TABLA_DESCARGAS +
            " ("+CAMPO_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+CAMPO_NOMBRE_ARTISTA+" TEXT, "+
            CAMPO_NOMBRE_CANCION+" TEXT, "+CAMPO_ID_CANCION+" TEXT, "+CAMPO_LINK_IMAGEN+" TEXT, "+CAMPO_LINK_CANCION+" TEXT, "+CAMPO_HORA_Y_FECHA_DESCARGA_CANCION+" TEXT)";
}
