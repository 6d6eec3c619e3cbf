/*
 * Shows a song list in a tab, filled either from the remote API's top-songs call or, when
 * MainHelper's config2VersionCode is nonzero, by a SearchDeviceSongs task that feeds a second
 * adapter. onCreateView picks one of the two adapters by that flag, starts the first load, and
 * wires pull-to-refresh to the matching reload path. The refresh listener reads the same flag
 * again, so the reload path and the attached adapter stay matched only while the flag is
 * unchanged. Each swipe also posts a runnable that turns the spinner off after 5000 ms if nothing
 * else has done so, and both onCreateView and onResume hand the list, progress bar and empty-state
 * text to NetworkUtils.connectionForContent.
 */
package com.VelriTix.music.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.VelriTix.music.R;
import com.VelriTix.music.adapters.ListSongAdapterImage2;
import com.VelriTix.music.models.Song;
import com.VelriTix.music.modelsApiAnswers.CancionesRespuesta;
import com.VelriTix.music.mp3tecaapi.Mp3apiService;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.utilities.Constants;
import com.VelriTix.music.utilities.MP3tecaRetrofit;
import com.VelriTix.music.utilities.NetworkUtils;
import com.VelriTix.music.utilities.SearchDeviceSongs;
import com.VelriTix.music.utilities.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopFragment extends Fragment {

    private static final String TAG = "TopFragment";
    private RecyclerView mRecyclerView;
    private ListSongAdapterImage2 listSongAdapterImage;
    private TextView availableTxtVw;
    private ProgressBar circle;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Delay in milliseconds for the spinner timeout; every swipe posts the runnable with it, so a
     * refresh whose response fails or never arrives still stops spinning after 5 seconds.
     */
    private final int interval = 5000;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private final Handler handler =  new Handler();
    /**
     * Acts only if the spinner is still showing, so when a successful response has already cleared
     * it this run does nothing; otherwise it stops the spinner and drops any further queued posts
     * of itself.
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

    /**
     * Adapter for the config2 mode, filled by SearchDeviceSongs rather than by the API, so each
     * mode keeps its own list; it is created even when the API adapter is the one attached.
     */
    private ListSongAdapterImage2 listSongAdapterImageConfig2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top, container, false);
        circle = view.findViewById(R.id.circular_progress);
        availableTxtVw = view.findViewById(R.id.not_available_text);

        refreshLayout = view.findViewById(R.id.swipeRefresh_top);

        listSongAdapterImageConfig2 = new ListSongAdapterImage2(getContext());
        if( Utility.isAppInNightMode(getContext()) ){
            Utility.changeSwipeRefreshColor(refreshLayout);
        }

        mRecyclerView = view.findViewById(R.id.recycler_view_top);
        listSongAdapterImage = new ListSongAdapterImage2(getContext());
        listSongAdapterImage.setAdapterInTab(true);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Nonzero selects the device-song adapter and load; zero selects the API adapter and
        // obtenerDatos.
        if(MainHelper.getInstance().config2VersionCode != 0){
            mRecyclerView.setAdapter(listSongAdapterImageConfig2);
            obtenerDatosConfig2();
        }else{
            mRecyclerView.setAdapter(listSongAdapterImage);
            obtenerDatos();
        }

        // Without an activity nothing reloads, but the timeout below is still posted, and it is
        // what ends the spinner in that case.
        refreshLayout.setOnRefreshListener(() -> {
            if( getActivity() != null) {
                if (NetworkUtils.isThereConnection(getActivity())) {
                    if (MainHelper.getInstance().config2VersionCode != 0) {
                        RefreshDescargasList();
                    } else {
                        obtenerDatosRefresh();
                    }
                } else{
                    // With no connection the spinner stops at once instead of waiting for the
                    // timeout.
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

        return view;
    }

    /**
     * Refetches the top list and replaces the adapter content: removeSongList runs before
     * addSongList, so songs are not appended to the old ones. The spinner is stopped here only on
     * a successful response with a body; other outcomes leave it to the 5-second runnable.
     */
    private void obtenerDatosRefresh() {
        if( getActivity() == null) {
            return;
        }

        Log.e(TAG, " Holaaaa123: " );

        Call<CancionesRespuesta> cancionesRespuestaCall = MP3tecaRetrofit.getInstance().create(Mp3apiService.class).obtenerTop();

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
                        // addSongList takes an ArrayList, so the list from getData is cast and
                        // must be an ArrayList at run time or a ClassCastException is thrown.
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
     * First load of the top list; it uses the addSongList overload that also receives the progress
     * bar and empty-state text, which the refresh path does not pass.
     */
    private void obtenerDatos() {
        if( getActivity() == null) {
            return;
        }
        Call<CancionesRespuesta> cancionesRespuestaCall = MP3tecaRetrofit.getInstance().create(Mp3apiService.class).obtenerTop();
        cancionesRespuestaCall.enqueue(new Callback<CancionesRespuesta>() {

            @Override
            public void onResponse(Call<CancionesRespuesta> call, Response<CancionesRespuesta> response) {
                if(response.isSuccessful()) {
                    CancionesRespuesta cancionesRespuesta = response.body();
                    if (cancionesRespuesta != null) {
                        List<Song> canciones = cancionesRespuesta.getData();
                        listSongAdapterImage.addSongList((ArrayList<Song>) canciones,circle,availableTxtVw);
                    }

                }else{
                    Log.e(TAG, "onResponse: "+response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<CancionesRespuesta> call, Throwable t) {
                Log.e(TAG, " onFailure: " + t.getMessage());
                // The clone's own failure arrives with the clone as call, so it fails the identity
                // test and only reaches the else branch, where it is logged as a conversion
                // problem.
                if( t instanceof IOException && call == cancionesRespuestaCall){
                    Log.e(TAG, " "+"Network Failure... retrying");
                    // A Retrofit Call can run only once, so a clone is enqueued with this same
                    // callback. Only the first call is retried, so a network failure is retried
                    // once.
                    cancionesRespuestaCall.clone().enqueue(this);
                }else{
                    Log.e(TAG, " "+"Conversion Problem ");
                }
            }
        });

    }
    /**
     * Runs the connection check on every resume, not only at creation, so the content state is
     * checked again when the tab returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        if( getActivity() != null) {
            NetworkUtils.connectionForContent(getActivity(), mRecyclerView, circle, availableTxtVw);
        }
    }

    /**
     * Each call builds a new SearchDeviceSongs with the config2 adapter, the refresh layout and
     * this fragment, then calls execute().
     */
    public void obtenerDatosConfig2() {
        new SearchDeviceSongs(getContext(), listSongAdapterImageConfig2,refreshLayout,this).execute();


    }

    /**
     * Stops the spinner and blinks the list right after execute() returns, without waiting for the
     * search result, so the timeout posted by the listener then finds nothing to stop.
     */
    private void RefreshDescargasList(){

            new SearchDeviceSongs(getContext(), listSongAdapterImageConfig2,refreshLayout,this).execute();
            Utility.blinkAnim(mRecyclerView,"visibility");
            refreshLayout.setRefreshing(false);
    }

    /**
     * Handles only Constants.DOWNLOAD_REQUEST_CODE. An empty grantResults counts as a denial. On a
     * grant the search reruns through the constructor without a refresh layout. On a denial the
     * hint shows only when shouldShowRequestPermissionRationale is true for
     * WRITE_EXTERNAL_STORAGE, so nothing appears once the user has asked not to be asked again.
     * Any RuntimeException in this block is printed and swallowed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Constants.DOWNLOAD_REQUEST_CODE) {
            try{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getContext(), getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
                    new SearchDeviceSongs(getContext(), listSongAdapterImageConfig2, this).execute();

                } else {
                    if( getActivity() != null) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(getContext(), getString(R.string.permission_needed_2), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }catch (RuntimeException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Package-private; mRecyclerView is set only in onCreateView, so this must not be called
     * before the view is created.
     */
    void resetRecyclerviewPosition() {
        mRecyclerView.scrollToPosition(0);
    }

}
