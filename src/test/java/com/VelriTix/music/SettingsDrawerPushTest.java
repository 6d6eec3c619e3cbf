/*
 * Drives MainActivity under Robolectric through Host to check four areas: start-up settings from
 * the served catalogue, the settings screen, the drawer with back handling, and the push-message
 * service. Each test starts the activity with Host.startMain, taps views, lets the main looper
 * run, and reads the results off Robolectric shadows: started intents, shown dialogs and toasts.
 * The private helpers share one pattern. row opens the drawer and taps a position, title reads the
 * toolbar, and dialogWith and assertView find a shown dialog or consume the next ACTION_VIEW
 * intent. Started intents are consumed in order, so an unexpected intent in between makes the next
 * assertView fail.
 */
package com.VelriTix.music;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.VelriTix.music.activities.DownloadsProgressActivity;
import com.VelriTix.music.activities.MainActivity;
import com.VelriTix.music.adapters.ListPlaylistApiAdapter;
import com.VelriTix.music.services.MP3tecaFirebaseMessagingService;
import com.VelriTix.music.singletons.MainHelper;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J1/J2 start-up settings, J12 settings screen, J13 drawer and back, J14 push message. */
@RunWith(Host.Runner.class)
public class SettingsDrawerPushTest {
    /**
     * Data URI expected on the view intents sent by the update dialog, the update drawer row and
     * the rate-the-app option; it is compared with Intent.getDataString.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.VelriTix.music";

    /**
     * Edits config2 of the catalogue before serving it: a popup title, a versioncode of 2 (after
     * which the update dialog is expected) and both fb ad flags. Each reaction is then checked in
     * the order the app shows it: the initial popup, the update dialog, the banner, the drawer
     * rows and finally the lock panel.
     */
    @Test
    public void startUpSettingsFollowTheDataFile() throws Exception {
        JsonObject data = Host.catalogue();
        JsonObject config2 = data.getAsJsonObject("config2");
        config2.getAsJsonObject("android").addProperty("title", "New album out");
        config2.getAsJsonObject("config").addProperty("versioncode", 2);
        config2.getAsJsonObject("ads").addProperty("fb", 1);
        config2.getAsJsonObject("ads").addProperty("fb_popup", 1);
        // URL that the popup, banner and lock buttons are expected to open: the API base from the
        // music.api.url property with "app" appended.
        String served = System.getProperty("music.api.url") + "app";
        Host.serve(data);
        try {
            MainActivity main = Host.startMain();
            RecyclerView drawer = main.findViewById(R.id.recycler_view_drawer_menu);
            // The wait is for thirteen items, one more than drawerRowsBackAndDoubleBackToLeave
            // sees with unedited data, so the edited settings have arrived before any dialog is
            // searched for.
            assertTrue(Host.waitFor(() -> drawer.getAdapter().getItemCount() == 13));
            Dialog popup = dialogWith(R.id.initial_popup_title);
            assertEquals("New album out", text(popup.getWindow().getDecorView(), R.id.initial_popup_title));
            // Clicking the popup's button is expected to start exactly one view intent for the
            // served URL, which assertView consumes next.
            popup.findViewById(R.id.initial_popup_btn).performClick();
            assertView(main, served);
            // The update dialog is found by its own button id, because the initial popup may still
            // be among the shown dialogs.
            dialogWith(R.id.go_update_btn).findViewById(R.id.go_update_btn).performClick();
            assertView(main, STORE);
            assertEquals(View.GONE, main.findViewById(R.id.lock_panel).getVisibility());
            assertEquals(View.VISIBLE, main.findViewById(R.id.mp3teca_banner).getVisibility());
            main.findViewById(R.id.mp3teca_banner_image).performClick();
            assertView(main, served);
            // Reading the flag back from the MainHelper singleton shows that fb_popup=1 reached
            // the ads manager.
            assertEquals(1, MainHelper.getInstance().adsManager.getFb_popup());
            assertEquals("Enjoy the music? Share the app with your friends.", MainHelper.getInstance().itemShareApp.getMsg());

            // the drawer of eleven rows: "update" opens the store, settings and exit move down one
            row(main, 9);
            assertView(main, STORE);
            row(main, 11);
            assertEquals("Settings", title(main));
            // Position 12, the last row, finishes the activity instead of opening a screen.
            row(main, 12);
            assertTrue(main.isFinishing());

            // opened again with lock 1 served: the lock panel covers the app, its button opens lock_url
            config2.getAsJsonObject("config").addProperty("lock", 1);
            // lock is added to the same config2 object, so all the earlier edits are served again
            // together with it.
            Host.serve(data);
            MainActivity locked = Host.startMain();
            View lock = locked.findViewById(R.id.lock_panel);
            assertTrue(Host.waitFor(() -> lock.getVisibility() == View.VISIBLE));
            assertTrue(lock.isClickable());
            assertEquals("This version is no longer available. Install the new one.", text(locked, R.id.lock_desc));
            locked.findViewById(R.id.lock_install_btn).performClick();
            assertView(locked, served);
        } finally {
            // The finally block runs even when an assertion fails, so this system property does
            // not carry over to later tests in the same JVM.
            System.clearProperty("apistandin.data");
        }
    }

