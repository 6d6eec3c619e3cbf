/*
 * Shows the albums of the artist whose ID is in ARTIST.selectedArtistID, fetched from the remote
 * API into a two-column grid, with pull-to-refresh. obtenerDatos does the first load and retries
 * once on a network failure; obtenerDatosRefresh fetches again on a pull and replaces the list.
 * The ID is read each time a request is built, so it must be set before the view is created or
 * refreshed. A runnable posted after each pull clears the spinner after five seconds if no
 * successful response has already done so.
 */
package com.VelriTix.music.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.VelriTix.music.R;
import com.VelriTix.music.adapters.ListAlbumAdapter;
import com.VelriTix.music.models.Album;
import com.VelriTix.music.modelsApiAnswers.AlbumesRespuesta;
import com.VelriTix.music.mp3tecaapi.Mp3apiService;
import com.VelriTix.music.singletons.ARTIST;
import com.VelriTix.music.utilities.MP3tecaRetrofit;
import com.VelriTix.music.utilities.NetworkUtils;
import com.VelriTix.music.utilities.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArtistasAlbumsFragment extends Fragment {

    private static final String TAG = "ArtistasAlbumsFrag";
    private RecyclerView mRecyclerView;
    private ListAlbumAdapter listAlbumAdapter;
    private ProgressBar circle;

    private SwipeRefreshLayout refreshLayout;

    /*------------------STOP REFRESH CALL--------------------*/
    // Turns the refresh indicator off if it is still showing when the runnable runs.
    private final int interval = 5 * 1000; // 5 Seconds
    private final Handler handler = new Handler();
    private final Runnable runnable = () -> {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
            Log.e("Refresh", "Refreshing off now");
        }
    };
    /*-------------------------------------------------------*/

    public ArtistasAlbumsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artista_albums, container, false);

        circle = view.findViewById(R.id.circular_progress);
        refreshLayout = view.findViewById(R.id.swipeRefresh_artist_albums);
        if(Utility.isAppInNightMode(getContext())) {
            Utility.changeSwipeRefreshColor(refreshLayout);
        }
        //Se agrega la funcion para obtener datos de la Api
        obtenerDatos();

        // The request above is only enqueued. Its callback reads listAlbumAdapter when Retrofit
        // delivers the response on the main thread, after these assignments have run.
        mRecyclerView = view.findViewById(R.id.recycler_view_inside_artist);
        // Drops any cached item views before the new adapter is set.
        mRecyclerView.getRecycledViewPool().clear();
        listAlbumAdapter = new ListAlbumAdapter(getContext());
        mRecyclerView.setAdapter(listAlbumAdapter);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setLayoutManager(mLayoutManager);

        refreshLayout.setOnRefreshListener(() -> {
            if(getActivity() != null) {
                if(NetworkUtils.isThereConnection(getActivity())) {
                    obtenerDatosRefresh();
                } else {
                    // When offline the spinner is stopped at once, and no request is made.
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(getContext(), getString(R.string.connection_not_avialiable), Toast.LENGTH_SHORT).show();
                }
            }
            // Posted on every pull. A copy only acts if the spinner is still showing when it runs.
            handler.postDelayed(runnable, interval);
        });


        return view;
    }

    /**
     * Unlike obtenerDatos it has no retry and passes no progress view. No local copy of the albums
     * is kept, since this fragment has no search.
     */
    private void obtenerDatosRefresh() {
        Call<AlbumesRespuesta> albumesRespuestaCall = MP3tecaRetrofit.getInstance().create(Mp3apiService.class).obtenerAlbumesdelArtista(ARTIST.selectedArtistID);
        albumesRespuestaCall.enqueue(new Callback<AlbumesRespuesta>() {

            @Override
            public void onResponse(Call<AlbumesRespuesta> call, Response<AlbumesRespuesta> response) {

                if(response.isSuccessful()) {
                    AlbumesRespuesta albumesRespuesta = response.body();
                    if (albumesRespuesta != null) {
                        List<Album> albumesList = albumesRespuesta.getData();
                        Utility.blinkAnim(mRecyclerView, "visibility");
                        listAlbumAdapter.removeSongList();
                        listAlbumAdapter.addSongList((ArrayList<Album>) albumesList);
                        // Reached only on a successful response with a body. Errors and failures
                        // leave the spinner to the posted runnable.
                        refreshLayout.setRefreshing(false);
                    }
                }
                else {
                    Log.e(TAG, "onResponse: " + response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<AlbumesRespuesta> call, Throwable t) {
                Log.e(TAG, " onFailure: " + t.getMessage());
            }
        });
    }

    private void obtenerDatos() {
        Call<AlbumesRespuesta> albumesRespuestaCall = MP3tecaRetrofit.getInstance().create(Mp3apiService.class).obtenerAlbumesdelArtista(ARTIST.selectedArtistID);
        albumesRespuestaCall.enqueue(new Callback<AlbumesRespuesta>() {

            @Override
            public void onResponse(Call<AlbumesRespuesta> call, Response<AlbumesRespuesta> response) {

                if(response.isSuccessful()) {
                    AlbumesRespuesta albumesRespuesta = response.body();
                    if (albumesRespuesta != null) {
                        List<Album> albumesList = albumesRespuesta.getData();
                        // Only the first load hands the progress circle to the adapter.
                        listAlbumAdapter.addSongList((ArrayList<Album>) albumesList, circle);
                    }
                }
                else {
                    Log.e(TAG, "onResponse: " + response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<AlbumesRespuesta> call, Throwable t) {

                Log.e(TAG, " onFailure: " + t.getMessage());
                if (t instanceof IOException && call == albumesRespuestaCall) {
                    Log.e(TAG, " Network Failure... retrying");
                    // A Call runs only once, so a clone is re-enqueued with the same callback.
                    // Only the first call is retried, so a network failure is retried once, while
                    // conversion errors are only logged.
                    albumesRespuestaCall.clone().enqueue( this );
                } else {
                    // Also reached when the retried clone fails, since that call is not the
                    // original, so a second network failure is logged here too.
                    Log.e(TAG, " Conversion Problem ");
                }
            }
        });
    }
}
