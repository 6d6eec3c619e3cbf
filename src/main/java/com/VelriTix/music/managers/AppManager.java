/*
 * Holds the playlist, playlist-song and downloads adapters and recycler views that screens
 * register through setters, and refills them from lists kept by DBManager and TRACK.
 * refreshPlaylists merges online and local playlists, sorted by name ignoring case, while
 * refreshPlaylistsLocal shows only local ones. The overloads that take a SwipeRefreshLayout also
 * stop its spinner. The class also stores navigation flags about how the player was opened and
 * where the current song came from. It exists as one shared instance, and some refresh methods
 * dereference registered views and adapters without null checks, so those must be set first.
 */
package com.VelriTix.music.managers;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.VelriTix.music.adapters.ListPlaylistsAdapter;
import com.VelriTix.music.adapters.ListSongAdapterImage2;
import com.VelriTix.music.adapters.ListSongAdapterImageDownloads2;
import com.VelriTix.music.models.Playlist;
import com.VelriTix.music.singletons.TRACK;
import com.VelriTix.music.utilities.SearchDeviceSongs;
import com.VelriTix.music.utilities.Utility;

import java.util.ArrayList;
import java.util.Collections;

public class AppManager {

    /**
     * Single shared instance, so every registered adapter and recycler view stays referenced here
     * until a setter replaces it.
     */
    private static AppManager instance;

    //region nonLiveData
    private RecyclerView playlistRecyclerView;

    private ListPlaylistsAdapter playlistListAdapter;

    private ListSongAdapterImage2 playlistSongListAdapter;

    private RecyclerView playlistLocalRecyclerView;

    private ListPlaylistsAdapter playlistListLocalAdapter;

    private ListSongAdapterImage2 playlistSongLocalListAdapter;

    private ListSongAdapterImageDownloads2 descargasListSongAdapterImage;

    /**
     * Set and read only through the accessors. This class never changes it on its own.
     */
    private boolean isPlayerOpeningFromDownloads;

    private boolean isOpeningFromMiniPlayer;

    /**
     * Stored and returned exactly as given. No method here reads or interprets it.
     */
    private String actualSongIsFrom;
    //endregion

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    private AppManager() {

    }

    //region getters&&setters
    ListSongAdapterImageDownloads2 getDescargasListSongAdapterImage() {
        return descargasListSongAdapterImage;
    }

    public void setDescargasListSongAdapterImage(ListSongAdapterImageDownloads2 descargasListSongAdapterImage) {
        this.descargasListSongAdapterImage = descargasListSongAdapterImage;
    }

    public String getActualSongIsFrom() {
        return actualSongIsFrom;
    }

    public void setActualSongIsFrom(String actualSongIsFrom) {
        this.actualSongIsFrom = actualSongIsFrom;
    }

    //endregion

    //region methods
    void refreshDownloads(Context context) {
        // Starts SearchDeviceSongs with whatever downloads adapter
        // setDescargasListSongAdapterImage registered last, or null if none was set.
        new SearchDeviceSongs(context, getDescargasListSongAdapterImage()).execute();
    }

    public void refreshPlaylists() {
        // Called before DBManager's two static lists are copied, so whatever these calls change in
        // them appears in the merged list.
        DBManager.mostrarRecyclerView();
        DBManager.mostrarRecyclerViewLocal();
        // A new list is built each time, so the sort never reorders DBManager's own lists.
        // Example: online [b, A] plus local [c] becomes [A, b, c], because the comparator ignores
        // case.
        ArrayList<Playlist> playlist = new ArrayList<>();
        playlist.addAll(DBManager.listaDePlaylist);
        playlist.addAll(DBManager.listaDePlaylistLocal);
        Collections.sort(playlist, (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()));
        // A null check here lets this overload run before any screen has registered an adapter, in
        // which case nothing is refreshed.
        if (getPlaylistListAdapter() != null) {
            getPlaylistListAdapter().addSongList(playlist);
            // Passed true because the list holds online playlists too. The local-only refresh
            // passes false to its adapter.
            getPlaylistListAdapter().setWithConn(true);
            if (playlistRecyclerView != null) {
                // Reattaching the adapter makes the view rebind from the refreshed list. It is
                // skipped while no recycler view is registered.
                getPlaylistRecyclerView().setAdapter(getPlaylistListAdapter());
            }
        }
    }

