/*
 * API reply wrapper whose data field holds the playlist list; null until filled.
 */
package com.VelriTix.music.modelsApiAnswers;

import com.VelriTix.music.models.Playlist;

import java.util.List;

public class PlaylistsRespuesta {
    private List<Playlist> data;

    public List<Playlist> getData() {
        return data;
    }
}
