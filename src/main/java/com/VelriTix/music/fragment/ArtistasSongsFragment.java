/*
 * Shows the songs of the artist whose id is in ARTIST.selectedArtistID, fetched from the web API
 * through Retrofit, inside ArtistInsideActivity. obtenerDatos loads them once when the view is
 * built, and obtenerDatosRefresh replaces them on a swipe refresh. Both store the result in
 * artistSongList, which filter searches by song or singer name on every edit of the search field.
 * Scrolling down hides the search field and scrolling up shows it again. Focus on the field hides
 * the activity's mini player, and Enter shows it again when a player exists.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.VelriTix.music.R;
import com.VelriTix.music.activities.ArtistInsideActivity;
import com.VelriTix.music.adapters.ListSongAdapter2;
import com.VelriTix.music.custom.CustomEditText;
import com.VelriTix.music.models.Song;
import com.VelriTix.music.modelsApiAnswers.CancionesRespuesta;
import com.VelriTix.music.mp3tecaapi.Mp3apiService;
import com.VelriTix.music.singletons.ARTIST;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.utilities.MP3tecaRetrofit;
import com.VelriTix.music.utilities.NetworkUtils;
import com.VelriTix.music.utilities.UtilAnimation;
import com.VelriTix.music.utilities.Utility;

import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArtistasSongsFragment extends Fragment {

    private static final String TAG = "ArtistasSongsFrag";

    private RecyclerView mRecyclerView;
    private ListSongAdapter2 listSongAdapter;
    private ProgressBar circle;
    /**
     * Songs from the last successful response, read by filter; it stays null until then.
     */
    private ArrayList<Song> artistSongList;
    private CustomEditText editText;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Delay in milliseconds before runnable forces the refresh spinner off.
     */
    private final int interval = 5000;
    private final Handler handler = new Handler();

    /**
     * Stops the swipe spinner 5000 ms after a pull if no successful response has already stopped
     * it.
     */
    private final Runnable runnable = new Runnable() {
        public void run() {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
                Log.e("Refresh", "Refreshing off now");
            }
        }
    };


    public ArtistasSongsFragment() {
        // Required empty public constructor
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_artista_songs, container, false);

        circle = view.findViewById(R.id.circular_progress);
        refreshLayout = view.findViewById(R.id.swipeRefresh_artist_songs);

        if (Utility.isAppInNightMode(getContext())) {
            Utility.changeSwipeRefreshColor(refreshLayout);
        }

        // The request starts before listSongAdapter is created below. This works because the
        // callback arrives asynchronously, after onCreateView has returned and the adapter exists.
        obtenerDatos();

        mRecyclerView = view.findViewById(R.id.recycler_view_inside_artist);
        listSongAdapter = new ListSongAdapter2(getContext());
        listSongAdapter.setAdapterInTab(true);
        mRecyclerView.setAdapter(listSongAdapter);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // Toggles the search field by scroll direction, and dy of zero changes nothing.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) { // Scrolling down
                    Log.e("Recycler1", "HIDE");
                    editText.setVisibility(View.GONE);
                } else if (dy < 0) { // Scrolling up
                    // When scrolling up, the field is shown only if item 0 is not fully visible.
                    // Example: with item 0 fully on screen (position 0), an upward scroll leaves
                    // the field hidden. With no fully visible item (-1), it is shown.
                    if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
                        Log.e("Recycler3", "SHOW");
                        editText.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        final FrameLayout clearTextBtn = view.findViewById(R.id.clear_text_btn);
        // editText is assigned below. This click lambda only runs after onCreateView has finished.
        clearTextBtn.setOnClickListener(v -> {
            if (editText.getText() != null) {
                editText.getText().clear();
            }
            UtilAnimation.fadeOut(clearTextBtn);
        });

        editText = view.findViewById(R.id.edit_text_artist_song);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-filters. An empty query matches every song, so clearing the field
                // restores the whole list.
                filter(s.toString());

                if (s.toString().equals("")) {
                    UtilAnimation.fadeOut(clearTextBtn);
                } else {
                    UtilAnimation.fadeIn(clearTextBtn);
                }
            }
        });

        editText.setOnKeyListener((v, keyCode, event) -> {

            // Only key-down events are handled, so each press acts once.
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;

            if (keyCode == KeyEvent.KEYCODE_ENTER) {

                if (getContext() != null) {

                    Utility.hideKeyboardFromFragment(getContext(), view);

                    // The cast requires the host context to be ArtistInsideActivity.
                    if (MainHelper.getInstance().exoPlayer != null && getContext() != null) {
                        ((ArtistInsideActivity) getContext()).getMiniPlayer().setVisibility(View.VISIBLE);
                    }
                }

                // Consuming Enter keeps it from reaching the field.
                return true;

            } else {
                // For other keys, a leading space is inserted if the text lacks one. filter trims
                // the query, so " ab" still searches for "ab".
                String s;

                if (editText.getText() != null) {

                    s = editText.getText().toString();

                    try {
                        if (!s.startsWith(" ")) {
                            editText.getText().insert(0, " ");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // Non-Enter keys return false and are typed as usual.
            return false;
        });

        editText.setOnFocusChangeListener((v, hasFocus) -> {

            // Gaining focus hides the mini player until Enter shows it again.
            if (hasFocus && getContext() != null) {
                ((ArtistInsideActivity) getContext()).getMiniPlayer().setVisibility(View.GONE);
            }
        });

        // Unlike the artist list, there is no device mode here, so a pull with a connection always
        // reloads from the API.
        refreshLayout.setOnRefreshListener(() -> {

            if (getActivity() != null) {
                if (NetworkUtils.isThereConnection(getActivity())) {
                    obtenerDatosRefresh();
                } else {
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(getContext(), getString(R.string.connection_not_avialiable), Toast.LENGTH_SHORT).show();
                }
            }

            // Posted on every pull. If the spinner is already off, the runnable does nothing.
            handler.postDelayed(runnable, interval);

        });

        return view;
    }

    /**
     * Keeps songs whose song name or singer name contains the query. Both names and the trimmed
     * query are lowercased with accents stripped through NFD. For example, "Canción" becomes
     * "cancion" and matches "canci" or " Canci". Any exception, such as a null name, stops the
     * loop, and only the matches found up to then are shown.
     */
    private void filter(String text) {
        String query = Normalizer.normalize(text.trim().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

        //new array list that will hold the filtered data
        ArrayList<Song> filterdNames = new ArrayList<>();

        //looping through existing elements
        try {
            if (artistSongList != null) {
                for (Song s : artistSongList) {

                    String normalizedText = Normalizer.normalize(s.getName().toLowerCase(), Normalizer.Form.NFD);
                    String filteredName = normalizedText.replaceAll("[^\\p{ASCII}]", "");

                    String normalizedAlbumAartistName = Normalizer.normalize(s.getSingerName().toLowerCase(), Normalizer.Form.NFD);
                    String filteredAlbumAartistName = normalizedAlbumAartistName.replaceAll("[^\\p{ASCII}]", "");

                    //if the existing elements contains the search input
                    if (filteredName.contains(query) || filteredAlbumAartistName.contains(query)) {
                        //adding the element to filtered list
                        filterdNames.add(s);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //calling a method of the adapter class and passing the filtered list
        listSongAdapter.filterList(filterdNames);
    }

    /**
     * Reloads the songs of the artist whose id is in ARTIST.selectedArtistID when the pull
     * happens. Any exception inside the success path, including a failed ArrayList cast, is caught
     * after the list may already be cleared, and the spinner is left for runnable to stop.
     */
    private void obtenerDatosRefresh() {

        Mp3apiService mp3ApiService = MP3tecaRetrofit.getInstance().create(Mp3apiService.class);
        Call<CancionesRespuesta> cancionesRespuestaCall = mp3ApiService.obtenercancionesdelArtista(ARTIST.selectedArtistID);

        cancionesRespuestaCall.enqueue(new Callback<CancionesRespuesta>() {
            @Override
            public void onResponse(Call<CancionesRespuesta> call, Response<CancionesRespuesta> response) {
                if (response.isSuccessful()) {
                    CancionesRespuesta cancionesRespuesta = response.body();

                    if (cancionesRespuesta != null) {
                        try {
                            List<Song> listaCanciones = cancionesRespuesta.getData();

                            //region visibility of the recyclerview
                            Utility.blinkAnim(mRecyclerView, "visibility");
                            //endregion

                            listSongAdapter.removeSongList();
                            // The adapter is cleared and refilled before artistSongList is
                            // updated. Both end up holding the same new list.
                            listSongAdapter.addSongList((ArrayList<Song>) listaCanciones);

                            artistSongList = (ArrayList<Song>) listaCanciones;

                            refreshLayout.setRefreshing(false);

                            // The confirmation toast appears only after a successful replacement.
                            Toast.makeText(getContext(), getString(R.string.artist_in_refreshed), Toast.LENGTH_SHORT).show();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                } else {
                    Log.e(TAG, "onResponse: " + response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<CancionesRespuesta> call, Throwable t) {
                Log.e(TAG, " onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * Initial load. An IOException failure is retried once through a clone. Other failures are
     * only logged.
     */
    private void obtenerDatos() {

        Mp3apiService mp3ApiService = MP3tecaRetrofit.getInstance().create(Mp3apiService.class);
        // The artist id is read when the request is built, so a later change to selectedArtistID
        // does not affect this call.
        final Call<CancionesRespuesta> cancionesRespuestaCall = mp3ApiService.obtenercancionesdelArtista(ARTIST.selectedArtistID);

        cancionesRespuestaCall.enqueue(new Callback<CancionesRespuesta>() {
            @Override
            public void onResponse(Call<CancionesRespuesta> call, Response<CancionesRespuesta> response) {
                if (response.isSuccessful()) {
                    CancionesRespuesta cancionesRespuesta = response.body();

                    if (cancionesRespuesta != null) {
                        List<Song> listaCanciones = cancionesRespuesta.getData();

                        // The first load hands the progress circle to the adapter along with the
                        // list, unlike the refresh path.
                        listSongAdapter.addSongList((ArrayList<Song>) listaCanciones, circle);

                        artistSongList = (ArrayList<Song>) listaCanciones;
                    }

                } else {
                    Log.e(TAG, "onResponse: " + response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<CancionesRespuesta> call, Throwable t) {
                Log.e(TAG, " onFailure: " + t.getMessage());

                // Only the original call is retried. The clone is a different Call object, so if
                // the retry also fails it takes the else branch and is not retried again.
                if (t instanceof IOException && call == cancionesRespuestaCall) {
                    Log.e(TAG, " Network Failure... retrying");
                    // A Retrofit Call can be enqueued only once, so the retry uses a clone with
                    // this same callback. A successful retry fills the adapter as usual.
                    cancionesRespuestaCall.clone().enqueue(this);
                } else {
                    Log.e(TAG, " Conversion Problem ");
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Focus is removed each time the fragment resumes, so the field does not stay focused on
        // return.
        editText.clearFocus();
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
