/*
 * Scans the device's media store for music in the background, then merges the results behind the
 * songs recorded as downloaded in the database. The merged list goes to the downloads adapter and
 * the shared TRACK.downloadedSongList. A second adapter, when given and when MainHelper's
 * config2VersionCode is non-zero, receives only the device songs sorted by singer. The constructor
 * chosen decides which adapter, refresh indicator and fragment are set, and filtrar later searches
 * the shared list built here.
 */
package com.VelriTix.music.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.VelriTix.music.adapters.ListSongAdapterImage2;
import com.VelriTix.music.adapters.ListSongAdapterImageDownloads2;
import com.VelriTix.music.managers.DBManager;
import com.VelriTix.music.managers.DownloadManager;
import com.VelriTix.music.models.Song;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.singletons.TRACK;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;

public class SearchDeviceSongs extends AsyncTask<String, Void, ArrayList<Song>> {
    /**
     * Held as Object and cast to both Context and Activity in doInBackground, so callers must pass
     * an Activity.
     */
    private final Object context;
    private final ArrayList<Song> listaCanciones = new ArrayList<>();
    private ListSongAdapterImage2 listSongAdapterImageConfig2;
    private ListSongAdapterImageDownloads2 listSongAdapterImage;

    /**
     * A ThreadLocal value is seen only on the thread that set it; onPostExecute runs on the UI
     * thread, so the indicator is stopped only when the task was built on that thread.
     */
    private final ThreadLocal<SwipeRefreshLayout> swipeRefreshLayout = new ThreadLocal<>();

    private Fragment fragment;

    public SearchDeviceSongs(Context context, ListSongAdapterImage2 adapterSongImage2, Fragment fragment) {
        this.context = context;
        this.listSongAdapterImageConfig2 = adapterSongImage2;
        this.fragment = fragment;
    }

    public SearchDeviceSongs(Context context, ListSongAdapterImage2 adapterSongImage2, SwipeRefreshLayout swipeRefreshLayout, Fragment fragment) {
        this.context = context;
        this.listSongAdapterImageConfig2 = adapterSongImage2;
        this.swipeRefreshLayout.set(swipeRefreshLayout);
        this.fragment = fragment;
    }

    /**
     * No fragment is kept here, so a missing permission is not requested.
     */
    public SearchDeviceSongs(Context context, ListSongAdapterImageDownloads2 adapterSongImage) {
        this.context = context;
        this.listSongAdapterImage = adapterSongImage;
    }

    public SearchDeviceSongs(Context context, ListSongAdapterImageDownloads2 adapterSongImage, Fragment fragment) {
        this.context = context;
        this.listSongAdapterImage = adapterSongImage;
        this.fragment = fragment;
    }

    public SearchDeviceSongs(Context context, ListSongAdapterImageDownloads2 adapterSongImage, SwipeRefreshLayout swipeRefreshLayout, Fragment fragment) {
        this.context = context;
        this.listSongAdapterImage = adapterSongImage;
        this.swipeRefreshLayout.set(swipeRefreshLayout);
        this.fragment = fragment;
    }

    @Override
    protected ArrayList<Song> doInBackground(String... strings) {
        // Without read permission the scan is skipped and, if a fragment was given, the permission
        // is requested through it.
        if (ActivityCompat.checkSelfPermission((Context) context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

            String[] projection = {
                    android.provider.MediaStore.Audio.Media._ID,
                    android.provider.MediaStore.Audio.Media.ARTIST,
                    android.provider.MediaStore.Audio.Media.TITLE,
                    android.provider.MediaStore.Audio.Media.DATA,
                    android.provider.MediaStore.Audio.Media.DATE_MODIFIED

            };

            // The DATA column gives the file path kept as the song's uri; no sort order is asked
            // for, since onPostExecute sorts.
            Cursor cursor = ((Activity) context).getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, android.provider.MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);

            listaCanciones.clear();

            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(0);
                        String artista = cursor.getString(1);
                        String cancion = cursor.getString(2);
                        String uri = cursor.getString(3);

                        String modified = cursor.getString(4);

                        // Skips any file whose path contains "WhatsApp Audio"; a null path throws
                        // and ends the scan through the catch below.
                        if (!uri.contains("WhatsApp Audio")) {
                            Song song = new Song(id, artista, cancion, uri, "", Constants.LOCAL_SONG_FROM_DEVICE);
                            song.setModificationDate(modified);
                            song.setLocal(true);

                            listaCanciones.add(song);
                        }
                    }

                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        } else {
            try {
                if (fragment != null) DownloadManager.requestWriteExternalStoragePermissionFragment(fragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Empty when permission is missing or the query returned no cursor.
        return listaCanciones;
    }

    @Override
    protected void onPostExecute(ArrayList<Song> deviceSongs) {
        super.onPostExecute(deviceSongs);

        ArrayList<Song> unifiedList = new ArrayList<>();
        unifiedList.clear();
        // Database downloads come first, then device songs sorted newest first by comparing the
        // modification date strings character by character, which matches numeric order only while
        // the values have the same number of digits.
        unifiedList.addAll(DBManager.getAllSongsDownloaded());

        /*Sorting songs by modification date, newest first*/
        Collections.sort(deviceSongs, (s1, s2) -> s2.getModificationDate().compareToIgnoreCase(s1.getModificationDate()));

        unifiedList.addAll(deviceSongs);
        // From here on filtrar searches this list.
        TRACK.downloadedSongList = unifiedList;

        if (listSongAdapterImage != null) {
            listSongAdapterImage.addSongListDownloads(unifiedList);

            if (swipeRefreshLayout.get() != null)
                swipeRefreshLayout.get().setRefreshing(false);
        }

        // Re-sorting deviceSongs by singer does not reorder unifiedList, which already holds its
        // own copy of the references.
        if (MainHelper.getInstance().config2VersionCode != 0 && listSongAdapterImageConfig2 != null) {
            Collections.sort(deviceSongs, (s1, s2) -> s1.getSingerName().compareToIgnoreCase(s2.getSingerName()));
            listSongAdapterImageConfig2.addSongList(deviceSongs);
        }
    }

    /**
     * The songs of the last device scan whose name or singer contains the query, both lowercased
     * and stripped of accents (the query comes so from the search field).
     */
    public static ArrayList<Song> filtrar(String query) {
        // The list searched also holds the database's downloaded songs, placed first by
        // onPostExecute; an empty query matches every song. Example: "Canción" becomes "cancion"
        // because NFD splits "ó" into "o" plus an accent mark that the regex drops, so "cion"
        // matches.
        ArrayList<Song> songs = new ArrayList<>();
        for (Song s : TRACK.downloadedSongList) {
            if (Normalizer.normalize(s.getName().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").contains(query)
                    || Normalizer.normalize(s.getSingerName().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").contains(query)) {
                songs.add(s);
            }
        }
        return songs;
    }
}
