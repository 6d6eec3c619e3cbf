package com.VelriTix.music.singletons;

import com.VelriTix.music.models.Song;
import com.VelriTix.music.songCustom.SongValueStore;

import java.util.ArrayList;

/**
 * Static song state shared process-wide. The lists start empty, while actualSong,
 * actualSongPlaying and actualSongPlaylist start null.
 */
public class TRACK {

    //Para guardar la cancion actual
    public static Song actualSong;
    //Cancion que se estpa reproduciendo
    public static Song actualSongPlaying;
    //Para guardar la playlist actual
    public static ArrayList<Song> actualSongPlaylist;

    //To keep track of what tracks are being selected and be able to add them to a new playlist
    public static ArrayList<Song> multiSelectionSongList = new ArrayList<>();

    public static ArrayList<Song> downloadedSongList = new ArrayList<>();
    //To avoid errors filling the playlists and avoid insecure changes, we keep track of the local playlist songs
    public static ArrayList<Song> userLocalPlaylistSongList = new ArrayList<>();
    //To avoid errors filling the playlists and avoid insecure changes, we keep track of the online playlist songs
    public static ArrayList<Song> userOnlinePlaylistSongList = new ArrayList<>();
    //To update the menu items at least 1 time each song, and not have to call the db every item, and if this list is 0 then the request isnt called either
    //Used to keep track of how many times a song was added to a playlist, so if it is > 0, we call the db with the corresponding song id and then we fill this same list depending of what the db returns
    public static ArrayList<Song> alreadyAddedToPlaylistSongList = new ArrayList<>();

    /**
     * Built when the class loads, while actualSongPlaying is still null, so getValue() returns
     * null until setValue is called.
     */
    public static SongValueStore songPlayingValueModel = new SongValueStore(actualSongPlaying);

}
