/*
 * A single-string holder for plays_app, null until set, that does not parse its contents.
 */
package com.VelriTix.music.models;

public class ItemRegisterReproduction {
    private String plays_app;

    public String getPlays_app() {
        return plays_app;
    }

    public void setPlays_app(String plays_app) {
        this.plays_app = plays_app;
    }
}
