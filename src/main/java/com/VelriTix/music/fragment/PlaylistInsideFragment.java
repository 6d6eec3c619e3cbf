/*
 * Shows the songs of an online playlist, with play, shuffle, add-songs and pull-to-refresh
 * controls. onCreateView builds a ListSongAdapterImage2 and hands it to the AppManager singleton,
 * which does the loading. Until MainHelper reports the online playlist refreshed, the play and
 * shuffle buttons only show a toast. After that, both buttons write the chosen song and the
 * adapter's list into the static TRACK fields, and playPlaylist reads them to launch
 * PlayerActivity. Two delayed Handler tasks follow up: one turns on shuffle mode 2 s after a
 * shuffled start, the other stops a refresh spinner that is still showing after 5 s.
 */
package com.VelriTix.music.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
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

public class PlaylistInsideFragment extends Fragment {

    /**
     * Assigned only in onCreateView, so setPlaylistName and getPlaylistNameText must not be called
     * before the view exists.
     */
    private TextView playlistName;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * This same ProgressBar is passed to the adapter constructor, so the adapter and clearSongList
     * share one loading indicator.
     */
    private ProgressBar circle;
    private ListSongAdapterImage2 listSongAdapterImage;

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_playlist_inside, container, false);
        AppManager appManager = AppManager.getInstance();

        playlistName = v.findViewById(R.id.playlist_name_txt);
        TextView total = v.findViewById(R.id.playlist_inside_songs_number);
        ImageView playlistType = v.findViewById(R.id.playlist_type_icon);
        swipeRefreshLayout = v.findViewById(R.id.swipeRefresh_playlist_inside);

        // Only night mode recolors the refresh spinner; in day mode it keeps its default colors.
        if (Utility.isAppInNightMode(getContext())) {
            Utility.changeSwipeRefreshColor(swipeRefreshLayout);
        }

        if (getContext() != null) {
            playlistType.setColorFilter(ContextCompat.getColor(getContext(), R.color.enlace), android.graphics.PorterDuff.Mode.SRC_IN);
        }

        circle = v.findViewById(R.id.circular_progress);
        RecyclerView recyclerSongsPlaylist = v.findViewById(R.id.recycler_view_playlist_inside);
        // The adapter is flagged as playlist-backed and non-local, and it is given the song-count
        // TextView to update.
        listSongAdapterImage = new ListSongAdapterImage2(getContext(), circle);
        listSongAdapterImage.setFromPlaylist(true);
        listSongAdapterImage.setLocalSong(false);
        listSongAdapterImage.setPlaylistSongNumberTxt(total);
        recyclerSongsPlaylist.setAdapter(listSongAdapterImage);
        // setHasFixedSize tells RecyclerView that item changes never alter its own size, so it can
        // skip relayout of the whole view.
        recyclerSongsPlaylist.setHasFixedSize(true);
        recyclerSongsPlaylist.setLayoutManager(new LinearLayoutManager(getContext()));

        v.findViewById(R.id.play_playlist_btn).setOnClickListener(view -> {
            // The flag gates playback, so TRACK is not touched until MainHelper marks the online
            // playlist refreshed.
            if (!MainHelper.getInstance().isOnlinePlaylistAlreadyRefreshed) {
                Toast.makeText(getContext(), "Loading playlist", Toast.LENGTH_SHORT).show();
            } else {
                if (listSongAdapterImage.getDateset() != null) {
                    // An empty list opens nothing. With 3 songs, index 0 starts and all 3 are
                    // queued.
                    if (listSongAdapterImage.getDateset().size() > 0) {
                        TRACK.actualSongPlaying = listSongAdapterImage.getDateset().get(0);
                        TRACK.actualSongPlaylist = listSongAdapterImage.getDateset();
                        playPlaylist();
                    }
                }
            }
        });

        v.findViewById(R.id.shuffle_playlist_btn).setOnClickListener(view -> {
            if (!MainHelper.getInstance().isOnlinePlaylistAlreadyRefreshed) {
                Toast.makeText(getContext(), "Loading playlist", Toast.LENGTH_SHORT).show();
            } else {
                Random random = new Random();

                // nextInt(size) returns 0 to size-1, so with 5 songs any index from 0 to 4 can
                // start. A size of 0 would make nextInt throw, which is why the empty case returns
                // before it.
                if (listSongAdapterImage.getDateset().size() >= 1) {
                    TRACK.actualSongPlaying = listSongAdapterImage.getDateset().get(random.nextInt(listSongAdapterImage.getDateset().size()));
                } else {
                    // Nothing to shuffle in an empty playlist
                    return;
                }

                TRACK.actualSongPlaylist = listSongAdapterImage.getDateset();
                // The task is queued before playPlaylist stops the current player. After 2000 ms
                // it acts on whatever player MainHelper holds at that time.
                handler.postDelayed(runnable, interval);
                playPlaylist();
            }
        }
        );

        v.findViewById(R.id.add_songs_to_playlist_btn).setOnClickListener(view -> {
            if (getContext() != null) {
                ((MainActivity) getContext()).goingToSearch();
            }
        });

        appManager.setPlaylistSongListAdapter(listSongAdapterImage);

        // The swipe and drag behavior of rows is defined by the adapter's simpleCallback; the
        // helper only routes RecyclerView touches to it.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(listSongAdapterImage.simpleCallback);
        itemTouchHelper.attachToRecyclerView(recyclerSongsPlaylist);

        swipeRefreshLayout.setOnRefreshListener(() -> {
            appManager.refreshPlaylistSongs(swipeRefreshLayout);
            // Fallback: if the refresh has not cleared the spinner within 5000 ms, runnableSwipe
            // clears it.
            handlerSwipe.postDelayed(runnableSwipe, intervalSwipe);
        });

        return v;
    }


    /**
     * Requires TRACK.actualSongPlaying to be set first, as both button handlers do. Its name,
     * singer and big image are sent as intent extras.
     */
    private void playPlaylist() {

        if (getContext() != null) {
            // false marks the player as opened from an online playlist; the local playlist screen
            // passes true.
            AppManager.getInstance().setPlayerOpeningFromDownloads(false);

            // Any existing player's service is stopped before the new player screen is launched.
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

    private final int intervalSwipe = 5000;
    private final Handler handlerSwipe = new Handler();
    // Turns the refresh indicator off if it is still spinning
    private final Runnable runnableSwipe = new Runnable() {
        @Override
        public void run() {
            // Acts only while the spinner still shows. If the refresh already stopped it, nothing
            // happens, and that includes the cancel below.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
                Log.e("Refresh", "Refreshing off now");
                // Also drops a shuffle-enabling task that is still pending on the other handler.
                handler.removeCallbacks(runnable);
            }
        }
    };

    public void setPlaylistName(String nameP) {
        playlistName.setText(nameP);
    }

    public TextView getPlaylistNameText() {
        return playlistName;
    }

    /**
     * Shows the progress indicator before emptying the adapter. circle is set in onCreateView, so
     * this must run after the view is created.
     */
    public void clearSongList() {
        circle.setVisibility(View.VISIBLE);
        if (listSongAdapterImage != null) {
            listSongAdapterImage.removeSongList();
        }
    }

    private final int interval = 2000;
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, and both delayed
     * runnables run on that looper.
     */
    private final Handler handler = new Handler();
    // Enables shuffle on the player once playback has been started
    private final Runnable runnable = () -> {

        if (MainHelper.getInstance().exoPlayer != null) {
            MainHelper.getInstance().exoPlayer.setShuffleModeEnabled(true);
        }
    };

}
