/*
 * API reply wrapper whose data field holds the album list; null until filled.
 */
package com.VelriTix.music.modelsApiAnswers;

import com.VelriTix.music.models.Album;

import java.util.List;

public class AlbumesRespuesta {
    private List<Album> data;

    public List<Album> getData() {
        return data;
    }
}
