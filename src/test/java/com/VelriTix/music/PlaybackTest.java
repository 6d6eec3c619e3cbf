package com.VelriTix.music;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.VelriTix.music.activities.MainActivity;
import com.VelriTix.music.activities.PlayerActivity;
import com.VelriTix.music.custom.CustomAutoCompleteTextView;
import com.VelriTix.music.models.Song;
import com.VelriTix.music.services.ReproducirMusica;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.singletons.TRACK;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apistandin.ApiStandIn;

/** J7: a song tapped as a user would plays in the service; mini player, player screen, notification and session follow the queue. */
@RunWith(Host.Runner.class)
public class PlaybackTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** The songs the player went through, in order, as the mini player and the player screen are told them. */
    private final List<String> seen = new ArrayList<>();
    private ActivityController<MainActivity> main;
    private ActivityController<PlayerActivity> player;
    private ServiceController<ReproducirMusica> service;

    @Before
    public void startMain() {
        TRACK.songPlayingValueModel.setListener(song -> {
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(song.getId())) seen.add(song.getId());
        });
        main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
    }

    @After
    public void stopService() {
        if (service != null) service.destroy();
    }

    @Test
    public void aTappedSongPlaysAndTheMiniPlayerPlayerScreenNotificationAndSessionFollowTheQueue() throws ReflectiveOperationException {
        assertTrue(Host.waitFor(() -> shown() != null && shown().getChildCount() > 1)); // Home opens on New
        String name = Host.rows(shown()).get(1).split(" \\| ")[0];
        seen.clear();
        shown().getChildAt(1).performClick();
        assertTrue(Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Song tapped = TRACK.actualSongPlaying;
        int plays = ApiStandIn.plays(tapped.getId());
        open(shadowOf(app).getNextStartedActivity());
        assertEquals(name, tapped.getName());
        assertEquals(tapped, TRACK.actualSongPlaylist.get(0)); // the sidebar list, the song first
        assertEquals(tapped.getId(), seen.get(0));
        assertTrue(Host.waitFor(() -> ApiStandIn.plays(tapped.getId()) > plays));
        // a song paused and played again, twice, counts one play at most
        assertTrue(Host.waitFor(() -> exo().getPlaybackState() == Player.STATE_READY));
        Song now = TRACK.actualSongPlaying;
        int before = ApiStandIn.plays(now.getId());
        for (int i = 0; i < 2; i++) {
            player.get().findViewById(R.id.exo_pause).performClick();
            player.get().findViewById(R.id.exo_play).performClick();
        }

        click(player.get(), R.id.exo_pause);
        assertTrue(ApiStandIn.plays(now.getId()) + " plays", ApiStandIn.plays(now.getId()) <= before + 1);
        assertShown();
        int at = exo().getCurrentWindowIndex();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, session().getPlaybackState().getState());
        assertEquals(at, session().getPlaybackState().getActiveQueueItemId());
        int size = TRACK.actualSongPlaylist.size();
        click(player.get(), R.id.exo_next);
        assertShown();
        assertEquals(TRACK.actualSongPlaylist.get((at + 1) % size), TRACK.actualSongPlaying);
        click(player.get(), R.id.exo_prev);
        assertShown();
        assertEquals(TRACK.actualSongPlaylist.get(at), TRACK.actualSongPlaying);
        back();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.player_mini).getVisibility());

        // the player screen opened again from the mini player and from the notification shows the queue the service plays
        click(main.get(), R.id.player_mini);
        open(shadowOf(app).getNextStartedActivity());
        click(player.get(), R.id.exo_next);
        assertShown();
        back();
        open(shadowOf(notification().contentIntent).getSavedIntent());
        click(player.get(), R.id.exo_next);
        assertShown();
    }

    @Test
    public void theQueueStartsAtTheTappedSongFollowsTheListRepeatsAllAndRepeatsOne() {
        ((TabLayout) main.get().findViewById(R.id.tabs)).getTabAt(0).view.performClick();
        RecyclerView top = main.get().findViewById(R.id.recycler_view_top);
        assertTrue(Host.waitFor(() -> top.getChildCount() > 2));
        seen.clear();
        top.getChildAt(2).performClick();
        assertTrue(Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        open(shadowOf(app).getNextStartedActivity());
        // top.json 3,10,6,15,7,19,22,1: found by id at index 2, then the next songs, back to the first after the last
        assertTrue(Host.waitFor(() -> seen.size() > 8));
        assertEquals(Arrays.asList("6", "15", "7", "19", "22", "1", "3", "10", "6"), seen.subList(0, 9));

        click(player.get(), R.id.exo_pause);
        click(player.get(), R.id.exo_repeat);
        assertEquals(Player.REPEAT_MODE_ONE, exo().getRepeatMode());
        int at = exo().getCurrentWindowIndex();
        click(player.get(), R.id.exo_play);
        assertEquals(at, exo().getCurrentWindowIndex());
        assertTrue(exo().isPlaying());
        click(player.get(), R.id.exo_repeat);
        assertEquals(Player.REPEAT_MODE_ALL, exo().getRepeatMode());
        assertTrue(Host.waitFor(() -> exo().getCurrentWindowIndex() != at));
    }

    @Test
    public void aPopupPlayKeepsItsQueueThroughANewSearchAndAMissingSongStopsTheService() {
        click(main.get(), R.id.toolbar_search_btn);
        RecyclerView results = search("Sela");
        results.getChildAt(0).findViewById(R.id.item_song_menu_btn).performClick();
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.song_popup_play_btn).performClick();
        assertTrue(Host.waitFor(() -> {
            host();
            return exo() != null && exo().isPlaying();
        }));
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.player_mini).getVisibility());

        results = search("Lost Signal");
        click(main.get().findViewById(R.id.exo_player_view_mini), R.id.exo_next);
        assertHeard();
        assertEquals(TRACK.actualSongPlaying.getName(), text(main.get(), R.id.songTitle));
        // its row tapped: song 24 has no audio, the player fails and the service stops itself
        results.getChildAt(0).performClick();
        assertTrue(Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        main.pause().stop();
        player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertTrue(Host.waitFor(() -> {
            if (service != null && shadowOf(service.get()).isStoppedBySelf()) return true;
            host();
            return false;
        }));
        host();
        assertNull(MainHelper.getInstance().exoPlayer);
        back();
        assertEquals(View.GONE, main.get().findViewById(R.id.player_mini).getVisibility());
    }

    /** Android's part for the player service: the stops and starts the app asked for, and a stop the service asked itself. */
    private void host() {
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
        }
        while (shadowOf(app).getNextStoppedService() != null) {
            if (service != null) service.destroy();
            service = null;
        }
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) service = Robolectric.buildService(ReproducirMusica.class, start).create();
            service.startCommand(0, 1);
        }
    }

    /** The player screen the app started, over the main screen, until its service's player is ready. */
    private void open(Intent intent) {
        main.pause().stop();
        player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        assertTrue(Host.waitFor(() -> {
            host();
            return exo() != null && exo().getPlaybackState() == Player.STATE_READY;
        }));
    }

    private void back() {
        player.pause().stop().destroy();
        main.restart().resume();
        shadowOf(getMainLooper()).idle();
    }

    /** Taps a view, then lets half a second pass (a paused player may still end the song it was on). */
    private static void click(Object screen, int id) {
        View root = screen instanceof View ? (View) screen : ((Activity) screen).getWindow().getDecorView();
        root.findViewById(id).performClick();
        int[] steps = {0};
        Host.waitFor(() -> ++steps[0] > 25);
    }

    /** Types the query and presses search (twice, as the first search of a session may answer nothing). */
    private RecyclerView search(String text) {
        CustomAutoCompleteTextView input = main.get().findViewById(R.id.songSearchInput);
        RecyclerView results = main.get().findViewById(R.id.recycler_view_search);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Host.waitFor(() -> results.getChildCount() > 0 && Host.rows(results).get(0).contains(text)));
        return results;
    }

    /** The song shown is the one heard, on the player screen, the mini player and the notification. */
    private void assertShown() {
        assertHeard();
        String name = TRACK.actualSongPlaying.getName();
        assertEquals(name, text(player.get(), R.id.player_song_name));
        assertEquals(name, text(main.get(), R.id.songTitle));
        assertEquals(name, notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    /** The song TRACK says plays is the one the player plays, once the player has loaded it. */
    private void assertHeard() {
        Host.waitFor(() -> audible().equals(TRACK.actualSongPlaying.getId()));
        assertEquals(audible(), TRACK.actualSongPlaying.getId());
    }

    private String audible() {
        return exo().getCurrentMediaItem().playbackProperties.uri.getLastPathSegment().replace(".wav", "");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** The service's media session, as a controller in the app sees it. */
    private MediaControllerCompat session() throws ReflectiveOperationException {
        Field session = ReproducirMusica.class.getDeclaredField("mediaSession");
        session.setAccessible(true);
        return ((MediaSessionCompat) session.get(service.get())).getController();
    }

    private SimpleExoPlayer exo() {
        return MainHelper.getInstance().exoPlayer;
    }

    private RecyclerView shown() {
        return Host.shownList(main.get().getWindow().getDecorView());
    }
}
