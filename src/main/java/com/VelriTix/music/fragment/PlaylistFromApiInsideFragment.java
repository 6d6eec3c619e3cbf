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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.VelriTix.music.R;
import com.VelriTix.music.activities.CoreActivity;
import com.VelriTix.music.activities.MainActivity;
import com.VelriTix.music.adapters.ListSongAdapterImage2;
import com.VelriTix.music.models.Song;
import com.VelriTix.music.modelsApiAnswers.CancionesRespuesta;
import com.VelriTix.music.mp3tecaapi.Mp3apiService;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.singletons.TRACK;
import com.VelriTix.music.utilities.MP3tecaRetrofit;
import com.VelriTix.music.utilities.NetworkUtils;
import com.VelriTix.music.utilities.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the songs of one API playlist. Nothing is loaded in onCreateView; a caller picks the
 * playlist through obtenerDatos(playlistID).
 */
public class PlaylistFromApiInsideFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private ListSongAdapterImage2 listSongAdapterImage;
    private final static String TAG = "PlaylistFromApi";
    private TextView availableTxtVw;
    private ProgressBar circle;
    private SwipeRefreshLayout refreshLayout;
    private int playlistID;
    private TextView playlistName;
    private TextView playlistSongNumber;

    // initialize handler and runnable values
    private final int interval = 5000;
    private final Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_playlist_from_api_inside, container, false);

        // Get references the views
        playlistName = rootView.findViewById(R.id.playlist_name_txt);
        playlistSongNumber =  rootView.findViewById(R.id.playlist_inside_songs_number);
        circle = rootView.findViewById(R.id.circular_progress);
        availableTxtVw = rootView.findViewById(R.id.not_available_text);
        refreshLayout = rootView.findViewById(R.id.swipeRefresh_top);
        // If the app is in night mode we change the swipe refresh color to a lighter one
        if(Utility.isAppInNightMode(getContext())){
            Utility.changeSwipeRefreshColor(refreshLayout);
        }
        mRecyclerView = rootView.findViewById(R.id.recycler_view_playlist_inside);
        listSongAdapterImage = new ListSongAdapterImage2(getContext());
        mRecyclerView.setAdapter(listSongAdapterImage);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Refresh reuses the stored playlistID, which stays 0 until obtenerDatos has been called.
        refreshLayout.setOnRefreshListener(() -> {
                    if (getActivity() != null) {
                        if (NetworkUtils.isThereConnection(getActivity())) {
                            obtenerDatosRefresh();
                        } else {
                            refreshLayout.setRefreshing(false);
                            Toast.makeText(getContext(), getActivity().getString(R.string.connection_not_avialiable), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // turn the refresh indicator off after the interval in case it is still spinning
                    handler.postDelayed(runnable,interval);
                }
        );

        // We init our warning in case we are without connection
        if (getActivity() != null) {
            NetworkUtils.connectionForContent(getActivity(),mRecyclerView,circle,availableTxtVw);
        }

        return rootView;
    }

    /**
     * Must only be called after onCreateView, since playlistName is null until then.
     */
    public void setPlaylistName(String playListTitle) {
            playlistName.setText(playListTitle);
    }

    /**
     * Same precondition as setPlaylistName. It empties the list and shows the spinner until the
     * next load fills it.
     */
    public void cleanSongList(){
        listSongAdapterImage.removeSongList();
            // We make the progressBar visible
            circle.setVisibility(View.VISIBLE);
    }

    // refresh our songs no album image direct rendering
    private void obtenerDatosRefresh() {
        // Skipped while the fragment is detached, because the callback touches views and the
        // context.
        if (getActivity() != null) {
            Log.e(TAG, " Holaaaa123: ");
            Mp3apiService mp3apiService = MP3tecaRetrofit.getInstance().create(Mp3apiService.class);
            Call<CancionesRespuesta> cancionesRespuestaCall = mp3apiService.obtenerListaCancionesPlaylistFromApi(this.playlistID);
            cancionesRespuestaCall.enqueue(new Callback<CancionesRespuesta>() {
                @Override
                public void onResponse(Call<CancionesRespuesta> call, Response<CancionesRespuesta> response) {
                    if (response.isSuccessful()) {
                        CancionesRespuesta cancionesRespuesta = response.body();
                        if (cancionesRespuesta != null) {
                            List<Song> cancionesLista = cancionesRespuesta.getData();
                            // The check guards only this log line; an empty list is still shown
                            // and counted.
                            if (!cancionesLista.isEmpty()) {
                                Log.e(TAG, " CancionTestTop: " + cancionesLista.get(0).getName());
                            }
                            Utility.blinkAnim(mRecyclerView, "visibility");
                            // Erases our previous song list so we can update it
                            listSongAdapterImage.removeSongList();
                            // The cast requires getData to return an ArrayList. Clearing first
                            // makes the refresh replace the list instead of appending to it.
                            listSongAdapterImage.addSongList((ArrayList<Song>) cancionesLista);
                            // once the refresh ended we remove thr refresh icon
                            refreshLayout.setRefreshing(false);

                            // update the song number after every refresh
                            setPlaylistSongNumber(cancionesLista.size());
                        }
                    } else {
                        Log.e(TAG, "onResponse: " + response.errorBody());
                    }
                }

                @Override
                public void onFailure(Call<CancionesRespuesta> call, Throwable t) {
                    Log.e(TAG, " onFailure: " + t.getMessage());
                    // Check whether the failure was caused by network issues
                    if (t instanceof IOException) {
                        Log.e(TAG, " Network Failure:");
                    } else {
                        Log.e(TAG, " Conversion Problem ");
                    }
                }
            });
        }
    }

    // This just goes and obtains the songs inside a given playlist.
    public void obtenerDatos(int playlistID) {
        // The id is stored before the detached check, so a later refresh uses it even if this load
        // was skipped.
        this.playlistID = playlistID;
        if (getActivity() != null) {
            Mp3apiService mp3apiService = MP3tecaRetrofit.getInstance().create(Mp3apiService.class);
            Call<CancionesRespuesta> cancionesRespuestaCall = mp3apiService.obtenerListaCancionesPlaylistFromApi(this.playlistID);
            cancionesRespuestaCall.enqueue(new Callback<CancionesRespuesta>() {
                @Override
                public void onResponse(Call<CancionesRespuesta> call, Response<CancionesRespuesta> response) {
                    if (response.isSuccessful()) {
                        CancionesRespuesta cancionesRespuesta = response.body();
                        if (cancionesRespuesta != null) {
                            List<Song> cancionesLista = cancionesRespuesta.getData();
                            // Erases our previous song list to make room for a new one
                            listSongAdapterImage.removeSongList();
                            // Clearing first makes switching playlists replace the songs instead
                            // of appending them.
                            listSongAdapterImage.addSongList((ArrayList<Song>) cancionesLista,circle,availableTxtVw);
                            setPlaylistSongNumber(cancionesLista.size());
                            // Sets the global TRACK state: the first song becomes the current song
                            // and the whole list becomes the queue. A playlist with no songs
                            // leaves both, and the player, as they are.
                            if (cancionesLista.isEmpty()) return;
                            TRACK.actualSongPlaying = cancionesLista.get(0);
                            TRACK.actualSongPlaylist = (ArrayList<Song>) cancionesLista;
                              // The playback service is started only when no exoPlayer exists yet,
                              // so loading another playlist does not start it twice.
                              if ((getContext() instanceof CoreActivity) && (getContext() != null)) {
                            // we check that the exoplayer is already running or not 
                            if (MainHelper.getInstance().exoPlayer == null) {
                                //initialize the media playback service( we ask the core activity which runs the service)
                                    ((CoreActivity) getContext()).startExoPlayerService();
                                }
                            }
                            // Only MainActivity has the mini player; other hosts skip this step.
                            if ((getContext() instanceof MainActivity)&& (getContext() != null)) {
                                // Once the exoPlayer has been started we should show the mini player so we can
                                // see song info and be able to play/pause/forward
                                ((MainActivity)getContext()).getMiniPlayer().setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        Log.e(TAG, "onResponse: " + response.errorBody());
                    }
                }

                @Override
                public void onFailure(Call<CancionesRespuesta> call, Throwable t) {
                    Log.e(TAG, " onFailure: " + t.getMessage());
                    // Check if an exception is caused due to network issues retry the call
                    if (t instanceof IOException && call == cancionesRespuestaCall) {
                        Log.e(TAG, " Network Failure... retrying");
                        // A Retrofit Call can be executed only once, so the retry enqueues a clone
                        // with this same callback. Only the first call is retried, so a clone that
                        // fails too is not retried again.
                        call = cancionesRespuestaCall.clone();
                        call.enqueue(this);
                    } else {
                        Log.e(TAG, " Conversion Problem ");
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() != null) {
            NetworkUtils.connectionForContent(getActivity(),mRecyclerView,circle,availableTxtVw);
        }
    }

    /**
     * Checks the context and the view because the response can arrive after the fragment is
     * detached.
     */
    private void setPlaylistSongNumber(int songQty) {
        if(getContext() != null) {
            // Example: 3 gives "3 " plus the songs text. Both 1 and 0 use the song_1 text.
            String songText = (songQty>1) ? (songQty+" "+getContext().getString(R.string.songs)) : getContext().getString(R.string.song_1);
            if (playlistSongNumber != null) {
                playlistSongNumber.setText(songText);
            }
        }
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

}
