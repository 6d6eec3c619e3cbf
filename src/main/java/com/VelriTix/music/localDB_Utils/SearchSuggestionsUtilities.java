/*
 * Names for the search-suggestion table and the CREATE statement that
 * ConnectionSQLiSearchSuggestion runs.
 */
package com.VelriTix.music.localDB_Utils;

public class SearchSuggestionsUtilities {

    public static final String FIELD_ID = "ID";

    public static final String FIELD_SUGGESTION_NAME = "suggestion";

    public static final String TABLE_SEARCH_SUGGESTION = "SEARCH_SUGGESTION";


    static final String CREATE_TABLE_SEARCH_SUGGESTION = "CREATE TABLE IF NOT EXISTS " + TABLE_SEARCH_SUGGESTION +
            " ("+FIELD_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+FIELD_SUGGESTION_NAME+" TEXT)";
}
