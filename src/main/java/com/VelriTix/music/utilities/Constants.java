/*
 * Holds app-wide constant values: server base URLs with a switchable selection, navigation flags
 * and origin tags, ad unit ids, language codes, download status labels, timing and size numbers,
 * and string keys. Most fields are static finals read directly by other classes, while
 * SELECTED_BASE_URL and SPLASH_TIME_OUT are plain statics that can be reassigned at run time.
 */
package com.VelriTix.music.utilities;

public class Constants {
    /**
     * Private, so other classes reach this URL only while it is the value held in
     * SELECTED_BASE_URL.
     */
    private static final String BASE_URL_1 = "https://api.music-one.example/api1/";

    public static final String BASE_URL_2 = "https://dev.music-two.example/";

    /**
     * Mutable selection returned by getBaseUrl; it starts as BASE_URL_1, and assigning BASE_URL_2
     * or another string redirects every later getBaseUrl call.
     */
    public static String SELECTED_BASE_URL = BASE_URL_1;


    public static final Boolean SEARCH_FROM_ANOTHER_ACT = true;
    /**
     * This flag and the next are both copied from SEARCH_FROM_ANOTHER_ACT, so all three are true.
     */
    public static final Boolean IS_BACK_TO_PLAYER_FROM_MINI_PLAYER = SEARCH_FROM_ANOTHER_ACT;
    public static final Boolean IS_BACK_FROM_TOP_BAR_LOGO = IS_BACK_TO_PLAYER_FROM_MINI_PLAYER;
    public static final String ALBUM_INSIDE_BACK = "isFromAlbumInsideToBAck";
    public static final String ARTIST_INSIDE_BACK = "isFromArtistInsideToBAck";

    public static final String facebookBannerID = "YOUR_FACEBOOK_BANNER_ID";

    public static final String googleBannerID = "YOUR_ADMOB_BANNER_ID";
    public static final String googleInterstitialID_1 = "YOUR_ADMOB_INTERSTITIAL_ID_1";
    public static final String googleInterstitialID_2 = "YOUR_ADMOB_INTERSTITIAL_ID_2";


    public static final String APP_URL_FROM_GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=com.VelriTix.music";

    public static final String LANGUAGE_ENGLISH = "en";
    public static final String LANGUAGE_SPANISH = "es";

    /**
     * Status labels compared with equals against a download item's status; DownloadsHelper leaves
     * items with codes 0, 2, 4 and 5 out of its progress average, so renaming a label changes that
     * count.
     */
    public static final String ITEM_DOWNLOADING_STATUS_CODE_0 = "Completed";
    public static final String ITEM_DOWNLOADING_STATUS_CODE_1 = "Downloading";
    public static final String ITEM_DOWNLOADING_STATUS_CODE_2 = "Canceled";
    public static final String ITEM_DOWNLOADING_STATUS_CODE_3 = "Paused";
    public static final String ITEM_DOWNLOADING_STATUS_CODE_4 = "Downloaded";
    public static final String ITEM_DOWNLOADING_STATUS_CODE_5 = "On Queue";

    /**
     * Source tag that SearchDeviceSongs puts on every song read from the device's media store.
     */
    public static final String LOCAL_SONG_FROM_DEVICE = "device";

    public static final String FROM_NEW_SONG = "fromNew";
    public static final String FROM_PLAYLISTS = "fromPlaylists";
    public static final String FROM_ALBUM_SONG = "fromAlbum";
    public static final String FROM_ARTIST_SONG = "fromArtist";
    public static final String FROM_DOWNLOADS_SONG = "fromDownloads";
    public static final String FROM_MP3_SONG = "fromMP3";
    public static final String FROM_SEARCH_SONG = "fromSearch";
    public static final String FROM_TOP_SONG = "fromTop";
    public static final String FROM_TOP_HOME = "fromHome";
    public static final String FROM_NEW_TRENDING = "fromTrending";

    public static final int TAB_MENU_ICON_SELECTED_DP = 24;
    public static final int TAB_MENU_ICON_UNSELECTED_DP = 20;

    public static int SPLASH_TIME_OUT = 5000;
    static int SONG_OPTIONS_VIBRATION_TIME = 100;
    public static final int DOUBLE_BACK_PRESS_TIME_TO_EXIT = 2000;
    public static final int FROM_RIGHT_TO_LEFT = 1;
    public static final int FROM_LEFT_TO_RIGHT = 2;

    public static final int DOWNLOAD_REQUEST_CODE = 1;

    /**
     * Package-private; it reads the field at call time, so it reflects the latest assignment to
     * SELECTED_BASE_URL.
     */
    static String getBaseUrl() {
        return SELECTED_BASE_URL;
    }

    public static final String NIGHT_MODE_STATUS = "night mode status";
    public static final String ACTUAL_TIME = "actualTime";
    public static final String DOWNLOAD_LOCATION_STATUS = "download location status";
    public static final String NUMBER_SONGS_TO_SHARE = "number songs to share";
    public static final String ALREADY_SHARED_STATUS = "already shared status";
}
