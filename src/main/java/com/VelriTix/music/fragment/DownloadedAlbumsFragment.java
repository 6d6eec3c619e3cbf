/*
 * Shows the downloaded albums in a two-column grid. onCreateView stores the adapter, the progress
 * circle and the "no albums" text in MainHelper's shared fields and starts the load with
 * DBManager.obtenerListaAlbums. The list loads again on a swipe refresh and on a download-complete
 * broadcast whose id matches DownloadManager.downloadID. On resume, a pending album deletion
 * flagged in MainHelper is carried out.
 */
package com.VelriTix.music.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.VelriTix.music.R;
import com.VelriTix.music.adapters.ListAlbumAdapter;
import com.VelriTix.music.managers.DBManager;
import com.VelriTix.music.managers.DownloadManager;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.utilities.Constants;
import com.VelriTix.music.utilities.Utility;

public class DownloadedAlbumsFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Time in milliseconds after a swipe before the spinner is forced off.
     */
    private final int interval = 3000;
    private final Handler handler = new Handler();

    /**
     * A fallback that stops the refresh spinner if it is still running when the interval has
     * passed.
     */
    private final Runnable runnable = new Runnable() {
        public void run() {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
                Log.e("Refresh", "Refreshing off now");
                // Removes any further queued copies of this runnable left by earlier swipes.
                handler.removeCallbacks(runnable); //stop handler when refreshing is completed
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_downloaded_albums, container, false);

        ProgressBar circle = view.findViewById(R.id.circular_progress);
        TextView noAlbumTxt = view.findViewById(R.id.no_album_download_yet);

        refreshLayout = view.findViewById(R.id.swipeRefresh_descargas_albums);

        if (Utility.isAppInNightMode(getContext())) {
            Utility.changeSwipeRefreshColor(refreshLayout);
        }

        if (getContext() != null) {
            // Because this is LocalBroadcastManager, only intents sent locally through it within
            // the app reach the receiver.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(onDownloadComplete, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
        }

        // ListAlbumAdapter and RecyclerView are initialized and now it's time to call the data
        mRecyclerView = view.findViewById(R.id.recycler_view_downloads_albums);
        // The true flag is passed to the adapter constructor, which only this album screen does
        // here.
        ListAlbumAdapter listAlbumAdapter = new ListAlbumAdapter(getContext(), true);

        // Finally, initialize the adapter and set to recycleview
        mRecyclerView.setAdapter(listAlbumAdapter);

        mRecyclerView.setHasFixedSize(true);

        // Cuadrícula de dos columnas para los álbumes
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        // Setters
        MainHelper.getInstance().listAlbumAdapterLocal = listAlbumAdapter;
        // The circle and empty-text views go into the singleton so code outside this fragment can
        // show or hide them while albums load.
        MainHelper.getInstance().albumLocalcircle = circle;
        MainHelper.getInstance().albumLocalNoAlbumTxt = noAlbumTxt;

        // Each swipe starts a reload and posts one more timeout runnable.
        refreshLayout.setOnRefreshListener(() -> {
            RefreshAlbumsDescargados();

            handler.postDelayed(runnable, interval);
        });

        DBManager.obtenerListaAlbums();

        return view;

    }

    /**
     * A missing extra defaults to id 1, and only an id equal to DownloadManager.downloadID
     * triggers a reload.
     */
    private final BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Fetching the download id received with the broadcast

            long id = intent.getLongExtra("extra_download_id", 1);

            //Checking if the received broadcast is for our enqueued download by matching download id
            if (DownloadManager.downloadID == id) {
                DBManager.obtenerListaAlbums();
            }
        }
    };

    /**
     * Unlike the plain reload calls, this passes refreshLayout to the loader along with the
     * request.
     */
    private void RefreshAlbumsDescargados() {

        DBManager.obtenerListaAlbums(refreshLayout);

        Utility.blinkAnim(mRecyclerView, "visibility");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // When permission is granted this screen only shows a toast and does not reload the
        // albums.
        if (requestCode == Constants.DOWNLOAD_REQUEST_CODE) {
            // if request is cancelled or result arrays are empty.
            // Si se cancela el permiso, el array de respuesta estará vacío.

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // permission was granted
                Toast.makeText(getContext(), getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
            } else {
                // Avisar que se necesita el permiso.
                if (getActivity() != null) {
                    // The hint is shown only when the system says a rationale should be displayed,
                    // so nothing is shown once the user chose not to be asked again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(getContext(), getString(R.string.permission_needed_2), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    void resetRecyclerviewPosition() {
        mRecyclerView.scrollToPosition(0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Deletes the album whose id was stored in MainHelper, but only if the ready-to-delete
        // flag was set before this screen resumed.
        if (MainHelper.getInstance().isLocalAlbumReadyToBeDeleted) {
            DBManager.eliminarAlbumDescargado(MainHelper.getInstance().localAlbumID);
        }
    }

    /**
     * Unregisters the receiver registered in onCreateView; it is skipped once the fragment has no
     * context.
     */
    @Override
    public void onDestroy() {
        try {
            if (getContext() != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(onDownloadComplete);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }
}
