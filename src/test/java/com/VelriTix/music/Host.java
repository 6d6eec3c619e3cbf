package com.VelriTix.music;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.VelriTix.music.activities.MainActivity;
import com.VelriTix.music.custom.CustomAdapter;
import com.VelriTix.music.utilities.MP3tecaRetrofit;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.android.controller.ActivityController;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import apistandin.ApiStandIn;

/** The host's part under Robolectric: the API stand-in, idling the paused main looper while answers arrive. */
public final class Host {
    /**
     * Robolectric's runner, with the API stand-in started before any app runs and shared with the sandbox. Each test
     * class gets a sandbox of its own (the app's static state starts fresh); before each test the app's singletons
     * start anew.
     */
    public static class Runner extends RobolectricTestRunner {
        static {
            // the VM of the Android host: Retrofit then answers on the main thread, as it does on a device
            System.setProperty("java.vm.name", "Dalvik");
            System.setProperty("music.api.url", ApiStandIn.start(0));
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("apistandin")
                    .doNotAcquireClass(method.getDeclaringClass().getName() + "$Sandbox").build();
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            for (String singleton : new String[]{"singletons.MainHelper", "managers.AppManager", "managers.AdsManager", "ads.FacebookAds", "ads.GoogleAds", "utilities.MP3tecaRetrofit"}) {
                Field instance = sandbox.bootstrappedClass(Class.forName("com.VelriTix.music." + singleton)).getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            if (System.getProperty("log") != null) sandbox.bootstrappedClass(ShadowLog.class).getField("stream").set(null, System.out);
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

    private Host() {
    }

    /** Lets time pass on the main looper (20 ms a step, as real time passes) until the condition holds, at most ten seconds. */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    public static MainActivity startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        return controller.get();
    }

    /** The list the screen shows (not the closed drawer's, not a page scrolled out of sight). */
    public static RecyclerView shownList(View view) {
        if (view instanceof RecyclerView && view.getId() != R.id.recycler_view_drawer_menu && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView list = shownList(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    /** The texts of the TextViews in each row a RecyclerView shows. */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(String.join(" | ", texts(list.getChildAt(i), new ArrayList<>())));
        return rows;
    }

    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** The stand-in's data file, to edit and serve. */
    public static JsonObject catalogue() {
        return new JsonParser().parse(new InputStreamReader(ApiStandIn.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** From now on the stand-in serves this data, from a file it reads on each request (JVM-wide: clear apistandin.data after). */
    public static void serve(JsonObject data) throws IOException {
        File file = File.createTempFile("catalogue", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("apistandin.data", file.getPath());
    }

    /**
     * From now on (this test) the app's requests go to a port that takes each connection and closes it at once, as with
     * no network: each request fails with an IOException. Returns the count of connections made so far.
     */
    public static AtomicInteger offline() throws IOException {
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        AtomicInteger connections = new AtomicInteger();
        Thread closer = new Thread(() -> {
            while (true) {
                try (Socket s = socket.accept()) {
                    connections.incrementAndGet();
                } catch (IOException e) {
                    return;
                }
            }
        });
        closer.setDaemon(true);
        closer.start();
        String api = System.getProperty("music.api.url");
        System.setProperty("music.api.url", "http://127.0.0.1:" + socket.getLocalPort() + "/");
        try {
            // the application's start has made the client already (its first request): it is made anew here
            Field instance = MP3tecaRetrofit.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            MP3tecaRetrofit.getInstance();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        } finally {
            System.setProperty("music.api.url", api);
        }
        return connections;
    }

    /** Opens the drawer with the toolbar's button and taps one of its rows (1 Home, 2 Artists, ... 5 Downloads). */
    public static void openDrawerRow(MainActivity main, int row) {
        RecyclerView drawer = main.findViewById(R.id.recycler_view_drawer_menu);
        main.findViewById(R.id.drawer_hamburguer_btn).performClick();
        waitFor(() -> drawer.findViewHolderForAdapterPosition(row) != null);
        drawer.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    /** The rows of a list once it is on screen with rows (empty if it never is). */
    public static List<String> shownRows(MainActivity main, int listId) {
        waitFor(() -> main.findViewById(listId) != null && main.findViewById(listId).isShown() && ((RecyclerView) main.findViewById(listId)).getChildCount() > 0);
        return main.findViewById(listId) == null ? new ArrayList<>() : rows(main.findViewById(listId));
    }

    /** Taps the selection mode's menu item with this title, as the action bar hands it to the list's callback. */
    public static ActionMode actionItem(CustomAdapter adapter, int title) {
        try {
            Field field = CustomAdapter.class.getDeclaredField("actionMode");
            field.setAccessible(true);
            ActionMode mode = (ActionMode) field.get(adapter);
            Menu menu = mode.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getTitle().toString().equals(adapter.context.getString(title))) adapter.onActionItemClicked(mode, menu.getItem(i));
            }
            return mode;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
