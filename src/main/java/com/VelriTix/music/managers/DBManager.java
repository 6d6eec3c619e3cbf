/*
 * Keeps six SQLite helpers in static fields and sends every read and write of this store through
 * them: online and local playlists, downloaded songs, downloaded albums, a download queue and
 * search suggestions. InicializarDB must run before any other method, because the others
 * dereference these helper fields directly. Most readers return nothing. They fill shared state
 * instead: the static strings cancionesID and cancionesDeLaAppLocalPath, lists held by the
 * MainHelper singleton, the TRACK song lists, and adapters. Later calls such as actualizarPlaylist
 * and deletePlaylistSong read that cached state. A playlist's or album's songs are stored as one
 * comma-joined string and split on commas when read. Online playlist songs come back
 * asynchronously from a Retrofit call. Local ones are resolved against the descargas table and the
 * device's MediaStore.
 */
package com.VelriTix.music.managers;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.VelriTix.music.R;
import com.VelriTix.music.activities.MainActivity;
import com.VelriTix.music.adapters.ListSongOfAlbumAdapter;
import com.VelriTix.music.custom.CustomAdapter;
import com.VelriTix.music.custom.CustomAutoCompleteTextView;
import com.VelriTix.music.localDB_Utils.ConexionSQLiDescargas;
import com.VelriTix.music.localDB_Utils.ConexionSQLiDescargasAlbums;
import com.VelriTix.music.localDB_Utils.ConexionSQLiteHelper;
import com.VelriTix.music.localDB_Utils.ConexionSQLiteHelperLocal;
import com.VelriTix.music.localDB_Utils.ConnectionSQLiDownloadQueueItem;
import com.VelriTix.music.localDB_Utils.ConnectionSQLiSearchSuggestion;
import com.VelriTix.music.models.Album;
import com.VelriTix.music.models.DownloadingItem;
import com.VelriTix.music.models.Playlist;
import com.VelriTix.music.models.Song;
import com.VelriTix.music.modelsApiAnswers.CancionesRespuesta;
import com.VelriTix.music.mp3tecaapi.Mp3apiService;
import com.VelriTix.music.singletons.MP3tecaApiHelper;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.singletons.TRACK;
import com.VelriTix.music.utilities.MP3tecaRetrofit;
import com.VelriTix.music.utilities.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Has no instance state. Every field and method is static, so all callers share the same helpers,
 * cached strings and lists.
 */
public class DBManager
{

    /**
     * Helper for the "playlist" database, opened by InicializarDB and null until then. Only
     * creadaPlaylist checks it for null; every other user dereferences it directly.
     */
    private static ConexionSQLiteHelper connPlaylist;

    /**
     * Helper for the "playlist_off" database. Its songs column holds entries that are matched
     * against descargas.linkcancion and against MediaStore file paths, not against song ids.
     */
    private static ConexionSQLiteHelperLocal connPlaylistOff;

    /**
     * Rebuilt and sorted by name in mostrarRecyclerView. creadaPlaylist replaces it with an empty
     * list, so the order of those two calls decides what other classes in the package see here.
     */
    static ArrayList<Playlist> listaDePlaylist;

    /**
     * Local-table counterpart of listaDePlaylist. It is filled by mostrarRecyclerViewLocal and
     * emptied by creadaPlaylistLocal.
     */
    static ArrayList<Playlist> listaDePlaylistLocal;

    /**
     * Replaced by a new list on every mostrarlistaDescarga call. getAllSongsDownloaded hands out
     * this object itself, so a caller holds the list from the most recent rebuild.
     */
    private static ArrayList<Song> addData = new ArrayList<>();

    /**
     * Songs string of the online playlist last read by mostrarPlayList. If that lookup finds no
     * row, the value left by the previous lookup stays here. actualizarPlaylist appends to it, and
     * deletePlaylistSong splits it.
     */
    public static String cancionesID = null;

    /**
     * Songs string of the local playlist last read by mostrarPlayListLocal. It is kept through a
     * failed lookup in the same way as cancionesID.
     */
    public static String cancionesDeLaAppLocalPath = null;

    // static part for db

    private static ConexionSQLiDescargas connDescargas;

    /**
     * Helper for the "albums" database of downloaded albums. Each row stores its song ids as one
     * comma-joined string in idcanciones.
     */
    private static ConexionSQLiDescargasAlbums connAlbums;

    /**
     * Helper for the download queue table. Each row links a queue id to a song id that is later
     * looked up in descargas.
     */
    private static ConnectionSQLiDownloadQueueItem connDownloadItemQueue;

    /**
     * Helper for saved search texts, which are shown as suggestions in an autocomplete view.
     */
    private static ConnectionSQLiSearchSuggestion connSearchSuggestion;

    /**
     * Builds all six helpers from the given context, passing each its database name and a schema
     * version as the last argument. Calling it again replaces every helper, so later calls use the
     * new ones.
     */
    public static void InicializarDB(Context context)
    {

        connPlaylist = new ConexionSQLiteHelper(context, "playlist", null, 1);

        connPlaylistOff = new ConexionSQLiteHelperLocal(context, "playlist_off", null, 1);

        // The downloads helper is the only one built with version 2; every other helper gets 1.
        connDescargas = new ConexionSQLiDescargas(context, "descargas", null, 2);

        connAlbums = new ConexionSQLiDescargasAlbums(context, "albums", null, 1);

        connDownloadItemQueue = new ConnectionSQLiDownloadQueueItem(context, "ITEM_DOWNLOAD_QUEUE", null, 1);

        connSearchSuggestion = new ConnectionSQLiSearchSuggestion(context, "SEARCH_SUGGESTION", null, 1);

    }

    /**
     * Stores the search text, then rereads the whole table so the shared suggestion list and the
     * view's adapter include the new entry at once. No check is made for an identical text already
     * saved, so whether a repeat search adds a second row depends on the table's constraints.
     */
    public static void registerSearchSuggestion(Context context,String search,CustomAutoCompleteTextView viewToAddSuggestions)
    {
        SQLiteDatabase db = connSearchSuggestion.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("suggestion", search);

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert failed. The id is only
        // logged, so a failed insert still leads to the reload below.
        long id = db.insert("SEARCH_SUGGESTION", "ID", values);

        Log.e("", "el resultado final del queue: " + id);

        getAllSearchSuggestions(context, viewToAddSuggestions);
    }

    /**
     * Refills MainHelper's searchSuggestionsList from every saved row without touching any view.
     * Callers that already hold an adapter over that list see the refreshed content.
     */
    public static void getAllSearchSuggestions()
    {
        SQLiteDatabase db = connSearchSuggestion.getReadableDatabase();

        // The list is cleared before reading, so each call rebuilds it from the table rather than
        // adding duplicates.
        MainHelper.getInstance().searchSuggestionsList.clear();

        Log.e("", "getAllSearchSuggestions");

        Cursor cursor = db.rawQuery("SELECT * FROM " + "SEARCH_SUGGESTION", null);

        while (cursor.moveToNext())
        {
            // The second column of each row is taken as the suggestion text. Rows come in the
            // table's natural order.
            MainHelper.getInstance().searchSuggestionsList.add(cursor.getString(1));

            // The cursor is closed once its last row has been read.
            if (cursor.isLast())
            {
                cursor.close();
            }

        }
    }

