/*
 * API reply wrapper whose data field holds the artist list; null until filled.
 */
package com.VelriTix.music.modelsApiAnswers;

import com.VelriTix.music.models.Artista;

import java.util.List;

public class ArtistasRespuesta {
    private List<Artista> data;

    public List<Artista> getData() {
        return data;
    }
}
