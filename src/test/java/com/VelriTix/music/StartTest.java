/*
 * Checks the first screen of MainActivity: the Home title, twelve drawer items, and a Top list
 * filled from the API whose first row names Lighthouse Keeper.
 */
package com.VelriTix.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.VelriTix.music.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

@RunWith(Host.Runner.class)
public class StartTest {

    @Test
    public void mainOpensHomeWithTheDrawerAndTheStandInTopSongs() {
        MainActivity main = Host.startMain();
        assertEquals("Home", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView drawer = main.findViewById(R.id.recycler_view_drawer_menu);
        assertEquals(12, drawer.getAdapter().getItemCount()); // header, ten rows, divider
        RecyclerView top = main.findViewById(R.id.recycler_view_top);
        // The Top list fills asynchronously, so its rows are waited for before they are read.
        assertTrue(Host.waitFor(() -> top.getChildCount() > 0));
        List<String> rows = Host.rows(top);
        System.out.println(rows);
        // The row text doubles as the failure message, so a mismatch shows what was listed.
        assertTrue(rows.get(0), rows.get(0).contains("Lighthouse Keeper"));
    }
}