    /**
     * Requires a registered playlist adapter, since it is used below without a null check.
     */
    public void refreshPlaylists(SwipeRefreshLayout refreshLayout, View noPlaylistsInRB) {
        DBManager.mostrarRecyclerView();
        DBManager.mostrarRecyclerViewLocal();
        ArrayList<Playlist> playlist = new ArrayList<>();
        playlist.addAll(DBManager.listaDePlaylist);
        playlist.addAll(DBManager.listaDePlaylistLocal);
        Collections.sort(playlist, (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()));
        getPlaylistListAdapter().addSongList(playlist);
        getPlaylistListAdapter().setWithConn(true);
        if (playlistRecyclerView != null) {
            getPlaylistRecyclerView().setAdapter(getPlaylistListAdapter());
            // Blinks the empty view and stops refreshing once the adapter holds the merged online
            // and local list. Otherwise the refresh indicator stays on.
            if (getPlaylistRecyclerView().getAdapter() != null && getPlaylistRecyclerView().getAdapter().getItemCount() == playlist.size()) {
                // Example: 3 online and 2 local playlists give playlist.size() 5, so this runs
                // only if the adapter reports 5 items. While no recycler view is registered, the
                // spinner is never stopped here.
                Utility.blinkAnim(noPlaylistsInRB, "visibility", 50);
                refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Reloads only the local playlists and hands DBManager.listaDePlaylistLocal to the adapter
     * directly, unsorted, unlike the merged refresh, which hands over a new sorted list.
     */
    public void refreshPlaylistsLocal() {
        DBManager.mostrarRecyclerViewLocal();
        if (getPlaylistListLocalAdapter() != null) {
            getPlaylistListLocalAdapter().addSongList(DBManager.listaDePlaylistLocal);
            getPlaylistListLocalAdapter().setWithConn(false);
        }
        // Runs even if the local adapter is null. RecyclerView accepts null and is then left
        // without an adapter.
        if (getPlaylistLocalRecyclerView() != null) {
            getPlaylistLocalRecyclerView().setAdapter(getPlaylistListLocalAdapter());
        }
    }

    /**
     * Requires the local playlist adapter to be registered, because it is used without a null
     * check.
     */
    public void refreshPlaylistsLocal(SwipeRefreshLayout refreshLayout, View noPlaylistsOf) {
        DBManager.mostrarRecyclerViewLocal();
        getPlaylistListLocalAdapter().addSongList(DBManager.listaDePlaylistLocal);
        getPlaylistListLocalAdapter().setWithConn(false);
        if (playlistLocalRecyclerView != null) {
            getPlaylistLocalRecyclerView().setAdapter(getPlaylistListLocalAdapter());
            // The spinner stops only when the item count equals the local list size. For example,
            // 2 local playlists need exactly 2 adapter items.
            if (getPlaylistLocalRecyclerView().getAdapter() != null && getPlaylistLocalRecyclerView().getAdapter().getItemCount() == DBManager.listaDePlaylistLocal.size()) {
                Utility.blinkAnim(noPlaylistsOf, "visibility", 50);
                refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Both online overloads pass TRACK.userOnlinePlaylistSongList with true and need the song
     * adapter registered, since it is used without a null check.
     */
    void refreshPlaylistSongs() {
        Log.e("", "this playlist size: " + TRACK.userOnlinePlaylistSongList.size());
        getPlaylistSongListAdapter().addSongList(TRACK.userOnlinePlaylistSongList, true);
    }

    public void refreshPlaylistSongs(SwipeRefreshLayout refreshLayout) {
        Log.e("", "this playlist size: " + TRACK.userOnlinePlaylistSongList.size());
        getPlaylistSongListAdapter().addSongList(TRACK.userOnlinePlaylistSongList, true);
        // Stops the spinner right after handing over the list, with no item-count check, unlike
        // the playlist refreshes.
        refreshLayout.setRefreshing(false);
    }

    /**
     * Local counterpart of refreshPlaylistSongs. It reads TRACK.userLocalPlaylistSongList and
     * needs setPlaylistSongLocalListAdapter to have run first.
     */
    void refreshPlaylistSongsLocal() {
        Log.e("", "this playlistLocal size: " + TRACK.userLocalPlaylistSongList.size());
        getPlaylistSongLocalListAdapter().addSongList(TRACK.userLocalPlaylistSongList, true);
    }

    public void refreshPlaylistSongsLocal(SwipeRefreshLayout refreshLayout) {
        Log.e("", "this playlistLocal size: " + TRACK.userLocalPlaylistSongList.size());
        getPlaylistSongLocalListAdapter().addSongList(TRACK.userLocalPlaylistSongList, true);
        refreshLayout.setRefreshing(false);
    }

    private RecyclerView getPlaylistRecyclerView() {
        return playlistRecyclerView;
    }

    public void setPlaylistRecyclerView(RecyclerView playlistRecyclerView) {
        this.playlistRecyclerView = playlistRecyclerView;
    }

    /**
     * Returns null until setPlaylistListAdapter runs. The no-argument refreshPlaylists checks for
     * that case, but the SwipeRefreshLayout overload does not.
     */
    ListPlaylistsAdapter getPlaylistListAdapter() {
        return playlistListAdapter;
    }

    public void setPlaylistListAdapter(ListPlaylistsAdapter playlistListAdapter) {
        this.playlistListAdapter = playlistListAdapter;
    }

    private ListSongAdapterImage2 getPlaylistSongListAdapter() {
        return playlistSongListAdapter;
    }

    public void setPlaylistSongListAdapter(ListSongAdapterImage2 playlistSongListAdapter) {
        this.playlistSongListAdapter = playlistSongListAdapter;
    }

    public boolean isOpeningFromMiniPlayer() {
        return isOpeningFromMiniPlayer;
    }

    public void setOpeningFromMiniPlayer(boolean openingFromMiniPlayer) {
        this.isOpeningFromMiniPlayer = openingFromMiniPlayer;
    }

    public boolean isPlayerOpeningFromDownloads() {
        return isPlayerOpeningFromDownloads;
    }

    public void setPlayerOpeningFromDownloads(boolean playerOpeningFromDownloads) {
        this.isPlayerOpeningFromDownloads = playerOpeningFromDownloads;
    }

    private RecyclerView getPlaylistLocalRecyclerView() {
        return playlistLocalRecyclerView;
    }

    public void setPlaylistLocalRecyclerView(RecyclerView playlistLocalRecyclerView) {
        this.playlistLocalRecyclerView = playlistLocalRecyclerView;
    }

    /**
     * Returns null until setPlaylistListLocalAdapter runs. Only the no-argument
     * refreshPlaylistsLocal guards against that case.
     */
    ListPlaylistsAdapter getPlaylistListLocalAdapter() {
        return playlistListLocalAdapter;
    }

    public void setPlaylistListLocalAdapter(ListPlaylistsAdapter playlistListLocalAdapter) {
        this.playlistListLocalAdapter = playlistListLocalAdapter;
    }

    private ListSongAdapterImage2 getPlaylistSongLocalListAdapter() {
        return playlistSongLocalListAdapter;
    }

    public void setPlaylistSongLocalListAdapter(ListSongAdapterImage2 playlistSongLocalListAdapter) {
        this.playlistSongLocalListAdapter = playlistSongLocalListAdapter;
    }
    //endregion
}
