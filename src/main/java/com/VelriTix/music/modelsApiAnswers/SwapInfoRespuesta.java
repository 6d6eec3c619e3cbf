/*
 * Wraps a single ItemSwapAppInfo under config, the same property name AdsRespuesta uses for its
 * ItemVersion.
 */
package com.VelriTix.music.modelsApiAnswers;

import com.VelriTix.music.models.ItemSwapAppInfo;

public class SwapInfoRespuesta {
    private ItemSwapAppInfo config;

    public ItemSwapAppInfo getConfig() {
        return config;
    }

    public void setConfig(ItemSwapAppInfo config) {
        this.config = config;
    }
}
