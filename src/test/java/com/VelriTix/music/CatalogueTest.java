package com.VelriTix.music;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.VelriTix.music.activities.AlbumInsideActivity;
import com.VelriTix.music.activities.ArtistInsideActivity;
import com.VelriTix.music.activities.DownloadsProgressActivity;
import com.VelriTix.music.activities.MainActivity;
import com.VelriTix.music.activities.PlayerActivity;
import com.VelriTix.music.custom.CustomAdapter;
import com.VelriTix.music.fragment.PlaylistFromApiInsideFragment;
import com.VelriTix.music.managers.AppManager;
import com.VelriTix.music.managers.PopupManager;
import com.VelriTix.music.models.Album;
import com.VelriTix.music.models.Playlist;
import com.VelriTix.music.models.Song;
import com.VelriTix.music.singletons.ARTIST;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.singletons.TRACK;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** J3-J6: the song lists, artists, albums and search, driven as a user would against the API stand-in. */
@RunWith(Host.Runner.class)
public class CatalogueTest {

    private MainActivity main;

    private static RecyclerView shown(Activity a) {
        return Host.shownList(a.getWindow().getDecorView());
    }

    /** The rows on screen once the shown list holds at least that many items. */
    private static List<String> rows(Activity a, int atLeast) {
        assertTrue(Host.waitFor(() -> shown(a) != null && shown(a).getAdapter().getItemCount() >= atLeast && shown(a).getChildCount() > 0));
        return Host.rows(shown(a));
    }

