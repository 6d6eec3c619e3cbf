// Stand-in for the app's REST API server (the real one can't be had here): serves every Mp3apiService path from a catalogue data file, plus generated WAV audio and PNG images.
package apistandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/**
 * Serves the app's API paths from a JSON catalogue that is reread, from the apistandin.data file
 * or else the bundled catalogue.json resource, on each JSON or audio request. Each request goes
 * through handle, which sends img/ paths a one-colour PNG, audio/ paths a generated sine WAV, and
 * everything else to answer for JSON. Play and download counts and reported errors live in static
 * collections that start clears, and plays, downloads and errors let callers read them back. Range
 * headers of the form bytes=N- on a 200 reply get a 206 partial reply.
 */
public class ApiStandIn {
    private static final int PAGE = 10;
    private static final Map<String, Integer> PLAYS = new ConcurrentHashMap<>(), DOWNLOADS = new ConcurrentHashMap<>();
    private static final List<String> ERRORS = new CopyOnWriteArrayList<>();
    private static HttpServer server;
    private static String base;

    // Starts on 127.0.0.1 (port 0 = any free one), clears the counters, returns the base URL.
    public static synchronized String start(int port) {
        stop();
        PLAYS.clear();
        DOWNLOADS.clear();
        ERRORS.clear();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", ApiStandIn::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdownNow();
        server = null;
    }

    public static int plays(String id) { return PLAYS.getOrDefault(id, 0); }

    public static int downloads(String id) { return DOWNLOADS.getOrDefault(id, 0); }

    public static List<String> errors() { return new ArrayList<>(ERRORS); }

