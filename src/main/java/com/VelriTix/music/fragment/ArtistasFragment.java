/*
 * Shows a searchable list that is either artists fetched from the web API or songs found on the
 * device, chosen by whether MainHelper's config2VersionCode is nonzero when the view is built. In
 * API mode, obtenerDatos fills ListArtistAdapter on first load and obtenerDatosRefresh replaces
 * its contents on a pull, both storing the result in apiArtistsList. In device mode,
 * obtenerDatosConfig2 runs a SearchDeviceSongs scan into ListSongAdapterImage2. Every edit of the
 * search field runs filter against whichever source is active. Focus on the field hides the host
 * MainActivity's mini player, and Enter brings it back.
 */
package com.VelriTix.music.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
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
import com.VelriTix.music.activities.MainActivity;
import com.VelriTix.music.adapters.ListArtistAdapter;
import com.VelriTix.music.adapters.ListSongAdapterImage2;
import com.VelriTix.music.custom.CustomEditText;
import com.VelriTix.music.models.Artista;
import com.VelriTix.music.modelsApiAnswers.ArtistasRespuesta;
import com.VelriTix.music.mp3tecaapi.Mp3apiService;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.utilities.MP3tecaRetrofit;
import com.VelriTix.music.utilities.NetworkUtils;
import com.VelriTix.music.utilities.SearchDeviceSongs;
import com.VelriTix.music.utilities.UtilAnimation;
import com.VelriTix.music.utilities.Utility;

