/*
 * API reply wrapper holding one download registration record in data; null until filled.
 */
package com.VelriTix.music.modelsApiAnswers;

import com.VelriTix.music.models.ItemRegisterDownload;

public class RegisterDownloadRespuesta {
    private ItemRegisterDownload data;

    public ItemRegisterDownload getData() {
        return data;
    }
}
