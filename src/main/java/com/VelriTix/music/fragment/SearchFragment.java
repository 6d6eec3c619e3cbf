/*
 * Runs song search in one of two modes chosen by MainHelper's config2VersionCode. When it is zero,
 * a paged Retrofit search goes out through obtenerDatos after the user submits a query, picks a
 * suggestion or a caller uses searchSong. Scrolling to the bottom then requests the next page, and
 * results go to ListSongAdapter2. When it is nonzero, SearchDeviceSongs fills
 * ListSongAdapterImage2 once and no network search is sent. The fields actualPage and
 * isReadyToUpdate, shared by the scroll listener and the request callbacks, number the pages and
 * hold back a further page until the previous answer or failure arrives. The input also drives a
 * clear button, a suggestion dropdown and the mini player's visibility.
 */
package com.VelriTix.music.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.VelriTix.music.R;
import com.VelriTix.music.activities.MainActivity;
import com.VelriTix.music.adapters.ListSongAdapter2;
import com.VelriTix.music.adapters.ListSongAdapterImage2;
import com.VelriTix.music.custom.CustomAutoCompleteTextView;
import com.VelriTix.music.managers.DBManager;
import com.VelriTix.music.models.Song;
import com.VelriTix.music.modelsApiAnswers.CancionesRespuesta;
import com.VelriTix.music.mp3tecaapi.Mp3apiService;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.utilities.MP3tecaRetrofit;
import com.VelriTix.music.utilities.NetworkUtils;
import com.VelriTix.music.utilities.SearchDeviceSongs;
import com.VelriTix.music.utilities.UtilAnimation;
import com.VelriTix.music.utilities.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFragment extends Fragment {

    private static final String TAG = "SearchFragment";
    public CustomAutoCompleteTextView searchInput;
    private ListSongAdapter2 listSongAdapter;
    private ListSongAdapterImage2 listSongAdapterImageConfig2;
    private ProgressBar circle;
    private RecyclerView mRecyclerView;
    private FrameLayout paginationCircle;
    private TextView availableTxtVw;
    /**
     * Stays false until the first search answer or failure, so scrolling requests no page before
     * any search has run. Only the obtenerDatos callbacks set it true, and in the nonzero mode
     * obtenerDatos is reached only through this flag, so that mode never paginates.
     */
    private boolean isReadyToUpdate;
    /**
     * Page number sent with each request. A new search resets it to 1, and each end-of-list scroll
     * adds one.
     */
    private int actualPage;

    public SearchFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_buscar, container, false);

        DBManager.getAllSearchSuggestions();
        circle = root.findViewById(R.id.circular_progress);
        paginationCircle = root.findViewById(R.id.circular_progress_pagination);
        availableTxtVw = root.findViewById(R.id.not_available_text);
        listSongAdapterImageConfig2 = new ListSongAdapterImage2(getContext());
        searchInput = root.findViewById(R.id.songSearchInput);
        mRecyclerView = root.findViewById(R.id.recycler_view_search);
        listSongAdapter = new ListSongAdapter2(getContext(), circle);
        mRecyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);

                // For example, with 5 children visible, the first at position 15 and 20 items in
                // total, 5 + 15 >= 20, so the next page is requested. The flag is cleared first,
                // so later scroll events do nothing until the answer comes.
                if (dy > 0) //check if scrolled down
                {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (isReadyToUpdate) {

                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            paginationCircle.setVisibility(View.VISIBLE);
                            Log.i(TAG, "We came to the end.");

                            isReadyToUpdate = false;
                            actualPage++;
                            // Fetch the next page of results
                            obtenerDatos(searchInput.getText().toString(), actualPage, false);
                        }
                    }
                }
            }
        });

        // The nonzero mode loads device songs immediately, while the zero mode leaves the list
        // empty until a query is submitted.
        if (MainHelper.getInstance().config2VersionCode != 0) {
            mRecyclerView.setAdapter(listSongAdapterImageConfig2);
            obtenerDatosConfig2();
        } else {
            mRecyclerView.setAdapter(listSongAdapter);

        }
        FrameLayout clearTextBtn = root.findViewById(R.id.clear_text_btn);
        // Clearing empties the text, which also fires afterTextChanged below.
        clearTextBtn.setOnClickListener(v -> {
            if (searchInput.getText() != null) {
                searchInput.getText().clear();
            }
            UtilAnimation.fadeOut(clearTextBtn);
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("")) {
                    UtilAnimation.fadeOut(clearTextBtn);
                } else {
                    UtilAnimation.fadeIn(clearTextBtn);
                }
            }
        });

        // Returns true, consuming the action, only when text was submitted. An empty query shows a
        // toast and returns false, which leaves the action to default handling.
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!searchInput.getText().toString().equals("")) {
                    sendSearchActions(root);
                    if (MainHelper.getInstance().config2VersionCode == 0) {
                        obtenerDatos(searchInput.getText().toString(), actualPage, true);
                    }

                    return true;
                } else {
                    if (getContext() != null) {
                        Toast.makeText(getContext(), getContext().getString(R.string.nothing_typed), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            return false;
        });

        // Runs a new search with the chosen suggestion's text.
        searchInput.setOnItemClickListener((parent, view, position, id) -> {
            if (MainHelper.getInstance().config2VersionCode == 0) {
                obtenerDatos(parent.getItemAtPosition(position).toString(), actualPage, true);
            }
            sendSearchActions(root);
        });

        // Hides the mini player while the input has focus; sendSearchActions shows it again. The
        // cast requires the host activity to be MainActivity.
        searchInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (getContext() != null) {
                    ((MainActivity) getContext()).getMiniPlayer().setVisibility(View.GONE);
                }
            }
        });

        if (getActivity() != null) {
            NetworkUtils.connectionForContent(getActivity(), mRecyclerView, circle, availableTxtVw);
        }
        if (getContext() != null) {
            // Backed by MainHelper's searchSuggestionsList, the same list obtenerDatos checks
            // before registering a new suggestion.
            ArrayAdapter adapter = new ArrayAdapter<>(getContext(), R.layout.autocomplete_custom, MainHelper.getInstance().searchSuggestionsList);
            searchInput.setAdapter(adapter);
        }

        return root;
    }

    /**
     * Hides the keyboard. The mini player is shown again and focus is cleared only when a player
     * exists, so with no player the input keeps focus.
     */
    private void sendSearchActions(View root) {
        if (getContext() != null) {
            Utility.hideKeyboardFromFragment(getContext(), root);
            if (MainHelper.getInstance().exoPlayer != null) {
                if (getContext() != null) {
                    ((MainActivity) getContext()).getMiniPlayer().setVisibility(View.VISIBLE);
                }
                searchInput.clearFocus();
            }
        }
    }

    /**
     * Entry point for callers outside the fragment; in the nonzero mode it only hides the
     * keyboard.
     */
    public void searchSong(Activity activity) {

        if (MainHelper.getInstance().config2VersionCode == 0) {
            if (!searchInput.getText().toString().equals("")) {
                obtenerDatos(searchInput.getText().toString(), actualPage, true);
                if (getContext() != null) {
                    Utility.hideKeyboardFromActivity(activity);
                }
            } else {
                if (getContext() != null) {
                    Toast.makeText(getContext(), getContext().getString(R.string.nothing_typed), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if (getContext() != null) {
                Utility.hideKeyboardFromActivity(activity);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            NetworkUtils.connectionForContent(getActivity(), mRecyclerView, circle, availableTxtVw);
        }
    }

    /**
     * A new search resets the page field to 1, clears the list and shows the circle before the
     * request. The request sends the page field.
     */
    private void obtenerDatos(String songOrArtist, int actualPage, boolean isNewSearch) {
        // The parameter actualPage is the page the caller asked for, and this.actualPage is the
        // field. A new search ignores the parameter for the request and sends page 1; for example,
        // a field at 3 becomes 1 before the call.
        if (isNewSearch) {
            this.actualPage = 1;
            listSongAdapter.removeSongList();
            circle.setVisibility(View.VISIBLE);
        }
        if (getActivity() != null) {

            Mp3apiService songsApi = MP3tecaRetrofit.getInstance().create(Mp3apiService.class);
            Call<CancionesRespuesta> cancionesRespuestaCall = songsApi.buscarCaciones(songOrArtist, this.actualPage);
            cancionesRespuestaCall.enqueue(new Callback<CancionesRespuesta>() {
                @Override
                public void onResponse(Call<CancionesRespuesta> call, Response<CancionesRespuesta> response) {
                    // Set before anything else, so even an error response lets scrolling request
                    // pages again.
                    isReadyToUpdate = true;
                    if (response.isSuccessful()) {
                        CancionesRespuesta cancionesRespuesta = response.body();

                        if (cancionesRespuesta != null) {
                            List<Song> songList = cancionesRespuesta.getData();

                            // getString throws IllegalStateException once the fragment is
                            // detached, hence the catch around it.
                            if (songList.size() < 1) {
                                Log.e("Empty search", "no search at all");
                                circle.setVisibility(View.INVISIBLE);
                                try {
                                    if (availableTxtVw != null) {
                                        availableTxtVw.setText(getString(R.string.search_not_found));
                                        availableTxtVw.setVisibility(View.VISIBLE);
                                    }
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Log.e("Not Empty search", "we got a search!");
                                availableTxtVw.setVisibility(View.GONE);
                                // A new search clears the list again just before adding, so the
                                // list holds only this answer's songs.
                                if (isNewSearch) {
                                    listSongAdapter.removeSongList();
                                    listSongAdapter.addSongList((ArrayList<Song>) songList, circle);
                                } else if (actualPage == SearchFragment.this.actualPage) {
                                    // Later pages append, and their page number is passed along.
                                    // A page asked before a new search reset the page is dropped.
                                    listSongAdapter.addSongList((ArrayList<Song>) songList, circle, actualPage);

                                    Utility.blinkAnim(mRecyclerView, "visibility");
                                }
                                // Queries are compared and stored in lowercase, so "Rock" and
                                // "rock" count as one suggestion. Only searches with results are
                                // registered.
                                if (!MainHelper.getInstance().searchSuggestionsList.contains(songOrArtist.toLowerCase())) {
                                    DBManager.registerSearchSuggestion(getContext(), songOrArtist.toLowerCase(), searchInput);
                                }
                            }
                            // Reached only with a non-null body; an error response or a failure
                            // leaves the pagination circle as it was.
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

                    // isReadyToUpdate is already true at this point, so a scroll can request
                    // another page while the retry is running.
                    if (t instanceof IOException && call == cancionesRespuestaCall) {
                        Log.e(TAG, " Network Failure... retrying");
                        // Retries a network failure once, with a clone of the call and the same
                        // callback. A conversion failure only logs.
                        cancionesRespuestaCall.clone().enqueue(this);
                    } else {
                        Log.e(TAG, " Conversion Problem ");
                    }
                }
            });
        }
    }

    /**
     * Hands the image adapter and this fragment to SearchDeviceSongs and starts it.
     */
    private void obtenerDatosConfig2() {
        new SearchDeviceSongs(getContext(), listSongAdapterImageConfig2, this).execute();
    }
}
