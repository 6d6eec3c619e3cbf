package com.VelriTix.music;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.VelriTix.music.activities.MainActivity;
import com.VelriTix.music.singletons.MainHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start (README): App and MainActivity under Robolectric against the API stand-in; prints the screen and saves target/start.png. */
@RunWith(Host.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // the device's music (the Downloads screen lists it) and the storage permission its user has granted
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceMusic.install();
        MainActivity main = Host.startMain();
        RecyclerView top = main.findViewById(R.id.recycler_view_top);
        // the start-up requests: the Top list, then the settings that follow Trending's first load
        Host.waitFor(() -> top.getChildCount() > 0 && MainHelper.getInstance().itemShareApp != null);
        System.out.println("Toolbar: " + ((TextView) main.findViewById(R.id.toolbar_title)).getText());
        View root = main.getWindow().getDecorView();
        for (String row : Host.rows(Host.shownList(root))) System.out.println("  " + row);
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: target/start.png");
    }
}
