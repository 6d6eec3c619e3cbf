/*
 * Exercises playlists through the screens of MainActivity. These cover API playlists in the
 * Playlists holder (fragment tag "6"), the user's playlists stored as comma-separated song ids,
 * and local playlists of downloaded file paths under the In-device holder (tag "5"). Tests tap
 * rows and dialogs, then read results back through static DBManager queries whose answers land in
 * static fields such as cancionesID, cancionesDeLaAppLocalPath and listaDePlaylist, so each read
 * must follow its own query call. dialogAfter is the shared way to reach a popup. The
 * w411dp-h891dp qualifier fixes how many rows each list lays out, which the childCount checks
 * depend on.
 */
package com.VelriTix.music.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.VelriTix.music.Host;
import com.VelriTix.music.R;
import com.VelriTix.music.activities.MainActivity;
import com.VelriTix.music.activities.PlayerActivity;
import com.VelriTix.music.adapters.ListSongAdapterImage2;
import com.VelriTix.music.custom.CustomAdapter;
import com.VelriTix.music.localDB_Utils.ConexionSQLiDescargasAlbums;
import com.VelriTix.music.localDB_Utils.ConexionSQLiteHelper;
import com.VelriTix.music.localDB_Utils.ConexionSQLiteHelperLocal;
import com.VelriTix.music.localDB_Utils.ConnectionSQLiDownloadQueueItem;
import com.VelriTix.music.localDB_Utils.ConnectionSQLiSearchSuggestion;
import com.VelriTix.music.singletons.TRACK;
import com.VelriTix.music.utilities.Utility;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** J10 (API playlists) and J11 (the user's own playlists, online and local), driven through the screens. */
@RunWith(Host.Runner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PlaylistsTest {

    /**
     * Row 1 of the playlist is clicked, so Quiet Snow, the second of its five songs, plays with
     * all five queued. A long press on Road Trip and play then gives Long Current with six queued.
     */
    @Test
    public void apiPlaylistOpensWithItsSongsThatPlay() {
        MainActivity main = Host.startMain();
        openDrawerRow(main, 6);
        View holder = main.getSupportFragmentManager().findFragmentByTag("6").getView();
        assertTrue(Host.waitFor(() -> Host.rows(Host.shownList(holder)).size() == 3));
        assertEquals(Arrays.asList("Easy Morning", "Rainy Evening", "Road Trip"), Host.rows(Host.shownList(holder)));
        // The click goes to the layout_album child of the row, not to the row view itself.
        Host.shownList(holder).getChildAt(1).findViewById(R.id.layout_album).performClick();
        View inside = main.getPlaylistFromApiInsideFragment().getView();
        RecyclerView songs = inside.findViewById(R.id.recycler_view_playlist_inside);
        assertTrue(Host.waitFor(() -> songs.getChildCount() == 5));
        assertEquals("Tin Roof Rain | Iris Vantor, Nila Brook", Host.rows(songs).get(0));
        assertEquals("Night Orchard | Nila Brook", Host.rows(songs).get(4));
        assertEquals("Rainy Evening", text(inside, R.id.playlist_name_txt));
        assertEquals("5 songs", text(inside, R.id.playlist_inside_songs_number));
        songs.getChildAt(1).performClick();
        // started discards the intents before the PlayerActivity one, so a later check starts from
        // an empty queue.
        assertTrue(Host.waitFor(() -> started(PlayerActivity.class) != null));
        assertEquals("Quiet Snow", TRACK.actualSongPlaying.getName());
        assertEquals(5, TRACK.actualSongPlaylist.size());
        // the toolbar's back returns to the playlists, whose long press offers play
        main.findViewById(R.id.drawer_hamburguer_btn).performClick();
        assertTrue(Host.waitFor(() -> Host.shownList(holder) != null && !inside.isShown()));
        assertEquals("Playlists", text(main.getWindow().getDecorView(), R.id.toolbar_title));
        // The long-press options dialog is reached through dialogAfter, so it must be a new dialog
        // and not the one that was showing before.
        Dialog options = dialogAfter(() -> Host.shownList(holder).getChildAt(2).findViewById(R.id.layout_album).performLongClick());
        assertEquals("Road Trip", text(options.getWindow().getDecorView(), R.id.song_options_song_name));
        options.findViewById(R.id.album_popup_play_btn).performClick();
        assertTrue(Host.waitFor(() -> started(PlayerActivity.class) != null));
        assertEquals("Long Current", TRACK.actualSongPlaying.getName());
        assertEquals(6, TRACK.actualSongPlaylist.size());
    }

    /**
     * Follows one user playlist through its whole life. An empty name is refused, two Top songs
     * are added from the song options, and the playlist is then opened, played, trimmed, renamed
     * and deleted, with the database re-read after the rename and the delete.
     */
    @Test
    public void userPlaylistIsCreatedFilledOpenedEditedAndDeleted() {
        MainActivity main = Host.startMain();
        RecyclerView top = main.findViewById(R.id.recycler_view_top);
        // At least two Top rows are needed, because rows 0 and 1 are added below.
        assertTrue(Host.waitFor(() -> top.getChildCount() > 1));
        View userTab = openUserPlaylists(main);
        Dialog form = dialogAfter(() -> userTab.findViewById(R.id.add_new_playlist_btn).performClick());
        form.findViewById(R.id.add_first_playlist_btn).performClick();
        assertTrue("a name is required", form.isShowing());
        ((EditText) form.findViewById(R.id.playlist_popup_edittext)).setText("Walks");
        form.findViewById(R.id.add_first_playlist_btn).performClick();
        assertFalse(form.isShowing());
        // Drawer row 1 brings back the Top list, whose rows addFromSongOptions then uses.
        openDrawerRow(main, 1);
        // Top rows 0 and 1 each go to offered playlist 0, Walks, which is the only one.
        addFromSongOptions(top, 0, 0);
        addFromSongOptions(top, 1, 0);
        openUserPlaylists(main);
        RecyclerView lists = userTab.findViewById(R.id.recycler_view_playlist);
        assertTrue(Host.waitFor(() -> Host.rows(lists).equals(Collections.singletonList("Walks | 2 songs"))));
        lists.getChildAt(0).performClick();
        View inside = main.getPlaylistInsideFragment().getView();
        RecyclerView songs = inside.findViewById(R.id.recycler_view_playlist_inside);
        assertTrue(Host.waitFor(() -> songs.getChildCount() == 2));
        assertEquals(Arrays.asList("Lighthouse Keeper | Sela Marrow", "Long Current | Sela Marrow, Copper Coast"), Host.rows(songs));
        assertEquals("2 songs", text(inside, R.id.playlist_inside_songs_number));
        inside.findViewById(R.id.play_playlist_btn).performClick();
        assertNotNull(started(PlayerActivity.class));
        assertEquals("Lighthouse Keeper", TRACK.actualSongPlaying.getName());
        assertEquals(2, TRACK.actualSongPlaylist.size());
        // Removing row 0 drops Lighthouse Keeper, and the count text switches to the singular "1
        // song".
        removeFromPlaylist(songs, 0);
        assertEquals(Collections.singletonList("Long Current | Sela Marrow, Copper Coast"), Host.rows(songs));
        assertEquals("1 song", text(inside, R.id.playlist_inside_songs_number));
        Dialog rename = dialogAfter(() -> insideOptions(main).findViewById(R.id.song_popup_change_name_btn).performClick());
        ((EditText) rename.findViewById(R.id.new_name_editext)).setText("Long Walks");
        rename.findViewById(R.id.change_name_btn).performClick();
        assertEquals("Long Walks", text(inside, R.id.playlist_name_txt));
        // listaDePlaylist changes only when mostrarRecyclerView runs, so it is called before each
        // read.
        DBManager.mostrarRecyclerView();
        assertEquals("Long Walks", DBManager.listaDePlaylist.get(0).getName());
        Dialog delete = dialogAfter(() -> insideOptions(main).findViewById(R.id.song_popup_delete_btn).performClick());
        delete.findViewById(R.id.continue_option_btn).performClick();
        // Deleting from inside returns to the user tab, which then shows no rows.
        assertTrue(Host.waitFor(() -> userTab.isShown() && lists.getChildCount() == 0));
        DBManager.mostrarRecyclerView();
        assertTrue(DBManager.listaDePlaylist.isEmpty());
    }

    /**
     * Song ids are kept as comma-separated text. Top row 1 holds id 10, so the first-playlist form
     * creates Mix holding "10".
     */
    @Test
    public void onlinePlaylistRules() {
        MainActivity main = Host.startMain();
        RecyclerView top = main.findViewById(R.id.recycler_view_top);
        assertTrue(Host.waitFor(() -> top.getChildCount() > 2));
        // with no playlist yet, the song's playlist row offers the first-playlist form, which makes one holding the song
        Dialog songOptions = dialogAfter(() -> top.getChildAt(1).findViewById(R.id.item_song_menu_btn).performClick());
        Dialog first = dialogAfter(() -> songOptions.findViewById(R.id.song_popup_playlist_btn).performClick());
        ((EditText) first.findViewById(R.id.playlist_popup_edittext)).setText("Mix");
        first.findViewById(R.id.add_first_playlist_btn).performClick();
        // songsOf runs the query and reads the shared cancionesID field straight after it.
        assertEquals("10", songsOf("Mix"));
        // an empty one from the add button, under a name not taken
        View userTab = openUserPlaylists(main);
        Dialog form = dialogAfter(() -> userTab.findViewById(R.id.add_new_playlist_btn).performClick());
        ((EditText) form.findViewById(R.id.playlist_popup_edittext)).setText("Mix");
        form.findViewById(R.id.add_first_playlist_btn).performClick();
        // A taken name keeps the form open, as an empty name does in the test above.
        assertTrue("the name is taken", form.isShowing());
        ((EditText) form.findViewById(R.id.playlist_popup_edittext)).setText("Empty");
        form.findViewById(R.id.add_first_playlist_btn).performClick();
        assertFalse(form.isShowing());
        // its first song is stored alone; song 1 is not song 15; the count follows
        openDrawerRow(main, 1);
        // Top rows 3 and 7 hold ids 15 and 1. The expected "15" then "15,1" shows that id 1 is
        // appended to a list holding 15, so whole ids are compared.
        addFromSongOptions(top, 3, 0);
        assertEquals("15", songsOf("Empty"));
        addFromSongOptions(top, 7, 0);
        assertEquals("15,1", songsOf("Empty"));
        RecyclerView lists = userTab.findViewById(R.id.recycler_view_playlist);
        openUserPlaylists(main);
        // The user tab lists Empty before Mix, each with a song count.
        assertTrue(Host.waitFor(() -> Host.rows(lists).equals(Arrays.asList("Empty | 2 songs", "Mix | 1 song"))));
        // removing its songs, the last one included, empties it again
        lists.getChildAt(0).performClick();
        RecyclerView songs = main.getPlaylistInsideFragment().getView().findViewById(R.id.recycler_view_playlist_inside);
        assertTrue(Host.waitFor(() -> songs.getChildCount() == 2));
        // Both rows are removed at position 0, since the remaining row moves up. Afterwards the
        // stored value reads back as null and the row loses its count.
        removeFromPlaylist(songs, 0);
        removeFromPlaylist(songs, 0);
        assertEquals(0, songs.getAdapter().getItemCount());
        assertNull(songsOf("Empty"));
        main.findViewById(R.id.drawer_hamburguer_btn).performClick();
        assertTrue(Host.waitFor(() -> Host.rows(lists).equals(Arrays.asList("Empty", "Mix | 1 song"))));
        // a selection from multi-select leaves out the songs the playlist holds, whatever their place
        RecyclerView mini = selectionPlaylists(main, top, 7, 1);
        assertTrue(Host.waitFor(() -> Host.rows(mini).equals(Arrays.asList("Empty", "Mix"))));
        mini.getChildAt(1).performClick();
        assertEquals("10,1", songsOf("Mix"));
    }

    /**
     * Two downloads are registered, a local playlist is created empty, and it is filled from a
     * selection in the downloads. It is then played, reordered, emptied, and deleted from the
     * merged Playlists list.
     */
    @Test
    public void localPlaylistHoldsDownloadedSongs() throws Exception {
        Application app = withStorage();
        // Ids 7 and 9 become files named _7_.m4a and _9_.m4a. The paths returned here are the
        // values the local playlist is expected to store.
        String quietSnow = downloaded(app, 7, "Quiet Snow");
        String frozenLake = downloaded(app, 9, "Frozen Lake");
        MainActivity main = Host.startMain();
        openDrawerRow(main, 5);
        Fragment inDevice = main.getSupportFragmentManager().findFragmentByTag("5");
        ((TabLayout) inDevice.getView().findViewById(R.id.tabs_in_device)).getTabAt(2).view.performClick();
        Host.waitFor(() -> true);
        View localTab = inDevice.getChildFragmentManager().getFragments().get(2).getView();
        Dialog form = dialogAfter(() -> localTab.findViewById(R.id.add_new_playlist_local_btn).performClick());
        // The local form hides the online option.
        assertEquals(View.GONE, form.findViewById(R.id.radio_btn_online).getVisibility());
        ((EditText) form.findViewById(R.id.playlist_popup_edittext)).setText("Offline");
        form.findViewById(R.id.add_first_playlist_btn).performClick();
        // the downloads open in selection mode for the new playlist
        RecyclerView downloads = inDevice.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler_view_downloads);
        assertTrue(Host.waitFor(() -> downloads.isShown() && downloads.getChildCount() == 2));
        assertEquals(Arrays.asList("Frozen Lake | Nila Brook", "Quiet Snow | Nila Brook"), Host.rows(downloads));
        // Both downloads are selected before the action. The stored order follows the list order,
        // with Frozen Lake first.
        downloads.getChildAt(0).performClick();
        downloads.getChildAt(1).performClick();
        Host.actionItem((CustomAdapter) downloads.getAdapter(), R.string.add_selection_to_empty_playlist);
        DBManager.mostrarPlayListLocal("Offline");
        assertEquals(frozenLake + "," + quietSnow, DBManager.cancionesDeLaAppLocalPath);
        RecyclerView lists = localTab.findViewById(R.id.recycler_view_playlist);
        assertTrue(Host.waitFor(() -> localTab.isShown() && Host.rows(lists).equals(Collections.singletonList("Offline | 2 songs"))));
        lists.getChildAt(0).performClick();
        View inside = main.getPlaylistLocalInsideFragment().getView();
        RecyclerView songs = inside.findViewById(R.id.recycler_view_playlist_local_inside);
        assertTrue(Host.waitFor(() -> songs.getChildCount() == 2));
        assertEquals(Arrays.asList("Frozen Lake | Nila Brook", "Quiet Snow | Nila Brook"), Host.rows(songs));
        // Shuffle leaves the order open, so only the queue size and the presence of the playing
        // song are checked.
        inside.findViewById(R.id.shuffle_playlist_btn).performClick();
        assertNotNull(started(PlayerActivity.class));
        assertEquals(2, TRACK.actualSongPlaylist.size());
        assertTrue(TRACK.actualSongPlaylist.contains(TRACK.actualSongPlaying));
        // a row dragged down keeps its place
        ((ListSongAdapterImage2) songs.getAdapter()).simpleCallback.onMove(songs, songs.findViewHolderForAdapterPosition(0), songs.findViewHolderForAdapterPosition(1));
        DBManager.mostrarPlayListLocal("Offline");
        assertEquals(quietSnow + "," + frozenLake, DBManager.cancionesDeLaAppLocalPath);
        // removing both songs leaves an empty playlist, its count gone from the row
        removeFromPlaylist(songs, 0);
        removeFromPlaylist(songs, 0);
        assertEquals(0, songs.getAdapter().getItemCount());
        DBManager.mostrarPlayListLocal("Offline");
        assertNull(DBManager.cancionesDeLaAppLocalPath);
        main.findViewById(R.id.drawer_hamburguer_btn).performClick();
        assertTrue(Host.waitFor(() -> Host.rows(lists).equals(Collections.singletonList("Offline"))));
        // deleted from the Playlists screen's list, where it sits after an online one, it leaves both lists
        DBManager.registrarPlaylist("Anthems", "3");
        View userTab = openUserPlaylists(main);
        RecyclerView merged = userTab.findViewById(R.id.recycler_view_playlist);
        assertTrue(Host.waitFor(() -> Host.rows(merged).equals(Arrays.asList("Anthems | 1 song", "Offline"))));
        // a pull on that list stops its spinner once both kinds are listed
        SwipeRefreshLayout pull = userTab.findViewById(R.id.swipeRefresh_playlist);
        // The spinner is set first, so the assertion shows that refreshPlaylists turns it off by
        // the time the call returns.
        pull.setRefreshing(true);
        AppManager.getInstance().refreshPlaylists(pull, merged);
        assertFalse(pull.isRefreshing());
        assertTrue(Host.waitFor(() -> merged.isShown() && Host.rows(merged).equals(Arrays.asList("Anthems | 1 song", "Offline"))));
        // A long press on merged row 1 (Offline) opens its options, and the delete button there
        // opens the confirmation.
        Dialog delete = dialogAfter(() -> dialogAfter(() -> merged.getChildAt(1).performLongClick()).findViewById(R.id.song_popup_delete_btn).performClick());
        delete.findViewById(R.id.continue_option_btn).performClick();
        DBManager.mostrarRecyclerViewLocal();
        assertTrue(DBManager.listaDePlaylistLocal.isEmpty());
        // The local tab's list empties, while the merged list keeps Anthems.
        assertEquals(0, lists.getAdapter().getItemCount());
        assertEquals(1, merged.getAdapter().getItemCount());
    }

    /**
     * Starts with Offline already holding Quiet Snow. Frozen Lake is added from inside the
     * playlist, and North Road from a selection whose other song Offline already holds.
     */
    @Test
    public void localPlaylistGetsMoreSongsFromInsideItAndFromASelection() throws Exception {
        Application app = withStorage();
        String quietSnow = downloaded(app, 7, "Quiet Snow");
        String frozenLake = downloaded(app, 9, "Frozen Lake");
        String northRoad = downloaded(app, 8, "North Road");
        DBManager.registrarPlaylistLocal("Offline", quietSnow);
        MainActivity main = Host.startMain();
        openDrawerRow(main, 5);
        Fragment inDevice = main.getSupportFragmentManager().findFragmentByTag("5");
        TabLayout tabs = inDevice.getView().findViewById(R.id.tabs_in_device);
        tabs.getTabAt(2).view.performClick();
        RecyclerView lists = inDevice.getChildFragmentManager().getFragments().get(2).getView().findViewById(R.id.recycler_view_playlist);
        assertTrue(Host.waitFor(() -> lists.getChildCount() == 1));
        lists.getChildAt(0).performClick();
        View inside = main.getPlaylistLocalInsideFragment().getView();
        // songs added from inside it: the downloads open in selection mode, then the screen comes back to it
        inside.findViewById(R.id.add_songs_to_playlist_btn).performClick();
        RecyclerView downloads = inDevice.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler_view_downloads);
        // All three downloads are listed, so row looks them up by name rather than by position.
        assertTrue(Host.waitFor(() -> downloads.isShown() && downloads.getChildCount() == 3));
        row(downloads, "Frozen Lake").performClick();
        Host.actionItem((CustomAdapter) downloads.getAdapter(), R.string.add_selection_to_empty_playlist);
        DBManager.mostrarPlayListLocal("Offline");
        assertEquals(quietSnow + "," + frozenLake, DBManager.cancionesDeLaAppLocalPath);
        assertTrue(Host.waitFor(inside::isShown));
        // the song it held, marked as added while choosing, plays again from the downloads
        openDrawerRow(main, 5);
        tabs.getTabAt(0).view.performClick();
        assertTrue(Host.waitFor(downloads::isShown));
        // Quiet Snow, already in the playlist and marked while choosing, still starts the player
        // when tapped from the downloads.
        row(downloads, "Quiet Snow").performClick();
        assertTrue(Host.waitFor(() -> started(PlayerActivity.class) != null));
        // a selection whose last song it holds adds the others only
        row(downloads, "North Road").performLongClick();
        Host.waitFor(() -> true);
        row(downloads, "Quiet Snow").performClick();
        Dialog choose = dialogAfter(() -> Host.actionItem((CustomAdapter) downloads.getAdapter(), R.string.add_selection_to_playlist));
        RecyclerView mini = choose.findViewById(R.id.playlist_popup_recycler);
        // Offline is the only playlist offered.
        assertTrue(Host.waitFor(() -> mini.getChildCount() == 1));
        mini.getChildAt(0).performClick();
        DBManager.mostrarPlayListLocal("Offline");
        assertEquals(quietSnow + "," + frozenLake + "," + northRoad, DBManager.cancionesDeLaAppLocalPath);
    }

    /**
     * Opening Anthems and then playing an MP3 makes Anthems the playlist that is playing. Adding
     * songs to it must therefore extend TRACK.actualSongPlaylist as well as the stored ids.
     */
    @Test
    public void songsAddedToThePlayingPlaylistJoinItsQueue() {
        MainActivity main = Host.startMain();
        DBManager.registrarPlaylist("Anthems", "3");
        RecyclerView top = main.findViewById(R.id.recycler_view_top);
        assertTrue(Host.waitFor(() -> top.getChildCount() > 2));
        // Anthems opened, then a song of the MP3s played: Anthems is the playlist playing
        RecyclerView lists = openUserPlaylists(main).findViewById(R.id.recycler_view_playlist);
        assertTrue(Host.waitFor(() -> lists.getChildCount() == 1));
        lists.getChildAt(0).performClick();
        openDrawerRow(main, 4);
        RecyclerView mp3s = main.findViewById(R.id.recycler_view_mp3);
        assertTrue(Host.waitFor(() -> mp3s.getChildCount() > 1));
        mp3s.getChildAt(0).performClick();
        assertTrue(Host.waitFor(() -> started(PlayerActivity.class) != null));
        // two songs selected in Top and added to it join its queue
        RecyclerView mini = selectionPlaylists(main, top, 1, 2);
        assertTrue(Host.waitFor(() -> mini.getChildCount() == 1));
        mini.getChildAt(0).performClick();
        assertEquals("3,10,6", songsOf("Anthems"));
        assertTrue(Host.waitFor(() -> TRACK.actualSongPlaylist.size() == 3));
        assertEquals("Clear Days", TRACK.actualSongPlaylist.get(2).getName());
    }

    /** The app with storage permission granted, no music of the device's own, and its databases open. */
    private static Application withStorage() {
        // The storage permissions and an empty MediaStore cursor mean that only the downloads
        // registered by each test are listed.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getContentResolver()).setCursor(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new RoboCursor());
        DBManager.InicializarDB(app);
        return app;
    }

    /** The shown row with this text. */
    private static View row(RecyclerView list, String text) {
        List<String> rows = Host.rows(list);
        // startsWith lets a song name match row text that goes on with its artists. The child at
        // the same index is returned, and an absent name fails with the rows listed.
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).startsWith(text)) return list.getChildAt(i);
        throw new AssertionError(text + " not in " + rows);
    }

    /**
     * Each helper class is built reflectively through its (Context, String, CursorFactory, int)
     * constructor at version 1 and then 2. getVersion must follow, and the Anthems row written
     * before the upgrade must still be there.
     */
    @Test
    public void databasesOpenedWithAHigherVersionKeepTheirTablesAndRows() throws Exception {
        // each helper over its database of version 1 (with a playlist in it) opens at version 2
        Application app = RuntimeEnvironment.getApplication();
        DBManager.InicializarDB(app);
        DBManager.registrarPlaylist("Anthems", "3");
        Class<?>[] helpers = {ConexionSQLiteHelper.class, ConexionSQLiteHelperLocal.class, ConexionSQLiDescargasAlbums.class, ConnectionSQLiDownloadQueueItem.class, ConnectionSQLiSearchSuggestion.class};
        String[] names = {"playlist", "playlist_off", "albums", "ITEM_DOWNLOAD_QUEUE", "SEARCH_SUGGESTION"};
        for (int i = 0; i < helpers.length; i++) {
            for (int version = 1; version <= 2; version++) {
                SQLiteOpenHelper helper = (SQLiteOpenHelper) helpers[i].getConstructor(Context.class, String.class, SQLiteDatabase.CursorFactory.class, int.class).newInstance(app, names[i], null, version);
                assertEquals(version, helper.getWritableDatabase().getVersion());
                helper.close();
            }
        }
        // Reads the row back through a version-2 helper; the name and the song ids are joined with
        // a space.
        try (Cursor playlists = new ConexionSQLiteHelper(app, "playlist", null, 2).getReadableDatabase().rawQuery("SELECT nombre, canciones FROM playlist", null)) {
            assertTrue(playlists.moveToFirst());
            assertEquals("Anthems 3", playlists.getString(0) + " " + playlists.getString(1));
        }
    }

    /** A song as a finished download leaves it: its file under the app's download folder and its descargas row. */
    private static String downloaded(Application app, int id, String name) throws Exception {
        // Path layout: the download root, the app name, then Songs/_<id>_.m4a. The cover path
        // follows the same pattern under Covers, but no cover file is written.
        String root = Utility.getDownloadRootLocation(app) + app.getString(R.string.app_name);
        File song = new File(root + "/Songs/_" + id + "_.m4a");
        song.getParentFile().mkdirs();
        // Three bytes are enough for the file to exist on disk.
        Files.write(song.toPath(), new byte[]{1, 2, 3});
        DBManager.registrarCancionesDescargadas(app, name, id, "Nila Brook", root + "/Covers/_" + id + "_cover.jpg", song.getPath(), Utility.getActualDateAndTime());
        return song.getPath();
    }

    private static View openUserPlaylists(MainActivity main) {
        openDrawerRow(main, 6);
        Fragment holder = main.getSupportFragmentManager().findFragmentByTag("6");
        ((TabLayout) holder.getView().findViewById(R.id.tabs)).getTabAt(1).view.performClick();
        // Tab 1 of the Playlists holder is the user's own playlists. Its page is taken as the
        // child fragment at index 1.
        Host.waitFor(() -> true);
        return holder.getChildFragmentManager().getFragments().get(1).getView();
    }

    private static String songsOf(String playlist) {
        // mostrarPlayList fills the static cancionesID field, which is null when the playlist
        // holds no songs.
        DBManager.mostrarPlayList(playlist);
        return DBManager.cancionesID;
    }

    /** The list's row at this position, scrolled into sight. */
    private static View row(RecyclerView list, int position) {
        // Rows that are not laid out have no view holder, so the list is scrolled to the row and
        // then waited on.
        list.scrollToPosition(position);
        assertTrue(Host.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Song options of a list's row, its playlist row, then the given playlist of those offered. */
    private static void addFromSongOptions(RecyclerView list, int position, int playlist) {
        Dialog songOptions = dialogAfter(() -> row(list, position).findViewById(R.id.item_song_menu_btn).performClick());
        Dialog choose = dialogAfter(() -> songOptions.findViewById(R.id.song_popup_playlist_btn).performClick());
        RecyclerView mini = choose.findViewById(R.id.playlist_popup_recycler);
        // Waits until the offered list has a row at the chosen index before clicking it.
        assertTrue(Host.waitFor(() -> mini.getChildCount() > playlist));
        mini.getChildAt(playlist).performClick();
    }

    /** Top's rows first and second selected from a long press, then the playlists its add-to-playlist action offers. */
    private static RecyclerView selectionPlaylists(MainActivity main, RecyclerView top, int first, int second) {
        openDrawerRow(main, 1);
        row(top, first).performLongClick();
        // The long press enters selection mode; the second row is clicked once that has settled.
        Host.waitFor(() -> true);
        row(top, second).performClick();
        Dialog choose = dialogAfter(() -> Host.actionItem((CustomAdapter) top.getAdapter(), R.string.add_selection_to_playlist));
        return choose.findViewById(R.id.playlist_popup_recycler);
    }

    private static void removeFromPlaylist(RecyclerView songs, int row) {
        Dialog songOptions = dialogAfter(() -> songs.getChildAt(row).findViewById(R.id.item_song_menu_btn).performClick());
        Dialog warning = dialogAfter(() -> songOptions.findViewById(R.id.song_popup_delete_from_playlist_btn).performClick());
        warning.findViewById(R.id.continue_option_btn).performClick();
        // The wait lets the list and the database settle before the caller reads rows again.
        Host.waitFor(() -> true);
    }

    /** The toolbar's options button inside a user playlist. */
    private static Dialog insideOptions(MainActivity main) {
        // Inside a user playlist the toolbar search button opens the playlist's options dialog.
        return dialogAfter(() -> main.findViewById(R.id.toolbar_search_btn).performClick());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Dialog dialogAfter(Runnable tap) {
        // The previous latest dialog is saved first, so a dialog already on screen is not mistaken
        // for the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        tap.run();
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    private static Intent started(Class<?> activity) {
        Intent next;
        // Drains started intents until one names the class. Intents before it are discarded, and
        // null means none matched.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) return next;
        }
        return null;
    }

    private static void openDrawerRow(MainActivity main, int position) {
        RecyclerView drawer = main.findViewById(R.id.recycler_view_drawer_menu);
        // The drawer is neither opened nor scrolled here, so the row at this position must already
        // be laid out.
        drawer.findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.waitFor(() -> true);
    }
}
