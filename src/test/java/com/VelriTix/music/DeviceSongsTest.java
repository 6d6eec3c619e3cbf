package com.VelriTix.music;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.VelriTix.music.activities.MainActivity;
import com.VelriTix.music.activities.PlayerActivity;
import com.VelriTix.music.managers.DBManager;
import com.VelriTix.music.singletons.TRACK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** J9's device songs: the Downloads screen lists the device's music (the host's MediaStore provider). */
@RunWith(Host.Runner.class)
public class DeviceSongsTest {

    @Test
    public void downloadsScreenListsDeviceSongsPlaysOneFromItsFileAndPutsItInALocalPlaylist() {
        DeviceMusic.install();
        MainActivity main = Host.startMain();
        // the user looks at a catalogue song's options first (TRACK.actualSong is that song), then opens Downloads
        RecyclerView top = main.findViewById(R.id.recycler_view_top);
        assertTrue(Host.waitFor(() -> top.getChildCount() > 0));
        top.getChildAt(0).findViewById(R.id.item_song_menu_btn).performClick();
        Dialog options = popupAfter(null);
        options.dismiss();
        Host.openDrawerRow(main, 5);

        // the scan asks for storage and the user grants it: the grant reaches the Downloads screen, which scans again
        assertTrue(Host.waitFor(() -> shadowOf(main).getLastRequestedPermission() != null));
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // music only, no WhatsApp audio, newest first
        assertEquals(Arrays.asList("Calle Norte | Bruno Vega", "Mar de Fondo | Ana Ruiz", "Luz de Agosto | Carla Sol"), Host.shownRows(main, R.id.recycler_view_downloads));

        // a tap plays the song from its file
        RecyclerView list = main.findViewById(R.id.recycler_view_downloads);
        list.getChildAt(1).performClick();
        assertTrue(Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        assertEquals(PlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(DeviceMusic.path(1).getPath(), TRACK.actualSong.getLink());

        // its options put it in a new local playlist
        list.getChildAt(1).findViewById(R.id.item_song_menu_btn).performClick();
        popupAfter(options).findViewById(R.id.song_popup_playlist_btn).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        ((EditText) first.findViewById(R.id.playlist_popup_edittext)).setText("Mis canciones");
        first.findViewById(R.id.add_first_playlist_btn).performClick();
        DBManager.mostrarPlayListLocal("Mis canciones");
        assertEquals(DeviceMusic.path(1).getPath(), DBManager.cancionesDeLaAppLocalPath);
    }

    @Test
    public void downloadsSearchMatchesAWordsStartAfterTheKeyListenersSpaceAndIgnoresAccents() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceMusic.install();
        MainActivity main = Host.startMain();
        Host.openDrawerRow(main, 5);
        assertEquals(3, Host.shownRows(main, R.id.recycler_view_downloads).size());
        // the key listener puts a space before the text; the query starts a name and has an accent
        ((EditText) main.getInDeviceFragment().getView().findViewById(R.id.edit_text_artist)).setText(" már");
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("Mar de Fondo | Ana Ruiz"), Host.shownRows(main, R.id.recycler_view_downloads));
    }

    /** The popup that a row's options button opens (on the UI thread, after a hop through another thread). */
    private static Dialog popupAfter(Dialog previous) {
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous));
        return ShadowDialog.getLatestDialog();
    }
}
