/*
 * API reply wrapper holding one reproduction registration record in data; null until filled.
 */
package com.VelriTix.music.modelsApiAnswers;

import com.VelriTix.music.models.ItemRegisterReproduction;

public class RegisterReproductionRespuesta {
    private ItemRegisterReproduction data;

    public ItemRegisterReproduction getData() {
        return data;
    }
}
