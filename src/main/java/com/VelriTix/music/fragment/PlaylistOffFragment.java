/*
 * Lists the user's local playlists, with a button to create one and pull to refresh. onCreateView
 * hands the RecyclerView and a new ListPlaylistsAdapter to AppManager, which does the loading. It
 * loads once right away through refreshPlaylistsLocal(), then again on each pull, with the refresh
 * layout and list passed in. isWithConn is set to false for every view, and that value reaches
 * both the create-playlist popup and the adapter. A 5 s delayed task stops a refresh spinner that
 * is still showing.
 */
package com.VelriTix.music.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class PlaylistOffFragment extends Fragment {

    private RecyclerView recyclerView;
    private boolean isWithConn;
    private SwipeRefreshLayout refreshLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_playlist_off, container, false);
        isWithConn = false;
        AppManager appManager = AppManager.getInstance();
        recyclerView = v.findViewById(R.id.recycler_view_playlist);
        // AppManager receives the RecyclerView itself as well as, below, its adapter.
        appManager.setPlaylistLocalRecyclerView(recyclerView);
        ProgressBar circle = v.findViewById(R.id.circular_progress);
        refreshLayout = v.findViewById(R.id.swipeRefresh_playlist_off);

        if (Utility.isAppInNightMode(getContext())) {
            Utility.changeSwipeRefreshColor(refreshLayout);
        }

        TextView playlistNameTxt = v.findViewById(R.id.playlistName);
        playlistNameTxt.setText(getString(R.string.add_a_new_local_playlist));
        v.findViewById(R.id.add_new_playlist_local_btn).setOnClickListener(view -> {
            // The mini player is hidden only when a player exists and the host is a MainActivity.
            PopupManager.ShowAddEmptyPlaylistPopup(getContext(), isWithConn);

            if (MainHelper.getInstance().exoPlayer != null) {
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).getMiniPlayer().setVisibility(View.GONE);
                }
            }
        });

        // circle goes only to the adapter; this fragment never touches it again.
        ListPlaylistsAdapter listPlaylistsAdapter = new ListPlaylistsAdapter(getContext(), circle);
        appManager.setPlaylistListLocalAdapter(listPlaylistsAdapter);
        listPlaylistsAdapter.setWithConn(isWithConn);
        recyclerView.setAdapter(listPlaylistsAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The initial load is passed no refresh layout, so no spinner is involved.
        appManager.refreshPlaylistsLocal();

        refreshLayout.setOnRefreshListener(() -> {
            appManager.refreshPlaylistsLocal(refreshLayout, recyclerView);
            // Fallback: clears the spinner after 5000 ms if the refresh has not already done so.
            handler.postDelayed(runnable, interval);
        });

        return v;
    }

    private final int interval = 5000;
    private final Handler handler = new Handler();
    // Turns the refresh indicator off if it is still spinning
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
                Log.e("Refresh", "Refreshing off now");
                // Removes any further queued runs of this same runnable from its handler.
                handler.removeCallbacks(runnable);
            }
        }
    };

    /**
     * Package-private scroll to the top. recyclerView is set in onCreateView, so this must be
     * called after the view is created.
     */
    void resetRecyclerviewPosition(){
        recyclerView.scrollToPosition(0);
    }
}
