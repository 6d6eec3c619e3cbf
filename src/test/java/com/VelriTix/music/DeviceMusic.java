package com.VelriTix.music;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The host's part under Robolectric: the device's music. MediaStore's provider (authority "media") with a few audio
 * rows whose files are real short WAVs (taken from the API stand-in): three songs, a ringtone (not music) and a
 * WhatsApp voice note.
 */
public class DeviceMusic extends ContentProvider {
    /** artist, title, file under the external storage, date modified, is music */
    static final String[][] ROWS = {
            {"Carla Sol", "Luz de Agosto", "Music/Luz de Agosto.wav", "1700000100", "1"},
            {"Ana Ruiz", "Mar de Fondo", "Music/Mar de Fondo.wav", "1700000200", "1"},
            {"Bruno Vega", "Calle Norte", "Music/Calle Norte.wav", "1700000300", "1"},
            {"Phone", "Ding", "Notifications/Ding.wav", "1700000400", "0"},
            {"Chat", "Voice note", "WhatsApp/Media/WhatsApp Audio/AUD-1.wav", "1700000500", "1"}};

    private SQLiteDatabase db;

    /** Registers the provider, which writes the files. */
    public static void install() {
        Robolectric.setupContentProvider(DeviceMusic.class, "media");
    }

    static File path(int row) {
        return new File(Environment.getExternalStorageDirectory(), ROWS[row][2]);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, artist TEXT, title TEXT, _data TEXT, date_modified INTEGER, is_music INTEGER)");
        for (int i = 0; i < ROWS.length; i++) {
            File file = path(i);
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(System.getProperty("music.api.url") + "audio/" + (i + 1) + ".wav").openStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            ContentValues row = new ContentValues();
            row.put("artist", ROWS[i][0]);
            row.put("title", ROWS[i][1]);
            row.put("_data", file.getPath());
            row.put("date_modified", Long.parseLong(ROWS[i][3]));
            row.put("is_music", Integer.parseInt(ROWS[i][4]));
            db.insert("audio", null, row);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** A song the user puts on the device (the app adds none). */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
