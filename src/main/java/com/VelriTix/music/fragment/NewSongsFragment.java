package com.VelriTix.music.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.VelriTix.music.R;
import com.VelriTix.music.adapters.ListSongAdapterImageNew2;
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

/**
 * Shows the newest songs from the API as an endless list. Page 1 loads when the view is created,
 * later pages are appended while scrolling down, and swipe-to-refresh reloads page 1 from scratch.
 */
public class NewSongsFragment extends Fragment{

    private RecyclerView mRecyclerView;
    private ListSongAdapterImageNew2 listSongAdapterImageNew;
    private final static String TAG = "NewSongsFragment";
    private TextView availableTxtVw;
    private ProgressBar circle;
    private FrameLayout paginationCircle;
    private SwipeRefreshLayout refreshLayout;
    private boolean isReadyToUpdate;
    private boolean isFirstTimeLoading = false;
    private int actualPage;

    // initialize handler and runnable values
    private final int interval = 5000;
    private final Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_new, container, false);

        // Get references the views
        circle = rootView.findViewById(R.id.circular_progress);
        paginationCircle = rootView.findViewById(R.id.circular_progress_pagination);
        availableTxtVw = rootView.findViewById(R.id.not_available_text);
        refreshLayout = rootView.findViewById(R.id.swipeRefresh_new);
        // If the app is in night mode we change the swipe refresh color to a lighter one
        if(Utility.isAppInNightMode(getContext())){
            Utility.changeSwipeRefreshColor(refreshLayout);
        }
        mRecyclerView = rootView.findViewById(R.id.recycler_view_new);
        listSongAdapterImageNew = new ListSongAdapterImageNew2(getContext());

        mRecyclerView.setAdapter(listSongAdapterImageNew);
        mRecyclerView.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(dy > 0) // only when scrolling down
                {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    // isReadyToUpdate lets only one page request run at a time. It is cleared
                    // before the request and set back to true in both callbacks of obtenerDatos,
                    // once the request or its retry has answered.
                    // Example: with 20 items loaded, 6 visible and the first visible at 9, 6 + 9 =
                    // 15 >= 20 - 5, so the next page is requested.
                    if (isReadyToUpdate) {
                        // we subtract 5 of totalItemCount because is a bit tricky when looking when there is no end for the scrolling of the pagination
                        if ((visibleItemCount + pastVisiblesItems) >= (totalItemCount - 5)) {
                            // show the circular_progress spinner simulating a endless list
                            paginationCircle.setVisibility(View.VISIBLE);
                            Log.i(TAG, "We came to the end.");
                            isReadyToUpdate = false;
                            // The page number is raised before the request so the call carries the
                            // new page.
                            actualPage++;
                            obtenerDatos(actualPage);
                        }
                    }
                }
            }
        });

        // only called the first time app loads
        isReadyToUpdate = true;
        actualPage = 1;

        obtenerDatos(actualPage);

        // This is set after enqueue, but Retrofit delivers the callback later on the main thread.
        // So the first response still sees true and skips the blink animation, then resets the
        // flag to false.
        isFirstTimeLoading = true;


        // Every refresh also posts runnable after interval (5000 ms). It stops the spinner if
        // nothing else has, for example after onFailure, which never calls setRefreshing(false).
        refreshLayout.setOnRefreshListener(() -> {
                // checks if there is a connection before do the refresh
                if (getActivity() != null) {
                    if (NetworkUtils.isThereConnection(getActivity())) {
                        // Going back to page 1 and re-enabling the gate lets scrolling continue
                        // paging from the refreshed list.
                        isReadyToUpdate = true;
                        actualPage = 1;
                        obtenerDatosRefresh(actualPage);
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
            // Shows the not-available text instead of the list when offline. onResume repeats this
            // so the state updates when the user returns.
            NetworkUtils.connectionForContent(getActivity(),mRecyclerView,circle,availableTxtVw);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG,"adapter item count "+ listSongAdapterImageNew.getItemCount());
        if(getActivity() != null){
            NetworkUtils.connectionForContent(getActivity(),mRecyclerView,circle,availableTxtVw);
        }
    }

    // refresh our songs no album image direct rendering
    private void obtenerDatosRefresh(int page) {

        Mp3apiService mp3apiService = MP3tecaRetrofit.getInstance().create(Mp3apiService.class);
        Call<CancionesRespuesta> cancionesRespuestaCall = mp3apiService.obtenerlistaCancionesNuevas(page);
        cancionesRespuestaCall.enqueue(new Callback<CancionesRespuesta>() {
            @Override
            public void onResponse( Call<CancionesRespuesta> call, Response<CancionesRespuesta> response) {
                // Set before checking success, so a failed refresh never leaves pagination
                // blocked.
                isReadyToUpdate = true;
                if(response.isSuccessful()){
                    CancionesRespuesta cancionesRespuesta = response.body();
                    if(cancionesRespuesta != null) {
                        List<Song> cancionesLista = cancionesRespuesta.getData();
                        Utility.blinkAnim(mRecyclerView,"visibility");
                        // Erases our previous song list so we can update it
                        listSongAdapterImageNew.removeSongList();
                        // The cast requires getData to return an ArrayList; any other List type
                        // throws ClassCastException.
                        listSongAdapterImageNew.addSongList((ArrayList<Song>) cancionesLista);
                        // once the refresh ended we remove thr refresh icon
                        refreshLayout.setRefreshing(false);
                    }
                } else {
                    Log.e(TAG , "onResponse: "+ response.errorBody());
                }
            }
            @Override
            public void onFailure(Call<CancionesRespuesta> call, Throwable t) {
                isReadyToUpdate = true;
                Log.e(TAG, " onFailure: "+ t.getMessage());
            }
        });
    }

    /**
     * Appends one page to the adapter. circle and page are passed along with the songs.
     */
    private void obtenerDatos(int page) {

        Mp3apiService mp3apiService = MP3tecaRetrofit.getInstance().create(Mp3apiService.class);
        Call<CancionesRespuesta> cancionesRespuestaCall = mp3apiService.obtenerlistaCancionesNuevas(page);
        cancionesRespuestaCall.enqueue(new Callback<CancionesRespuesta>() {
            @Override
            public void onResponse( Call<CancionesRespuesta> call, Response<CancionesRespuesta> response) {
                isReadyToUpdate = true;
                if(response.isSuccessful()){
                    CancionesRespuesta cancionesRespuesta = response.body();
                    if(cancionesRespuesta != null) {
                        List<Song> cancionesLista = cancionesRespuesta.getData();
                        listSongAdapterImageNew.addSongList((ArrayList<Song>) cancionesLista,circle,page);
                        if(!isFirstTimeLoading) {
                            Utility.blinkAnim(mRecyclerView,"visibility");
                        }
                        // Hides the pagination spinner shown by the scroll listener, here and on an
                        // error response.
                        paginationCircle.setVisibility(View.GONE);
                        isFirstTimeLoading = false;
                    }
                } else {
                    Log.e(TAG , "onResponse: "+ response.errorBody());
                    paginationCircle.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<CancionesRespuesta> call, Throwable t) {
                isReadyToUpdate = true;
                Log.e(TAG, " onFailure: "+ t.getMessage());
                // Check if an exception is caused due to network issues retry the call
                if (t instanceof IOException && call == cancionesRespuestaCall) {
                    Log.e(TAG, " Network Failure... retrying" );
                    // A Retrofit Call can be executed only once, so the retry enqueues a clone
                    // with this same callback. Only the first call is retried, so the page is
                    // asked again once. Paging stays closed until the retry has answered.
                    isReadyToUpdate = false;
                    call = cancionesRespuestaCall.clone();
                    call.enqueue(this);
                } else {
                    Log.e(TAG, " Conversion Problem " );
                }
            }
        });
    }

    // Turns off the refresh indicator if it is still spinning
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The isRefreshing check makes this a no-op when a response already stopped the
            // spinner.
            if(refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
                Log.e("Refresh", "Refreshing off now");
            }
        }
    };

    /**
     * Scrolls back to the top of the list; package-private.
     */
    void resetRecyclerviewPosition(){
        mRecyclerView.scrollToPosition(0);
    }

}