    // Args: [port (default 8089)] [data file]
    public static void main(String[] args) {
        if (args.length > 1) System.setProperty("apistandin.data", args[1]);
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8089));
    }

    private static void handle(HttpExchange x) throws IOException {
        try {
            String p = x.getRequestURI().getPath().substring(1);
            Map<String, String> q = new HashMap<>();
            String raw = x.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                q.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
            if (p.startsWith("img/")) {
                send(x, 200, "image/png", png(p));
                return;
            }
            JsonObject d = data();
            if (p.startsWith("audio/")) {
                JsonObject s = find(d, "songs", p.substring(6).replace(".wav", ""));
                if (s != null && !(s.has("missing") && s.get("missing").getAsBoolean())) send(x, 200, "audio/wav", wav(s.get("id").getAsInt()));
                else json(x, 404, msg("file not found"));
                return;
            }
            JsonElement out = answer(p, q, d);
            if (out == null) json(x, 404, msg("not found"));
            else json(x, 200, out);
        } catch (Exception e) {
            json(x, 500, msg(String.valueOf(e)));
        } finally {
            x.close();
        }
    }

    private static JsonElement answer(String p, Map<String, String> q, JsonObject d) {
        String id = q.getOrDefault("id", "");
        List<JsonObject> songs = list(d, "songs");
        switch (p) {
            case "search.php":
                String t = q.getOrDefault("song", "").toLowerCase(Locale.ROOT);
                return page(q, filter(songs, s -> (s.get("name").getAsString() + "\n" + singer(s, d)).toLowerCase(Locale.ROOT).contains(t)), d);
            case "songs.php":
                return page(q, songs, d);
            case "songsNew.php":
                songs.sort(Comparator.comparing((JsonObject s) -> s.get("date").getAsString()).reversed());
                return page(q, songs, d);
            case "top.json":
            case "trending.json":
                return songsOut(byIds(d, d.get(p.replace(".json", "")).getAsString()), d);
            case "sidebar.php": // the app puts the song itself first, so it is left out here
                JsonObject me = find(d, "songs", id);
                List<JsonObject> rel = filter(songs, s -> me != null && s != me && (same(s, me, "album") || shares(s, me)));
                rel.addAll(filter(songs, s -> s != me && !rel.contains(s)));
                return songsOut(rel.subList(0, Math.min(PAGE, rel.size())), d);
            case "albums.php":
                return albumsOut(list(d, "albums"), d);
            case "artistas.php":
                JsonArray a = new JsonArray();
                for (JsonObject o : list(d, "artists")) a.add(artist(o, d));
                return wrap(a);
            case "albumsArtist.php":
                return albumsOut(filter(list(d, "albums"), o -> ids(o, "artists").contains(id)), d);
            case "songsArtist.php":
                return songsOut(filter(songs, s -> ids(s, "artists").contains(id)), d);
            case "songsAlbum.php":
                return songsOut(filter(songs, s -> s.has("album") && s.get("album").getAsString().equals(id)), d);
            case "playlists.php":
                JsonArray pl = new JsonArray();
                for (JsonObject o : list(d, "playlists")) {
                    JsonObject c = o.deepCopy();
                    c.addProperty("id", o.get("id").getAsString());
                    c.addProperty("image", base + "img/playlist/" + c.get("id").getAsString() + ".png");
                    pl.add(c);
                }
                return wrap(pl);
            case "songsPlaylist.php":
                JsonObject o = find(d, "playlists", id);
                return songsOut(o == null ? new ArrayList<>() : byIds(d, o.get("canciones").getAsString()), d);
            case "playlist.php":
                return songsOut(byIds(d, id), d);
            case "config2.json":
                JsonObject c = d.getAsJsonObject("config2").deepCopy();
                for (Map.Entry<String, JsonElement> e : c.entrySet()) {
                    if (!e.getValue().isJsonObject()) continue;
                    JsonObject sec = e.getValue().getAsJsonObject();
                    for (String k : new String[]{"image", "url", "lock_url"})
                        if (sec.has(k) && !sec.get(k).getAsString().isEmpty()) sec.addProperty(k, base + sec.get(k).getAsString());
                }
                return c;
            case "config/2-4.json":
                JsonObject sw = new JsonObject();
                sw.add("config", d.get("swap"));
                return sw;
            case "stats.php":
                String pd = q.get("pd");
                Map<String, Integer> m = "3".equals(pd) ? PLAYS : "4".equals(pd) ? DOWNLOADS : null;
                if (m == null) return msg("unknown pd");
                JsonObject n = new JsonObject();
                n.addProperty(m == PLAYS ? "plays_app" : "downloads_app", String.valueOf(m.merge(id, 1, Integer::sum)));
                JsonObject r = new JsonObject();
                r.add("data", n);
                return r;
            case "error.php":
                ERRORS.add(q.get("e") + " | " + q.get("i"));
                return msg("error registered");
            default:
                return null;
        }
    }

    private static JsonObject data() throws IOException {
        String f = System.getProperty("apistandin.data");
        try (Reader r = f != null ? Files.newBufferedReader(Paths.get(f), StandardCharsets.UTF_8)
                : new InputStreamReader(ApiStandIn.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(r).getAsJsonObject();
        }
    }

    private static List<JsonObject> list(JsonObject d, String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : d.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    private static List<JsonObject> filter(List<JsonObject> l, Predicate<JsonObject> p) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : l) if (p.test(o)) r.add(o);
        return r;
    }

    private static JsonObject find(JsonObject d, String key, String id) {
        for (JsonObject o : list(d, key)) if (o.get("id").getAsString().equals(id)) return o;
        return null;
    }

    private static List<String> ids(JsonObject o, String key) {
        List<String> l = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) l.add(e.getAsString());
        return l;
    }

    private static boolean same(JsonObject a, JsonObject b, String key) {
        return a.has(key) && b.has(key) && a.get(key).equals(b.get(key));
    }

    private static boolean shares(JsonObject a, JsonObject b) {
        List<String> l = ids(a, "artists");
        l.retainAll(ids(b, "artists"));
        return !l.isEmpty();
    }

    // Songs named by a comma-separated id list, in that order; empty and unknown entries skipped.
    private static List<JsonObject> byIds(JsonObject d, String csv) {
        List<JsonObject> l = new ArrayList<>();
        for (String s : csv.split(",")) {
            JsonObject o = find(d, "songs", s.trim());
            if (o != null) l.add(o);
        }
        return l;
    }

    private static JsonObject page(Map<String, String> q, List<JsonObject> l, JsonObject d) {
        int from = (Integer.parseInt(q.getOrDefault("page", "1")) - 1) * PAGE;
        return songsOut(from < 0 || from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(from + PAGE, l.size())), d);
    }

    private static String singer(JsonObject s, JsonObject d) {
        List<String> n = new ArrayList<>();
        for (String id : ids(s, "artists")) n.add(find(d, "artists", id).get("name").getAsString());
        return String.join(", ", n);
    }

    private static JsonArray artistsOf(JsonObject o, JsonObject d) {
        JsonArray a = new JsonArray();
        for (String id : ids(o, "artists")) a.add(artist(find(d, "artists", id), d));
        return a;
    }

    // One shape for Artista (name) and Artista2 (title).
    private static JsonObject artist(JsonObject a, JsonObject d) {
        String id = a.get("id").getAsString();
        JsonObject r = new JsonObject();
        r.addProperty("id", a.get("id").getAsInt());
        r.addProperty("name", a.get("name").getAsString());
        r.addProperty("title", a.get("name").getAsString());
        img(r, "artist", id);
        r.addProperty("albums", filter(list(d, "albums"), o -> ids(o, "artists").contains(id)).size());
        return r;
    }

    private static JsonObject songsOut(List<JsonObject> l, JsonObject d) {
        JsonArray a = new JsonArray();
        for (JsonObject s : l) {
            String id = s.get("id").getAsString();
            JsonObject r = new JsonObject();
            r.addProperty("id", id);
            r.addProperty("name", s.get("name").getAsString());
            r.addProperty("singerName", singer(s, d));
            r.addProperty("bigImage", base + "img/song/" + id + ".png");
            r.addProperty("link", base + "audio/" + id + ".wav");
            r.addProperty("date", s.get("date").getAsString());
            r.add("artists", artistsOf(s, d));
            a.add(r);
        }
        return wrap(a);
    }

    private static JsonObject albumsOut(List<JsonObject> l, JsonObject d) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) {
            JsonObject r = new JsonObject();
            r.addProperty("id", o.get("id").getAsInt());
            r.addProperty("name", o.get("name").getAsString());
            img(r, "album", o.get("id").getAsString());
            r.addProperty("artist", singer(o, d));
            r.add("artists", artistsOf(o, d));
            a.add(r);
        }
        return wrap(a);
    }

    private static void img(JsonObject r, String kind, String id) {
        r.addProperty("image", base + "img/" + kind + "/" + id + ".png");
        r.addProperty("bigImage", base + "img/" + kind + "/" + id + ".png");
    }

    private static JsonObject wrap(JsonArray a) {
        JsonObject r = new JsonObject();
        r.add("data", a);
        return r;
    }

    private static JsonObject msg(String m) {
        JsonObject r = new JsonObject();
        r.addProperty("message", m);
        return r;
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    // 1.5 s of 16-bit mono PCM at 8 kHz, a sine whose pitch rises with the song id.
    private static byte[] wav(int id) {
        int rate = 8000, n = rate * 3 / 2;
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(n * 2);
        for (int i = 0; i < n; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * (220 + 30 * id) * i / rate)));
        return b.array();
    }

    // 64x64 PNG of one colour taken from the path (kind and id).
    private static byte[] png(String p) throws IOException {
        BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int c = p.hashCode() * 0x9E3779B1;
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) im.setRGB(x, y, c & 0xFFFFFF);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(im, "png", o);
        return o.toByteArray();
    }

    private static void json(HttpExchange x, int code, JsonElement e) throws IOException {
        send(x, code, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
    }

    // Honours "Range: bytes=N-" (resumed downloads, player re-opens).
    private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        int from = 0;
        String r = x.getRequestHeaders().getFirst("Range");
        if (code == 200 && r != null && r.matches("bytes=\\d+-") && Integer.parseInt(r.substring(6, r.length() - 1)) < b.length) {
            from = Integer.parseInt(r.substring(6, r.length() - 1));
            code = 206;
            x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length - from);
        x.getResponseBody().write(b, from, b.length - from);
    }
}
