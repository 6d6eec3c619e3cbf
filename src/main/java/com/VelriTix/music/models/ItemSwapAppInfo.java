/*
 * Holds one int versioncode, 0 until set. SwapInfoRespuesta exposes it as its config.
 */
package com.VelriTix.music.models;

public class ItemSwapAppInfo {
    private int versioncode;

    public int getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }
}
