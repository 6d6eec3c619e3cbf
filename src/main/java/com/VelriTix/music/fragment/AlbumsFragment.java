/*
 * Shows a searchable list that is either albums fetched from the remote API in a two-column grid
 * or, when MainHelper's config2VersionCode is nonzero, device songs from SearchDeviceSongs in a
 * one-column list. onCreateView picks the mode, sets the adapter and starts the first load. The
 * search box, the pull-to-refresh listener and filter each check config2VersionCode again, so they
 * stay with the same source. In album mode apiAlbumsList holds the last fetched albums and is the
 * base that filter narrows. A delayed runnable clears the refresh spinner five seconds after each
 * pull if nothing else has cleared it.
 */
package com.VelriTix.music.fragment;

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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.VelriTix.music.R;
import com.VelriTix.music.activities.MainActivity;
import com.VelriTix.music.adapters.ListAlbumAdapter;
import com.VelriTix.music.adapters.ListSongAdapterImage2;
import com.VelriTix.music.custom.CustomEditText;
import com.VelriTix.music.models.Album;
import com.VelriTix.music.modelsApiAnswers.AlbumesRespuesta;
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

public class AlbumsFragment extends Fragment {

    private static final String TAG = "AlbumFragment";
    private RecyclerView mRecyclerView;
    private ListAlbumAdapter listAlbumAdapter;
    private ProgressBar circle;
    private TextView availableTxtVw;

    private CustomEditText editText;
    /**
     * Albums from the latest successful API response, and the unfiltered source that filter reads.
     * It is null until the first response arrives and is replaced, not merged, on refresh.
     */
    private ArrayList<Album> apiAlbumsList;

    private SwipeRefreshLayout refreshLayout;

            /*----------Config 2 Variables--------------*/
    private ListSongAdapterImage2 listSongAdapterImageConfig2;

