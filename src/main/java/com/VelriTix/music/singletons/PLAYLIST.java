package com.VelriTix.music.singletons;

import com.VelriTix.music.models.Playlist;

/**
 * Static holders: the references start null and the position starts at 0, and each keeps its last
 * value until overwritten.
 */
public class PLAYLIST {
    //Guardar playlist actual
    public static Playlist actualPlaylist;
    public static int playlistAdapterPos;
    //Para no tener que enviar con intent la playlist del fragment hasta el activity
    public static Playlist selectedPlaylist;
    //For the name, when user clicks the edit name btn
    public static String emptyPlaylistID;
}
