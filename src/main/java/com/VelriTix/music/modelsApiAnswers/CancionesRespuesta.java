/*
 * API reply wrapper whose data field holds the song list; null until filled.
 */
package com.VelriTix.music.modelsApiAnswers;

import com.VelriTix.music.models.Song;

import java.util.List;

public class CancionesRespuesta {
    private List<Song> data;

    public List<Song> getData() {
        return data;
    }
}