    /*------------------STOP REFRESH CALL--------------------*/
    // Turns the refresh indicator off if it is still showing when the runnable runs.
    private final int interval = 5 * 1000; // 5 Seconds
    private final Handler handler = new Handler();
    /**
     * Reads refreshLayout, which is set in onCreateView; the runnable is only posted from the
     * refresh listener, which is attached after that assignment.
     */
    private final Runnable runnable = () -> {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
            Log.e("Refresh", "Refreshing off now");
        }
    };
    /*-------------------------------------------------------*/

    public AlbumsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);


        circle = view.findViewById(R.id.circular_progress);
        availableTxtVw = view.findViewById(R.id.not_available_text);
        refreshLayout = view.findViewById(R.id.swipeRefresh_album);
        // Created in both modes because filter and obtenerDatosConfig2 refer to it whatever mode
        // is active.
        listSongAdapterImageConfig2 = new ListSongAdapterImage2(getContext());

        if (Utility.isAppInNightMode(getContext())) {
            Utility.changeSwipeRefreshColor(refreshLayout);
        }


        /*------------CONFIG------2-*/
        mRecyclerView = view.findViewById(R.id.recycler_view_album);
        // listAlbumAdapter is built in both modes; config2 then puts another adapter on the list.
        listAlbumAdapter = new ListAlbumAdapter(getContext(), false);
        mRecyclerView.setAdapter(listAlbumAdapter);
        mRecyclerView.setHasFixedSize(true);
        GridLayoutManager mLayoutManager = null;
        // Any nonzero config2VersionCode selects device-songs mode. The album adapter set just
        // above is swapped for ListSongAdapterImage2, and the data comes from a device scan
        // instead of the API.
        if (MainHelper.getInstance().config2VersionCode != 0) {
            mLayoutManager = new GridLayoutManager(getContext(), 1);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(listSongAdapterImageConfig2);
            obtenerDatosConfig2();
        } else {

            mLayoutManager = new GridLayoutManager(getContext(), 2);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(listAlbumAdapter);
            obtenerDatos();
        }
        /*-----------------CONFIG_2---------END-*/



        /*----------------------INICIO SEARCH CONFIGURATION--------------------------*/
        FrameLayout clearTextBtn = view.findViewById(R.id.clear_text_btn);
        // The lambda reads editText only when clicked, after the assignment below has run.
        // Clearing the text fires afterTextChanged, which filters again with an empty query.
        clearTextBtn.setOnClickListener(v -> {
            if(editText.getText() != null) editText.getText().clear();
            UtilAnimation.fadeOut(clearTextBtn);
        });
        //SearchView
        editText = view.findViewById(R.id.edit_text_album);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the leading space the key listener inserts, which
                // the trim in filter removes again.
                filter(s.toString());

                //Animation on clear Text button icon
                if (s.toString().equals("")) UtilAnimation.fadeOut(clearTextBtn);
                else UtilAnimation.fadeIn(clearTextBtn);
            }
        });

        // On key-down, Enter hides the keyboard and, if a player exists, shows the mini player
        // that the focus listener hid. It returns true, so the Enter key is consumed.
        editText.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:

                        if (getContext() != null) {
                            Utility.hideKeyboardFromFragment(getContext(), view);
                            if (MainHelper.getInstance().exoPlayer != null) {
                                if (getContext() != null) {
                                    ((MainActivity) getContext()).getMiniPlayer().setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        return true;
                    default:
                        break;
                }
                // Keep a leading space at the start of the text
                String text = "";
                if (editText.getText() != null)
                    text = editText.getText().toString();
                try {
                    if (!text.startsWith(" ")) {
                        if (editText.getText() != null) {
                            // This insert is itself an edit, so afterTextChanged fires and filter
                            // runs again with the same trimmed query.
                            editText.getText().insert(0, " ");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returning false lets every key other than Enter reach the text field as usual.
            return false;
        });

        // The mini player is hidden while the field has focus. Losing focus does nothing here, so
        // it reappears only through the Enter handler.
        editText.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (hasFocus) {
                if (getContext() != null) {
                    ((MainActivity) getContext()).getMiniPlayer().setVisibility(View.GONE);
                }
            }
        });
        //SearchView
        /*-----------------FIN SEARCH CONFIGURATION---------------------------*/


        refreshLayout.setOnRefreshListener(() -> {
            if (getActivity() != null) {
                if (NetworkUtils.isThereConnection(getActivity())) {
                    // In device-songs mode the shown list is scanned again instead.
                    if (MainHelper.getInstance().config2VersionCode != 0) {
                        obtenerDatosConfig2();
                        // The spinner is turned off as soon as the scan is started, without
                        // waiting for it to finish.
                        refreshLayout.setRefreshing(false);
                    } else {
                        // This path stops the spinner only on a successful response with a body.
                        // Any other outcome leaves it to the runnable posted below.
                        obtenerDatosRefresh();
                    }
                } else {
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(getContext(), getActivity().getString(R.string.connection_not_avialiable), Toast.LENGTH_SHORT).show();
                }
            }
            // Posted on every pull, even offline. Each pull posts another copy, and a copy only
            // acts if the spinner is still showing.
            handler.postDelayed(runnable, interval);
        });

        // onResume makes the same call, so the connection state is checked again whenever the
        // fragment comes back.
        if (getActivity() != null)
            NetworkUtils.connectionForContent(getActivity(), mRecyclerView, circle, availableTxtVw);

        return view;
    }

    /*---------------------------------SEARCH METHOD------------------------*/
    private void filter(String name) {
        // An empty or all-space query becomes "" here. contains("") is true for every album, so a
        // cleared box shows the full list again.
        String query = Normalizer.normalize(name.trim().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
        // In device-songs mode the list shows the songs of the last device scan, so those are
        // filtered by song or singer name instead.
        if (MainHelper.getInstance().config2VersionCode != 0) {
            // Returns early so the album adapter is left untouched while device songs are shown.
            listSongAdapterImageConfig2.filterList(SearchDeviceSongs.filtrar(query));
            return;
        }

        ArrayList<Album> filterList = new ArrayList<>();
        if (apiAlbumsList != null) {
            for (Album album : apiAlbumsList) {
                // NFD splits accented letters into a base letter plus combining marks, and the
                // regex drops the marks. For example "Canción" becomes "cancion". The query is
                // trimmed and treated the same way, so "Canción" also matches "cancion".
                final String albumTitle = Normalizer.normalize(album.getName().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                final String artist = Normalizer.normalize(album.getArtists().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                // A substring match on either the title or the artists string is enough. For
                // example, the query "ros" keeps an album whose artists field is "Rosalía".
                if (albumTitle.contains(query) ||
                        artist.contains(query)) {
                    filterList.add(album);
                }
            }
        }

        // A new list is passed each time, so apiAlbumsList itself is never narrowed and later
        // searches always start from the full set.
        listAlbumAdapter.filterList(filterList);
    }
    /*-------------------FIN SEARCH METHOD---------------------------------*/


    private void obtenerDatosRefresh() {
        // Refetches all albums and replaces both the adapter contents and the filter base. Unlike
        // obtenerDatos it has no retry and passes no progress view. Errors are only logged, so the
        // spinner then stops through the runnable.
        if (getActivity() != null) {
            Call<AlbumesRespuesta> albumesRespuestaCall = MP3tecaRetrofit.getInstance().create(Mp3apiService.class).obtenerAlbums();
            albumesRespuestaCall.enqueue(new Callback<AlbumesRespuesta>() {

                @Override
                public void onResponse(Call<AlbumesRespuesta> call, Response<AlbumesRespuesta> response) {

                    if (response.isSuccessful()) {
                        AlbumesRespuesta albumesRespuesta = response.body();
                        if (albumesRespuesta != null) {
                            List<Album> albumesList = albumesRespuesta.getData();
                            Utility.blinkAnim(mRecyclerView, "visibility");
                            // Updated so that a search typed after the refresh filters the new
                            // albums.
                            apiAlbumsList = (ArrayList<Album>) albumesList;
                            listAlbumAdapter.removeSongList();
                            listAlbumAdapter.addSongList(apiAlbumsList);
                            refreshLayout.setRefreshing(false);
                        }
                    } else {
                        Log.e(TAG, "onResponse: " + response.errorBody());
                    }
                }

                @Override
                public void onFailure(Call<AlbumesRespuesta> call, Throwable t) {
                    Log.e(TAG, " onFailure: " + t.getMessage());
                }
            });
        }

    }

    /**
     * First load for album mode. It passes the progress circle to the adapter along with the
     * albums and retries once on a network failure.
     */
    private void obtenerDatos() {
        if (getActivity() != null) {
            Call<AlbumesRespuesta> albumesRespuestaCall = MP3tecaRetrofit.getInstance().create(Mp3apiService.class).obtenerAlbums();
            albumesRespuestaCall.enqueue(new Callback<AlbumesRespuesta>() {

                @Override
                public void onResponse(Call<AlbumesRespuesta> call, Response<AlbumesRespuesta> response) {

                    if (response.isSuccessful()) {
                        AlbumesRespuesta albumesRespuesta = response.body();
                        if (albumesRespuesta != null) {
                            List<Album> albumesList = albumesRespuesta.getData();
                            listAlbumAdapter.addSongList((ArrayList<Album>) albumesList, circle);
                            // Set only on success. Until then filter has no base and hands the
                            // adapter an empty list.
                            apiAlbumsList = (ArrayList<Album>) albumesList;
                        }
                    } else {
                        Log.e(TAG, "onResponse: " + response.errorBody());
                    }
                }

                @Override
                public void onFailure(Call<AlbumesRespuesta> call, Throwable t) {

                    Log.e(TAG, " onFailure: " + t.getMessage());
                    if (t instanceof IOException && call == albumesRespuestaCall) {
                        Log.e(TAG, " Network Failure... retrying");
                        // A Retrofit Call can be executed only once, so a clone is enqueued with
                        // the same callback. Only the first call is retried, so a network failure
                        // is retried once. Conversion errors are not retried.
                        albumesRespuestaCall.clone().enqueue( this );
                    } else {
                        // Reached for any failure other than an IOException, and also for any
                        // failure of the retried clone, because that call is not the original.
                        Log.e(TAG, " Conversion Problem ");
                    }

                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() != null)   NetworkUtils.connectionForContent(getActivity(), mRecyclerView, circle, availableTxtVw);
        // Clearing focus does not bring back the mini player, since the focus listener only acts
        // when focus is gained.
        editText.clearFocus();
    }

    /*------------------CONFIG V2-------------*/
    public void obtenerDatosConfig2() {
        // Each call starts a new scan that is handed the adapter, the refresh layout and this
        // fragment. filter reads SearchDeviceSongs.filtrar rather than this adapter.
        new SearchDeviceSongs(getContext(), listSongAdapterImageConfig2, refreshLayout, this).execute();
    }

}
