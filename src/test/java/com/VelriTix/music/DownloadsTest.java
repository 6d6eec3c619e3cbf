/*
 * Drives MainActivity, DownloadsProgressActivity and AlbumInsideActivity through song and album
 * downloads served by ApiStandIn, whose files land in Songs and Covers folders under a folder
 * named after the app, inside the app's external Downloads directory. Every test calls start
 * first; the helpers then find rows by their shown text, open popups by clicking and waiting for a
 * new showing dialog, and let time pass through Host.waitFor. To keep a download running while its
 * progress row is paused or canceled, holdStandIn points ApiStandIn's data at a named pipe, so its
 * next answer blocks until releaseStandIn writes the catalogue into it.
 */
package com.VelriTix.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.VelriTix.music.activities.AlbumInsideActivity;
import com.VelriTix.music.activities.DownloadsProgressActivity;
import com.VelriTix.music.activities.MainActivity;
import com.VelriTix.music.activities.PlayerActivity;
import com.VelriTix.music.managers.DownloadManager;
import com.VelriTix.music.models.Song;
import com.VelriTix.music.services.ReproducirMusica;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.singletons.TRACK;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import apistandin.ApiStandIn;

/** Downloads (J8), the Downloads screen and deletes (J9), the report of a failed download (J16). */
@RunWith(Host.Runner.class)
public class DownloadsTest {
    /**
     * Kept so a test can pause Main, deliver an intent to it and resume it, which Robolectric does
     * not do by itself.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Runs even after a failing test, so a pipe path set by holdStandIn, or data changed for one
     * test, does not reach the next one.
     */
    @After
    public void standInAnswersFromItsOwnData() {
        System.clearProperty("apistandin.data");
    }

