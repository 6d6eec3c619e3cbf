package com.VelriTix.music.singletons;

import android.graphics.Bitmap;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.VelriTix.music.adapters.ListAlbumAdapter;
import com.VelriTix.music.adapters.ListArtistsOfSongAdapter;
import com.VelriTix.music.adapters.ListDownloadingItemsAdapter;
import com.VelriTix.music.adapters.ListSongOfAlbumAdapter;
import com.VelriTix.music.adapters.ListSongOfPlayerAdapter;
import com.VelriTix.music.models.Album;
import com.VelriTix.music.models.Artista2;
import com.VelriTix.music.models.DownloadingItem;
import com.VelriTix.music.models.ItemAdController;
import com.VelriTix.music.models.ItemAdsManager;
import com.VelriTix.music.models.ItemShareApp;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerControlView;

import java.util.ArrayList;

/**
 * Lazily created singleton holding mutable UI, download and playback state shared between screens.
 * Fields are public and unsynchronized, and every caller reads and writes the same instance.
 */
public class MainHelper {
    private static MainHelper instance;
    // Whether actual artist has albums
    public boolean thisArtistHasAlbum = false;
    //Keep track of the number of menu items to update text color based on it
    public static int menuItemSelectedNumber;
    //Is for change the image when the first song of the album is playing
    public static int songPlayingListNumber;
    //Whether a download is in progress
    public boolean isThereADownload = false;
    public boolean userCreatedPlaylistPlaying = false;

    /**
     * Null until assigned, so check it before use.
     */
    public ArrayList<Artista2> artistasOfSong;

    public ArrayList<Artista2> artistasOfAlbum;

    //To keep track of the config file version
    public int config2VersionCode;

    /**
     * These version fields are static, while config2VersionCode is per instance.
     */
    public static int appVersionCode;
    public static String appVersionName;

    public static int webVersionCode;

    public ItemAdsManager adsManager;

    public ItemAdController facebookAdsController;

    public ItemAdController googleAdsController;

    public ItemShareApp itemShareApp;

    public boolean isPlaylistReadyToUpdate = false;

    public boolean isLocalAlbumReadyToBeDeleted = false;

    //To know the ID of the actual album that is being updated and to know if the local album edit button was pressed
    public String actualLocalAlbumSongsListID;
    //To show the user that an albums list is updating and avoid to show the loading message
    public ProgressBar albumLocalcircle;
    //To show the user that an albums list is updating and avoid to show the loading message
    public TextView albumLocalNoAlbumTxt;

    //Current Album selected from Horizontal list
    public Album actualAlbum;

    /**
     * Null until some screen assigns a player.
     */
    public SimpleExoPlayer exoPlayer;


    //To keep track from artists activity the album has been selected
    public String localAlbumName;
    public String localAlbumArtist;
    public String localAlbumCover;
    public String localAlbumID;

    /**
     * Starts as an empty list rather than null, so callers can iterate it before any download is
     * added.
     */
    public ArrayList<DownloadingItem> downloadingItemArrayList = new ArrayList<>();
    public boolean isRefreshingListFromDelete = false;
    public TextView downloadPercentTxt;
    public ProgressBar downloadingBlockProgressBar;
    public int numberOfItemsDownloading;
    public ListDownloadingItemsAdapter listDownloadingItemsAdapter;

    public TextView downloadCountTxt;
    public boolean isFirstSongDownloaded = false;
    public boolean isPermissionFromMultipleDownloads = false;

    public boolean listToAPlaylist = false;
    //This is used to change the icon of the button based on adding the song to the playlist or not
    public boolean isActionmodeFromEmptyPlaylist = false;
    //To keep track if local playlist list, or multiple songs, came from download
    public boolean isLocalPlaylistFromDownloads = false;
    //For user playlist bool
    public boolean isPlaylistEmptyToAdd = true;

    public ListSongOfPlayerAdapter listSongOfPlayerAdapter;

    public ListArtistsOfSongAdapter listArtistsOfSongAdapter;
    public ListSongOfAlbumAdapter listSongOfAlbumAdapter;
    public ListAlbumAdapter listAlbumAdapterLocal;

    public PlayerControlView mainPlayerControls;
    public PlayerControlView miniPlayerControls;

    public PlayerControlView miniPlayerControlsArt;
    public PlayerControlView miniPlayerControlsAlb;

    //For player notification
    public String playlistFromLocalPlaylistInsideName;
    //To keep track when we are on the local playlist inside and go to the user playlist
    public boolean isFromLocalPlaylistInside = false;

    //To know if are from the local playlist inside fragment, to know if we need to remove that song that is going to be added from the downloaded songs list
    public boolean isLocalPlaylistInsideFromDownloads = false;

    public ArrayList<DownloadingItem> downloadingItemsListReference = new ArrayList<>();
    /**
     * -1 is the starting value, before any item is tracked.
     */
    public int currentDownloadingItemReference = -1;

    //To know if the online playlist that we are updating, was already refreshed or not
    public boolean isOnlinePlaylistAlreadyRefreshed = false;
    public boolean isAddingFromInsideLocalPlaylistInside = false;

    // Search suggestions
    public ArrayList<String> searchSuggestionsList = new ArrayList<>();

    // Cover shown in the player notification
    public Bitmap notificationPlayerCover;

    /**
     * synchronized so two threads calling at once cannot create two instances. The instance is
     * never reset, so its state lasts as long as the process.
     */
    public static synchronized MainHelper getInstance() {

        if (instance == null) {
            instance = new MainHelper();
        }

        return instance;
    }

}
