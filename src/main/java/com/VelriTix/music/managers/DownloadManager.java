/*
 * Downloads songs to device storage one at a time from a shared static queue, and feeds that queue
 * from single songs, song lists, albums and playlists. download2 filters out duplicates, songs
 * with an empty link and already stored songs, adds a DownloadingItem row to MainHelper's list,
 * and starts a transfer only when the queue was empty. download fetches the queue head with
 * PRDownloader and records it in DBManager on completion. Completion, cancellation, a second error
 * or a missing connection hand control to siguienteDeLaCola, which drops the head and starts the
 * next song, so the queue, MainHelper's item list and its current index must advance together.
 * Albums and playlists first fetch their song lists through the Retrofit API service and pass each
 * song to download2.
 */
package com.VelriTix.music.managers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.VelriTix.music.R;
import com.VelriTix.music.activities.AlbumInsideActivity;
import com.VelriTix.music.activities.ArtistInsideActivity;
import com.VelriTix.music.activities.CoreActivity;
import com.VelriTix.music.activities.MainActivity;
import com.VelriTix.music.activities.PlayerActivity;
import com.VelriTix.music.models.DownloadingItem;
import com.VelriTix.music.models.Playlist;
import com.VelriTix.music.models.Song;
import com.VelriTix.music.modelsApiAnswers.CancionesRespuesta;
import com.VelriTix.music.mp3tecaapi.Mp3apiService;
import com.VelriTix.music.singletons.MP3tecaApiHelper;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.utilities.Constants;
import com.VelriTix.music.utilities.DownloadsHelper;
import com.VelriTix.music.utilities.MP3tecaRetrofit;
import com.VelriTix.music.utilities.NetworkUtils;
import com.VelriTix.music.utilities.Utility;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadManager {
    /**
     * Absolute cover path from the latest downloadAlbumImage call, read by downloadAlbum when it
     * writes the album row; null when that album had no image.
     */
    private static String albumCoverUrl;
    /**
     * Pending songs in order; index 0 is the song being downloaded, and only siguienteDeLaCola
     * removes it.
     */
    public static ArrayList<Song> downloadEqueuedSongList = new ArrayList<>();
    /**
     * Every song accepted by download2 since the queue was last empty; unlike the queue, finished
     * songs stay in it until the queue empties.
     */
    public static ArrayList<Song> totalDownloadingSongList = new ArrayList<>();

    public static long downloadID;
    // The song that was already tried again after a failed download.
    private static Song cancionReintentada;
    /**
     * Incremented once per song whose transfer first starts, never decremented on completion, and
     * reset to 0 only when the queue empties.
     */
    public static int downladingCount;

    /**
     * On API 23 and later this asks for WRITE_EXTERNAL_STORAGE with DOWNLOAD_REQUEST_CODE, so the
     * answer reaches the activity's onRequestPermissionsResult; on older versions nothing is
     * requested, since permissions there are granted at install. Both branches of the rationale
     * check make the same request. A RuntimeException from the request is only printed.
     */
    static void requestWriteExternalStoragePermission(Activity activity){
            try{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Marshmallow+
                    if (activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                Constants.DOWNLOAD_REQUEST_CODE);
                    }
                    else
                        {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    Constants.DOWNLOAD_REQUEST_CODE);
                        }
                }
            }
            catch(RuntimeException e){
                e.printStackTrace();
            }


    }

    /**
     * Same request made through the fragment, so the result is delivered to the fragment's
     * onRequestPermissionsResult; nothing happens while the fragment is detached and getActivity
     * returns null.
     */
    public static void requestWriteExternalStoragePermissionFragment(Fragment fragment){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fragment.getActivity() != null) {
            // Marshmallow+
            if (fragment.getActivity().shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.DOWNLOAD_REQUEST_CODE);
            }
            else
            {
                fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.DOWNLOAD_REQUEST_CODE);
            }

        }
    }

    /**
     * Queues the album cover through the system download service rather than PRDownloader, and
     * records where the file will be written without waiting for it to finish.
     */
    private static void downloadAlbumImage(String albumName, String cancionimagen, Context context){
        // An album with no image keeps no cover path of an earlier album.
        albumCoverUrl = null;
        if(cancionimagen != null){

            // The cover lands in the app's external Downloads folder as
            // "<app_name>/Albums/<albumName>-cover.jpg". Nothing is downloaded when the image URL
            // is null.
            String imgName = albumName + "-cover.jpg";

            String destinationPath = context.getString(R.string.app_name) + "/Albums/";

            android.app.DownloadManager downloadManager = (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(cancionimagen);
            android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(uri);
            request.setTitle(albumName);
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, destinationPath + imgName);

            if (downloadManager != null) {
                downloadManager.enqueue(request);
            }

            // The path is recorded even when the download service was unavailable and nothing was
            // queued. Example: album name A gives <external files
            // dir>/Download/<app_name>/Albums/A-cover.jpg.
            albumCoverUrl = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + destinationPath + imgName;
        }
    }

    /**
     * Fetches the album's songs asynchronously and queues each one through download2; nothing is
     * fetched when DBManager already lists the album. Without read storage permission it asks for
     * write permission instead and downloads nothing, casting context to Activity, so context must
     * be an Activity there.
     */
    public static void downloadAlbum(int album_id, Context context){
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            if(!DBManager.albumYaDescargado(String.valueOf(album_id))){

                Mp3apiService service = MP3tecaRetrofit.getInstance().create(Mp3apiService.class);

                Call<CancionesRespuesta> call = service.obtenercancionesdelAlbum(album_id);
                call.enqueue(new Callback<CancionesRespuesta>() {
                    @Override
                    public void onResponse(Call<CancionesRespuesta> call, Response<CancionesRespuesta> response) {
                        if(response.isSuccessful()){
                            CancionesRespuesta misCanciones =  response.body();
                            if(misCanciones != null){
                                List<Song> listaCanciones = misCanciones.getData();

                                StringBuilder id_canciones = new StringBuilder();

                                int tamaño = listaCanciones.size();

                                // With an empty song list the loop never runs, so no cover is
                                // fetched, no download is registered in the API and no album row
                                // is written.
                                for(int i = 0; i<tamaño;i++){


                                    if(i == 0){
                                        // Cover, name, artists and id for the stored row come from
                                        // MainHelper's actualAlbum rather than album_id, so that
                                        // album must be the one being downloaded. The cover and
                                        // the API registration run once, on the first song.
                                        downloadAlbumImage(MainHelper.getInstance().actualAlbum.getName(), MainHelper.getInstance().actualAlbum.getBigImage(), context);
                                        MP3tecaApiHelper.registerDownloadInApi(album_id);
                                    }

                                    // download2 skips songs already queued or stored, but their
                                    // ids still go into the album row.
                                    download2(listaCanciones.get(i), context);

                                    if(i == 0){
                                        // Builds the comma-separated id list: song ids 5, 8 and 13
                                        // give "5,8,13".
                                        id_canciones.append(listaCanciones.get(i).getId());
                                    }else{
                                        id_canciones.append(",").append(listaCanciones.get(i).getId());
                                    }

                                    // The album row is written after the last song has only been
                                    // queued. It stores albumCoverUrl, the cover path this album's
                                    // downloadAlbumImage call set (null with no image).
                                    if(i == tamaño - 1){
                                        Log.e("albumCoverUrl", String.valueOf(albumCoverUrl));
                                        DBManager.registrarAlbumDescargado(MainHelper.getInstance().actualAlbum.getId(), MainHelper.getInstance().actualAlbum.getName(), MainHelper.getInstance().actualAlbum.getArtists(), albumCoverUrl,id_canciones.toString());
                                        DBManager.obtenerListaAlbums();
                                    }

                                }


                            }
                        }
                        else {
                            Log.e("DownloadManager-Albums", "onResponse: " + response.errorBody());
                        }
                    }

                    @Override
                    public void onFailure(Call<CancionesRespuesta> call, Throwable t) {
                        // Failure is only logged: an IOException is reported as a network failure
                        // and any other throwable as a conversion problem.
                        Log.e("DownloadManager-Albums",  " onFailure: " + t.getMessage());
                        if(t instanceof IOException)
                            Log.e("DownloadManager-Albums",  " Network Failure... retrying");
                        else
                            Log.e("DownloadManager-Albums",  " Conversion Problem ");

                    }
                });
            }else{
                Toast.makeText(context,context.getString(R.string.album_already_downloaded),Toast.LENGTH_SHORT).show();
            }
        }
        else
            {
                requestWriteExternalStoragePermission((Activity) context);
            }

    }

    /**
     * Queues every song of a playlist fetched from the API. Unlike downloadAlbum it checks no
     * permission and writes no database row for the playlist. The playlist id must be numeric,
     * because Integer.parseInt throws before any request is made otherwise.
     */
    static void downloadPlaylistFromApi(Context context, Playlist playlist){

        Log.e("downloadPlaylistFromApi", " Holaaaa123: ");
        Mp3apiService service = MP3tecaRetrofit.getInstance().create(Mp3apiService.class);

        // Calling the ApiMethod with the parameter
        Call<CancionesRespuesta> call = service.obtenerListaCancionesPlaylistFromApi(Integer.parseInt(playlist.getId()));

        call.enqueue(new Callback<CancionesRespuesta>() {
            @Override
            public void onResponse(Call<CancionesRespuesta> call, Response<CancionesRespuesta> response) {
                if(response.isSuccessful()){
                    CancionesRespuesta cancionesrespuesta =  response.body();
                    if(cancionesrespuesta != null){
                        List<Song> canciones = cancionesrespuesta.getData();
                        if(!canciones.isEmpty()){
                            Log.e("downloadPlaylistFromApi", " CancionTestTop: " + canciones.get(0).getName());
                        }
                        for(int i = 0; i<canciones.size();i++){
                            // download2 drops duplicates and stored songs, so requesting a
                            // playlist again only adds songs that are neither queued nor
                            // downloaded.
                            download2(canciones.get(i), context);
                        }

                    }

                }else {
                    Log.e("downloadPlaylistFromApi", "onResponse: " + response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<CancionesRespuesta> call, Throwable t) {
                Log.e("downloadPlaylistFromApi",  " onFailure: " + t.getMessage());
                if(t instanceof IOException)
                    Log.e("downloadPlaylistFromApi",  " Network Failure:");
                else
                    Log.e("downloadPlaylistFromApi",  " Conversion Problem ");
            }
        });
    }

    /**
     * Entry point for queuing a single song; a null song is ignored. A song passes only if its id
     * is not in the queue, its link is not empty and DBManager does not list it as downloaded; it
     * is then added to both lists and gets an "On Queue" row.
     */
    public static void download2(Song cancion, Context context){
        if(cancion != null){

            // Duplicate detection compares the song id with the songs still queued, so the same
            // song taken from another list counts too. A song that has already left the queue is
            // checked against the database instead.
            boolean enCola = false;
            for(Song cancionEnCola : downloadEqueuedSongList){
                if(cancionEnCola.getId().equals(cancion.getId())) enCola = true;
            }
            if(!enCola){
                Log.e("download2","does not contain it");
                if(!cancion.getLink().equals("")){
                    if(!DBManager.cancionYaDescargada(cancion.getId())){
                        Log.e("download2","is not already downloaded");

                        downloadEqueuedSongList.add(cancion);
                        totalDownloadingSongList.add(cancion);

                        DownloadingItem item = new DownloadingItem();
                        item.setStatus("On Queue");
                        item.setSong(cancion);
                        MainHelper.getInstance().downloadingItemsListReference.add(item);

                        // A queue of exactly one means no transfer was running, so this song
                        // starts now; otherwise siguienteDeLaCola starts it when its turn comes.
                        // The item index moves by one per started song, in the order rows were
                        // appended, so it points at this song's row.
                        if(downloadEqueuedSongList.size() == 1){
                            Log.e("download2","download starting...!");
                            Toast.makeText(context,context.getString(R.string.download_starting),Toast.LENGTH_SHORT).show();
                            MainHelper.getInstance().currentDownloadingItemReference++;
                            download(downloadEqueuedSongList.get(0), context);
                        }




                        // Interstitial ad shown on downloads
                        int theFrecuency = 1;

                        // Frequency stays 1 when the ads manager cannot be read. A value of 0
                        // shows the interstitial for every queued song, a positive value
                        // rate-limits it by the stored time number, and a negative value shows
                        // none.
                        try {
                            theFrecuency = MainHelper.getInstance().adsManager.getFrecuency();
                        }catch (Exception e){}


                        if(theFrecuency == 0){ //MOSTRAR EL ANUNCIO CON CADA DESCARGA
                            AdsManager.getInstance().callInterestialAdDownloads();
                        }else if(theFrecuency > 0){ //MOSTRAR EL ANUNCIO DEPENDIENDO DE LA FRECUENCIA

                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                            int theActualTime =  sharedPreferences.getInt("actualTime",0);
                            int originalActualTime = Utility.getCurrentTimeNumber();

                            // The ad shows once the current time number reaches the stored one
                            // plus the frequency: stored 10 with frequency 3 shows it at 13 or
                            // later and then stores 13. The stored value starts at 0, so with
                            // frequency 3 the first check passes for any current number above 2.
                            if(originalActualTime > (theActualTime+theFrecuency-1)){
                                Log.e("downloadAd", "Showing download AD!!!");
                                AdsManager.getInstance().callInterestialAdDownloads();

                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putInt("actualTime", originalActualTime);
                                editor.apply();
                            }else{
                                Log.e("downloadAd", "Need to wait 1 hour to watch it again");
                            }
                        }

                    }else{
                        Toast.makeText(context,  context.getString(R.string.already_downloaded),Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(context,  "Song " + cancion.getName() + " not available for the moment.",Toast.LENGTH_SHORT).show();
                }
            }else{
                Log.e("download2","does contain it");
                Toast.makeText(context, "Song is in dowload queue",Toast.LENGTH_SHORT).show();
            }



        }
    }

    /**
     * The song at the head leaves the queue (downloaded, canceled, failed twice, or no network):
     * its row is refreshed and the next queued song starts. When none is left, the download flag,
     * bars and totals are reset.
     */
    private static void siguienteDeLaCola(Context context){
        // Refreshes the finishing song's row before the index moves on, so its final status is
        // shown.
        if(MainHelper.getInstance().listDownloadingItemsAdapter != null){
            MainHelper.getInstance().listDownloadingItemsAdapter.refreshItem(MainHelper.getInstance().downloadingItemsListReference.get(MainHelper.getInstance().currentDownloadingItemReference));
        }

        // Removes the head; the queue must not be empty when this is called.
        downloadEqueuedSongList.remove(0);

        if(downloadEqueuedSongList.size() > 0){
            // The index advance matches the removal, keeping the index on the new head's row.
            MainHelper.getInstance().currentDownloadingItemReference++;
            download(downloadEqueuedSongList.get(0), context);
        }else{
            if(DownloadsHelper.getInstance().downloadBar != null){
                DownloadsHelper.getInstance().downloadBar.setVisibility(View.GONE);
            }
            // The global flag and the bars are reset only when nothing is left to download.
            MainHelper.getInstance().isThereADownload = false;

            if(context instanceof MainActivity){
                ((MainActivity) context).getDownloadBar().setVisibility(View.GONE);
            }else if(context instanceof ArtistInsideActivity){
                ((ArtistInsideActivity) context).getDownloadBar().setVisibility(View.GONE);
            }else if(context instanceof AlbumInsideActivity){
                ((AlbumInsideActivity) context).getDownloadBar().setVisibility(View.GONE);
            }else if(context instanceof PlayerActivity){
                ((PlayerActivity) context).getDownloadBar().setVisibility(View.GONE);
            }

            // Cleared only when the queue empties, so it holds every song added since the queue
            // was last empty.
            totalDownloadingSongList.clear();
            downladingCount = 0;
        }
    }

    /**
     * Downloads one song and, through its callbacks, drives the queue forward. It writes the audio
     * and, when there is an image, the cover under the download root, and registers the song in
     * DBManager only on completion. context is cast to Activity for the network check and the
     * permission request, so it must be an Activity.
     */
    public static void download(Song cancion, Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){

            if(NetworkUtils.isThereConnection((Activity) context)){

                if(cancion != null){

                    if(!DBManager.cancionYaDescargada(cancion.getId())){

                        // Files are named by song id: id 42 gives _42_.m4a in
                        // <root><app_name>/Songs/ and _42_cover.jpg in <root><app_name>/Covers/.
                        String cancionFullName = "_"+cancion.getId()+"_.m4a";
                        String destinationPath = context.getString(R.string.app_name) + "/Songs/";
                        String downloadPath = Utility.getDownloadRootLocation(context) + destinationPath;

                        String coverFull = "_"+cancion.getId()+"_cover.jpg";
                        String coverDestinationPath = context.getString(R.string.app_name) + "/Covers/";
                        String coverDownloadPath = Utility.getDownloadRootLocation(context) + coverDestinationPath;

                        // One-element array so the progress lambda can keep a value between calls.
                        final int[] progress = new int[1]; //this is the previous by progress

                        //Set the item as downloading
                        try {
                            // Marks the current row as downloading; an exception from a missing
                            // row is only printed.
                            MainHelper.getInstance().downloadingItemsListReference.get(MainHelper.getInstance().currentDownloadingItemReference).setStatus("Downloading");
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        try{
                            // Cleared so the start callback below counts this song once; the same
                            // flag stops a resume from counting it again.
                            MainHelper.getInstance().downloadingItemsListReference.get(MainHelper.getInstance().currentDownloadingItemReference).setAlreadyDownloading(false);

                        }catch (ArrayIndexOutOfBoundsException exception){
                            exception.printStackTrace();
                        }

                        int downloadId = PRDownloader.download(cancion.getLink(), downloadPath, cancionFullName)
                                .build()
                                .setOnStartOrResumeListener(() -> {
                                    Log.e("PRDownloader", "starting download of: "+cancion.getName());
                                    // Each start or resume sets the global download flag and shows
                                    // the download bar of the hosting screen for the four activity
                                    // types checked; other contexts show no bar.
                                    MainHelper.getInstance().isThereADownload = true;
                                    if(context instanceof MainActivity){
                                        ((MainActivity) context).getDownloadBar().setVisibility(View.VISIBLE);
                                    }else if(context instanceof ArtistInsideActivity){
                                        ((ArtistInsideActivity) context).getDownloadBar().setVisibility(View.VISIBLE);
                                    }else if(context instanceof AlbumInsideActivity){
                                        ((AlbumInsideActivity) context).getDownloadBar().setVisibility(View.VISIBLE);
                                    }else if(context instanceof PlayerActivity){
                                        ((PlayerActivity) context).getDownloadBar().setVisibility(View.VISIBLE);
                                    }

                                    // Counts the song only the first time its transfer starts for
                                    // this row.
                                    if(!MainHelper.getInstance().downloadingItemsListReference.get(MainHelper.getInstance().currentDownloadingItemReference).isAlreadyDownloading()){
                                        MainHelper.getInstance().numberOfItemsDownloading++;
                                        downladingCount++;
                                    }

                                    // Copies every row that is not canceled and not yet in
                                    // downloadingItemArrayList into it, so that list gathers
                                    // queued rows as transfers start; contains relies on
                                    // DownloadingItem's equals.
                                    for(int i = 0; i<MainHelper.getInstance().downloadingItemsListReference.size();i++){
                                        if(!MainHelper.getInstance().downloadingItemArrayList.contains(MainHelper.getInstance().downloadingItemsListReference.get(i))){
                                            if(!MainHelper.getInstance().downloadingItemsListReference.get(i).getStatus().equals("Canceled")){
                                                MainHelper.getInstance().downloadingItemArrayList .add(MainHelper.getInstance().downloadingItemsListReference.get(i));
                                            }
                                        }
                                    }

                                    MainHelper.getInstance().downloadingItemsListReference.get(MainHelper.getInstance().currentDownloadingItemReference).setAlreadyDownloading(true);

                                }).setOnPauseListener(() -> {
                                    Log.e("PRDownloader", "pausing download of: "+cancion.getName());
                                }).setOnCancelListener(() -> {
                                    Log.e("PRDownloader", "canceling download of: "+cancion.getName());

                                    // Canceling advances the queue in the same way as completion.
                                    siguienteDeLaCola(context);
                                }).setOnProgressListener(downloadProgress -> {
                                    // progress[0] is set to -1 just before the comparison, so
                                    // every progress callback updates the row and the bars.
                                    progress[0] = -1;
                                    // Percent of bytes received, rounded: 1,500,000 of 4,000,000
                                    // bytes is 37.5, shown as 38%. With zero total bytes the float
                                    // division yields NaN or infinity instead of throwing.
                                    int progressPercent = Math.round((float) downloadProgress.currentBytes / downloadProgress.totalBytes * 100.0F);

                                    if(progress[0] != progressPercent){

                                        progress[0] = progressPercent;
                                        String percentReal = progress[0]+"%";

                                        MainHelper.getInstance().downloadingItemsListReference.get(MainHelper.getInstance().currentDownloadingItemReference).setPercent(percentReal);

                                        MainHelper.getInstance().downloadingItemsListReference.get(MainHelper.getInstance().currentDownloadingItemReference).setProgress(progress[0]);

                                        if(MainHelper.getInstance().listDownloadingItemsAdapter != null){
                                            MainHelper.getInstance().listDownloadingItemsAdapter.refreshItem(MainHelper.getInstance().downloadingItemsListReference.get(MainHelper.getInstance().currentDownloadingItemReference));
                                        }

                                        //Indicador de descargas general
                                        try {
                                            if(!MainHelper.getInstance().downloadingItemsListReference.get(MainHelper.getInstance().currentDownloadingItemReference).getStatus().equals("Canceled")){
                                                // The overall bar shows DownloadsHelper's total
                                                // progress and is left unchanged while the current
                                                // row is canceled.
                                                MainHelper.getInstance().downloadingBlockProgressBar.setProgress(DownloadsHelper.getInstance().getTotalDownloadProgress(context));
                                            }
                                        }catch (ArithmeticException e){
                                            e.printStackTrace();
                                        }

                                    }

                                }).start(new OnDownloadListener() {
                                    @Override
                                    public void onDownloadComplete() {

                                        Log.e("PRDownloader", "download of: "+cancion.getName()+" completed!");

                                        // A completed row takes its count back from the running
                                        // total; when none is left the global download flag
                                        // clears.
                                        MainHelper.getInstance().downloadingItemsListReference.get(MainHelper.getInstance().currentDownloadingItemReference).setStatus("Completed");
                                        MainHelper.getInstance().numberOfItemsDownloading--;

                                        if(MainHelper.getInstance().numberOfItemsDownloading == 0){
                                            MainHelper.getInstance().isThereADownload = false;
                                        }

                                        // The cover path is stored whether or not an image existed
                                        // or its download succeeded; the date is taken at
                                        // completion time.
                                        DBManager.registrarCancionesDescargadas(context, cancion.getName(), Integer.parseInt(cancion.getId()),cancion.getSingerName(), Utility.getDownloadRootLocation(context) + coverDestinationPath+ coverFull, Utility.getDownloadRootLocation(context) + destinationPath+ cancionFullName,Utility.getActualDateAndTime());
                                        MP3tecaApiHelper.registerDownloadInApi(Integer.parseInt(cancion.getId()));
                                        DBManager.registerDownloadingQueueItem(cancion.getId());

                                        if(context instanceof CoreActivity){
                                            AppManager.getInstance().refreshDownloads(context);
                                        }

                                        // A queue of one before removal means this was the last
                                        // song, so the completion toast shows once for the whole
                                        // run.
                                        if(downloadEqueuedSongList.size() == 1){
                                            Toast.makeText(context,context.getString(R.string.download_complete),Toast.LENGTH_SHORT).show();
                                        }

                                        // Removes this song from the queue and starts the next
                                        // one.
                                        siguienteDeLaCola(context);

                                    }

                                    @Override
                                    public void onError(com.downloader.Error error) {
                                        Log.e("PRDownloader", "error while downloading the song: "+cancion.getName());

                                        // Server and connection errors each show a toast and are
                                        // reported to the API with device info; other error kinds
                                        // are only logged before the retry step below.
                                        if (error.isServerError()) {
                                            Log.e("PRDownloader", "ServerErrorMessage: "+error.getServerErrorMessage());

                                            String message = "There was a server error downloading " + cancion.getName() + " trying again...";
                                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                                            MP3tecaApiHelper.registerErrorInApi(error.getServerErrorMessage(),Utility.obtenerInfoDeDispositivo());

                                        }
                                        if (error.isConnectionError()) {
                                            Log.e("PRDownloader", "ConnectionExceptionMessage: "+error.getConnectionException().getMessage());
                                            String message = "There was a connection error downloading " + cancion.getName() + " trying again...";
                                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                            MP3tecaApiHelper.registerErrorInApi(error.getConnectionException().getMessage(),Utility.obtenerInfoDeDispositivo());

                                        }

                                        // An error restarts the same song once. The queue head and
                                        // the item index stay unchanged for that retry, which is not
                                        // counted as a new download. A second error drops the song
                                        // the way a cancel does, so later songs go on.
                                        if(cancionReintentada != cancion){
                                            // Compared by reference, so the retry is tied to this
                                            // Song object; a different object with the same id
                                            // gets its own retry.
                                            cancionReintentada = cancion;
                                            download(cancion, context);
                                            // Set after download returns, so the restarted
                                            // transfer's start callback finds the row already
                                            // counted.
                                            MainHelper.getInstance().downloadingItemsListReference.get(MainHelper.getInstance().currentDownloadingItemReference).setAlreadyDownloading(true);
                                        }else{
                                            cancionReintentada = null;
                                            // A second failure marks the row canceled and takes
                                            // back the running count added when the transfer
                                            // started.
                                            MainHelper.getInstance().downloadingItemsListReference.get(MainHelper.getInstance().currentDownloadingItemReference).setStatus("Canceled");
                                            MainHelper.getInstance().numberOfItemsDownloading--;
                                            if(MainHelper.getInstance().numberOfItemsDownloading == 0){
                                                MainHelper.getInstance().isThereADownload = false;
                                            }
                                            siguienteDeLaCola(context);
                                        }
                                    }
                                });

                        // The row keeps the PRDownloader id of this request; a retry replaces it
                        // with the new request's id.
                        MainHelper.getInstance().downloadingItemsListReference.get(MainHelper.getInstance().currentDownloadingItemReference).setId(downloadId);

                        // The cover is fetched alongside the audio only when the song has an
                        // image; its outcome is only logged and never affects the queue or the
                        // database.
                        if(cancion.getBigImage() != null){
                            PRDownloader.download(cancion.getBigImage(), coverDownloadPath, coverFull)
                                    .build()
                                    .setOnStartOrResumeListener(() -> {

                                    }).setOnPauseListener(() -> {

                                    }).setOnCancelListener(() -> {

                                    }).setOnProgressListener(downloadProgress -> {

                                    }).start(new OnDownloadListener() {
                                @Override
                                public void onDownloadComplete() {
                                    Log.e("PRDownloader", "download of: "+cancion.getName()+" completed!");

                                }

                                @Override
                                public void onError(com.downloader.Error error) {
                                    Log.e("PRDownloader", "error while downloading the song: "+cancion.getName());
                                }
                            });
                        }
                    }
                    else
                    {
                        // A song already stored only gets a toast here.
                        Toast.makeText(context, context.getString(R.string.already_downloaded), Toast.LENGTH_SHORT).show();
                    }

                }
            }
            else{
                Toast.makeText(context, context.getString(R.string.connection_not_avialiable), Toast.LENGTH_SHORT).show();
                // A queued song that cannot start leaves the queue like a canceled one, so later
                // songs can start.
                if(!downloadEqueuedSongList.isEmpty() && downloadEqueuedSongList.get(0) == cancion){
                    MainHelper.getInstance().downloadingItemsListReference.get(MainHelper.getInstance().currentDownloadingItemReference).setStatus("Canceled");
                    siguienteDeLaCola(context);
                }
            }

        }else{
            requestWriteExternalStoragePermission((Activity) context);
        }

    }

    /**
     * Queues each song in list order through download2. Without read storage permission it sets
     * isPermissionFromMultipleDownloads, asks for write permission with context cast to Activity,
     * and queues nothing.
     */
    public static void multipleDownload(Context context, ArrayList<Song> arrayList){
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            for(Song song : arrayList){
                DownloadManager.download2(song, context);
            }
        }else{
            MainHelper.getInstance().isPermissionFromMultipleDownloads = true;
            requestWriteExternalStoragePermission((Activity) context);
        }
    }


}
