/*
 * Declares the Retrofit endpoints of a remote music API. Each method maps to a path relative to
 * the base URL of the Retrofit instance that builds it, and its parameters become query-string
 * values. Every method returns an unexecuted Call, so nothing is sent until the caller runs
 * execute or enqueue. The converter registered on that instance turns the reply into the named
 * response type. Song, album, artist and playlist lists come back as list responses; paged methods
 * take a page number and lookups take an id.
 */
package com.VelriTix.music.mp3tecaapi;

import com.VelriTix.music.modelsApiAnswers.AdsRespuesta;
import com.VelriTix.music.modelsApiAnswers.AlbumesRespuesta;
import com.VelriTix.music.modelsApiAnswers.ArtistasRespuesta;
import com.VelriTix.music.modelsApiAnswers.CancionesRespuesta;
import com.VelriTix.music.modelsApiAnswers.PlaylistsRespuesta;
import com.VelriTix.music.modelsApiAnswers.RegisterDownloadRespuesta;
import com.VelriTix.music.modelsApiAnswers.RegisterErrorRespuesta;
import com.VelriTix.music.modelsApiAnswers.RegisterReproductionRespuesta;
import com.VelriTix.music.modelsApiAnswers.SwapInfoRespuesta;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface Mp3apiService {

    @GET("search.php")
    Call<CancionesRespuesta> buscarCaciones(@Query("song") String key, @Query("page") int page);

    @GET("albums.php")
    Call<AlbumesRespuesta> obtenerAlbums();

    @GET("artistas.php")
    Call<ArtistasRespuesta> obtenerArtistas();

    @GET("songsPlaylist.php")
    Call<CancionesRespuesta> obtenerListaCancionesPlaylistFromApi(@Query("id") int id);

    @GET("playlists.php")
    Call<PlaylistsRespuesta> obtenerListaPlaylistsFromApi();

    @GET("playlist.php")
    Call<CancionesRespuesta> obtenerPlaylist(@Query("id") String id);

    @GET("songs.php")
    Call<CancionesRespuesta> obtenerlistaCanciones(@Query("page") int page);

    @GET("songsNew.php")
    Call<CancionesRespuesta> obtenerlistaCancionesNuevas(@Query("page") int page);

    @GET("trending.json")
    Call<CancionesRespuesta> obtenerListaCancionesTrendring();

    @GET("top.json")
    Call<CancionesRespuesta> obtenerTop();

    @GET("sidebar.php")
    Call<CancionesRespuesta> obtenerSibar(@Query("id") int id);


    @GET("config2.json")
    Call<AdsRespuesta> obternerListaAds();

    @GET("config/2-4.json")
    Call<SwapInfoRespuesta> obternerSwapInfo();

    @GET("songsArtist.php")
    Call<CancionesRespuesta> obtenercancionesdelArtista(@Query("id") int id);

    @GET("albumsArtist.php")
    Call<AlbumesRespuesta> obtenerAlbumesdelArtista(@Query("id") int id);

    @GET("songsAlbum.php")
    Call<CancionesRespuesta> obtenercancionesdelAlbum(@Query("id") int id);

    /**
     * Both registration methods hit the same path with the same parameter names. Only the statType
     * value sent as pd and the response type differ, so the caller's statType decides which event
     * is recorded.
     */
    @GET("stats.php")
    Call<RegisterReproductionRespuesta> registerReproduction(@Query("pd") int statType, @Query("id") int id);

    @GET("stats.php")
    Call<RegisterDownloadRespuesta> registerDownload(@Query("pd") int statType, @Query("id") int id);

    @GET("error.php")
    Call<RegisterErrorRespuesta> registerError(@Query("e") String errorMessage, @Query("i") String appVersion);

}
