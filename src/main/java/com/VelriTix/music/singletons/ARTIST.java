package com.VelriTix.music.singletons;

/**
 * Static and process-wide, so the ID keeps its last value until another screen overwrites it.
 */
public class ARTIST {
    //Para guardar los datos del artista
    public static int selectedArtistID;

}
