/*
 * Fills a song list either from a paged web service or, when MainHelper's config2VersionCode is
 * nonzero, from a SearchDeviceSongs scan into a second adapter. In web mode a scroll listener
 * requests the next page near the end of the list, and isReadyToUpdate acts as a gate so only one
 * page request is pending; the callbacks reopen it. Pull-to-refresh reloads page 1 and replaces
 * the list through obtenerDatosRefresh, while obtenerDatos appends pages. A delayed runnable turns
 * the refresh spinner off after five seconds if it is still on.
 */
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
import com.VelriTix.music.adapters.ListSongAdapter2;
import com.VelriTix.music.adapters.ListSongAdapterImage2;
import com.VelriTix.music.models.Song;
import com.VelriTix.music.modelsApiAnswers.CancionesRespuesta;
import com.VelriTix.music.mp3tecaapi.Mp3apiService;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.utilities.MP3tecaRetrofit;
import com.VelriTix.music.utilities.NetworkUtils;
import com.VelriTix.music.utilities.SearchDeviceSongs;
import com.VelriTix.music.utilities.Utility;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MP3sFragment extends Fragment {

    private static final String TAG = "MP3Fragment";

    /**
     * Shown when a further page is requested, and hidden in obtenerDatos only once a page with a
     * body arrives.
     */
    private FrameLayout paginationCircle;
    private RecyclerView mRecyclerView;
    /**
     * Only one of the two adapters is attached, chosen in onCreateView by config2VersionCode; both
     * are still created.
     */
    private ListSongAdapter2 listSongAdapter;
    private ListSongAdapterImage2 listSongAdapterImageConfig2;
    private TextView availableTxtVw;
    private ProgressBar circle;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Last page number requested: starts at 1, rises by one per scroll-triggered load, and refresh
     * resets it to 1.
     */
    private int actualPage;
    /**
     * Gate for scroll paging, false while a page request is pending. It starts false and is only
     * set true in web mode, so in scan mode the scroll listener never loads pages.
     */
    private boolean isReadyToUpdate;

    /**
     * Delay in milliseconds before the runnable forces the spinner off: 5 * 1000 = 5000.
     */
    private final int interval = 5 * 1000; // 5 Seconds
    private final Handler handler = new Handler();
    /**
     * Posted on each pull-to-refresh; it acts only if the spinner is still on, so refreshes that
     * already finished are unaffected.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
                Log.e("Refresh", "Refreshing off now");
            }
        }
    };

    public MP3sFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_mp3, container, false);

        //Obtenemos las referencias a los elementos layout xml
        circle = root.findViewById(R.id.circular_progress);
        paginationCircle = root.findViewById(R.id.circular_progress_pagination);
        availableTxtVw = root.findViewById(R.id.not_available_text);
        refreshLayout = root.findViewById(R.id.swipeRefresh_mp3);
        this.listSongAdapterImageConfig2 = new ListSongAdapterImage2(getContext());

        if (Utility.isAppInNightMode(getContext())) {
            Utility.changeSwipeRefreshColor(refreshLayout);
        }

        //HACEMOS LA INICIALIZACION DE REVYCLERVIEW Y ADAPTER...
        this.mRecyclerView = root.findViewById(R.id.recycler_view_mp3);
        this.listSongAdapter = new ListSongAdapter2(getContext());
        this.mRecyclerView.setAdapter(listSongAdapter);
        this.mRecyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        this.mRecyclerView.setLayoutManager(layoutManager);
        this.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls can approach the end, so upward ones skip the check.
                if (dy > 0) {   // Scroll down
                    int visibleItemCount, totalItemCount, pastVisibleItems;

                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    if (isReadyToUpdate) {
                        // Loads when the last visible item is within five of the end: with 20
                        // items, the first visible at 12 and 4 on screen, 12 + 4 = 16 >= 15, so
                        // page actualPage + 1 is requested.
                        if ((visibleItemCount + pastVisibleItems) >= (totalItemCount - 5)) {
                            paginationCircle.setVisibility(View.VISIBLE);
                            Log.i(TAG, "We came to the end.");
                            // Closing the gate before the request stops further scroll events from
                            // asking for the same page again.
                            isReadyToUpdate = false;

                            actualPage += 1;
                            obtenerDatos(actualPage);
                        }
                    }
                }
            }
        });

        // Nonzero config2VersionCode selects the scan adapter and scan; otherwise the web adapter
        // is attached and page 1 is loaded with paging open.
        if (MainHelper.getInstance().config2VersionCode != 0) {

            this.mRecyclerView.setAdapter(this.listSongAdapterImageConfig2);
            //AQUI EJECUTAMOS EL ASYNCTASK PARA HACER EL SCAN...
            obtenerDatosConfig2();

        } else {
            this.mRecyclerView.setAdapter(this.listSongAdapter);
            //AQUI EJECUTAMOS LA CONEXION A LA WEBSERVICE
            isReadyToUpdate = true;
            actualPage = 1;
            obtenerDatos(actualPage);
        }

        /******************
         * REFRESH LAYOUT *
         ******************/
        refreshLayout.setOnRefreshListener(() -> {
            if (getActivity() != null) {
                // Refresh needs a connection in both modes; without one the spinner is stopped and
                // a toast is shown.
                if (NetworkUtils.isThereConnection(getActivity())) {
                    // In device-scan mode the shown list is scanned again instead.
                    if (MainHelper.getInstance().config2VersionCode != 0) {
                        obtenerDatosConfig2();
                        // In scan mode the spinner is stopped right after the scan is started, not
                        // when it finishes.
                        refreshLayout.setRefreshing(false);
                    } else {
                        isReadyToUpdate = true;
                        actualPage = 1;
                        obtenerDatosRefresh(actualPage);
                    }
                } else {
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(getContext(), getActivity().getString(R.string.connection_not_avialiable), Toast.LENGTH_SHORT).show();
                }
            }

            // Posted on every refresh, even when the spinner was already stopped above.
            handler.postDelayed(runnable, interval);
        });

        if (getActivity() != null) {
            //LLAMAMOS A ESTE METODO PARA CORROBORAR LA CONEXION DE INTERNET, SI NO HAY CONEXION NO SE PUEDEN CARGAR LAS CANCIONES...
            NetworkUtils.connectionForContent(getActivity(), mRecyclerView, circle, availableTxtVw);
        }

        return root;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Run both at creation and on every resume, so the connection-dependent content views are
        // checked again each time the fragment returns to the foreground.
        if (getActivity() != null) {
            //LLAMAMOS A ESTE METODO PARA CORROBORAR LA CONEXION DE INTERNET, SI NO HAY CONEXION NO SE PUEDEN CARGAR LAS CANCIONES...
            NetworkUtils.connectionForContent(getActivity(), mRecyclerView, circle, availableTxtVw);

        }
    }


    /**
     * Requests one page and, on a non-null body, clears the adapter before adding the songs, so
     * the list holds only that page. The spinner is stopped here only when a body arrives;
     * otherwise the five-second runnable stops it.
     */
    private void obtenerDatosRefresh(int page) {
        if (getActivity() != null) {
            Mp3apiService service = MP3tecaRetrofit.getInstance().create(Mp3apiService.class);
            Call<CancionesRespuesta> cancionesRespuestaCall = service.obtenerlistaCanciones(page);

            cancionesRespuestaCall.enqueue(new Callback<CancionesRespuesta>() {
                @Override
                public void onResponse(Call<CancionesRespuesta> call, Response<CancionesRespuesta> response) {
                    // Reopened on every response, successful or not, so scrolling can page again.
                    isReadyToUpdate = true;

                    if (response.isSuccessful()) {

                        CancionesRespuesta respuesta = response.body();
                        if (respuesta != null) {
                            //Estamos en el caso de que tengamos la lista de la clase Song en la respuesta
                            ArrayList<Song> listaCanciones = (ArrayList<Song>) respuesta.getData();

                            //BLINK
                            Utility.blinkAnim(mRecyclerView, "visibility");
                            // Removing before adding keeps the fresh page from being appended
                            // after the old rows.
                            listSongAdapter.removeSongList();

                            listSongAdapter.addSongList(listaCanciones);

                            refreshLayout.setRefreshing(false);
                        }

                    } else {
                        Log.e(TAG, "onResponse: " + response.errorBody());
                    }
                }

                @Override
                public void onFailure(Call<CancionesRespuesta> call, Throwable t) {
                    isReadyToUpdate = true;
                    Log.e(TAG, " onFailure: " + t.getMessage());
                }

            });
        }
    }

    /**
     * Appends a page for the first load and for each scroll-triggered load; addSongList also
     * receives the first-load progress circle and the page number.
     */
    private void obtenerDatos(int page) {
        if (getActivity() != null) {
            Mp3apiService service = MP3tecaRetrofit.getInstance().create(Mp3apiService.class);
            // Kept final so onFailure can compare the failed call against it by identity.
            final Call<CancionesRespuesta> cancionesRespuestaCall = service.obtenerlistaCanciones(page);

            cancionesRespuestaCall.enqueue(new Callback<CancionesRespuesta>() {
                @Override
                public void onResponse(Call<CancionesRespuesta> call, Response<CancionesRespuesta> response) {
                    isReadyToUpdate = true;

                    if (response.isSuccessful()) {

                        CancionesRespuesta respuesta = response.body();
                        if (respuesta != null) {

                            //Estamos en el caso de que tengamos la lista de la clase Song en la respuesta
                            ArrayList<Song> listaCanciones = (ArrayList<Song>) respuesta.getData();
                            listSongAdapter.addSongList(listaCanciones, circle, page);

                            //BLINK
                            Utility.blinkAnim(mRecyclerView, "visibility");
                            // The only place the pagination indicator is hidden, so after an error
                            // response or empty body it stays visible.
                            paginationCircle.setVisibility(View.GONE);
                        }
                    } else {
                        Log.e(TAG, "onResponse: " + response.errorBody());
                    }
                }

                @Override
                public void onFailure(Call<CancionesRespuesta> call, Throwable t) {
                    isReadyToUpdate = true;
                    Log.e(TAG, " onFailure: " + t.getMessage());
                    // The identity check allows only the first call to retry: the clone is a
                    // different object, so if it fails too it reaches the else branch and is just
                    // logged.
                    if (t instanceof IOException && call == cancionesRespuestaCall) {
                        Log.e(TAG, " Network Failure... retrying");
                        // A Retrofit Call can be enqueued only once, so a network failure retries
                        // once, on a clone with the same callback. Other failures are not
                        // retried. Paging stays closed until the retry has answered.
                        isReadyToUpdate = false;
                        cancionesRespuestaCall.clone().enqueue(this);
                    } else {
                        Log.e(TAG, " Conversion Problem ");
                    }
                }
            });
        }
    }


    /**
     * Starts a SearchDeviceSongs task with the scan adapter, the refresh layout and this fragment;
     * called from onCreateView and from pull-to-refresh in scan mode.
     */
    public void obtenerDatosConfig2() {
        new SearchDeviceSongs(getContext(), listSongAdapterImageConfig2, refreshLayout, this).execute();
    }


}
