package com.VelriTix.music.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.VelriTix.music.R;
import com.VelriTix.music.activities.MainActivity;
import com.VelriTix.music.adapters.ListSongAdapterImageDownloads2;
import com.VelriTix.music.custom.CustomEditText;
import com.VelriTix.music.managers.AppManager;
import com.VelriTix.music.managers.DownloadManager;
import com.VelriTix.music.models.Song;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.singletons.TRACK;
import com.VelriTix.music.utilities.Constants;
import com.VelriTix.music.utilities.SearchDeviceSongs;
import com.VelriTix.music.utilities.UtilAnimation;
import com.VelriTix.music.utilities.Utility;

import java.text.Normalizer;
import java.util.ArrayList;

/**
 * Lists the songs found on the device, with a name or singer filter and pull-to-refresh. It
 * reloads when a finished download's id matches DownloadManager.downloadID.
 */
public class DescargasFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ListSongAdapterImageDownloads2 listSongAdapterImageDownloads;
    private CustomEditText editText;

    /**
     * Null until onCreateView has run.
     */
    ListSongAdapterImageDownloads2 getListSongAdapterImageDownloads() {
        return listSongAdapterImageDownloads;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_descargas, container, false);
        AppManager appManager = AppManager.getInstance();

        ProgressBar circle = view.findViewById(R.id.circular_progress);
        refreshLayout = view.findViewById(R.id.swipeRefresh_descargas);

        // Este es el FrameLayout que se muestra en pantalla con todos los elementos que necesito hacer visible o invisible al momento de filtrar.
        FrameLayout filterWrapper = view.findViewById(R.id.filter_wrapper);
        FrameLayout clearTextBtn = view.findViewById(R.id.clear_text_btn);

        // editText is only assigned below, but it is read when the click happens, so it is set by
        // then.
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
                // Runs on every change, including the clear button and the space inserted by the
                // key listener.
                filter(s.toString());

                if (s.toString().equals("")) {
                    UtilAnimation.fadeOut(clearTextBtn);
                } else {
                    UtilAnimation.fadeIn(clearTextBtn);
                }
            }
        });

        editText.setOnKeyListener((v, keyCode, event) -> {
            // Only key-down is handled, so each press acts once.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }

            // Returning true consumes Enter, so it is never passed on to the text field.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Sirve para ocultar el onscreen keyboard al presionar Enter en el edit text
                if (getContext() != null) {
                    Utility.hideKeyboardFromFragment(getContext(), view);

                    // El miniplayer volverá a ser visible cuando el teclado se cierre
                    if (MainHelper.getInstance().exoPlayer != null) {
                        if (getContext() != null) {
                            ((MainActivity) getContext()).getMiniPlayer().setVisibility(View.VISIBLE);
                        }
                    }
                }

                return true;
            }

            // Every other key-down makes sure the text starts with a space. The insert triggers
            // afterTextChanged, and filter trims that space from the query.
            String text = editText.getText() != null ? editText.getText().toString() : "";

            try {
                if (!text.startsWith(" ")) {
                    if (editText.getText() != null) {
                        editText.getText().insert(0, " ");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        });

        editText.setOnFocusChangeListener((v, hasFocus) -> {
            // Focus hides the mini player. The cast requires the host activity to be MainActivity.
            if (hasFocus) {
                if (getContext() != null) {
                    ((MainActivity) getContext()).getMiniPlayer().setVisibility(View.GONE);
                }
            }
        });

        if (Utility.isAppInNightMode(getContext())) {
            Utility.changeSwipeRefreshColor(refreshLayout);
        }

        if (getContext() != null) {
            // Registered with LocalBroadcastManager, so only intents sent through it inside this
            // app arrive, despite the system action name.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(onDownloadComplete, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
        }

        mRecyclerView = view.findViewById(R.id.recycler_view_downloads);
        // The adapter is registered with AppManager before any songs are loaded.
        listSongAdapterImageDownloads = new ListSongAdapterImageDownloads2(getContext(), circle, filterWrapper);

        // Setters
        appManager.setDescargasListSongAdapterImage(listSongAdapterImageDownloads);

        // Finally, initialize the adapter and set to recycleview
        mRecyclerView.setAdapter(listSongAdapterImageDownloads);

        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        if (getContext() != null) {
            new SearchDeviceSongs(getContext(), listSongAdapterImageDownloads, this).execute();
        }

        // Unlike the initial scan, refresh passes refreshLayout to the scan.
        refreshLayout.setOnRefreshListener(this::RefreshDescargasList);

        editText.clearFocus();

        return view;

    }

    private void RefreshDescargasList() {
        new SearchDeviceSongs(getContext(), listSongAdapterImageDownloads, refreshLayout, this).execute();

        Utility.blinkAnim(mRecyclerView, "visibility");
    }

    /**
     * A missing "extra_download_id" defaults to 1, so such an intent matches whenever downloadID
     * is 1.
     */
    private final BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Fetching the download id received with the broadcast

            long id = intent.getLongExtra("extra_download_id", 1);

            //Checking if the received broadcast is for our enqueued download by matching download id
            if (DownloadManager.downloadID == id) {
                new SearchDeviceSongs(getContext(), listSongAdapterImageDownloads, DescargasFragment.this).execute();

            }
        }
    };

    /**
     * Names and the trimmed query are lowercased, decomposed with NFD and stripped of non-ASCII
     * characters, e.g. "Canción" becomes "cancion". The query is matched against both name and
     * singer.
     */
    private void filter(String newText) {
        String query = Normalizer.normalize(newText.trim().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
        ArrayList<Song> songResult = new ArrayList<>();

        try {
            // A null list yields an empty result, which clears the adapter. An exception midway
            // passes on only the matches found so far.
            if (TRACK.downloadedSongList != null) {
                // looping through existing elements
                for (Song song : TRACK.downloadedSongList) {
                    String songName = Normalizer.normalize(song.getName().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                    String singerName = Normalizer.normalize(song.getSingerName().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                    // in this condition we are checking if
                    // the search query string is present in
                    // the song name or the singer name

                    if (songName.contains(query) || singerName.contains(query)) {
                        // if the condition is true
                        // we are adding that song
                        // to our new list.
                        songResult.add(song);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        listSongAdapterImageDownloads.filterList(songResult);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1. When permission is granted, the device is scanned again.
        if (requestCode == Constants.DOWNLOAD_REQUEST_CODE) {
            // if request is cancelled or result arrays are empty.
            // Si se cancela el permiso, el array de respuesta estará vacío.

            try {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, hay que mostrarle las canciones.
                    Toast.makeText(getContext(), getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
                    new SearchDeviceSongs(getContext(), listSongAdapterImageDownloads, this).execute();
                } else {
                    // Avisar que se necesita el permiso.
                    if (getActivity() != null) {
                        // The reminder only shows when the system would show a rationale. After
                        // "don't ask again", nothing is shown.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(getContext(), getString(R.string.permission_needed_2), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (getContext() != null) {
                // Pairs with the registration in onCreateView.
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(onDownloadComplete);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    void resetRecyclerviewPosition() {
        mRecyclerView.scrollToPosition(0);
    }
}