    /**
     * Uses unedited data with no external storage mounted and walks the settings fragment through
     * two restarts. config is re-read after each restart because the old views belong to the
     * finished activity.
     */
    @Test
    public void settingsSwitchDarkModeLanguageAndDownloadLocation() {
        MainActivity main = Host.startMain();
        View config = settings(main);
        assertEquals("Version: 1.0", text(config, R.id.version_text));
        config.findViewById(R.id.download_queue_txt).performClick();
        // Only the class name of the next started intent is compared, not its extras or flags.
        assertEquals(DownloadsProgressActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        config.findViewById(R.id.good_app).performClick();
        assertView(main, STORE);

        // no storage mounted: the SD card choice falls back to internal
        config.findViewById(R.id.radio_btn_removable).performClick();
        // The toast, together with the internal button still being checked, shows the removable
        // choice was refused rather than merely left unsaved.
        assertEquals("No SD card available", ShadowToast.getTextOfLatestToast());
        assertTrue(((CompoundButton) config.findViewById(R.id.radio_btn_internal)).isChecked());

        // dark mode: cancel keeps the light theme, continue saves it and restarts
        CompoundButton dark = config.findViewById(R.id.dark_theme_switch);
        dark.performClick();
        dialogWith(R.id.cancel_option_btn).findViewById(R.id.cancel_option_btn).performClick();
        assertFalse(dark.isChecked());
        dark.performClick();
        Dialog popup = dialogWith(R.id.continue_option_btn);
        assertEquals("Enter dark mode", ((TextView) popup.findViewById(R.id.delete_popup_item_name)).getText().toString());
        popup.findViewById(R.id.continue_option_btn).performClick();
        // Continue finishes main and starts a new MainActivity intent. restarted builds that
        // activity, so main must be reassigned before any further lookups.
        main = restarted(main);
        // The drawer background of the restarted activity is expected to be the opaque dark colour
        // 0xFF1E1E1E.
        assertEquals(0xFF1E1E1E, ((ColorDrawable) main.getDrawer().getBackground()).getColor());
        config = settings(main);
        assertTrue(((CompoundButton) config.findViewById(R.id.dark_theme_switch)).isChecked());

        // with storage mounted: free space per volume, the SD card choice is kept
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1024 total, 512 free and 256 available blocks for the first external files
        // dir. With Robolectric's 4096-byte blocks, 1024 × 4096 gives 4 MB total and 256 × 4096
        // gives 1 MB available, hence "1 MB/4 MB" below.
        ShadowStatFs.registerStats(ContextCompat.getExternalFilesDirs(main, null)[0], 1024, 512, 256);
        config.findViewById(R.id.spanish_language_option).performClick();
        popup = dialogWith(R.id.continue_option_btn);
        assertEquals("Language: Spanish", ((TextView) popup.findViewById(R.id.delete_popup_item_name)).getText().toString());
        popup.findViewById(R.id.continue_option_btn).performClick();
        main = restarted(main);
        config = settings(main);
        // After the second restart the strings come out in Spanish, so the settings toolbar title
        // reads Ajustes.
        assertEquals("Ajustes", title(main));
        assertEquals("1 MB/4 MB", text(config, R.id.radio_btn_internal_free_space));
        config.findViewById(R.id.radio_btn_removable).performClick();
        assertEquals("Tarjeta SD seleccionada", ShadowToast.getTextOfLatestToast());
        // A freshly started MainActivity, rather than the restarted one, shows the removable
        // choice was saved and not just held in views.
        config = settings(Host.startMain());
        assertTrue(((CompoundButton) config.findViewById(R.id.radio_btn_removable)).isChecked());
    }

    /**
     * Uses the served data unedited: no popup, no update dialog, no lock, and twelve drawer items.
     */
    @Test
    public void drawerRowsBackAndDoubleBackToLeave() {
        MainActivity main = Host.startMain();
        assertTrue(Host.waitFor(() -> MainHelper.getInstance().itemShareApp != null));
        assertNull(ShadowDialog.getLatestDialog()); // the stand-in's own data: no popup, no update, no lock
        assertEquals(View.GONE, main.findViewById(R.id.lock_panel).getVisibility());
        assertEquals(12, ((RecyclerView) main.findViewById(R.id.recycler_view_drawer_menu)).getAdapter().getItemCount());

        // Expected toolbar text indexed by drawer position. An entry beginning with https: is a
        // link checked through assertView, and "logo" means the home button shows in place of a
        // title. Position 9 holds null and is not in the loop.
        String[] titles = {"logo", "logo", "Artists", "Albums", "MP3s", "logo", "Playlists", "https://www.instagram.com/example_music_app/", "https://es-la.facebook.com/example_music_app/", null, "Settings"};
        // Positions 1 and 0 are tapped after other screens, so each one starts from a screen that
        // is not home. After every tap the drawer must be closed.
        for (int position : new int[]{2, 3, 4, 5, 6, 7, 8, 1, 10, 0}) {
            row(main, position);
            if (titles[position].startsWith("https:")) assertView(main, titles[position]);
            else assertEquals(titles[position], title(main));
            assertFalse(main.getDrawer().isDrawerOpen(androidx.core.view.GravityCompat.START));
        }
        // back from settings goes home; from search back to the screen it came from
        row(main, 10);
        back(main);
        assertEquals("logo", title(main));
        row(main, 6);
        main.findViewById(R.id.toolbar_search_btn).performClick();
        assertEquals("logo", title(main));
        back(main);
        assertEquals("Playlists", title(main));
        // a playlist of the API opened from Playlists: back and the toolbar's arrow return to Playlists,
        // search from it returns to it, the logo goes home
        View holder = main.getSupportFragmentManager().findFragmentByTag("6").getView();
        ((TabLayout) holder.findViewById(R.id.tabs)).getTabAt(1).select();
        assertTrue(Host.waitFor(() -> Host.shownList(holder) != null && Host.shownList(holder).getAdapter() instanceof ListPlaylistApiAdapter && Host.shownList(holder).getChildCount() > 0));
        // This same row view is clicked again several times below. Each path back returns to this
        // holder, which keeps the view shown.
        View playlist = Host.shownList(holder).getChildAt(0);
        playlist.performClick();
        assertTrue(arrow(main));
        back(main);
        assertEquals("Playlists", title(main));
        assertTrue(holder.isShown());
        assertFalse(arrow(main));
        playlist.performClick();
        // While the arrow shows, the hamburger button acts as back: the title returns to Playlists
        // and the arrow clears.
        main.findViewById(R.id.drawer_hamburguer_btn).performClick();
        assertEquals("Playlists", title(main));
        assertFalse(arrow(main));
        playlist.performClick();
        main.findViewById(R.id.toolbar_search_btn).performClick();
        back(main);
        // Back from search lands on the playlist it was opened from, with the arrow still shown.
        // One more back then leaves the playlist and clears the arrow.
        assertTrue(main.getPlaylistFromApiInsideFragment().isVisible());
        assertTrue(arrow(main));
        back(main);
        assertFalse(arrow(main));
        playlist.performClick();
        main.findViewById(R.id.topbar_home_btn).performClick();
        // Idling commits the fragment change started by the logo tap before home's visibility is
        // read.
        shadowOf(getMainLooper()).idle();
        assertTrue(main.getHomeFragment().isVisible());
        assertFalse(arrow(main));

        // on home: one back asks for another, a second within two seconds leaves
        back(main);
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // 2100 ms passes the two-second window, so the next back only asks again; the back after
        // that one finishes the activity.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        back(main);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    /**
     * Builds the messaging service directly and hands it notification messages. The body holds the
     * song text and, after a semicolon, a cover image URL.
     */
    @Test
    public void pushMessagePostsTheNewSongNotification() {
        MP3tecaFirebaseMessagingService service = Robolectric.buildService(MP3tecaFirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        service.onMessageReceived(message("Sela Marrow", "Lighthouse Keeper"));
        shadowOf(getMainLooper()).idle();
        assertEquals(0, shadowOf(manager).size()); // no ";": nothing

        // The image URL points at the served API, and the notification appears asynchronously, so
        // it is waited for.
        service.onMessageReceived(message("Sela Marrow", "Lighthouse Keeper;" + System.getProperty("music.api.url") + "img/song/1.png"));
        assertTrue(Host.waitFor(() -> shadowOf(manager).getNotification(1000) != null));
        // 1000 is the id under which the notification is expected to be posted.
        Notification notification = shadowOf(manager).getNotification(1000);
        assertEquals("MP3teca_new_song_channel", notification.getChannelId());
        assertEquals(R.layout.notification_new_song_small, notification.contentView.getLayoutId());
        assertEquals(R.layout.notification_new_song_big, notification.bigContentView.getLayoutId());
        // Inflates the small RemoteViews against the service so that its TextViews can be read.
        View small = notification.contentView.apply(service, null);
        assertEquals("Sela Marrow", text(small, R.id.notification_title));
        assertEquals("Lighthouse Keeper", text(small, R.id.notification_body));
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** As FCM hands over a notification message (firebase-messaging 20.1.5 reads these keys). */
    private static RemoteMessage message(String title, String body) {
        // gcm.n.e set to "1" makes the RemoteMessage carry a notification, whose title and body
        // are then taken from the gcm.notification keys.
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.notification.title", title);
        bundle.putString("gcm.notification.body", body);
        return new RemoteMessage(bundle);
    }

    /** Opens the drawer with the toolbar button and taps the row at that position. */
    private static void row(MainActivity main, int position) {
        while (shadowOf(main).getNextStartedActivity() != null) continue; // the intents of earlier taps
        // Intents started by earlier taps have just been drained, so an assertView after this row
        // sees only what this tap starts. The drawer is reopened with the toolbar button each
        // time.
        main.findViewById(R.id.drawer_hamburguer_btn).performClick();
        RecyclerView drawer = main.findViewById(R.id.recycler_view_drawer_menu);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the row
        // is scrolled to and then waited for.
        drawer.scrollToPosition(position);
        assertTrue(Host.waitFor(() -> drawer.findViewHolderForAdapterPosition(position) != null));
        drawer.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void back(MainActivity main) {
        // The looper is idled so that any fragment pop or toast caused by back has happened before
        // the caller checks it.
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
    }

    private static View settings(MainActivity main) {
        // Drawer row 10 opens settings, which are shown in the fragment tagged "7".
        row(main, 10);
        return main.getSupportFragmentManager().findFragmentByTag("7").getView();
    }

    /** The host's part of Utility.restartApp: start anew the activity its intent names. */
    private static MainActivity restarted(Activity old) {
        // Takes the intent that the finishing activity started, and builds the new MainActivity
        // from that same intent.
        Intent restart = shadowOf(old).getNextStartedActivity();
        assertTrue(old.isFinishing());
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, restart).setup().get();
    }

    /** The toolbar's drawer button shows the back arrow (checked) or the hamburger. */
    private static boolean arrow(MainActivity main) {
        // The arrow is shown when the button drawable's state set contains state_checked;
        // otherwise it is the hamburger.
        for (int state : ((ImageView) main.findViewById(R.id.hamburguer_btn)).getDrawable().getState()) if (state == android.R.attr.state_checked) return true;
        return false;
    }

    /** The toolbar shows either the title or the logo. */
    private static String title(MainActivity main) {
        // When the home button (the logo) is visible, the title text is not read at all.
        return main.findViewById(R.id.topbar_home_btn).getVisibility() == View.VISIBLE ? "logo" : text(main, R.id.toolbar_title);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Dialog dialogWith(int id) {
        // Only dialogs that are still showing and contain the id count. The first match in shown
        // order is returned, and dismissed dialogs are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing() && dialog.findViewById(id) != null) return dialog;
        throw new AssertionError("no dialog shown");
    }

    private static void assertView(Activity activity, String url) {
        // Consumes the next started intent, so each call checks exactly one intent and the
        // following call sees the one after it. A missing intent fails at assertNotNull.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
