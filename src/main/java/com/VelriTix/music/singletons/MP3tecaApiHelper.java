/*
 * Reports download, playback and error events to the remote API through Retrofit. Each static
 * method builds the service from MP3tecaRetrofit.getInstance(), queues one request and returns at
 * once. No result or notification goes back to the caller. Each outcome (a parsed body, an HTTP
 * error body or a transport failure) is only written to the Android log, and nothing here retries
 * a failed report.
 */
package com.VelriTix.music.singletons;

import android.util.Log;

import com.VelriTix.music.modelsApiAnswers.RegisterDownloadRespuesta;
import com.VelriTix.music.modelsApiAnswers.RegisterErrorRespuesta;
import com.VelriTix.music.modelsApiAnswers.RegisterReproductionRespuesta;
import com.VelriTix.music.mp3tecaapi.Mp3apiService;
import com.VelriTix.music.utilities.MP3tecaRetrofit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MP3tecaApiHelper {

    public static void registerDownloadInApi(int songID) {

        // A service proxy is created on every call from the Retrofit instance that MP3tecaRetrofit
        // hands out.
        Mp3apiService mp3apiService = MP3tecaRetrofit.getInstance().create(Mp3apiService.class);

        // The first argument is a fixed 4 for every download report; only the song ID varies.
        Call<RegisterDownloadRespuesta> call = mp3apiService.registerDownload(4, songID);
        // enqueue runs the request in the background, so registerDownloadInApi has already
        // returned when either callback runs.
        call.enqueue(new Callback<RegisterDownloadRespuesta>() {
            @Override
            public void onResponse(Call<RegisterDownloadRespuesta> call, Response<RegisterDownloadRespuesta> response) {
                // isSuccessful is true only for HTTP 2xx; other statuses land in the else branch
                // with their error body, not in onFailure.
                if (response.isSuccessful()) {
                    RegisterDownloadRespuesta download = response.body();
                    // A successful response may still carry a null body, so the count is read only
                    // when one was parsed.
                    if (download != null) {
                        Log.e("download No. ", download.getData().getDownloads_app());
                    }
                } else Log.e("RegisterDownloadInApi", "onResponse: " + response.errorBody());
            }

            @Override
            public void onFailure(Call<RegisterDownloadRespuesta> call, Throwable t) {
                // Reached for network errors or a body that could not be converted, not for
                // non-2xx statuses.
                Log.e("RegisterDownloadInApi", " onFailure: " + t.getMessage());
            }
        });
    }

    public static void registerReproductionInApi(int songID) {

        Mp3apiService mp3apiService = MP3tecaRetrofit.getInstance().create(Mp3apiService.class);

        // Same flow as registerDownloadInApi, with a fixed 3 as first argument and the play count
        // logged instead.
        Call<RegisterReproductionRespuesta> call = mp3apiService.registerReproduction(3, songID);
        call.enqueue(new Callback<RegisterReproductionRespuesta>() {
            @Override
            public void onResponse(Call<RegisterReproductionRespuesta> call, Response<RegisterReproductionRespuesta> response) {
                if (response.isSuccessful()) {
                    RegisterReproductionRespuesta reproduction = response.body();
                    if (reproduction != null) {
                        Log.e("reproduction No. ", reproduction.getData().getPlays_app());
                    }
                } else Log.e("RegisterReproInApi", "onResponse: " + response.errorBody());
            }

            @Override
            public void onFailure(Call<RegisterReproductionRespuesta> call, Throwable t) {
                Log.e("RegisterReproInApi", " onFailure: " + t.getMessage());
            }
        });
    }

    public static void registerErrorInApi(String errorType, String errorName) {

        Mp3apiService mp3apiService = MP3tecaRetrofit.getInstance().create(Mp3apiService.class);

        // Both strings are passed to the service unchanged; this method does no checking of its
        // own.
        Call<RegisterErrorRespuesta> call = mp3apiService.registerError(errorType, errorName);
        call.enqueue(new Callback<RegisterErrorRespuesta>() {
            @Override
            public void onResponse(Call<RegisterErrorRespuesta> call, Response<RegisterErrorRespuesta> response) {
                if (response.isSuccessful()) {
                    RegisterErrorRespuesta error = response.body();
                    if (error != null) {
                        Log.e("reproduction No. ", error.getMessage());
                    }
                } else Log.e("RegisterErrorInApi", "onResponse: " + response.errorBody());
            }

            @Override
            public void onFailure(Call<RegisterErrorRespuesta> call, Throwable t) {
                Log.e("RegisterErrorInApi", " onFailure: " + t.getMessage());
            }
        });
    }
}
