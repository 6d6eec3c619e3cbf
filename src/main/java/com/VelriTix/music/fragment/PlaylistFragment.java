package com.VelriTix.music.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.VelriTix.music.R;
import com.VelriTix.music.activities.MainActivity;
import com.VelriTix.music.adapters.ListPlaylistsAdapter;
import com.VelriTix.music.managers.AppManager;
import com.VelriTix.music.managers.PopupManager;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.utilities.Utility;

/**
 * Lists the user's playlists. The RecyclerView and adapter are handed to AppManager, which loads
 * the playlists and can refresh them from elsewhere.
 */
public class PlaylistFragment extends Fragment {
    
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private boolean isWithConn;

    // initialize handler and runnable values
    private final int interval = 5000;
    private final Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_playlist, container, false);
        // This is always true in this class. The same value is passed to the add-playlist popup
        // and to the adapter.
        isWithConn = true;
        AppManager appManager = AppManager.getInstance();
        recyclerView = rootView.findViewById(R.id.recycler_view_playlist);
        // We pass our playlist recyclerView to our app manager so we can refresh localy
        appManager.setPlaylistRecyclerView(recyclerView);
        // ProgressBar indicator
        ProgressBar circle = rootView.findViewById(R.id.circular_progress);
        refreshLayout =  rootView.findViewById(R.id.swipeRefresh_playlist);
        // If the app is in night mode we change the swipe refresh color to a lighter one
        if(Utility.isAppInNightMode(getContext())){
            Utility.changeSwipeRefreshColor(refreshLayout);
        }

        FrameLayout add_new_playlist_btn = rootView.findViewById(R.id.add_new_playlist_btn);
        add_new_playlist_btn.setOnClickListener(view -> {
            PopupManager.ShowAddEmptyPlaylistPopup(getContext(),isWithConn);
            // if there is a current exoplayer in execution we hide the mini player
            // to avoid confusion while adding a new playlist
            if(MainHelper.getInstance().exoPlayer != null){
                // The mini player is hidden only when a player exists and the host is
                // MainActivity; other hosts are left alone.
                if (getContext() instanceof MainActivity) {
                    ((MainActivity)getContext()).getMiniPlayer().setVisibility(View.GONE);
                }

            }
        });
        // we pass the progressBar to our adapter in case we need to dismiss it from there
        ListPlaylistsAdapter playlistListAdapter = new ListPlaylistsAdapter(getContext(),circle);
        //we pass our playlistListAdapter to our app manager so we can refresh localy
        appManager.setPlaylistListAdapter(playlistListAdapter);
        playlistListAdapter.setWithConn(isWithConn);
        recyclerView.setAdapter(playlistListAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Initial load of the playlists when the view is created.
        appManager.refreshPlaylists();


        refreshLayout.setOnRefreshListener(() -> {
                    appManager.refreshPlaylists(refreshLayout, recyclerView);
                    // The spinner is stopped right after refreshPlaylists is called. The delayed
                    // runnable then acts only if something turned it back on in the meantime.
                    refreshLayout.setRefreshing(false);
                    // turn the refresh indicator off after the interval in case it is still spinning
                    handler.postDelayed(runnable,interval);
            }
        );

        return rootView;
    }

    // Turns off the refresh indicator if it is still spinning
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
                Log.e("Refresh", "Refreshing off now");
                // Drops any other pending posts of this runnable, such as those queued by quick
                // repeated refreshes.
                handler.removeCallbacks(runnable);
            }
        }
    };

    void resetRecyclerviewPosition(){
        recyclerView.scrollToPosition(0);
    }

}
