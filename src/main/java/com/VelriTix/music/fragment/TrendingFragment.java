/*
 * Shows the trending song list from the remote API in a tab, with pull-to-refresh and the same
 * 5-second spinner timeout as the top tab. onCreateView inflates the top tab's layout and ids,
 * starts the first load through obtenerDatos, and only then creates and attaches the adapter.
 * Retrofit on Android delivers callbacks later on the main thread, so the adapter is assigned by
 * the time a response is handled. After the first successful load the fragment calls
 * obtenerDatosPopupInicial on its activity, which must be a MainActivity.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.VelriTix.music.R;
import com.VelriTix.music.activities.MainActivity;
import com.VelriTix.music.adapters.ListSongAdapterImage2;
import com.VelriTix.music.models.Song;
import com.VelriTix.music.modelsApiAnswers.CancionesRespuesta;
import com.VelriTix.music.mp3tecaapi.Mp3apiService;
import com.VelriTix.music.utilities.MP3tecaRetrofit;
import com.VelriTix.music.utilities.NetworkUtils;
import com.VelriTix.music.utilities.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrendingFragment extends Fragment {

    private final static String TAG = "TrendingFragment";
    private TextView availableTxtVw;
    private ProgressBar circle;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView mRecyclerView;
    private ListSongAdapterImage2 listSongAdapterImage;
    /**
     * Milliseconds before the runnable force-stops the refresh spinner; it is posted once per
     * swipe.
     */
    private final int interval = 5000;
    private final Handler handler =  new Handler();
    /**
     * Does nothing if a successful response already stopped the spinner; otherwise it stops it and
     * removes any other queued posts of itself.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(refreshLayout.isRefreshing()){
                refreshLayout.setRefreshing(false);
                Log.e("Refresh","Refreshing off now");
                handler.removeCallbacks(runnable);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top, container, false);
        circle = view.findViewById(R.id.circular_progress);
        availableTxtVw = view.findViewById(R.id.not_available_text);
        refreshLayout = view.findViewById(R.id.swipeRefresh_top);

        if( Utility.isAppInNightMode(getContext()) ){
            Utility.changeSwipeRefreshColor(refreshLayout);
        }
        // Enqueues the request before mRecyclerView and listSongAdapterImage are set; this is
        // ordered correctly only because the callback cannot run until onCreateView has returned.
        obtenerDatos();
        mRecyclerView = view.findViewById(R.id.recycler_view_top);
        listSongAdapterImage = new ListSongAdapterImage2(getContext());
        listSongAdapterImage.setAdapterInTab(true);
        mRecyclerView.setAdapter(listSongAdapterImage);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // With no activity nothing reloads, but the timeout is still posted and ends the spinner.
        refreshLayout.setOnRefreshListener(() -> {
            if( getActivity() != null) {
                if (NetworkUtils.isThereConnection(getActivity())) {
                    obtenerDatosRefresh();
                } else {
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(getContext(), getActivity().getString(R.string.connection_not_avialiable), Toast.LENGTH_SHORT).show();
                }
            }
            //temporarely show a loading for 5 seconds
            handler.postDelayed(runnable, interval);
        });
        if( getActivity() != null) {
            NetworkUtils.connectionForContent(getActivity(), mRecyclerView, circle, availableTxtVw);
        }
        return  view;
    }


    /**
     * Refetches the trending list with the same call as the first load, then clears the adapter
     * and adds the new songs. Only a successful response with a body stops the spinner here;
     * failures wait for the 5-second runnable.
     */
    private void obtenerDatosRefresh() {
        if( getActivity() == null) {
            return;
        }
        Log.e(TAG, " Holaaaa123: " );

        Call<CancionesRespuesta> cancionesRespuestaCall = MP3tecaRetrofit.getInstance().create(Mp3apiService.class).obtenerListaCancionesTrendring();

        cancionesRespuestaCall.enqueue(new Callback<CancionesRespuesta>() {

            @Override
            public void onResponse(Call<CancionesRespuesta> call, Response<CancionesRespuesta> response) {
                if(response.isSuccessful()) {
                    CancionesRespuesta cancionesRespuesta = response.body();
                    if (cancionesRespuesta != null) {
                        List<Song> canciones = cancionesRespuesta.getData();

                        //debug
                        if (!canciones.isEmpty()) {
                            Log.e(TAG, " CancionTestTop: " + canciones.get(0).getName() );
                        }

                        Utility.blinkAnim(mRecyclerView,"visibility");


                        listSongAdapterImage.removeSongList();
                        // The cast needs getData to return an ArrayList at run time, or a
                        // ClassCastException is thrown.
                        listSongAdapterImage.addSongList((ArrayList<Song>) canciones);
                        refreshLayout.setRefreshing(false);
                    }

                }else{
                    Log.e(TAG, "onResponse: "+response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<CancionesRespuesta> call, Throwable t) {
                Log.e(TAG, " onFailure: " + t.getMessage());
                if( t instanceof IOException){
                    Log.e(TAG, " "+"Network Failure:");
                }else{
                    Log.e(TAG, " "+"Conversion Problem ");
                }
            }
        });
    }

    /**
     * First load of the trending list. A network failure is retried once.
     */
    private void obtenerDatos() {
        // Returns with no request when the fragment has no activity, so the list stays empty until
        // a refresh.
        if( getActivity() == null) {
            return;
        }
        Call<CancionesRespuesta> cancionesRespuestaCall = MP3tecaRetrofit.getInstance().create(Mp3apiService.class).obtenerListaCancionesTrendring();
        cancionesRespuestaCall.enqueue(new Callback<CancionesRespuesta>() {

            @Override
            public void onResponse(Call<CancionesRespuesta> call, Response<CancionesRespuesta> response) {
                if(response.isSuccessful()) {
                    CancionesRespuesta cancionesRespuesta = response.body();
                    if (cancionesRespuesta != null) {
                        List<Song> canciones = cancionesRespuesta.getData();

                        // This overload also receives the progress bar and empty-state text,
                        // unlike the refresh path.
                        listSongAdapterImage.addSongList((ArrayList<Song>) canciones,circle,availableTxtVw);

                        // Reached only after a successful response with a body, so a failed first
                        // load never requests the popup; the cast throws if the host is not a
                        // MainActivity.
                        if( getActivity() != null) {
                            ((MainActivity) getActivity()).obtenerDatosPopupInicial();
                        }
                    }

                }else{
                    Log.e(TAG, "onResponse: "+response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<CancionesRespuesta> call, Throwable t) {
                Log.e(TAG, " onFailure: " + t.getMessage());
                // The clone's failure arrives with the clone as call, fails the identity test, and
                // is only logged in the else branch.
                if( t instanceof IOException && call == cancionesRespuestaCall){
                    Log.e(TAG, " "+"Network Failure... retrying");
                    // A Retrofit Call runs only once, so the retry enqueues a clone with the same
                    // callback. Only the first call is retried, so a failing clone is not.
                    cancionesRespuestaCall.clone().enqueue(this);
                }else{
                    Log.e(TAG, " "+"Conversion Problem ");
                }
            }
        });

    }

    /**
     * Repeats the connection check on each resume, with the same views used in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        if( getActivity() != null) {
            NetworkUtils.connectionForContent(getActivity(), mRecyclerView, circle, availableTxtVw);
        }

    }

    /**
     * Package-private; valid only after onCreateView has set mRecyclerView.
     */
    void resetRecyclerviewPosition() {
        mRecyclerView.scrollToPosition(0);
    }

}
