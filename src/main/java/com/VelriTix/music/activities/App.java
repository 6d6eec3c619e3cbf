/*
 * Sets up the application process: it applies the saved language before any resources load and
 * installs MultiDex. At startup it initialises the Audience Network ads SDK and fetches remote
 * configuration. The only value taken from that configuration is a version code, stored in the
 * MainHelper singleton for other code to read.
 */
package com.VelriTix.music.activities;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import com.VelriTix.music.modelsApiAnswers.SwapInfoRespuesta;
import com.VelriTix.music.mp3tecaapi.Mp3apiService;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.utilities.LocaleHelper;
import com.VelriTix.music.utilities.MP3tecaRetrofit;
import com.facebook.ads.AudienceNetworkAds;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        AudienceNetworkAds.initialize(this);
        obtenerDatosConfig2();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped with the saved locale before it reaches super, so every
        // resource lookup uses the chosen language.
        super.attachBaseContext(LocaleHelper.setLocale(base, LocaleHelper.getLanguage(base)));

        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The saved language is re-applied after every configuration change.
        LocaleHelper.setLocale(this, LocaleHelper.getLanguage(this));
    }

    private void obtenerDatosConfig2(){
        Mp3apiService services = MP3tecaRetrofit.getInstance().create(Mp3apiService.class);
        Call<SwapInfoRespuesta> swapInfoCall = services.obternerSwapInfo();

        swapInfoCall.enqueue(new Callback<SwapInfoRespuesta>() {
            @Override
            public void onResponse(@NonNull Call<SwapInfoRespuesta> call, @NonNull Response<SwapInfoRespuesta> response) {
                if(response.isSuccessful()){
                    SwapInfoRespuesta swapInfoRespuesta = response.body();
                    if(swapInfoRespuesta !=null){
                        Log.e("HERE :D","" + swapInfoRespuesta.getConfig().getVersioncode());
                        // Stores the remote version code. If the body is null or the response
                        // fails, config2VersionCode keeps its previous value.
                        MainHelper.getInstance().config2VersionCode = swapInfoRespuesta.getConfig().getVersioncode();
                    }
                }else{
                    Log.e("CONFIG_2", "onResponse: "+response.errorBody());


                }

            }

            @Override
            public void onFailure(@NonNull Call<SwapInfoRespuesta> call, @NonNull Throwable t) {
                Log.e("CONFIG_2", " onFailure: "+t.getMessage());
                // Both kinds of failure are only logged, and no second request is sent.
                if(t instanceof IOException){
                    Log.e("CONFIG_2", " Network Failure... retrying");
                }else{
                    Log.e("CONFIG_2", " Conversion Problem ");
                }
            }
        });
    }
}