    @Test
    public void songFromItsPopupLandsInAFileTheDbAndTheDownloadsScreen() {
        RecyclerView top = start();
        // Read before the download, so the wait below checks for exactly one more request for this
        // song, whatever earlier tests requested.
        int counted = ApiStandIn.downloads("3");
        download(top, "Lighthouse Keeper");
        assertTrue(Host.waitFor(() -> ApiStandIn.downloads("3") == counted + 1));
        assertTrue(file("Songs/_3_.m4a").length() > 44);
        assertTrue(file("Covers/_3_cover.jpg").exists());
        assertEquals("100%", text(main, R.id.item_downloading_percent_txt));
        // The bar's label counts this single download as song 1 of 1.
        assertEquals(main.getString(R.string.downloading) + " " + main.getString(R.string.song) + " 1/1", text(main, R.id.item_downloading_name));
        // the first download brings Main to the top (the host's part: pause, new intent, resume)
        Intent toMain = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // Remembered so the test can tell that a different dialog appears after Main resumes.
        Dialog options = ShadowDialog.getLatestDialog();
        controller.pause().newIntent(toMain).resume();
        idle(5);
        assertNotSame(options, ShadowDialog.getLatestDialog());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.version_popup_bg_close));
        assertEquals(main.getString(R.string.toolbar_descargas), text(main, R.id.toolbar_title));
        RecyclerView downloads = main.findViewById(R.id.recycler_view_downloads);
        assertTrue(Host.waitFor(() -> row(downloads, "Lighthouse Keeper | Sela Marrow") != null));
        // the queue row in SQLite is what the downloads-progress screen lists once no download runs
        Robolectric.buildActivity(DownloadsProgressActivity.class).setup();
        RecyclerView progress = Robolectric.buildActivity(DownloadsProgressActivity.class).setup().get().findViewById(R.id.recycler_view_downloads_progress);
        // Only the start of the row is checked; the text after the artist is not part of the
        // assertion.
        assertTrue(Host.rows(progress).get(0).startsWith("Lighthouse Keeper | Sela Marrow | "));
    }

    @Test
    public void pausedDownloadHoldsTheQueueAndACanceledQueuedSongIsSkipped() throws Exception {
        RecyclerView top = start();
        int counted = ApiStandIn.downloads("15");
        // From here the first download blocks inside ApiStandIn, so the other three songs stay
        // queued behind it.
        Path held = holdStandIn();
        select(top, "Download selection", "Lighthouse Keeper", "Long Current", "Clear Days", "Tin Roof Rain");
        assertTrue(Host.waitFor(() -> main.getDownloadBar().getVisibility() == View.VISIBLE));
        Activity screen = Robolectric.buildActivity(DownloadsProgressActivity.class).setup().get();
        RecyclerView progress = screen.findViewById(R.id.recycler_view_downloads_progress);
        // Tin Roof Rain is canceled while it is still queued, before it has started.
        row(progress, "Tin Roof Rain").findViewById(R.id.cancel_downloading_item_btn).performClick();
        // row finds only attached children, so the fourth row is scrolled into view and laid out
        // first.
        progress.scrollToPosition(3);
        idle(3);
        row(progress, "Lighthouse Keeper").findViewById(R.id.pause_downloading_item_btn).performClick();
        // The paused download's blocked request is unblocked so its thread can end; the following
        // checks show the queue still holds.
        releaseStandIn(held);
        idle(25);
        assertTrue(Host.rows(progress).toString(), row(progress, "Lighthouse Keeper | " + main.getString(R.string.item_paused)) != null);
        assertTrue(row(progress, "Long Current | " + main.getString(R.string.on_queue)) != null);
        // Long Current's file does not exist yet, because the paused song holds the queue.
        assertFalse(file("Songs/_10_.m4a").exists());
        // meanwhile an album with Clear Days in it queues its other songs only
        drawer(3);
        assertTrue(Host.waitFor(() -> row(shown(), "Glass Orchard") != null));
        row(shown(), "Glass Orchard").findViewById(R.id.layout_album).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album_popup_download_btn).performClick();
        // Glass Orchard includes Clear Days, which is already queued, so the app answers with this
        // toast instead of queueing it again.
        assertTrue(Host.waitFor(() -> ShadowToast.showedToast("Song is in dowload queue")));
        row(progress, "Lighthouse Keeper").findViewById(R.id.resume_downloading_item_btn).performClick();
        assertTrue(Host.waitFor(() -> main.getString(R.string.download_complete).equals(ShadowToast.getTextOfLatestToast())));
        // Five files: the three selected songs that were not canceled, plus the album's other
        // songs.
        for (String id : new String[]{"3", "10", "6", "4", "5"}) assertTrue(id, file("Songs/_" + id + "_.m4a").exists());
        assertFalse(file("Songs/_15_.m4a").exists());
        // The canceled song was never requested from ApiStandIn, so its count is unchanged.
        assertEquals(counted, ApiStandIn.downloads("15"));
        // the fifth download offered to share the app; a later download gets its own row on the progress screen
        assertEquals("Enjoy the music? Share the app with your friends.", text(ShadowDialog.getLatestDialog(), R.id.delete_item_text));
        drawer(1);
        // Brings Harbour Lights' row into the attached children so that row can find it.
        top.scrollToPosition(7);
        idle(3);
        download(top, "Harbour Lights");
        assertTrue(Host.waitFor(() -> file("Songs/_19_.m4a").exists()));
        screen.finish();
        // A new progress screen reads the rows again; the canceled queued song has none.
        screen = Robolectric.buildActivity(DownloadsProgressActivity.class).setup().get();
        progress = screen.findViewById(R.id.recycler_view_downloads_progress);
        assertTrue(Host.rows(progress).toString(), row(progress, "Harbour Lights | Sela Marrow") != null);
        assertTrue(Host.rows(progress).toString(), row(progress, "Tin Roof Rain | Iris Vantor") == null);
        // options: clear
        screen.findViewById(R.id.toolbar_options_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.downloading_popup_clear_btn).performClick();
        idle(2);
        assertEquals(0, progress.getChildCount());
    }

    @Test
    public void albumIsRecordedListedOpenedFromTheDbAndDeleted() throws Exception {
        start();
        drawer(3);
        assertTrue(Host.waitFor(() -> row(shown(), "Northern Lines") != null));
        row(shown(), "Northern Lines").findViewById(R.id.layout_album).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album_popup_download_btn).performClick();
        // These three files are the Northern Lines songs.
        assertTrue(Host.waitFor(() -> file("Songs/_7_.m4a").exists() && file("Songs/_8_.m4a").exists() && file("Songs/_9_.m4a").exists()));
        drawer(5);
        ((TabLayout) main.findViewById(R.id.tabs_in_device)).getTabAt(1).select();
        idle(3);
        RecyclerView albums = main.findViewById(R.id.recycler_view_downloads_albums);
        assertEquals("[Northern Lines | Nila Brook]", Host.rows(albums).toString());
        pullToRefresh(main.findViewById(R.id.swipeRefresh_descargas_albums));
        row(albums, "Northern Lines").findViewById(R.id.layout_album).performClick();
        // Robolectric does not launch the album screen that Main asked for, so it is built from
        // the recorded intent.
        AlbumInsideActivity album = Robolectric.buildActivity(AlbumInsideActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView songs = album.findViewById(R.id.recycler_view_inside_album);
        idle(3);
        row(songs, "Quiet Snow").performClick();
        idle(3);
        assertEquals(PlayerActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Quiet Snow", TRACK.actualSongPlaying.getName());
        // The player's list is the album's songs in album order, starting from the tapped song.
        assertEquals("[Quiet Snow, North Road, Frozen Lake]", names(TRACK.actualSongPlaylist));
        // a song deleted inside the album leaves the album and the Downloads list
        Dialog delete = popup(popup(row(songs, "North Road").findViewById(R.id.item_song_menu_btn)).findViewById(R.id.song_popup_delete_btn));
        delete.findViewById(R.id.continue_option_btn).performClick();
        idle(5);
        // North Road's file is removed.
        assertFalse(file("Songs/_8_.m4a").exists());
        assertTrue(row(songs, "North Road") == null && row(songs, "Quiet Snow") != null);
        RecyclerView downloads = main.findViewById(R.id.recycler_view_downloads);
        assertEquals("[Frozen Lake | Nila Brook, Quiet Snow | Nila Brook]", Host.rows(downloads).toString());
        album.finish();
        row(albums, "Northern Lines").findViewById(R.id.layout_album).performLongClick();
        // Deleting the album empties both the album list and the song list, so its remaining songs
        // go with it.
        popup(ShadowDialog.getLatestDialog().findViewById(R.id.local_album_popup_delete_btn)).findViewById(R.id.continue_option_btn).performClick();
        idle(5);
        assertEquals(0, albums.getChildCount());
        assertEquals(0, downloads.getChildCount());
    }

    @Test
    public void failedDownloadIsReportedTriedAgainOnceAndLetsTheQueueGoOn() throws Exception {
        JsonObject data = Host.catalogue();
        // Index 2 of the catalogue's songs is Lighthouse Keeper; marking it missing makes
        // ApiStandIn fail its file request.
        data.getAsJsonArray("songs").get(2).getAsJsonObject().addProperty("missing", true); // Lighthouse Keeper
        Host.serve(data);
        RecyclerView top = start();
        // Baselines for the error reports and for Long Current's requests, so the checks below
        // count only this test's calls.
        int reported = ApiStandIn.errors().size(), counted = ApiStandIn.downloads("10");
        download(top, "Lighthouse Keeper");
        download(top, "Long Current");
        assertTrue(Host.waitFor(() -> file("Songs/_10_.m4a").exists() && ApiStandIn.downloads("10") == counted + 1));
        // Gives the retry of the failed song time to run and fail before the errors are counted.
        idle(10);
        assertFalse(file("Songs/_3_.m4a").exists());
        List<String> errors = ApiStandIn.errors();
        // Two reports: one from the first try and one from the single retry.
        assertEquals(reported + 2, errors.size());
        assertEquals("404 Not Found | Robolectric", errors.get(reported));
        assertTrue(ShadowToast.showedToast("There was a server error downloading Lighthouse Keeper trying again..."));
    }

    @Test
    public void aSongThatCannotStartOrIsCanceledLeavesTheQueueAndTheBar() throws Exception {
        RecyclerView top = start();
        // queued with no network, a song leaves the queue: the next one starts once the network is back
        network(false);
        download(top, "Lighthouse Keeper");
        assertTrue(ShadowToast.showedToast(main.getString(R.string.connection_not_avialiable)));
        network(true);
        download(top, "Long Current");
        assertTrue(Host.waitFor(() -> file("Songs/_10_.m4a").exists()));
        // the only download, canceled as it runs, hides the bar; the next download counts from one again
        Path held = holdStandIn();
        download(top, "Clear Days");
        assertTrue(Host.waitFor(() -> main.getDownloadBar().getVisibility() == View.VISIBLE));
        RecyclerView progress = Robolectric.buildActivity(DownloadsProgressActivity.class).setup().get().findViewById(R.id.recycler_view_downloads_progress);
        row(progress, "Clear Days").findViewById(R.id.cancel_downloading_item_btn).performClick();
        releaseStandIn(held);
        idle(5);
        // The canceled song was the only download, so the bar is hidden.
        assertEquals(View.GONE, main.getDownloadBar().getVisibility());
        download(top, "Tin Roof Rain");
        assertTrue(Host.waitFor(() -> file("Songs/_15_.m4a").exists()));
        // The label starts counting again from one, not from the earlier run.
        assertEquals(main.getString(R.string.downloading) + " " + main.getString(R.string.song) + " 1/1", text(main, R.id.item_downloading_name));
    }

    @Test
    public void emptyAlbumsRefreshAndAnAlbumWithNoCoverTakesNoOtherAlbumsCover() throws Exception {
        start();
        // with no album downloaded, a pull on the albums tab stops its spinner
        drawer(5);
        ((TabLayout) main.findViewById(R.id.tabs_in_device)).getTabAt(1).select();
        idle(3);
        SwipeRefreshLayout albumsRefresh = main.findViewById(R.id.swipeRefresh_descargas_albums);
        pullToRefresh(albumsRefresh);
        // With no albums there is nothing to load, yet the refresh still has to end the spinner.
        assertFalse(albumsRefresh.isRefreshing());
        // an album with no cover, downloaded after one with a cover, is stored with none
        drawer(3);
        assertTrue(Host.waitFor(() -> row(shown(), "Northern Lines") != null));
        row(shown(), "Northern Lines").findViewById(R.id.layout_album).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album_popup_download_btn).performClick();
        // Waits for Northern Lines' row in the albums table, which has a cover.
        assertTrue(Host.waitFor(() -> covers().size() == 1));
        row(shown(), "Morning Harbour").findViewById(R.id.layout_album).performLongClick();
        // Clears the cover of the album whose popup is open, so this download has no cover of its
        // own; the check below shows that the earlier album's cover is not used.
        MainHelper.getInstance().actualAlbum.setBigImage(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.album_popup_download_btn).performClick();
        assertTrue(Host.waitFor(() -> covers().size() == 2));
        assertTrue(covers().get(0), covers().get(0).endsWith("/Albums/Northern Lines-cover.jpg"));
        // A null cover column prints as "null" in covers.
        assertEquals("Morning Harbour: null", covers().get(1));
        // The queue has to drain before the test ends, so no download runs on into the next test.
        assertTrue(Host.waitFor(() -> DownloadManager.downloadEqueuedSongList.isEmpty()));
        // the share offer the fifth download made is declined: its open flag would outlive this test
        for (Dialog shown : ShadowDialog.getShownDialogs()) if (shown.isShowing() && shown.findViewById(R.id.cancel_option_btn) != null) shown.findViewById(R.id.cancel_option_btn).performClick();
    }

    @Test
    public void deletingDownloadedSongsRemovesTheirFilesAndRowsOnly() {
        RecyclerView top = start();
        select(top, "Download selection", "Lighthouse Keeper", "Long Current", "Clear Days");
        assertTrue(Host.waitFor(() -> file("Songs/_6_.m4a").exists() && file("Songs/_10_.m4a").exists() && file("Songs/_3_.m4a").exists()));
        drawer(5);
        RecyclerView downloads = main.findViewById(R.id.recycler_view_downloads);
        assertTrue(Host.waitFor(() -> downloads.getChildCount() == 3));
        // a downloaded song plays (the host's part: the started service is created)
        popup(row(downloads, "Lighthouse Keeper").findViewById(R.id.item_song_menu_btn)).findViewById(R.id.song_popup_play_btn).performClick();
        // Robolectric records a started service without creating it; building it from that intent
        // creates the player the app asked for.
        ServiceController<ReproducirMusica> player = Robolectric.buildService(ReproducirMusica.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
        try {
            Dialog options = popup(row(downloads, "Long Current").findViewById(R.id.item_song_menu_btn));
            popup(options.findViewById(R.id.song_popup_delete_btn)).findViewById(R.id.continue_option_btn).performClick();
            idle(3);
            assertFalse(file("Songs/_10_.m4a").exists());
            assertFalse(file("Covers/_10_cover.jpg").exists());
            // Clear Days' row shows two artists; Long Current's row is gone.
            assertEquals("[Clear Days | Tobin Ashe, Iris Vantor, Lighthouse Keeper | Sela Marrow]", Host.rows(downloads).toString());
            // the player's list loses the deleted song only, whichever of the others plays
            assertEquals("[Clear Days, Lighthouse Keeper]", names(TRACK.actualSongPlaylist));
            // a selection
            select(downloads, "Delete selection", "Clear Days");
            ShadowDialog.getLatestDialog().findViewById(R.id.continue_option_btn).performClick();
            idle(3);
            assertFalse(file("Songs/_6_.m4a").exists());
            assertEquals("[Lighthouse Keeper | Sela Marrow]", Host.rows(downloads).toString());
        } finally {
            // Destroyed even when an assertion fails, so the service does not outlive the test.
            player.destroy();
        }
    }

    @Test
    public void progressRowsShowTheirOwnStateAndCanceledQueuedRowsLeaveTheirOwnPlace() throws Exception {
        RecyclerView top = start();
        download(top, "Lighthouse Keeper");
        // Waits until the download has fully ended as well as the file existing, so the progress
        // screen reads a finished row.
        assertTrue(Host.waitFor(() -> file("Songs/_3_.m4a").exists() && !MainHelper.getInstance().isThereADownload));
        // the progress screen lists the finished song, read from SQLite
        Robolectric.buildActivity(DownloadsProgressActivity.class).setup();
        Activity screen = Robolectric.buildActivity(DownloadsProgressActivity.class).setup().get();
        RecyclerView progress = screen.findViewById(R.id.recycler_view_downloads_progress);
        assertTrue(Host.waitFor(() -> row(progress, "Lighthouse Keeper") != null));
        // Held so the next three songs stay queued while their rows are canceled; the finally
        // block releases it even if a check fails.
        Path held = holdStandIn();
        try {
            select(top, "Download selection", "Long Current", "Clear Days", "Tin Roof Rain");
            // Tin Roof Rain is the last of the three to join the queue list, so waiting for it
            // means all three are queued.
            assertTrue(Host.waitFor(() -> MainHelper.getInstance().downloadingItemArrayList.stream().anyMatch(item -> "Tin Roof Rain".equals(item.getSong().getName()))));
            // searched, the list shows the queue too: the row that showed the finished song now shows a queued one, with its cancel button
            ((TextView) screen.findViewById(R.id.edit_text_downloading_item)).setText("a");
            idle(3);
            assertEquals(View.VISIBLE, row(progress, "Tin Roof Rain").findViewById(R.id.cancel_downloading_item_btn).getVisibility());
            // two queued rows canceled together each leave their own place
            row(progress, "Tin Roof Rain").findViewById(R.id.cancel_downloading_item_btn).performClick();
            row(progress, "Clear Days").findViewById(R.id.cancel_downloading_item_btn).performClick();
            // The long wait gives both cancels time to update their own rows before the list is
            // checked.
            idle(170);
            assertTrue(Host.rows(progress).toString(), row(progress, "Clear Days") == null && row(progress, "Long Current") != null);
        } finally {
            releaseStandIn(held);
        }
        // Not asserted: it only lets the released download finish before the next test starts.
        Host.waitFor(() -> file("Songs/_10_.m4a").exists() && !MainHelper.getInstance().isThereADownload);
    }

    @Test
    public void progressScreenFindsTypedAndAccentedQueriesAndTakesTheCompleteNotice() throws Exception {
        JsonObject data = Host.catalogue();
        // Renames Lighthouse Keeper to a title with an accent, which the queries below use.
        data.getAsJsonArray("songs").get(2).getAsJsonObject().addProperty("name", "Canción del Faro"); // Lighthouse Keeper
        Host.serve(data);
        RecyclerView top = start();
        download(top, "Canción del Faro");
        assertTrue(Host.waitFor(() -> main.getString(R.string.download_complete).equals(ShadowToast.getTextOfLatestToast())));
        Activity screen = Robolectric.buildActivity(DownloadsProgressActivity.class).setup().get();
        RecyclerView progress = screen.findViewById(R.id.recycler_view_downloads_progress);
        EditText query = screen.findViewById(R.id.edit_text_downloading_item);
        // a letter from a hardware keyboard (the field puts a space before it), then a word with its accent
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C));
        idle(2);
        // The field's key listener put a space before the typed letter.
        assertEquals(" c", query.getText().toString());
        assertEquals(1, progress.getAdapter().getItemCount());
        // Typed with the same accent as the title, this query matches the one finished download as
        // well.
        query.setText("canción");
        assertEquals(1, progress.getAdapter().getItemCount());
        // a finished download's notice reaches this screen too, which has no download bar
        ShadowToast.reset();
        // The same action and extra name that the app listens for, carrying the id of the last
        // download.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("android.intent.action.DOWNLOAD_COMPLETE").putExtra("extra_download_id", DownloadManager.downloadID));
        idle(2);
        assertEquals(screen.getString(R.string.download_complete), ShadowToast.getTextOfLatestToast());
    }

    private RecyclerView start() {
        // Storage is granted before Main is built, so no permission request interrupts the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        main = controller.get();
        RecyclerView top = main.findViewById(R.id.recycler_view_top);
        // Waits until more than four Top rows are attached, which the songs these tests tap need.
        assertTrue(Host.waitFor(() -> top.getChildCount() > 4));
        return top;
    }

    /**
     * Each call of the condition counts one step, so Host.waitFor runs its loop the given number
     * of times and lets queued work proceed in between. The one-element array lets the lambda
     * change the count.
     */
    private static void idle(int steps) {
        int[] n = {0};
        Host.waitFor(() -> ++n[0] >= steps);
    }

    private void drawer(int row) {
        RecyclerView drawer = main.findViewById(R.id.recycler_view_drawer_menu);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out; the rows
        // used here are near the top of the drawer.
        drawer.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Lets the new screen load before the caller reads it.
        idle(10);
    }

    private RecyclerView shown() {
        return Host.shownList(main.getWindow().getDecorView());
    }

    /**
     * Matches the index in Host.rows to getChildAt, so only attached rows are found, in the order
     * they are attached. The first row whose text contains the given text wins; no match returns
     * null, and callers then fail on that null.
     */
    private static View row(RecyclerView list, String text) {
        List<String> rows = Host.rows(list);
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains(text)) return list.getChildAt(i);
        return null;
    }

    private static Dialog popup(View button) {
        Dialog before = ShadowDialog.getLatestDialog();
        button.performClick();
        // The new dialog must also be showing, so a dialog created but not yet shown is not
        // returned.
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    private void download(RecyclerView list, String song) {
        popup(row(list, song).findViewById(R.id.item_song_menu_btn)).findViewById(R.id.song_popup_download_btn).performClick();
        idle(2);
    }

    /** Selects the rows (a long press on the first) and taps the action of the selection bar. */
    private void select(RecyclerView list, String action, String... songs) {
        // The long press starts selection mode on the first song; the short wait lets the
        // selection bar appear before the other rows are tapped to add them.
        row(list, songs[0]).performLongClick();
        idle(3);
        for (int i = 1; i < songs.length; i++) row(list, songs[i]).performClick();
        find(main.getWindow().getDecorView(), action).performClick();
    }

    private static View find(View view, String text) {
        // Matches a TextView's text or a view's content description; a missing description reads
        // as "null". The search goes depth first and returns the first match in tree order.
        if (text.contentEquals(view instanceof TextView ? ((TextView) view).getText() : "") || text.contentEquals(String.valueOf(view.getContentDescription()))) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private File file(String path) {
        // Puts the relative path under the app-named folder in the app's external Downloads
        // directory.
        return new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), main.getString(R.string.app_name) + "/" + path);
    }

    private static String text(Object screen, int id) {
        // Any object that is not an Activity is cast to Dialog, so another type throws
        // ClassCastException.
        View view = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static String names(List<Song> songs) {
        List<String> names = new ArrayList<>();
        for (Song song : songs) names.add(song.getName());
        return names.toString();
    }

    /** The device's mobile and Wi-Fi networks, as NetworkUtils reads them, both on or both off. */
    private static void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Mobile and Wi-Fi get the same state, so the app sees no network only when both are
            // off.
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
    }

    /** Each downloaded album's row in the albums table: its name and cover path. */
    private List<String> covers() {
        List<String> covers = new ArrayList<>();
        // Opens the app's "albums" database read-only; ordering by id lists the albums in the
        // order they were stored. Both the cursor and the database close when the block ends.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("albums").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor rows = db.rawQuery("SELECT nombrealbum, linkimagen FROM albums ORDER BY id", null)) {
            while (rows.moveToNext()) covers.add(rows.getString(0) + ": " + rows.getString(1));
        }
        return covers;
    }

    /** The stand-in's next answer waits until releaseStandIn: its data file is a pipe the test writes then. */
    private static Path holdStandIn() throws Exception {
        // Reading a named pipe blocks until a writer opens it, so ApiStandIn's next read waits.
        // This needs the mkfifo command, and the assertion fails if it exits with a nonzero code.
        Path pipe = Files.createTempDirectory("held").resolve("catalogue.json");
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.toString()).start().waitFor());
        System.setProperty("apistandin.data", pipe.toString());
        return pipe;
    }

    private static void releaseStandIn(Path pipe) throws Exception {
        String data = Host.catalogue().toString();
        // Writing runs on its own thread, because opening the pipe for writing blocks until
        // ApiStandIn opens it for reading.
        Thread writer = new Thread(() -> {
            try {
                Files.writeString(pipe, data);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // A daemon thread cannot keep the JVM alive if no reader ever opens the pipe.
        writer.setDaemon(true);
        writer.start();
        // Waits at most 10 seconds, then clears the property so later answers use ApiStandIn's own
        // data again.
        writer.join(10000);
        System.clearProperty("apistandin.data");
    }

    /** A pull the layout takes as a refresh; Robolectric runs no view animation, whose end would call the listener. */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // The refresh listener is read from the private field, because no public getter exposes
        // it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Set to refreshing first, as a real pull would; the listener's work then decides whether
        // the spinner stops.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        idle(3);
    }
}