import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArtistasFragment extends Fragment {

    private static final String TAG = "ArtistFragment";
    private RecyclerView mRecyclerView;
    private ProgressBar circle;
    private TextView availableTxtVw;
    /**
     * Last artist list from the API, written by both loaders and read by filter; it stays null
     * until the first successful response.
     */
    private ArrayList<Artista> apiArtistsList;
    private ListSongAdapterImage2 listSongAdapterImageConfig2;
    /**
     * Only one of the two adapters is attached to the RecyclerView, depending on the mode at view
     * creation, but both are created.
     */
    private ListArtistAdapter listArtistAdapter;
    private CustomEditText editText;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Delay in milliseconds before runnable forces the refresh spinner off.
     */
    private final int interval = 5000;
    private final Handler handler = new Handler();

    /**
     * Backstop for the swipe spinner. Failed or non-success requests never call
     * setRefreshing(false), so the spinner stops here 5000 ms after the pull.
     */
    private final Runnable runnable = new Runnable() {
        public void run() {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
                Log.e("Refresh", "Refreshing off now");
            }
        }
    };

    public ArtistasFragment() {
        // Required empty public constructor
    }

    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artistas, container, false);

        circle = view.findViewById(R.id.circular_progress);
        availableTxtVw = view.findViewById(R.id.not_available_text);
        refreshLayout = view.findViewById(R.id.swipeRefresh_artist);
        listSongAdapterImageConfig2 = new ListSongAdapterImage2(getContext());

        if (Utility.isAppInNightMode(getContext())) {
            Utility.changeSwipeRefreshColor(refreshLayout);
        }

        //region RECYCLER VIEW
        mRecyclerView = view.findViewById(R.id.recycler_view_artist);
        mRecyclerView.getRecycledViewPool().clear();
        listArtistAdapter = new ListArtistAdapter(getContext());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The mode is fixed here for the adapter and first load. filter and the refresh listener
        // read config2VersionCode again on each call, so they follow its current value.
        if (MainHelper.getInstance().config2VersionCode != 0) {
            mRecyclerView.setAdapter(listSongAdapterImageConfig2);
            obtenerDatosConfig2();
        } else {
            mRecyclerView.setAdapter(listArtistAdapter);
            obtenerDatos();
        }
        //endregion

        final FrameLayout clearTextBtn = view.findViewById(R.id.clear_text_btn);
        // editText is assigned a few lines below, but this lambda runs only on a click, after
        // onCreateView has finished.
        clearTextBtn.setOnClickListener(v -> {
            if (editText.getText() != null) {
                editText.getText().clear();
            }
            UtilAnimation.fadeOut(clearTextBtn);
        });

        editText = view.findViewById(R.id.edit_text_artist);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including clearing. An empty query is contained in every
                // name ("abc".contains("") is true), so clearing the field shows the full list
                // again.
                filter(s.toString());

                if (s.toString().equals("")) {
                    UtilAnimation.fadeOut(clearTextBtn);
                } else {
                    UtilAnimation.fadeIn(clearTextBtn);
                }
            }
        });

        editText.setOnKeyListener((v, keyCode, event) -> {

            // Only key-down events are handled, so each press acts once and the matching key-up
            // passes through.
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;

            if (keyCode == KeyEvent.KEYCODE_ENTER) {

                if (getContext() != null) {

                    // Enter hides the keyboard and shows the mini player again only if a player
                    // exists. It returns true, so the Enter key itself is consumed.
                    Utility.hideKeyboardFromFragment(getContext(), view);

                    if (MainHelper.getInstance().exoPlayer != null && getContext() != null) {
                        ((MainActivity) getContext()).getMiniPlayer().setVisibility(View.VISIBLE);
                    }
                }

                return true;

            } else {
                // For any other key, a leading space is inserted if the text lacks one. filter
                // trims the query, so the space never changes matching: " ab" filters as "ab".
                String s = "";

                if (editText.getText() != null) {
                    s = editText.getText().toString();
                }

                try {
                    if (!s.startsWith(" ") && editText.getText() != null) {
                        editText.getText().insert(0, " ");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Returning false lets the non-Enter key reach the field and be typed as usual.
            return false;
        });

        // Gaining focus hides the mini player, which only the Enter branch above shows again. The
        // cast requires the host context to be MainActivity.
        editText.setOnFocusChangeListener((v, hasFocus) -> {

            if (hasFocus && getContext() != null) {
                ((MainActivity) getContext()).getMiniPlayer().setVisibility(View.GONE);
            }
        });

        refreshLayout.setOnRefreshListener(() -> {
            if (getActivity() != null) {
                if (NetworkUtils.isThereConnection(getActivity())) {
                    // In device-songs mode the shown list is scanned again instead.
                    if (MainHelper.getInstance().config2VersionCode != 0) {
                        obtenerDatosConfig2();
                        // In device mode the spinner is stopped right after the scan is started,
                        // without waiting for its result.
                        refreshLayout.setRefreshing(false);
                    } else {
                        obtenerDatosRefresh();
                    }
                } else {
                    // Without a connection, nothing is reloaded in either mode. The spinner stops
                    // at once and a toast explains why.
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(getContext(), getActivity().getString(R.string.connection_not_avialiable), Toast.LENGTH_SHORT).show();
                }
            }

            // Posted on every pull, whatever branch ran. If the spinner is already off, the
            // runnable does nothing.
            handler.postDelayed(runnable, interval);

        });

        if (getActivity() != null) {
            // Also run from onResume, so the check is repeated each time the fragment comes back
            // to the foreground.
            NetworkUtils.connectionForContent(getActivity(), mRecyclerView, circle, availableTxtVw);
        }

        // Leaves the search field unfocused when the page opens.
        editText.clearFocus();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            NetworkUtils.connectionForContent(getActivity(), mRecyclerView, circle, availableTxtVw);
        }

        editText.clearFocus();
    }

    /**
     * Case- and accent-insensitive match on the artist name. NFD splits "é" into "e" plus a
     * combining mark, and the non-ASCII removal drops the mark. So "Beyoncé" becomes "beyonce" and
     * matches the query "beyonc". The query is trimmed and treated the same way, so " Beyoncé"
     * matches too. Before the first response apiArtistsList is null, and the adapter gets an empty
     * list.
     */
    private void filter(String text) {
        String query = Normalizer.normalize(text.trim().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
        // In device-songs mode the list shows the songs of the last device scan, so those are
        // filtered by song or singer name instead.
        if (MainHelper.getInstance().config2VersionCode != 0) {
            listSongAdapterImageConfig2.filterList(SearchDeviceSongs.filtrar(query));
            return;
        }

        //new array list that will hold the filtered data
        ArrayList<Artista> filterdNames = new ArrayList<>();

        //looping through existing elements
        if (apiArtistsList != null) {
            for (Artista s : apiArtistsList) {

                String normalizedText = Normalizer.normalize(s.getName().toLowerCase(), Normalizer.Form.NFD);
                String filteredName = normalizedText.replaceAll("[^\\p{ASCII}]", "");

                //if the existing elements contains the search input
                if (filteredName.contains(query)) {
                    //adding the element to filtered list
                    filterdNames.add(s);
                }
            }
        }
        //calling a method of the adapter class and passing the filtered list
        listArtistAdapter.filterList(filterdNames);
    }

    /**
     * Pull-to-refresh load for API mode. Only a successful response with a body replaces the list
     * and stops the spinner. Otherwise it only logs, and runnable stops the spinner after 5000 ms.
     */
    private void obtenerDatosRefresh() {

        if (getActivity() != null) {

            // A fresh service proxy is created from the shared Retrofit instance on each call.
            Mp3apiService mp3ApiService = MP3tecaRetrofit.getInstance().create(Mp3apiService.class);
            Call<ArtistasRespuesta> artistsRespuestaCall = mp3ApiService.obtenerArtistas();

            artistsRespuestaCall.enqueue(new Callback<ArtistasRespuesta>() {
                @Override
                public void onResponse(Call<ArtistasRespuesta> call, Response<ArtistasRespuesta> response) {
                    if (response.isSuccessful()) {
                        ArtistasRespuesta artistasRespuesta = response.body();

                        if (artistasRespuesta != null) {

                            // The casts below need getData to return an ArrayList.
                            List<Artista> listaArtistas = artistasRespuesta.getData();

                            //region visibility of the recyclerview
                            Utility.blinkAnim(mRecyclerView, "visibility");
                            //endregion

                            apiArtistsList = (ArrayList<Artista>) listaArtistas;

                            // The old list is cleared first so the new artists replace it instead
                            // of being appended.
                            listArtistAdapter.removeSongList();
                            listArtistAdapter.addSongList((ArrayList<Artista>) listaArtistas);

                            refreshLayout.setRefreshing(false);
                        }

                    } else {
                        Log.e(TAG, "onResponse: " + response.errorBody());
                    }
                }

                @Override
                public void onFailure(Call<ArtistasRespuesta> call, Throwable t) {
                    Log.e(TAG, " onFailure: " + t.getMessage());
                }
            });
        }

    }

    /**
     * Initial load. A network (IOException) failure is retried once. Other failures, such as a
     * body that can't be converted, are only logged.
     */
    private void obtenerDatos() {

        if (getActivity() != null) {

            Mp3apiService mp3ApiService = MP3tecaRetrofit.getInstance().create(Mp3apiService.class);
            final Call<ArtistasRespuesta> artistsRespuestaCall = mp3ApiService.obtenerArtistas();

            artistsRespuestaCall.enqueue(new Callback<ArtistasRespuesta>() {
                @Override
                public void onResponse(Call<ArtistasRespuesta> call, Response<ArtistasRespuesta> response) {
                    // A non-success HTTP status is only logged, and the list stays as it is.
                    if (response.isSuccessful()) {
                        ArtistasRespuesta artistasRespuesta = response.body();

                        if (artistasRespuesta != null) {
                            List<Artista> listaArtistas = artistasRespuesta.getData();

                            // The first load hands the progress circle to the adapter along with
                            // the list, unlike the refresh path.
                            listArtistAdapter.addSongList((ArrayList<Artista>) listaArtistas, circle);
                            apiArtistsList = (ArrayList<Artista>) listaArtistas;
                        }

                    } else {
                        Log.e(TAG, "onResponse: " + response.errorBody());
                    }
                }

                @Override
                public void onFailure(Call<ArtistasRespuesta> call, Throwable t) {
                    Log.e(TAG, " onFailure: " + t.getMessage());

                    if (t instanceof IOException && call == artistsRespuestaCall) {
                        Log.e(TAG, " Network Failure... retrying");
                        // A Retrofit Call can be enqueued only once, so the retry needs a clone.
                        // Only the first call is retried, so a failing clone is not retried.
                        // The same callback is reused, so a success still fills the adapter.
                        artistsRespuestaCall.clone().enqueue(this);
                    } else {
                        Log.e(TAG, " Conversion Problem ");
                    }
                }
            });
        }
    }

    /**
     * Used for both the first load and a pull refresh in device mode. The scan receives the device
     * adapter, the refresh layout and this fragment.
     */
    public void obtenerDatosConfig2() {
        new SearchDeviceSongs(getContext(), listSongAdapterImageConfig2, refreshLayout, this)
                .execute();
    }

}
