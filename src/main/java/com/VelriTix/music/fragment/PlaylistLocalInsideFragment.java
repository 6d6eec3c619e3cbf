/*
 * Shows the songs of a playlist stored on the device, with play, shuffle, add-songs and
 * pull-to-refresh controls. Unlike the online screen, playback has no loading gate: the adapter is
 * marked local and registered with AppManager as the local list adapter. Both play buttons fill
 * the static TRACK fields from the adapter before playPlaylist launches PlayerActivity, flagged as
 * opened from downloads. A shuffled start also queues a 2 s task that turns on shuffle mode.
 * Adding songs first writes several MainHelper fields, including the playlist name and its current
 * songs, then moves MainActivity to the in-device downloads screen.
 */
package com.VelriTix.music.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.VelriTix.music.R;
import com.VelriTix.music.activities.CoreActivity;
import com.VelriTix.music.activities.MainActivity;
import com.VelriTix.music.activities.PlayerActivity;
import com.VelriTix.music.adapters.ListSongAdapterImage2;
import com.VelriTix.music.managers.AppManager;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.singletons.TRACK;
import com.VelriTix.music.utilities.Utility;

import java.util.Random;

public class PlaylistLocalInsideFragment extends Fragment {

    /**
     * Written only in onCreateView; setPlaylistName, getPlaylistNameText and the add-songs handler
     * all read it afterwards.
     */
    private TextView playlistName;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_playlist_local_inside, container, false);
        AppManager appManager = AppManager.getInstance();

        playlistName = v.findViewById(R.id.playlist_name_txt);
        TextView total = v.findViewById(R.id.playlist_inside_songs_number);
        swipeRefreshLayout = v.findViewById(R.id.swipeRefresh_playlist_off_inside);

        if (Utility.isAppInNightMode(getContext())) {
            Utility.changeSwipeRefreshColor(swipeRefreshLayout);
        }

        RecyclerView recyclerSongsPlaylist = v.findViewById(R.id.recycler_view_playlist_local_inside);
        // Unlike the online screen, this adapter gets no progress bar, and it is flagged as both
        // playlist-backed and local.
        ListSongAdapterImage2 localListSongAdapterImage = new ListSongAdapterImage2(getContext());
        localListSongAdapterImage.setFromPlaylist(true);
        localListSongAdapterImage.setLocalSong(true);
        localListSongAdapterImage.setPlaylistSongNumberTxt(total);
        recyclerSongsPlaylist.setAdapter(localListSongAdapterImage);
        recyclerSongsPlaylist.setHasFixedSize(true);
        recyclerSongsPlaylist.setLayoutManager(new LinearLayoutManager(getContext()));

        v.findViewById(R.id.play_playlist_btn).setOnClickListener(view -> {
            // A null or empty list does nothing; otherwise the first song starts and the whole
            // list is queued.
            if (localListSongAdapterImage.getDateset() != null) {
                if (localListSongAdapterImage.getDateset().size() > 0) {
                    TRACK.actualSongPlaying = localListSongAdapterImage.getDateset().get(0);
                    TRACK.actualSongPlaylist = localListSongAdapterImage.getDateset();
                    playPlaylist();
                }
            }
        });

        v.findViewById(R.id.shuffle_playlist_btn).setOnClickListener(view -> {
            Random random = new Random();

            try {
                // With 4 songs, nextInt(4) picks 0 to 3. On an empty list, nextInt(0) throws
                // IllegalArgumentException, which lands in the catch below.
                TRACK.actualSongPlaying = localListSongAdapterImage.getDateset().get(random.nextInt(localListSongAdapterImage.getDateset().size()));
            } catch (Exception e) {
                e.printStackTrace();
                // Nothing to shuffle in an empty playlist
                if (localListSongAdapterImage.getDateset().isEmpty()) {
                    return;
                }
                // Reached only when the list is non-empty, so the exception had some other cause;
                // playback then falls back to the first song.
                TRACK.actualSongPlaying = localListSongAdapterImage.getDateset().get(0);
            }
            TRACK.actualSongPlaylist = localListSongAdapterImage.getDateset();
            // Queued before playPlaylist stops the current player. After 2000 ms, shuffle is
            // enabled on whatever player MainHelper holds then.
            handler.postDelayed(runnable, interval);
            playPlaylist();
        });

        v.findViewById(R.id.add_songs_to_playlist_btn).setOnClickListener(view -> {
            if (getContext() != null) {

                // Every MainHelper field below is written before any of the navigation calls that
                // follow.
                MainHelper.getInstance().isActionmodeFromEmptyPlaylist = true;
                MainHelper.getInstance().isPlaylistEmptyToAdd = false;
                // True only when MainActivity's last active fragment is the very same in-device
                // fragment instance. The identical comparison also sets
                // isLocalPlaylistInsideFromDownloads below.
                MainHelper.getInstance().isLocalPlaylistFromDownloads = (((MainActivity) getContext()).getLastActiveFrag() == ((MainActivity) getContext()).getInDeviceFragment());
                MainHelper.getInstance().isFromLocalPlaylistInside = true;
                // The name comes from the title view, and the adapter's current list is handed
                // over as the songs already in the playlist.
                MainHelper.getInstance().playlistFromLocalPlaylistInsideName = playlistName.getText().toString();
                TRACK.alreadyAddedToPlaylistSongList = localListSongAdapterImage.getDateset();
                MainHelper.getInstance().isLocalPlaylistInsideFromDownloads = (((MainActivity) getContext()).getLastActiveFrag() == ((MainActivity) getContext()).getInDeviceFragment());
                MainHelper.getInstance().isAddingFromInsideLocalPlaylistInside = true;
                ((MainActivity) getContext()).changeDrawerHamburguerToArrow();
                ((MainActivity) getContext()).goingToInDevice();
                ((InDeviceFragment) ((MainActivity) getContext()).getInDeviceFragment()).goingToDownloadsFragment();
            }
        });

        appManager.setPlaylistSongLocalListAdapter(localListSongAdapterImage);
        // Row swipe and drag handling comes from the adapter's simpleCallback; the helper only
        // routes touches on this RecyclerView to it.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(localListSongAdapterImage.simpleCallback);
        itemTouchHelper.attachToRecyclerView(recyclerSongsPlaylist);

        swipeRefreshLayout.setOnRefreshListener(() -> {
            appManager.refreshPlaylistSongsLocal(swipeRefreshLayout);
            // Fallback: if refreshPlaylistsLocal has not cleared the spinner within 5000 ms,
            // runnableSwipe clears it.
            handlerSwipe.postDelayed(runnableSwipe, intervalSwipe);
        });

        return v;
    }

    private final int intervalSwipe = 5000;
    private final Handler handlerSwipe = new Handler();
    // Turns the refresh indicator off if it is still spinning
    private final Runnable runnableSwipe = new Runnable() {
        @Override
        public void run() {
            // Only acts while the spinner is showing; otherwise nothing happens, including the
            // cancel below.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
                Log.e("Refresh", "Refreshing off now");
                // Drops a pending shuffle-enabling task queued on the other handler.
                handler.removeCallbacks(runnable);
            }
        }
    };

    /**
     * Requires TRACK.actualSongPlaying to be set by a button handler first; its name, singer and
     * big image become intent extras.
     */
    private void playPlaylist() {

        if (getContext() != null) {
            // true marks the player as opened from downloads, where the online playlist screen
            // passes false.
            AppManager.getInstance().setPlayerOpeningFromDownloads(true);

            // Any existing player's service is stopped before PlayerActivity is started.
            if (MainHelper.getInstance().exoPlayer != null) {
                ((CoreActivity) getContext()).stopExoPlayerService();
            }

            Intent intent = new Intent(getContext().getApplicationContext(), PlayerActivity.class);
            intent.putExtra("actSongName", TRACK.actualSongPlaying.getName());
            intent.putExtra("actSongArtist", TRACK.actualSongPlaying.getSingerName());
            intent.putExtra("actSongImage", TRACK.actualSongPlaying.getBigImage());
            getContext().startActivity(intent);
            ((Activity) getContext()).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    public void setPlaylistName(String nameP) {
        playlistName.setText(nameP);
    }

    public TextView getPlaylistNameText() {
        return playlistName;
    }

    private final int interval = 2000;
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so both delayed
     * runnables run there.
     */
    private final Handler handler = new Handler();
    // Enables shuffle on the player once playback has been started
    private final Runnable runnable = () -> {

        if (MainHelper.getInstance().exoPlayer != null) {
            MainHelper.getInstance().exoPlayer.setShuffleModeEnabled(true);
        }
    };

}
