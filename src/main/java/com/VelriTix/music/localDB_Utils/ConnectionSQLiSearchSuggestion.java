/*
 * Opens the SQLite database of search suggestions and creates SEARCH_SUGGESTION, one text per row,
 * from SearchSuggestionsUtilities on first use.
 */
package com.VelriTix.music.localDB_Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ConnectionSQLiSearchSuggestion extends SQLiteOpenHelper {

    public ConnectionSQLiSearchSuggestion(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {

        database.execSQL(SearchSuggestionsUtilities.CREATE_TABLE_SEARCH_SUGGESTION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int currentVersion) {
        // Runs on any version bump. Both statements use IF NOT EXISTS, so an existing table keeps
        // its stored suggestions and its columns.
        database.execSQL("CREATE TABLE IF NOT EXISTS SEARCH_SUGGESTION (ID INTEGER PRIMARY KEY AUTOINCREMENT, suggestion TEXT)");
        onCreate(database);
    }
}
