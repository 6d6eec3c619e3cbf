/*
 * Shows a two-column grid of playlists inside the playlists pager. When MainHelper's
 * config2VersionCode is nonzero, the grid gets four locally built Playlist items and no request is
 * sent. Otherwise onCreateView starts obtenerDatos, an asynchronous Retrofit call whose callback
 * fills the adapter. A swipe calls obtenerDatosRefresh when a connection exists. Every swipe also
 * schedules runnable on handler, so the spinner is switched off after interval milliseconds even
 * when no successful answer arrives. onCreateView and onResume both pass the list, progress circle
 * and message view to NetworkUtils.connectionForContent.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.VelriTix.music.R;
import com.VelriTix.music.adapters.ListPlaylistApiAdapter;
import com.VelriTix.music.models.Playlist;
import com.VelriTix.music.modelsApiAnswers.PlaylistsRespuesta;
import com.VelriTix.music.mp3tecaapi.Mp3apiService;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.utilities.MP3tecaRetrofit;
import com.VelriTix.music.utilities.NetworkUtils;
import com.VelriTix.music.utilities.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlaylistsFromApiFragment extends Fragment {

    private static final String TAG = "TopFragment";
    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * constructs the fragment.
     */
    private final Handler handler;
    private final Runnable runnable;
    // Delay in milliseconds before the refresh indicator is forced off
    private final int interval = 5000;

    private ListPlaylistApiAdapter listPlaylistAdapter;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView mRecyclerView;
    private TextView availableTxtVw;
    private ProgressBar circle;

    public PlaylistsFromApiFragment() {
        handler = new Handler();

        // Posted only from the swipe listener, which exists only after onCreateView has set
        // refreshLayout, so that field is set whenever this runs. Removing its own callbacks also
        // drops any further copies queued by repeated swipes.
        runnable = new Runnable() {
            public void run() {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                    Log.e("Refresh", "Refreshing off now");
                    handler.removeCallbacks(runnable);
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playlists_from_api, container, false);

        circle = rootView.findViewById(R.id.circular_progress);
        availableTxtVw = rootView.findViewById(R.id.not_available_text);
        refreshLayout = rootView.findViewById(R.id.swipeRefresh_top);

        if (Utility.isAppInNightMode(getContext())) {
            Utility.changeSwipeRefreshColor(refreshLayout);
        }

        mRecyclerView = rootView.findViewById(R.id.recycler_view_top);
        mRecyclerView.setHasFixedSize(true);

        // Both branches install the same two-column grid and a new adapter; they differ only in
        // where the items come from. The nonzero case adds four items named Playlist 1 to Playlist
        // 4 synchronously, so the grid never waits on the network.
        if (MainHelper.getInstance().config2VersionCode != 0) {
            mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            listPlaylistAdapter = new ListPlaylistApiAdapter(getContext());

            ArrayList<Playlist> newPlaylistList = new ArrayList<>();

            newPlaylistList.add(new Playlist("emptyPlaylist", "Playlist 1"));
            newPlaylistList.add(new Playlist("emptyPlaylist", "Playlist 2"));

            newPlaylistList.add(new Playlist("emptyPlaylist", "Playlist 3"));
            newPlaylistList.add(new Playlist("emptyPlaylist", "Playlist 4"));

            listPlaylistAdapter.addSongList(newPlaylistList);

        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

            listPlaylistAdapter = new ListPlaylistApiAdapter(getContext());

            // The answer is delivered through the callback after onCreateView returns, so
            // setAdapter below has already attached the adapter by then.
            obtenerDatos();
        }
        mRecyclerView.setAdapter(listPlaylistAdapter);

        // With no connection the spinner is stopped at once and a toast is shown, so the runnable
        // posted afterwards finds nothing to do.
        refreshLayout.setOnRefreshListener(() -> {
            if (getActivity() != null) {
                if (NetworkUtils.isThereConnection(getActivity())) {
                    obtenerDatosRefresh();
                } else {
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(getContext(), getActivity().getString(R.string.connection_not_avialiable), Toast.LENGTH_SHORT).show();
                }
            }
            // obtenerDatosRefresh turns the spinner off only on a successful answer with a body.
            // An error response or a failure leaves it spinning until this runnable fires, five
            // seconds later with interval at 5000.
            handler.postDelayed(runnable, interval);

        });

        if (getActivity() != null) {
            NetworkUtils.connectionForContent(getActivity(), mRecyclerView, circle, availableTxtVw);
        }

        return rootView;
    }

    /**
     * Refresh request for the swipe gesture. While the fragment is detached nothing is sent, and
     * the delayed runnable is left to clear the spinner.
     */
    private void obtenerDatosRefresh() {
        if (getActivity() != null) {            Log.e(TAG, " Holaaaa123: ");
            Mp3apiService songsApi = MP3tecaRetrofit.getInstance().create(Mp3apiService.class);
            Call<PlaylistsRespuesta> respuestaCall = songsApi.obtenerListaPlaylistsFromApi();

            respuestaCall.enqueue(new Callback<PlaylistsRespuesta>() {
                @Override
                public void onResponse(Call<PlaylistsRespuesta> call, Response<PlaylistsRespuesta> response) {
                    if (response.isSuccessful()) {
                        PlaylistsRespuesta playlistsRespuesta = response.body();

                        if (playlistsRespuesta != null) {
                            List<Playlist> playlistList = playlistsRespuesta.getData();
                            // On success the list blinks, the adapter receives the new data and
                            // the swipe spinner stops, in that order.
                            Utility.blinkAnim(mRecyclerView, "visibility");
                            listPlaylistAdapter.addSongList((ArrayList<Playlist>) playlistList);
                            refreshLayout.setRefreshing(false);
                        }

                    } else {
                        Log.e(TAG, "onResponse: " + response.errorBody());

                    }
                }

                @Override
                public void onFailure(Call<PlaylistsRespuesta> call, Throwable t) {
                    Log.e(TAG, " onFailure: " + t.getMessage());

                    // Retrofit reports transport problems as IOException, and anything else here
                    // is treated as a conversion error. Neither branch retries or clears the
                    // spinner.
                    if (t instanceof IOException) {
                        Log.e(TAG, " Network Failure:");
                    } else {
                        Log.e(TAG, " Conversion Problem ");
                    }
                }
            });
        }
    }

    /**
     * First load. A network failure (IOException) is retried once, while a conversion failure
     * only logs.
     */
    private void obtenerDatos() {
        if (getActivity() != null) {
            Mp3apiService songsApi = MP3tecaRetrofit.getInstance().create(Mp3apiService.class);
            Call<PlaylistsRespuesta> respuestaCall = songsApi.obtenerListaPlaylistsFromApi();

            respuestaCall.enqueue(new Callback<PlaylistsRespuesta>() {
                @Override
                public void onResponse(Call<PlaylistsRespuesta> call, Response<PlaylistsRespuesta> response) {
                    if (response.isSuccessful()) {
                        PlaylistsRespuesta playlistsRespuesta = response.body();

                        if (playlistsRespuesta != null) {
                            List<Playlist> playlistList = playlistsRespuesta.getData();

                            // This overload also receives the progress circle, whereas the refresh
                            // path stops the swipe spinner itself.
                            listPlaylistAdapter.addSongList((ArrayList<Playlist>) playlistList, circle);
                        }

                    } else {
                        Log.e(TAG, "onResponse: " + response.errorBody());

                    }
                }

                @Override
                public void onFailure(Call<PlaylistsRespuesta> call, Throwable t) {
                    Log.e(TAG, " onFailure: " + t.getMessage());

                    if (t instanceof IOException && call == respuestaCall) {
                        Log.e(TAG, " Network Failure... retrying");
                        // A Retrofit Call can be enqueued only once, so the retry enqueues a clone
                        // that reuses this same callback. Only the first call is retried.
                        respuestaCall.clone().enqueue(this);
                    } else {
                        Log.e(TAG, " Conversion Problem ");
                    }
                }
            });
        }
    }

    /**
     * Repeats the connectivity hand-off from onCreateView each time the fragment resumes, so on
     * first display it runs twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            NetworkUtils.connectionForContent(getActivity(), mRecyclerView, circle, availableTxtVw);
        }
    }

    /**
     * Called by PlaylistsHolderFragment when its first tab is reselected. It needs onCreateView to
     * have run, since mRecyclerView is set there.
     */
    void resetRecyclerviewPosition() {
        mRecyclerView.scrollToPosition(0);
    }
}
