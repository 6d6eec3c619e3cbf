/*
 * Error reply body carrying only a message string, null until filled.
 */
package com.VelriTix.music.modelsApiAnswers;

public class RegisterErrorRespuesta {
    private String message;

    public String getMessage() {
        return message;
    }
}
