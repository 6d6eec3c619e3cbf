/*
 * Lazily builds one Retrofit client with a Gson converter and hands that same client to every
 * caller.
 */
package com.VelriTix.music.utilities;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MP3tecaRetrofit {
    private static Retrofit instance;

    // The address can be overridden with the system property music.api.url.
    public static synchronized Retrofit getInstance() {
        // synchronized makes concurrent first calls build only one client; the address is read
        // only on that first build.
        if (instance == null) {
            instance = new Retrofit.Builder()
                    .baseUrl(System.getProperty("music.api.url", Constants.getBaseUrl()))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return instance;
    }
}