    /** The display's part: frames drawn while time passes, which move a pager to the tab chosen. */
    private static void frames(Activity a) {
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            a.getWindow().getDecorView().draw(new Canvas());
        }
    }

    private static void tab(Activity a, int tabsId, int position) {
        tab(a, a.findViewById(tabsId), position);
    }

    private static void tab(Activity a, TabLayout tabs, int position) {
        tabs.getTabAt(position).view.performClick();
        frames(a);
    }

    private void drawerRow(int position) {
        RecyclerView drawer = main.findViewById(R.id.recycler_view_drawer_menu);
        drawer.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        shadowOf(getMainLooper()).idle();
    }

    /** Scrolls the shown list down and waits until the next page has been added. */
    private static void scrollForPage(Activity a, int total) {
        RecyclerView list = shown(a);
        list.scrollBy(0, 2000);
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == total));
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * A finger pulling the list down from its top. The layout tells its listener when the spinner's
     * animation ends on a drawn frame, which the host here doesn't draw: the test hands it on.
     */
    static void pull(RecyclerView list) throws Exception {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 30; y <= 400; y += 30) refresh.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(refresh.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    /** A finger held on the view past the long-press time, then lifted. */
    private static void hold(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        int[] steps = {0};
        Host.waitFor(() -> ++steps[0] > 10);
    }

    private static Intent album(int id) {
        return new Intent(RuntimeEnvironment.getApplication(), AlbumInsideActivity.class).putExtra("actAlbumID", id);
    }

    /** Lets two seconds pass, or less once the requests made go past ten (no screen asks that often on its own). */
    private static void settle(AtomicInteger connections) {
        int[] steps = {0};
        Host.waitFor(() -> ++steps[0] > 50 || connections.get() > 10);
    }

    @Test
    public void homeTabsAndMp3sListTheSongsPageAndRefresh() throws Exception {
        main = Host.startMain();
        // Home opens on New: newest first, page 1; scrolling adds page 2; pulling from the top reloads page 1
        assertEquals("Night Orchard | Nila Brook | 2024-12-20", rows(main, 10).get(0));
        RecyclerView news = shown(main);
        scrollForPage(main, 20);
        news.scrollBy(0, -5000);
        pull(news);
        assertTrue(Host.waitFor(() -> news.getAdapter().getItemCount() == 10));

        tab(main, R.id.tabs, 0);
        assertEquals("Lighthouse Keeper | Sela Marrow", rows(main, 8).get(0));
        ImageView cover = shown(main).getChildAt(0).findViewById(R.id.songImg);
        assertTrue(Host.waitFor(() -> cover.getDrawable() != null));
        tab(main, R.id.tabs, 2);
        assertEquals("Night Orchard | Nila Brook", rows(main, 6).get(0));

        drawerRow(4);
        assertEquals("MP3s", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Open Window | Sela Marrow", rows(main, 10).get(0));
        scrollForPage(main, 20);
    }

    @Test
    public void artistsFilterAndOpenTheirSongsAndAlbums() {
        main = Host.startMain();
        drawerRow(2);
        assertEquals("Sela Marrow", rows(main, 7).get(0));
        type(main, R.id.edit_text_artist, "co");
        assertEquals(List.of("Copper Coast"), rows(main, 1));
        type(main, R.id.edit_text_artist, "");

        // an artist with no albums: one tab, the songs
        shown(main).getChildAt(4).performClick();
        ArtistInsideActivity iris = next(main, ArtistInsideActivity.class);
        assertEquals(1, ((TabLayout) iris.findViewById(R.id.tabs_artists)).getTabCount());
        assertEquals(5, rows(iris, 5).size());

        shown(main).getChildAt(0).performClick();
        ArtistInsideActivity sela = next(main, ArtistInsideActivity.class);
        assertEquals("Sela Marrow", ((TextView) sela.findViewById(R.id.artistName)).getText().toString());
        assertEquals(6, rows(sela, 6).size());
        type(sela, R.id.edit_text_artist_song, "river");
        assertEquals(List.of("River Bend | Sela Marrow, Copper Coast"), rows(sela, 1));

        tab(sela, R.id.tabs_artists, 1);
        assertEquals(List.of("Morning Harbour | Sela Marrow", "Slow Rivers | Sela Marrow, Copper Coast"), rows(sela, 2));
        shown(sela).getChildAt(1).performClick();
        AlbumInsideActivity album = next(sela, AlbumInsideActivity.class);
        assertEquals("Slow Rivers | Sela Marrow | Copper Coast | Download", rows(album, 4).get(0));
        assertEquals(4, shown(album).getAdapter().getItemCount()); // the album's head and its three songs
        // its songs shown, the loading circle is gone
        assertEquals(View.INVISIBLE, album.findViewById(R.id.circular_progress).getVisibility());
        // a finger held on a song opens its options only, it doesn't also play the song
        hold(shown(album).getChildAt(1));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(album).getNextStartedActivity());
    }

    @Test
    public void aPlayedListKeepsItsSongsWhileTheScreenListChanges() throws Exception {
        TRACK.actualSongPlaylist = null;
        main = Host.startMain();
        // New: a song played, then the next page added below it
        rows(main, 10);
        shown(main).getChildAt(1).performClick();
        assertTrue(Host.waitFor(() -> TRACK.actualSongPlaylist != null));
        scrollForPage(main, 20);
        assertEquals(10, TRACK.actualSongPlaylist.size());
        // Top: a song played, then the list pulled to refresh while the server's top has changed
        tab(main, R.id.tabs, 0);
        rows(main, 8);
        shown(main).getChildAt(1).performClick();
        assertTrue(Host.waitFor(() -> TRACK.actualSongPlaylist.size() == 8));
        JsonObject data = Host.catalogue();
        data.addProperty("top", "3,10");
        Host.serve(data);
        try {
            RecyclerView top = shown(main);
            pull(top);
            assertTrue(Host.waitFor(() -> top.getAdapter().getItemCount() == 2));
        } finally {
            System.clearProperty("apistandin.data");
        }
        assertEquals(8, TRACK.actualSongPlaylist.size());
    }

    @Test
    public void aRangeSelectionStartsAgainInANewSelection() {
        main = Host.startMain();
        tab(main, R.id.tabs, 0);
        RecyclerView top = shown(main);
        rows(main, 8);
        // range turned on, then the selection closed before a range was made
        top.getChildAt(0).performLongClick();
        Host.waitFor(() -> true);
        Host.actionItem((CustomAdapter) top.getAdapter(), R.string.range_selection).finish();
        Host.waitFor(() -> true);
        // a new selection: range on, then rows 1 and 3 select 1 to 3
        top.getChildAt(0).performLongClick();
        Host.waitFor(() -> true);
        Host.actionItem((CustomAdapter) top.getAdapter(), R.string.range_selection);
        Host.waitFor(() -> true);
        top.getChildAt(1).performClick();
        top.getChildAt(3).performClick();
        assertEquals(3, TRACK.multiSelectionSongList.size());
    }

    @Test
    public void albumsFilterOpenAndPlayOrDownloadFromTheirOptions() {
        TRACK.actualSongPlaylist = null;
        main = Host.startMain();
        drawerRow(3);
        assertEquals(4, rows(main, 4).size());
        type(main, R.id.edit_text_album, "copper");
        assertEquals(List.of("Slow Rivers | Sela Marrow, Copper Coast"), rows(main, 1));
        type(main, R.id.edit_text_album, "");

        shown(main).getChildAt(1).performClick();
        AlbumInsideActivity album = next(main, AlbumInsideActivity.class);
        assertEquals("Glass Orchard | Tobin Ashe | Download", rows(album, 4).get(0));

        shown(main).getChildAt(3).performLongClick();
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.album_popup_play_btn).performClick();
        assertTrue(Host.waitFor(() -> TRACK.actualSongPlaylist != null));
        assertEquals("Long Current", TRACK.actualSongPlaylist.get(0).getName());
        assertEquals(3, TRACK.actualSongPlaylist.size());
        assertEquals(PlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shown(main).getChildAt(3).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album_popup_download_btn).performClick();
        assertTrue(Host.waitFor(() -> MainHelper.getInstance().downloadingItemsListReference.size() == 3));
        assertEquals("Stones Below", MainHelper.getInstance().downloadingItemsListReference.get(1).getSong().getName());
        // the downloads themselves (J8) run on: let them end within this test
        Host.waitFor(() -> MainHelper.getInstance().downloadingItemsListReference.stream().allMatch(item -> "Completed".equals(item.getStatus())));
    }

    @Test
    public void anAlbumPlayedWithNoNetworkIsAskedForOnceMoreOnly() throws Exception {
        AtomicInteger connections = Host.offline();
        Activity screen = Robolectric.buildActivity(DownloadsProgressActivity.class).setup().get();
        // play from an online album's options with no network: the album's songs are asked for once more, then no more
        PopupManager.ShowAlbumOptionsPopup(screen, new Album(3, "Northern Lines", "Nila Brook", null));
        ShadowDialog.getLatestDialog().findViewById(R.id.album_popup_play_btn).performClick();
        assertTrue(Host.waitFor(() -> connections.get() >= 2));
        int asked = connections.get();
        int[] steps = {0};
        Host.waitFor(() -> ++steps[0] >= 25);
        assertEquals(asked, connections.get());
    }

    @Test
    public void albumOnAWifiOnlyDeviceListsItsSongsAndAPullReloadsThem() throws Exception {
        // a device with no mobile radio, on Wi-Fi
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AlbumInsideActivity album = Robolectric.buildActivity(AlbumInsideActivity.class, album(4)).setup().get();
        rows(album, 4);
        pull(shown(album));
        assertTrue(Host.waitFor(() -> album.getString(R.string.album_in_refreshed).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(4, shown(album).getAdapter().getItemCount());
    }

    @Test
    public void albumAndPlayerOpenedOfflineTryTheirRequestOnceMore() throws Exception {
        AtomicInteger connections = Host.offline();
        Robolectric.buildActivity(AlbumInsideActivity.class, album(4)).setup();
        settle(connections);
        assertEquals(2, connections.get());
        // the player opened on a song from New asks for the list that goes with it
        TRACK.actualSongPlaying = new Song("3", "Sela Marrow", "Lighthouse Keeper", "", "", "");
        AppManager.getInstance().setActualSongIsFrom("fromNew");
        Robolectric.buildActivity(PlayerActivity.class, new Intent()).setup();
        settle(connections);
        assertEquals(4, connections.get());
    }

    @Test
    public void searchOpenedFromAnArtistIsShownOnTheFirstResumeOnly() {
        // the artist screen's search button opens Main on search; Main left for Artists and come back to stays there
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isSearchFromAnotherAct", true)).setup();
        main = controller.get();
        TextView title = main.findViewById(R.id.toolbar_title);
        assertEquals(main.getString(R.string.toolbar_buscar), title.getText().toString());
        drawerRow(2);
        assertEquals(main.getString(R.string.toolbar_artistas), title.getText().toString());
        controller.pause().stop().restart().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(main.getString(R.string.toolbar_artistas), title.getText().toString());
    }

    @Test
    public void searchListsPagesAndSuggestsSavedQueries() {
        main = Host.startMain();
        View searchBtn = main.findViewById(R.id.toolbar_search_btn);
        searchBtn.performClick();
        shadowOf(getMainLooper()).idle();
        AutoCompleteTextView input = main.findViewById(R.id.songSearchInput);

        // the keyboard's search action; the first search asks page 1
        input.setText("a");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Open Window | Sela Marrow", rows(main, 10).get(0));
        RecyclerView results = shown(main);
        TextView message = ((View) results.getParent()).findViewById(R.id.not_available_text);
        scrollForPage(main, 20);

        // the toolbar button: a new search starts again at page 1, whatever page scrolling reached
        input.setText("River");
        searchBtn.performClick();
        assertTrue(Host.waitFor(() -> results.getAdapter().getItemCount() == 1));
        assertEquals(List.of("River Bend | Sela Marrow, Copper Coast"), rows(main, 1));
        input.setText("river");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Host.waitFor(() -> results.getAdapter().getItemCount() == 1));

        input.setText("zzz");
        searchBtn.performClick();
        assertTrue(Host.waitFor(message::isShown));
        assertEquals(main.getString(R.string.search_not_found), message.getText().toString());
        assertEquals(0, results.getAdapter().getItemCount());

        input.setText("");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(getMainLooper()).idle(); // the unconsumed action goes on as Enter
        assertEquals(main.getString(R.string.nothing_typed), ShadowToast.getTextOfLatestToast());

        // saved: each query with results, once, in lower case
        List<String> saved = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("SEARCH_SUGGESTION").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT suggestion FROM SEARCH_SUGGESTION", null)) {
            while (c.moveToNext()) saved.add(c.getString(0));
        }
        assertEquals(List.of("a", "river"), saved);

        // offered again: typing its start lists it (the host keeps the window's visibility off, so the
        // list is shown as the filter would show it), tapping it searches it
        input.requestFocus();
        input.setText("ri");
        assertTrue(Host.waitFor(() -> input.getAdapter().getCount() == 1));
        input.showDropDown();
        shadowOf(getMainLooper()).idle();
        ListView suggestions = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("river", ((TextView) suggestions.getChildAt(0)).getText().toString());
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        assertEquals("river", input.getText().toString());
        assertTrue(Host.waitFor(() -> results.getAdapter().getItemCount() == 1));
        assertTrue(!message.isShown());
    }

    @Test
    public void searchFieldsMatchAWordsStartAfterTheKeyListenersSpaceAndIgnoreAccents() {
        main = Host.startMain();
        // the key listener puts a space before the text; the query starts a name and has an accent
        drawerRow(3);
        rows(main, 4);
        type(main, R.id.edit_text_album, " slów");
        assertEquals(List.of("Slow Rivers | Sela Marrow, Copper Coast"), rows(main, 1));
        drawerRow(2);
        rows(main, 7);
        type(main, R.id.edit_text_artist, " cópp");
        assertEquals(List.of("Copper Coast"), rows(main, 1));
        shown(main).getChildAt(0).performClick();
        ArtistInsideActivity copper = next(main, ArtistInsideActivity.class);
        rows(copper, 4);
        type(copper, R.id.edit_text_artist_song, " rív");
        assertEquals(List.of("River Bend | Sela Marrow, Copper Coast"), rows(copper, 1));
    }

    @Test
    public void anApiPlaylistWithNoSongsShowsNoneAndLeavesThePlayersQueue() {
        TRACK.actualSongPlaylist = null;
        main = Host.startMain();
        PlaylistFromApiInsideFragment inside = (PlaylistFromApiInsideFragment) main.getPlaylistFromApiInsideFragment();
        inside.obtenerDatos(99); // the API has no playlist 99: its answer holds no songs
        View none = inside.getView().findViewById(R.id.not_available_text);
        assertTrue(Host.waitFor(() -> none.getVisibility() == View.VISIBLE));
        assertEquals(null, TRACK.actualSongPlaylist);
        // played from the options of a playlist and of an album with no songs: nothing to play, the player's queue stays
        PopupManager.ShowPlaylistApiOptionsPopup(main, new Playlist("99", "Nothing"));
        ShadowDialog.getLatestDialog().findViewById(R.id.album_popup_play_btn).performClick();
        PopupManager.ShowAlbumOptionsPopup(main, new Album(99, "Nothing", "Nobody", null));
        ShadowDialog.getLatestDialog().findViewById(R.id.album_popup_play_btn).performClick();
        int[] steps = {0};
        Host.waitFor(() -> ++steps[0] >= 25);
        assertEquals(null, TRACK.actualSongPlaylist);
    }

    @Test
    public void offlineEachScreenAsksAgainOnceThenStops() throws Exception {
        AtomicInteger connections = Host.offline();
        main = Host.startMain();
        // besides the screens that load at start: a search, an API playlist, an artist's songs and albums
        main.findViewById(R.id.toolbar_search_btn).performClick();
        AutoCompleteTextView input = main.findViewById(R.id.songSearchInput);
        input.setText("a");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ((PlaylistFromApiInsideFragment) main.getPlaylistFromApiInsideFragment()).obtenerDatos(1);
        ARTIST.selectedArtistID = 4;
        MainHelper.getInstance().thisArtistHasAlbum = true;
        Robolectric.buildActivity(ArtistInsideActivity.class, new Intent()).setup();
        // the requests stop: no new connection for a second
        int[] last = {-1, 0};
        assertTrue(Host.waitFor(() -> {
            int now = connections.get();
            last[1] = now == last[0] ? last[1] + 1 : 0;
            last[0] = now;
            return last[1] == 25;
        }));
    }

    @Test
    public void afterTheScreensAreRebuiltReselectingTopScrollsItsListBack() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        controller.recreate(); // as on a configuration change
        main = controller.get();
        View home = main.getHomeFragment().getView();
        tab(main, home.findViewById(R.id.tabs), 0);
        assertTrue(Host.waitFor(() -> Host.shownList(home) != null && Host.shownList(home).getChildCount() > 0));
        RecyclerView top = Host.shownList(home);
        top.scrollBy(0, 2000);
        frames(main);
        assertTrue(((LinearLayoutManager) top.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        tab(main, home.findViewById(R.id.tabs), 0);
        assertEquals(0, ((LinearLayoutManager) top.getLayoutManager()).findFirstVisibleItemPosition());
    }
}