    /**
     * Same rebuild as the public overload, and also binds the list to the given view. The adapter
     * is created only when a last row is reached, so the view is left as it was if the table has
     * no rows.
     */
    private static void getAllSearchSuggestions(Context context, CustomAutoCompleteTextView viewToAddSuggestions)
    {
        SQLiteDatabase db = connSearchSuggestion.getReadableDatabase();

        MainHelper.getInstance().searchSuggestionsList.clear();

        Log.e("", "getAllSearchSuggestions");

        Cursor cursor = db.rawQuery("SELECT * FROM " + "SEARCH_SUGGESTION", null);

        while (cursor.moveToNext())
        {
            MainHelper.getInstance().searchSuggestionsList.add(cursor.getString(1));

            if (cursor.isLast())
            {
                try
                {
                    // ArrayAdapter keeps the list it is given, so this adapter shows MainHelper's
                    // shared list. Later clears and refills of that list change what it displays.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.autocomplete_custom, MainHelper.getInstance().searchSuggestionsList);

                    viewToAddSuggestions.setAdapter(adapter);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                cursor.close();
            }

        }
    }

    /**
     * Adds one queue row holding the song id, letting the queue be rebuilt later by
     * getAllDownloadingQueueItem. The insert result is only logged.
     */
    static void registerDownloadingQueueItem(String id)
    {
        SQLiteDatabase db = connDownloadItemQueue.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("song_id", id);

        long result = db.insert("ITEM_DOWNLOAD_QUEUE", "ID", values);

        Log.e("", "el resultado final del queue: " + result);
    }

    /**
     * Removes the queue rows for one song, then reads the remaining rows only to log each song id
     * still queued.
     */
    static void deleteDownloadingQueueItem(String songID)
    {
        SQLiteDatabase db = connDownloadItemQueue.getWritableDatabase();

        Log.e("", "aqui1122: " + songID);

        // The where clause matches every row with this song_id, so duplicate queue entries for the
        // same song are all removed together.
        db.delete("ITEM_DOWNLOAD_QUEUE", "song_id=?", new String[]{songID});

        Cursor cursor = db.rawQuery("SELECT * FROM " + "ITEM_DOWNLOAD_QUEUE", null);

        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                Log.e("", "mira in the queue " + cursor.getString(1));

                if (cursor.isLast())
                {
                    cursor.close();
                }

            }
        }

    }

    /**
     * A null where clause deletes every row, emptying the queue.
     */
    static void deleteAllDownloadingQueueItem()
    {
        SQLiteDatabase db = connDownloadItemQueue.getWritableDatabase();

        db.delete("ITEM_DOWNLOAD_QUEUE", null, null);
    }

    /**
     * Rebuilds MainHelper's downloadingItemArrayList from the queue. Each row gets a
     * DownloadingItem with its queue id, and the song is then looked up in descargas. Items are
     * added only by getDownloadedSongByID, so a queued song with no descargas row is left out of
     * the list.
     */
    public static void getAllDownloadingQueueItem()
    {
        try
        {
            SQLiteDatabase db = connDownloadItemQueue.getReadableDatabase();

            MainHelper.getInstance().downloadingItemArrayList.clear();

            Log.e("", "gettingAllDownloadingQueueItem");

            Cursor cursor = db.rawQuery("SELECT * FROM " + "ITEM_DOWNLOAD_QUEUE", null);

            while (cursor.moveToNext())
            {
                DownloadingItem downloadingItem = new DownloadingItem();

                // parseInt throws NumberFormatException if the first column isn't integer text.
                // The catch below then ends the rebuild with only the items added so far.
                downloadingItem.setId(Integer.parseInt(cursor.getString(0)));

                getDownloadedSongByID(cursor.getString(1), downloadingItem);

                if (cursor.isLast())
                {
                    cursor.close();
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Fills the given item from every descargas row whose idcancion equals id and adds it to the
     * shared list. Columns are read by position: 1 singer, 2 name, 3 id, 4 image, 5 link, 6
     * download date.
     */
    private static void getDownloadedSongByID(String id, DownloadingItem downloadingItem)
    {
        SQLiteDatabase db = connDescargas.getReadableDatabase();

        try
        {

            // The id is bound as a parameter rather than concatenated into the SQL.
            Cursor cursor = db.rawQuery("SELECT * FROM " + "descargas WHERE idcancion = ?", new String[]{id});

            while (cursor.moveToNext())
            {
                Song song = new Song();

                song.setId(cursor.getString(3));

                song.setSingerName(cursor.getString(1));

                song.setName(cursor.getString(2));

                song.setBigImage(cursor.getString(4));

                song.setLink(cursor.getString(5));

                song.setDownloadDate(cursor.getString(6));

                // Only songs already present in descargas reach this point, so these items always
                // report "Downloaded" at progress 100.
                downloadingItem.setStatus("Downloaded");

                downloadingItem.setSong(song);

                downloadingItem.setProgress(100);

                MainHelper.getInstance().downloadingItemArrayList.add(downloadingItem);

                if (cursor.isLast())
                {
                    cursor.close();
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Inserts a playlist row that has only a name, into the online or local table depending on the
     * flag. The songs column isn't set, so it keeps the table's default. No duplicate-name check
     * happens here; playlistAlreadyExist is the separate check.
     */
    static void registrarPlaylist(String nombre, boolean isWithConn)
    {

        // SQLiteDatabase es la clase principal para trabajar con base de datos
        if (isWithConn)
        {
            SQLiteDatabase db = connPlaylist.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("nombre", nombre);

            // "id" is the column that insert may set to NULL if values were ever empty.
            long result = db.insert("playlist", "id", values);

            Log.e("", "el resultado final: " + result);
        }
        else
        {
            SQLiteDatabase db = connPlaylistOff.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("nombre", nombre);

            long result = db.insert("playlist_off", "id", values);

            Log.e("", "el resultado final: " + result);
        }

    }

    /**
     * Inserts an online playlist with its name and its comma-joined songs string. The insert runs
     * whether or not a row with the same name exists.
     */
    static void registrarPlaylist(String nombre, String canciones)
    {
        // SQLiteDatabase es la clase principal para trabajar con base de datos
        SQLiteDatabase db = connPlaylist.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("nombre", nombre);
        values.put("canciones", canciones);

        String[] parametros = {String.valueOf(nombre)};


        Cursor cursor = db.query("playlist", new String[]{"nombre", "canciones"}, "nombre=?", parametros, null, null, null);

        db.insert("playlist", "id", values);

        cursor.close();
    }

    /**
     * Inserts a local playlist with its name and songs string. A row with the same name already
     * present doesn't prevent the insert: both branches insert the same values and differ only in
     * what they log.
     */
    static void registrarPlaylistLocal(String nombre, String canciones)
    {
        // SQLiteDatabase es la clase principal para trabajar con base de datos
        SQLiteDatabase db = connPlaylistOff.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("nombre", nombre);
        values.put("canciones", canciones);

        String[] parametros = {String.valueOf(nombre)};

        Cursor cursor = db.query("playlist_off", new String[]{"nombre", "canciones"}, "nombre=?", parametros, null, null, null);

        Log.e("", "inside reg playlist 2 ");

        if (cursor.moveToFirst())
        {

            Log.e("", "resultado: " + cursor.getString(0));
            long result = db.insert("playlist_off", "id", values);

            Log.e("", "el resultado final: " + result);

            Log.e("", "estos  nombre: " + cursor.getString(0));

            cursor.close();
        }
        else
        {
            long result = db.insert("playlist_off", "id", values);

            Log.e("", "el resultado final: " + result);
        }

    }

    /**
     * Records a downloaded song, then reacts to the insert result. Row id 1 restarts MainActivity,
     * -1 reports the failure, and any other id is only logged. Every call also advances the share
     * counter until the app has been shared. context must be an Activity: the cast in the share
     * block isn't inside a try, so any other context throws ClassCastException there.
     */
    static void registrarCancionesDescargadas(Context context,String nombrecancion, int idCancion, String nombreArtista, String linkImagen, String linkCancion, String fecha)
    {
        // SQLiteDatabase es la clase principal para trabajar con base de datos
        SQLiteDatabase db = connDescargas.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("idcancion", idCancion);
        values.put("nombreartista", nombreArtista);
        values.put("nombrecancion", nombrecancion);
        values.put("linkimagen", linkImagen);
        values.put("linkcancion", linkCancion);
        values.put("date_time_descarga_cancion", fecha);

        // A null nullColumnHack is acceptable because values always holds six columns.
        long result = db.insert("descargas", null, values);

        Log.e("", "el resultado final descargas: " + result);

        Utility.writeTextFileTesting("@Registered in table result: "+nombrecancion +" "+result+"@");

        SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(context);

        boolean isAppSharedToday = preferences.getBoolean("already shared status", false);

        // SQLite gives the first row of an empty rowid table id 1, so this branch marks the first
        // song ever recorded in descargas.
        if((int)result == 1)
        {
            Log.e("Not a song donwloaded","a1");

            try
            {
                if(!((Activity)context).isFinishing())
                {
                    MainHelper.getInstance().isFirstSongDownloaded = true;

                    Intent intent = new Intent(context, MainActivity.class);

                    // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing
                    // MainActivity, and that instance receives the intent instead of a new one
                    // being created.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    context.startActivity(intent);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if((int)result == -1)
        {
            // retry so that the failure reason reaches the API
            try
            {
                // If this second attempt succeeds, the row now exists and no error is sent.
                db.insertOrThrow("descargas",null,values);

            }catch (Exception e) {

                MP3tecaApiHelper.registerErrorInApi(e.getMessage(), Utility.obtenerInfoDeDispositivo());

            }
        }
        else
        {
            Log.e("Already song downloaded","a2");
        }

        // Counts downloads until the share status is set. For example, with no stored count the
        // first call reads the default 1 and saves 2. The fifth call reads 5 and can show the
        // popup, and every later call can show it again while the count is at least 5.
        if(!isAppSharedToday)
        {
            int songsDonwloadedToShare = preferences.getInt("number songs to share",1);

            Log.e("songsDonwloadedToShare", ""+songsDonwloadedToShare);

            // The popup is skipped if one is already showing or the activity is finishing, but the
            // count is still incremented below.
            if(!PopupManager.isSharedPopupActive && songsDonwloadedToShare >= 5)
            {
                if(!((Activity)context).isFinishing())
                {
                    PopupManager.ShowSharePopup(context);
                }

            }

            SharedPreferences.Editor editor =preferences.edit();
            editor.putInt("number songs to share",songsDonwloadedToShare+1);
            // apply writes the incremented count asynchronously. The in-memory preferences see it
            // at once.
            editor.apply();

        }

    }

    /**
     * Inserts a downloaded album with its id, names, image link and comma-joined song ids. No
     * duplicate check happens here; albumYaDescargado is the separate check.
     */
    static void registrarAlbumDescargado(int id, String nombre, String nombreArtistas, String linkimagen, String ids)
    {
        // SQLiteDatabase es la clase principal para trabajar con base de datos
        SQLiteDatabase db = connAlbums.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("idAlbum", id);

        values.put("nombrealbum", nombre);
        values.put("nombreartista", nombreArtistas);
        values.put("linkimagen", linkimagen);

        values.put("idcanciones", ids);

        long result = db.insert("albums", "id", values);

        Log.e("", "# de albums registrado: "+result);

    }

    /**
     * Renames the playlist row with the given id in the online or local table, closes that
     * database, refreshes the playlist lists through AppManager and confirms with a toast.
     */
    static void actualizarNombrePlaylist(Context context, int codigo, String nuevoNombre, boolean isWithConn)
    {
        AppManager appManager = AppManager.getInstance();

        if (isWithConn)
        {
            SQLiteDatabase db = connPlaylist.getReadableDatabase();

            // The numeric id is turned into text because update takes its where arguments as
            // strings.
            String codigoString = "" + codigo;

            // Definir los argumentos
            String[] parametros = {codigoString};

            ContentValues values = new ContentValues();

            values.put("nombre", nuevoNombre);

            db.update("playlist", values, "id=?", parametros);

            db.close();
        }
        else
        {
            SQLiteDatabase db = connPlaylistOff.getReadableDatabase();

            String codigoString = "" + codigo;

            // Definir los argumentos
            String[] parametros = {codigoString};

            ContentValues values = new ContentValues();

            values.put("nombre", nuevoNombre);

            db.update("playlist_off", values, "id=?", parametros);

            db.close();
        }

        if (isWithConn)
        {
            appManager.refreshPlaylists();

            Log.e("isWithConn", "is with conn");
        }
        else
        {
            // A local rename refreshes both the online and local playlist lists, while an online
            // rename refreshes only the online one.
            appManager.refreshPlaylists();
            appManager.refreshPlaylistsLocal();

            Log.e("isWithConn", "is not with conn");
        }

        Toast.makeText(context, "Name changed to: " + nuevoNombre, Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks up an online playlist by name and caches its songs string in cancionesID for later
     * calls. If several rows share the name, the first one is used; a NULL songs column makes
     * cancionesID null.
     */
    public static void mostrarPlayList(String nombre)
    {
        SQLiteDatabase db = connPlaylist.getReadableDatabase();

        Cursor cursor;

        // Definir los argumentos
        String[] parametros = {nombre};

        // Definir el array de columnas a devolver
        String[] campos = {"nombre", "canciones"};
        try
        {
            cursor = db.query("playlist", campos, "nombre=?", parametros, null, null, null);

            // With no matching row, moveToFirst returns false and getString throws. The catch logs
            // it, and cancionesID keeps its previous value.
            cursor.moveToFirst();

            cancionesID = cursor.getString(1);

            Log.e("", "estos son los datos: id " + cancionesID + " ||| nombre: " + cursor.getString(0));

            cursor.close();
        }
        catch (Exception e)
        {
            Log.e("", "el documento no existe");
        }
    }

    /**
     * Local counterpart of mostrarPlayList. It caches the songs string in
     * cancionesDeLaAppLocalPath and keeps the previous value when no row matches.
     */
    public static void mostrarPlayListLocal(String nombre)
    {
        SQLiteDatabase db = connPlaylistOff.getReadableDatabase();

        Cursor cursor;

        // Definir los argumentos
        String[] parametros = {nombre};

        // Definir el array de columnas a devolver
        String[] campos = {"nombre", "canciones"};
        try
        {
            cursor = db.query("playlist_off", campos, "nombre=?", parametros, null, null, null);

            cursor.moveToFirst();

            cancionesDeLaAppLocalPath = cursor.getString(1);

            cursor.close();
        }
        catch (Exception e)
        {
            Log.e("", "el documento no existe");
        }
    }

    /**
     * Finds a downloaded album by name, stores its song ids in MainHelper, and fills the given
     * adapter with those songs together with the album info passed in. A missing album is caught
     * and logged. A NULL song-id column loads nothing.
     */
    public static void mostrarAlbumLocal(String nombreAlbum, ListSongOfAlbumAdapter listSongOfAlbumAdapter, String artistas, String linkimagen, String nombre)
    {
        SQLiteDatabase db = connAlbums.getReadableDatabase();

        Cursor cursor;

        // Definir los argumentos
        String[] parametros = {nombreAlbum};

        // Definir el array de columnas a devolver
        String[] campos = {"nombrealbum", "idcanciones"};
        try
        {
            cursor = db.query("albums", campos, "nombrealbum=?", parametros, null, null, null);

            cursor.moveToFirst();

            String ids = cursor.getString(1);

            Log.e("", "estos son los datos Albums songs: Ids " + ids + " nombre: " + cursor.getString(0));

            if(ids != null)
            {
                MainHelper.getInstance().actualLocalAlbumSongsListID = ids;

                obtenerListaCancionesAlbumLocal(ids, listSongOfAlbumAdapter, artistas, linkimagen, nombre);
            }

            cursor.close();
        }
        catch (Exception e)
        {
            Log.e("", "el documento no existe!!2");
        }
    }

    /**
     * Same album lookup as mostrarAlbumLocal, but it only updates
     * MainHelper.actualLocalAlbumSongsListID and builds no song list.
     */
    public static void setActualLocalAlbumSongsList(String nombreAlbum)
    {
        SQLiteDatabase db = connAlbums.getReadableDatabase();

        Cursor cursor;

        // Definir los argumentos
        String[] parametros = {nombreAlbum};

        // Definir el array de columnas a devolver
        String[] campos = {"nombrealbum", "idcanciones"};

        try
        {
            cursor = db.query("albums", campos, "nombrealbum=?", parametros, null, null, null);

            cursor.moveToFirst();

            String ids = cursor.getString(1);

            Log.e("", "estos son los datos Albums songs: Ids " + ids + " nombre: " + cursor.getString(0));

            if(ids != null)
            {
                MainHelper.getInstance().actualLocalAlbumSongsListID = ids;
            }

            cursor.close();
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }

    }

    /**
     * Resolves an album's comma-joined song ids to Song objects through one descargas query per
     * id. The finished list and the album info go to the adapter once the count of handled ids
     * reaches the expected total.
     */
    private static void obtenerListaCancionesAlbumLocal(String canciones, ListSongOfAlbumAdapter listSongOfAlbumAdapter, String artistas, String linkimagen, String nombre)
    {
        Log.e("", "entro en obtenerListaCancionesAlbumLocal");

        int counter = 0;

        String[] cancionesSplitted = null;

        if (canciones != null)
        {
            // For example, "12,15,20" splits into three ids, so three queries run below.
            cancionesSplitted = canciones.split(",");
        }

        ArrayList<Song> misCanciones = new ArrayList<>();

        SQLiteDatabase db = connDescargas.getReadableDatabase();

        if (cancionesSplitted != null)
        {
            try
            {
                // Starts at the number of ids and drops by one for each id whose query produced no
                // cursor. The adapter is therefore fed once every id has been handled.
                int startCondition = cancionesSplitted.length;

                Cursor cursor = null;

                for (int i = 0; i < cancionesSplitted.length; i++)
                {
                    // Album entries are matched on idcancion, unlike local playlists, which match
                    // on the stored link.
                    cursor = db.rawQuery("SELECT * FROM " + "descargas WHERE idcancion = ? ", new String[]{cancionesSplitted[i]});

                    if (cursor != null)
                    {
                        counter++;

                        // An id with no downloaded row still counts as handled but adds no song.
                        if (cursor.moveToFirst())
                        {
                            Song song = new Song();

                            song.setId(cursor.getString(3));

                            song.setSingerName(cursor.getString(1));

                            song.setName(cursor.getString(2));

                            song.setBigImage(cursor.getString(4));

                            song.setLink(cursor.getString(5));

                            // Marks the song as an app download, as opposed to the "device" songs
                            // built from MediaStore further down.
                            song.setSongFrom("app");

                            if (cursor.isLast())
                            {
                                misCanciones.add(song);
                            }

                        }

                        cursor.close();

                    }
                    else
                    {
                        startCondition--;
                    }

                    // With "12,15,20", counter reaches 3 after the third query, so the adapter
                    // receives the list exactly once, after the last id.
                    if (counter == startCondition)
                    {
                        Log.e("album songs number", "" + misCanciones.size());

                        listSongOfAlbumAdapter.addSongList(misCanciones);

                        listSongOfAlbumAdapter.setActualAlbumInfo(artistas, linkimagen, nombre);

                    }

                }

            }
            catch (SQLiteException ex)
            {
                Log.e("", "error on Descargas-DB Query: " + ex);
            }

        }

    }

    /**
     * Rebuilds the downloaded-album list, highest id first, and pushes it into MainHelper's local
     * album adapter. Album id comes from column 5, name from 1, artists from 3 and image from 4.
     */
    public static void obtenerListaAlbums()
    {
        ArrayList<Album> misAlbums = new ArrayList<>();

        SQLiteDatabase db = connAlbums.getReadableDatabase();

        try
        {
            // id > -1 keeps every row with a non-negative id, and ORDER BY id DESC puts the
            // highest ids first.
            Cursor cursor = db.rawQuery("SELECT * FROM " + "albums WHERE id > -1 ORDER BY id DESC", null);

            if (cursor != null)
            {
                Log.e("insideObtainLocalALbum","!!!");

                while (cursor.moveToNext())
                {
                    Album album = new Album();

                    // parseInt failures aren't SQLiteExceptions, so a non-integer fifth column
                    // throws out of this method to the caller.
                    album.setId(Integer.parseInt(cursor.getString(5)));

                    album.setName(cursor.getString(1));

                    album.setArtists(cursor.getString(3));

                    album.setBigImage(cursor.getString(4));

                    misAlbums.add(album);

                    if (cursor.isLast())
                    {
                        cursor.close();
                    }

                }

                Log.e("insideObtainLocalALbum","there is a cursor");

                // Reset on every reload, after the list has been read.
                MainHelper.getInstance().isLocalAlbumReadyToBeDeleted = false;

                // Without the no-album text view the list is built but the adapter isn't updated.
                // The circle view then picks which addSongList overload is used.
                if (MainHelper.getInstance().albumLocalNoAlbumTxt != null)
                {

                    if (MainHelper.getInstance().albumLocalcircle != null)
                    {
                        MainHelper.getInstance().listAlbumAdapterLocal.addSongList(misAlbums, MainHelper.getInstance().albumLocalcircle, MainHelper.getInstance().albumLocalNoAlbumTxt);
                    }
                    else
                    {
                        MainHelper.getInstance().listAlbumAdapterLocal.addSongList(misAlbums, MainHelper.getInstance().albumLocalNoAlbumTxt);
                    }

                }

            }
            else
            {
                Log.e("insideObtainLocalALbum","cursor is null");

                if (MainHelper.getInstance().albumLocalNoAlbumTxt != null)
                {

                    if (MainHelper.getInstance().albumLocalcircle != null)
                    {
                        MainHelper.getInstance().listAlbumAdapterLocal.addSongList(misAlbums, MainHelper.getInstance().albumLocalcircle, MainHelper.getInstance().albumLocalNoAlbumTxt);
                    }
                    else
                    {
                        MainHelper.getInstance().listAlbumAdapterLocal.addSongList(misAlbums, MainHelper.getInstance().albumLocalNoAlbumTxt);
                    }

                }

            }

        }
        catch (SQLiteException ex)
        {
            Log.e("", "error on AlbumDescargados-DB Query: " + ex);
        }
    }

    /**
     * The adapter update and the end of the refresh spinner happen once all rows are read, also
     * for an empty albums table.
     */
    public static void obtenerListaAlbums(SwipeRefreshLayout swipe)
    {
        // Same read as the no-argument overload, but it doesn't require the no-album text view and
        // it ends the swipe refresh.
        ArrayList<Album> misAlbums = new ArrayList<>();

        SQLiteDatabase db = connAlbums.getReadableDatabase();

        try
        {
            Cursor cursor = db.rawQuery("SELECT * FROM " + "albums WHERE id > -1 ORDER BY id DESC", null);

            if (cursor != null)
            {
                while (cursor.moveToNext())
                {

                    Album album = new Album();

                    // Album id is read from column 5 of the albums row, as in the loader above.
                    album.setId(Integer.parseInt(cursor.getString(5)));

                    album.setName(cursor.getString(1));

                    album.setArtists(cursor.getString(3));

                    album.setBigImage(cursor.getString(4));

                    misAlbums.add(album);

                }

                if (MainHelper.getInstance().albumLocalcircle != null)
                {
                    MainHelper.getInstance().listAlbumAdapterLocal.addSongList(misAlbums, MainHelper.getInstance().albumLocalcircle);
                }
                else
                {
                    MainHelper.getInstance().listAlbumAdapterLocal.addSongList(misAlbums);
                }

                // An SQLiteException from the query skips this line, so the refresh spinner keeps
                // running in that case.
                swipe.setRefreshing(false);

                cursor.close();

            }

        }
        catch (SQLiteException ex)
        {
            Log.e("", "error on AlbumDescargados-DB Query: " + ex);
        }
    }

    /**
     * Marks the online playlist as not refreshed, then asks the API for the playlist with this id.
     * The reply arrives later in the callback, so callers can't read the result on return; they
     * must wait for isOnlinePlaylistAlreadyRefreshed to become true.
     */
    public static void obtenerListaCanciones(String id)
    {
        MainHelper.getInstance().isOnlinePlaylistAlreadyRefreshed = false;

        AppManager appManager = AppManager.getInstance();

        // le indico a retrofit cual es la interfaz para permitirle el acceso
        MP3tecaRetrofit.getInstance().create(Mp3apiService.class)
                //hasta aquí retrofit tiene la capacidad de acceder a esa interfaz y al método de esa a través de llamadas get post etc
                .obtenerPlaylist(id)
                //el método está ahí pero no se le dá uso hasta que se encola y asincronamente entra en esta tarea y responde con un objeto
                .enqueue(new Callback<CancionesRespuesta>()
                {
                    //por lo tanto las respuestas estan a cargo de ésta clase asincrona
                    @Override
                    public void onResponse(Call<CancionesRespuesta> call, Response<CancionesRespuesta> response)
                    {
                        // Only a successful HTTP status with a non-null body updates anything.
                        // Error bodies and network failures are just logged, and the refreshed
                        // flag stays false.
                        if (response.isSuccessful())
                        {
                            CancionesRespuesta cancionesRespuesta = response.body();

                            if (cancionesRespuesta != null)
                            {
                                List<Song> canciones = cancionesRespuesta.getData();

                                // The cast requires getData to return an ArrayList; any other List
                                // type would throw ClassCastException here.
                                TRACK.userOnlinePlaylistSongList = (ArrayList<Song>) canciones;

                                appManager.refreshPlaylistSongs();

                                MainHelper.getInstance().isOnlinePlaylistAlreadyRefreshed = true;

                                Log.e("", "hola mama 1212" + canciones.size());

                                // If the user's own playlist is playing, the player's current list
                                // is swapped too, and the one-shot flag is cleared so only this
                                // reply does it.
                                if (MainHelper.getInstance().userCreatedPlaylistPlaying)
                                {
                                    TRACK.actualSongPlaylist = (ArrayList<Song>) canciones;

                                    MainHelper.getInstance().isPlaylistReadyToUpdate = true;

                                    MainHelper.getInstance().userCreatedPlaylistPlaying = false;
                                }
                            }

                        }
                        else
                        {
                            Log.e("", "onResponse: " + response.errorBody());
                        }

                    }

                    // Runs on network or conversion failures. Nothing is refreshed and no state
                    // changes beyond the flag cleared before the call.
                    @Override
                    public void onFailure(Call<CancionesRespuesta> call, Throwable t)
                    {
                        //No hay conexion a tu servicio web
                        Log.e("", " onFailure: " + t.getMessage());
                    }

                });

    }


    /**
     * Resolves a local playlist's comma-joined entries into songs and stores them in TRACK. A null
     * string leaves the split array null, so nothing is looked up and the TRACK lists keep their
     * previous contents.
     */
    public static void obtenerListaCancionesLocal(String canciones, Context context)
    {
        String[] cancionesSplitted = null;

        if (canciones != null)
        {
            cancionesSplitted = canciones.split(",");
        }

        obtenerListaCancionesDeLaApp(cancionesSplitted, context);
    }

    /**
     * Finds the app-downloaded songs named by the entries, then passes them to the device lookup
     * that builds the final list. Nothing happens for a null array.
     */
    private static void obtenerListaCancionesDeLaApp(String[] cancionesSplitted, Context context)
    {
        ArrayList<Song> misCanciones = new ArrayList<>();

        SQLiteDatabase db = connDescargas.getReadableDatabase();

        if (cancionesSplitted != null)
        {
            try
            {
                for (String aCancionesSplitted : cancionesSplitted)
                {
                    // Local playlist entries are compared with linkcancion, the stored link of
                    // each download, not with song ids.
                    Cursor cursor = db.rawQuery("SELECT * FROM " + "descargas WHERE linkcancion = ?", new String[]{aCancionesSplitted});

                    if (cursor != null)
                    {
                        while (cursor.moveToNext())
                        {
                            Song song = new Song();

                            song.setId(cursor.getString(3));

                            song.setSingerName(cursor.getString(1));

                            song.setName(cursor.getString(2));

                            song.setBigImage(cursor.getString(4));

                            song.setLink(cursor.getString(5));

                            if (cursor.isLast())
                            {
                                misCanciones.add(song);
                            }

                        }

                        cursor.close();

                    }

                }

                // Called even when no entry matched in descargas, with every entry. An entry found
                // in neither descargas nor MediaStore simply produces no song.
                obtenerListaCancionesDelCell(cancionesSplitted, context, misCanciones);

            }
            catch (SQLiteException ex)
            {
                Log.e("", "error on Descargas-DB Query: " + ex);
            }

        }

    }

    /**
     * Adds device songs whose MediaStore file path equals one of the entries, then publishes app
     * songs followed by device songs as the local playlist. Without storage permission it only
     * requests it, so context must be an Activity in that case.
     */
    private static void obtenerListaCancionesDelCell(String[] cancionesSplitted, Context context, ArrayList<Song> misCancionesApp)
    {
        ArrayList<Song> deviceSong = new ArrayList<>();

        String[] projection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA};

        if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED)
        {
            // The selection keeps only audio entries flagged as music; the projection returns id,
            // artist, title and file path in that order.
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);

            deviceSong.clear();

            if (cursor != null)
            {

                while (cursor.moveToNext())
                {
                    // Every MediaStore row is compared with every entry, so a path listed twice in
                    // the playlist yields the device song twice.
                    for (String aCancionesSplitted : cancionesSplitted)
                    {
                        if (cursor.getString(3).equals(aCancionesSplitted))
                        {
                            deviceSong.add(new Song(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), "", "device"));
                        }

                    }

                }

                // Order is app songs first, then device songs in MediaStore cursor order, not
                // playlist order. For example, entries [a (app), b (device), c (app)] give [a, c,
                // b].
                ArrayList<Song> misCanciones = new ArrayList<>();

                //add the app downloaded songs into user downloaded songs
                misCanciones.addAll(misCancionesApp);


               // add the device downloaded songs into user downloaded songs
                misCanciones.addAll(deviceSong);

                AppManager appManager = AppManager.getInstance();

                // Published only when the MediaStore cursor is non-null, so with a null cursor the
                // earlier local list stays in place.
                TRACK.userLocalPlaylistSongList = misCanciones;

                appManager.refreshPlaylistSongsLocal();

                if (MainHelper.getInstance().userCreatedPlaylistPlaying)
                {
                    TRACK.actualSongPlaylist = misCanciones;

                    MainHelper.getInstance().isPlaylistReadyToUpdate = true;

                    MainHelper.getInstance().userCreatedPlaylistPlaying = false;
                }

                cursor.close();
            }

        }
        else
        {
            // The lists are left unchanged here, so the lookup has to be run again after
            // permission is granted.
            DownloadManager.requestWriteExternalStoragePermission((Activity) context);
        }

    }

    /**
     * Online playlists append to the cached cancionesID, so mostrarPlayList must have run for this
     * same playlist first. If cancionesID is null (an empty playlist), the new songs are stored
     * alone. For local playlists, value true replaces the whole list instead of appending. An
     * empty string writes nothing and shows a toast, and both string arguments must be non-null.
     */
    public static void actualizarPlaylist(Context context, int id, String canciones, String cancionesLocal, boolean isWithConn, boolean value)
    {
        if (isWithConn)
        {
            if (!canciones.isEmpty())
            {
                SQLiteDatabase db = connPlaylist.getReadableDatabase();

                String codigoString = "" + id;

                // Definir los argumentos
                String[] parametros = {codigoString};

                ContentValues values = new ContentValues();

                // For example, cached "3,8" plus new "11,12" stores "3,8,11,12".
                values.put("canciones", cancionesID == null ? canciones : cancionesID + "," + canciones);

                db.update("playlist", values, "id=?", parametros);

                db.close();

                AppManager.getInstance().refreshPlaylists();
            }
            else
            {
                Toast.makeText(context, "All songs already added", Toast.LENGTH_SHORT).show();
            }

        }
        else
        {
            if (!cancionesLocal.isEmpty())
            {
                SQLiteDatabase db = connPlaylistOff.getReadableDatabase();

                String codigoString = "" + id;

                // Definir los argumentos
                String[] parametros = {codigoString};

                ContentValues values = new ContentValues();

                if (!value)
                {
                    // Appending joins with a comma, so cached "a.mp3" plus "b.mp3" stores
                    // "a.mp3,b.mp3". With value true, only the new string is stored.
                    values.put("canciones", cancionesDeLaAppLocalPath == null ? cancionesLocal : cancionesDeLaAppLocalPath + "," + cancionesLocal);
                }
                else
                {
                    values.put("canciones", cancionesLocal);
                }

                db.update("playlist_off", values, "id=?", parametros);

                db.close();

                AppManager.getInstance().refreshPlaylistsLocal();

            }
            else
            {
                Toast.makeText(context, "All songs already added", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Rereads the playlist's songs by name, drops every entry equal to the target, writes the rest
     * back to the row with the given id, and removes position pos from the adapter. Name and id
     * must refer to the same playlist, because the read uses the name and the write uses the id.
     * The cached string must be non-null after the lookup, or split throws.
     */
    static void deletePlaylistSong(String nombrePlaylist, int id, String canciones, String CancionesLocal, boolean isWithConn, int pos, CustomAdapter customAdapter)
    {
        if (isWithConn)
        {
            mostrarPlayList(nombrePlaylist);

            // For example, "4,9,4" with canciones "4" gives ["9"], so "9" is written back. Every
            // copy of the target is removed, while the adapter loses only one position.
            String[] cancionesAntiguas = cancionesID.split(",");

            String[] vaciarArray = cancionesAntiguas;

            ArrayList<String> finalNewListOfCanciones = new ArrayList<>();

            StringBuilder finalListStringSongs = new StringBuilder();

            for (int i = 0; i < cancionesAntiguas.length; i++)
            {
                if (cancionesAntiguas[i].equals(canciones))
                {
                    vaciarArray[i] = "";
                }
                else
                {
                    finalNewListOfCanciones.add(vaciarArray[i]);
                }

                // The kept entries are joined and written only on the final pass of the outer
                // loop, once every old entry has been checked.
                if (i == cancionesAntiguas.length - 1) //if it is the last loop
                {
                    for (int a = 0; a < finalNewListOfCanciones.size(); a++)
                    {
                        if (a == 0)
                        {
                            finalListStringSongs.append(finalNewListOfCanciones.get(a));
                        }
                        else
                        {
                            finalListStringSongs.append(",").append(finalNewListOfCanciones.get(a));
                        }

                        // The row is written and removeSong is called inside this innermost
                        // branch. If no entries remain, for example removing "5" from "5", the
                        // branch after this loop empties the row instead.
                        if (a == finalNewListOfCanciones.size() - 1) //if it is the last loop
                        {
                            SQLiteDatabase db = connPlaylist.getReadableDatabase();

                            String codigoString = "" + id;

                            // Definir los argumentos
                            String[] parametros = {codigoString};

                            ContentValues values = new ContentValues();

                            Log.e("Estos son los datos new", "Not Local =" + finalListStringSongs.toString());

                            values.put("canciones", finalListStringSongs.toString());

                            db.update("playlist", values, "id=?", parametros);

                            db.close();

                            customAdapter.removeSong(pos);

                        }

                    }

                    // The last entry was removed: the songs column goes back to NULL, as in a new
                    // empty playlist
                    if (finalNewListOfCanciones.isEmpty())
                    {
                        SQLiteDatabase db = connPlaylist.getReadableDatabase();

                        ContentValues values = new ContentValues();

                        values.putNull("canciones");

                        db.update("playlist", values, "id=?", new String[]{"" + id});

                        db.close();

                        customAdapter.removeSong(pos);
                    }

                }

            }

        }
        else
        {
            mostrarPlayListLocal(nombrePlaylist);

            // Same removal on the local table, comparing whole path strings, so "a.mp3,b.mp3"
            // minus "a.mp3" writes "b.mp3".
            String[] cancionesAntiguas = cancionesDeLaAppLocalPath.split(",");

            String[] vaciarArray = cancionesAntiguas;

            ArrayList<String> finalNewListOfCanciones = new ArrayList<>();

            StringBuilder finalListStringSongs = new StringBuilder();

            for (int i = 0; i < cancionesAntiguas.length; i++)
            {
                if (cancionesAntiguas[i].equals(CancionesLocal))
                {
                    vaciarArray[i] = "";
                }
                else
                {
                    finalNewListOfCanciones.add(vaciarArray[i]);
                }

                if (i == cancionesAntiguas.length - 1) //if it is the last loop
                {
                    for (int a = 0; a < finalNewListOfCanciones.size(); a++)
                    {
                        if (a == 0)
                        {
                            finalListStringSongs.append(finalNewListOfCanciones.get(a));
                        }
                        else
                        {
                            finalListStringSongs.append(",").append(finalNewListOfCanciones.get(a));
                        }

                        if (a == finalNewListOfCanciones.size() - 1) //if it is the last loop
                        {
                            SQLiteDatabase db = connPlaylistOff.getReadableDatabase();

                            String codigoString = "" + id;

                            // Definir los argumentos
                            String[] parametros = {codigoString};

                            ContentValues values = new ContentValues();

                            Log.e("Estos son los datos new", "Local = " + finalListStringSongs.toString());

                            values.put("canciones", finalListStringSongs.toString());

                            db.update("playlist_off", values, "id=?", parametros);

                            db.close();

                            customAdapter.removeSong(pos);

                        }

                    }

                    // The last entry was removed: the songs column goes back to NULL, as in a new
                    // empty playlist
                    if (finalNewListOfCanciones.isEmpty())
                    {
                        SQLiteDatabase db = connPlaylistOff.getReadableDatabase();

                        ContentValues values = new ContentValues();

                        values.putNull("canciones");

                        db.update("playlist_off", values, "id=?", new String[]{"" + id});

                        db.close();

                        customAdapter.removeSong(pos);
                    }

                }

            }

        }

    }

    /**
     * Deletes the online playlist with this id. No list is refreshed here, so the caller must
     * reload the cached playlists itself.
     */
    static void eliminarPlaylist(String codigo)
    {
        SQLiteDatabase db = connPlaylist.getReadableDatabase();

        String[] parametros = {codigo};

        db.delete("playlist", "id=?", parametros);

    }

    /**
     * Deletes the local playlist with this id, again without refreshing any list.
     */
    static void eliminarPlaylistLocal(String codigo)
    {
        SQLiteDatabase db = connPlaylistOff.getReadableDatabase();

        String[] parametros = {codigo};

        db.delete("playlist_off", "id=?", parametros);

    }

    /**
     * Scans the albums table and, at its last row, deletes the albums whose idAlbum equals codigo,
     * then reloads the album adapter. The delete runs only when the table has at least one row.
     */
    public static void eliminarAlbumDescargado(String codigo)
    {
        SQLiteDatabase db = connAlbums.getReadableDatabase();

        String[] parametros = {codigo};

        Cursor cursor = db.rawQuery("SELECT * FROM " + "albums", null);

        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                if (cursor.isLast())
                {
                    db.delete("albums", "idAlbum=?", parametros);

                    Log.e("", "mirameAQUI!!! ");

                    obtenerListaAlbums();
                }

                if (cursor.isAfterLast())
                {
                    cursor.close();
                }

            }
        }
        else
        {
            Log.e("", "mirameAQUI22!!! ");

        }
    }

    /**
     * Deletes downloaded-song rows by idcancion. Playlist and album strings aren't changed, but
     * their readers skip ids that have no descargas row.
     */
    static void eliminarCancionDescargada(String codigo)
    {
        SQLiteDatabase db = connDescargas.getReadableDatabase();

        Log.e("", "aqui1122: " + codigo);

        String[] parametros = {codigo};

        db.delete("descargas", "idcancion=?", parametros);
    }


    /**
     * Rebuilds listaDePlaylist from the online table, reading id from column 0 and name from
     * column 1, marks each entry as online, then sorts by name.
     */
    static void mostrarRecyclerView()
    {
        listaDePlaylist = new ArrayList<>();

        SQLiteDatabase db = connPlaylist.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + "playlist", null);

        while (cursor.moveToNext())
        {
            Playlist playlist = new Playlist();

            playlist.setId(cursor.getString(0));

            playlist.setName(cursor.getString(1));

            playlist.setWithConn(true);

            listaDePlaylist.add(playlist);

            if (cursor.isLast())
            {
                cursor.close();
            }

        }

        Collections.sort(listaDePlaylist, Playlist.BY_NAME_ALPHABETICALLY);
    }

    /**
     * Local version of mostrarRecyclerView that marks each entry as not online.
     */
    static void mostrarRecyclerViewLocal()
    {
        listaDePlaylistLocal = new ArrayList<>();

        SQLiteDatabase db = connPlaylistOff.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + "playlist_off", null);

        while (cursor.moveToNext())
        {
            Playlist playlist = new Playlist();

            playlist.setId(cursor.getString(0));

            playlist.setName(cursor.getString(1));

            playlist.setWithConn(false);

            listaDePlaylistLocal.add(playlist);

            if (cursor.isLast())
            {
                cursor.close();
            }

        }

        Collections.sort(listaDePlaylistLocal, Playlist.BY_NAME_ALPHABETICALLY);
    }

    /**
     * Scans the chosen table and returns true on the first row whose name equals namePlaylist
     * exactly, with case counted. An empty table returns false.
     */
    static boolean playlistAlreadyExist(String namePlaylist, boolean isOnline)
    {
        if (!isOnline)
        {
            SQLiteDatabase db = connPlaylistOff.getReadableDatabase();

            Cursor cursor = db.rawQuery("SELECT * FROM " + "playlist_off", null);

            while (cursor.moveToNext())
            {
                if (cursor.getString(1).equals(namePlaylist))
                {
                    cursor.close();

                    return true;

                }

                if (cursor.isLast())
                {
                    cursor.close();
                    break;
                }

            }

            return false;

        }
        else
        {
            SQLiteDatabase db = connPlaylist.getReadableDatabase();

            Cursor cursor = db.rawQuery("SELECT * FROM " + "playlist", null);

            while (cursor.moveToNext())
            {
                if (cursor.getString(1).equals(namePlaylist))
                {
                    cursor.close();

                    return true;
                }

                if (cursor.isLast())
                {
                    cursor.close();
                    break;
                }

            }
        }

        return false;
    }

    /**
     * Returns whether the online table has at least one row; it also empties listaDePlaylist as a
     * side effect. A null helper or any exception gives false.
     */
    static boolean creadaPlaylist()
    {
        listaDePlaylist = new ArrayList<>();
        try
        {
            if (connPlaylist != null)
            {
                SQLiteDatabase db = connPlaylist.getReadableDatabase();

                Cursor cursor = db.rawQuery("SELECT * FROM " + "playlist", null);

                // On a fresh cursor, moveToNext is true exactly when at least one row exists.
                boolean todoBien = cursor.moveToNext();

                if (cursor.isLast())
                {
                    cursor.close();
                }

                return todoBien;
            }
            else
            {
                return false;
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Local counterpart of creadaPlaylist with no null check or catch, so it needs InicializarDB
     * to have run.
     */
    static boolean creadaPlaylistLocal()
    {
        listaDePlaylistLocal = new ArrayList<>();

        SQLiteDatabase db = connPlaylistOff.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + "playlist_off", null);

        boolean todoBien = cursor.moveToNext();

        if (cursor.isLast())
        {
            cursor.close();
        }

        return todoBien;
    }

    /**
     * Searches only the local table. If several rows share the name, the last one read fills the
     * playlist. No match returns a new Playlist with nothing set.
     */
    static Playlist getPlaylistByName(String namePlaylist)
    {
        Playlist playlist = new Playlist();

        SQLiteDatabase db = connPlaylistOff.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + "playlist_off" + " WHERE nombre=?", new String[]{String.valueOf(namePlaylist)});

        while (cursor.moveToNext())
        {

            playlist.setId(cursor.getString(0));

            playlist.setName(cursor.getString(1));

            playlist.setCanciones(cursor.getString(2));

        }

        cursor.close();

        return playlist;
    }

    /**
     * True when any descargas row has this idcancion. An SQLiteException is printed and gives
     * false.
     */
    static boolean cancionYaDescargada(String id)
    {
        SQLiteDatabase db = connDescargas.getReadableDatabase();

        boolean isPreviouslyDonwloadedSong = false;

        Cursor cursor;

        try
        {
            cursor = db.rawQuery("SELECT idcancion FROM " + "descargas WHERE idcancion = ?", new String[]{id});

            isPreviouslyDonwloadedSong = cursor.moveToFirst();

            if (cursor.isLast())
            {
                cursor.close();
            }

        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }

        return isPreviouslyDonwloadedSong;
    }

    /**
     * True when any album row has this idAlbum. Unlike cancionYaDescargada, query errors aren't
     * caught.
     */
    static boolean albumYaDescargado(String id)
    {
        SQLiteDatabase db = connAlbums.getReadableDatabase();

        boolean IsPreviouslyDonwloadedAlbum = false;

        Cursor cursor = db.rawQuery("SELECT idAlbum FROM " + "albums WHERE idAlbum = ?", new String[]{id});

        IsPreviouslyDonwloadedAlbum = cursor.moveToFirst();

        if (cursor.isLast())
        {
            cursor.close();
        }

        return IsPreviouslyDonwloadedAlbum;
    }

    /**
     * Rebuilds addData from every downloaded song, highest id first, marking each song as
     * app-sourced and local. The ids are also collected with a trailing comma, for example
     * "12,7,3,", and written out once the last row is read, so an empty table writes nothing.
     */
    private static void mostrarlistaDescarga()
    {
        addData = new ArrayList<>();

        SQLiteDatabase db = connDescargas.getReadableDatabase();

        try
        {
            Cursor cursor = db.rawQuery("SELECT * FROM " + "descargas WHERE id > -1 ORDER BY id DESC", null);

            StringBuilder currentAppSongs= new StringBuilder();

            while (cursor.moveToNext())
            {
                Song song = new Song();

                song.setId(cursor.getString(3));

                song.setSingerName(cursor.getString(1));

                song.setName(cursor.getString(2));

                song.setBigImage(cursor.getString(4));

                song.setLink(cursor.getString(5));

                song.setSongFrom("app");

                song.setLocal(true);

                currentAppSongs.append(cursor.getString(3)).append(",");

                addData.add(song);

                if(cursor.isLast())
                {
                    Utility.writeTextFile(currentAppSongs.toString());

                    cursor.close();
                }

            }
        }
        catch (SQLiteException ex)
        {
            Log.e("", "error on DB Query: " + ex);
        }
    }

    /**
     * The returned list is the same object stored in addData until the next call replaces it.
     */
    public static List<Song> getAllSongsDownloaded()
    {
        mostrarlistaDescarga();

        return addData;
    }

    /**
     * Overwrites a playlist's whole songs string with the given one, used to save a new song
     * order. The online branch stores canciones, the local branch stores cancionesIDLocal, and the
     * other argument is ignored. Unlike actualizarPlaylist it never appends and doesn't reject an
     * empty string.
     */
    public static void saveUserPlaylistSongOrder(boolean isWithConn,
                                                 int id,
                                                 String canciones,
                                                 String cancionesIDLocal)
    {

        if (isWithConn)
        {
            SQLiteDatabase db = connPlaylist.getReadableDatabase();

            String codigoString = "" + id;

            // Definir los argumentos
            String[] parametros = {codigoString};

            ContentValues values = new ContentValues();

            values.put("canciones", canciones);

            db.update("playlist", values, "id=?", parametros);

            db.close();

        }
        else
        {
            SQLiteDatabase db = connPlaylistOff.getReadableDatabase();

            String codigoString = "" + id;

            // Definir los argumentos
            String[] parametros = {codigoString};

            ContentValues values = new ContentValues();

            values.put("canciones", cancionesIDLocal);

            db.update("playlist_off", values, "id=?", parametros);

            db.close();

        }

        Log.e("isWithConn",isWithConn+"");
    }

}
