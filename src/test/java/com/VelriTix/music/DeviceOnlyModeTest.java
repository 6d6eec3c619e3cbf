/*
 * Checks the app's device-only mode, where the catalogue it is served carries versioncode 1 in its
 * "swap" object. Before the app starts, the class setup serves that changed catalogue, and each
 * test waits until MainHelper reports config2VersionCode 1 before it builds MainActivity. With
 * storage granted and DeviceMusic installed as the MediaStore provider, the first test checks that
 * Home has a single tab and that the Top, Artists, Albums, MP3 and search lists show the same
 * three device songs. The second test inserts a song while each screen is open, pulls to refresh,
 * and checks that the search fields filter what those screens show.
 */
package com.VelriTix.music;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.VelriTix.music.activities.MainActivity;
import com.VelriTix.music.singletons.MainHelper;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** J15: config/2-4.json's versioncode not 0: Home has Top alone, and the song screens list the device's songs. */
@RunWith(Host.Runner.class)
public class DeviceOnlyModeTest {
    /**
     * The apistandin.data value from before this class changed it, or null when it was unset; the
     * class teardown restores it from here.
     */
    private static String data;

    /** Runs before the app starts: the stand-in serves versioncode 1 (its data file is JVM-wide, so it is put back after). */
    @BeforeClass
    public static void serveVersionCodeOne() throws Exception {
        JsonObject catalogue = Host.catalogue();
        catalogue.getAsJsonObject("swap").addProperty("versioncode", 1);
        // Saved before Host.serve runs, so the teardown gets back the value that other test
        // classes expect.
        data = System.getProperty("apistandin.data");
        Host.serve(catalogue);
    }

    @AfterClass
    public static void serveTheCatalogueAgain() {
        // An unset property is cleared rather than set to null, because System.setProperty refuses
        // a null value.
        if (data == null) System.clearProperty("apistandin.data");
        else System.setProperty("apistandin.data", data);
    }

    @Test
    public void homeArtistsAlbumsMp3sAndSearchListTheDeviceSongs() {
        // Granted before the provider is installed and Main starts, so the app can read MediaStore
        // without a permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceMusic.install();
        // Main is started only after the fetched config shows versioncode 1; starting it earlier
        // could build the catalogue's layout instead.
        assertTrue(Host.waitFor(() -> MainHelper.getInstance().config2VersionCode == 1));
        MainActivity main = Host.startMain();
        assertEquals(1, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());
        // by singer
        List<String> device = Arrays.asList("Mar de Fondo | Ana Ruiz", "Calle Norte | Bruno Vega", "Luz de Agosto | Carla Sol");
        // The expected order follows the artist names, Ana, Bruno then Carla, not date_modified;
        // DeviceMusic's fourth and fifth rows are not among the songs shown.
        assertEquals(device, Host.shownRows(main, R.id.recycler_view_top));
        // Each pair holds a drawer row position and the id of the list that screen shows.
        int[][] screens = {{2, R.id.recycler_view_artist}, {3, R.id.recycler_view_album}, {4, R.id.recycler_view_mp3}};
        for (int[] screen : screens) {
            Host.openDrawerRow(main, screen[0]);
            assertEquals(device, Host.shownRows(main, screen[1]));
        }
        // Search starts with an empty query, so it shows the whole device list.
        main.findViewById(R.id.toolbar_search_btn).performClick();
        assertEquals(device, Host.shownRows(main, R.id.recycler_view_search));
    }

    @Test
    public void pullScansTheDeviceAgainAndSearchFiltersTheDeviceSongs() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceMusic.install();
        assertTrue(Host.waitFor(() -> MainHelper.getInstance().config2VersionCode == 1));
        MainActivity main = Host.startMain();
        // a song put on the device while a screen shows the list appears with a pull; the search of Artists and
        // Albums filters the device songs they show
        int[][] screens = {{2, R.id.recycler_view_artist, R.id.edit_text_artist}, {3, R.id.recycler_view_album, R.id.edit_text_album}, {4, R.id.recycler_view_mp3, 0}};
        // Each pass inserts one song, so the screen at index i starts with 3 + i rows: the three
        // original songs plus the songs inserted on earlier passes. For example, Albums at i = 1
        // expects 4.
        for (int i = 0; i < screens.length; i++) {
            Host.openDrawerRow(main, screens[i][0]);
            RecyclerView list = main.findViewById(screens[i][1]);
            assertEquals(3 + i, Host.shownRows(main, screens[i][1]).size());
            ContentValues song = new ContentValues();
            song.put("artist", "Dora Paz");
            song.put("title", "Nueva " + i);
            song.put("_data", "/sdcard/Music/Nueva " + i + ".wav");
            song.put("date_modified", 1700000600 + i);
            song.put("is_music", 1);
            // DeviceMusic.insert adds the row to its in-memory table; the open list sees it only
            // after the pull.
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
            CatalogueTest.pull(list);
            // Copied into a local so the lambda can capture it: the list should hold 4 + i songs
            // once the rescan finishes.
            int songs = 4 + i;
            assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == songs));
            // The MP3 screen's search-field id is 0, so it gets no filter check.
            if (screens[i][2] == 0) continue;
            ((EditText) main.findViewById(screens[i][2])).setText(" már");
            // Runs the main looper so the text watcher's filtering finishes before the rows are
            // read.
            shadowOf(getMainLooper()).idle();
            assertEquals(Arrays.asList("Mar de Fondo | Ana Ruiz"), Host.shownRows(main, screens[i][1]));
        }
    }
}
