// Plain stand-in for the Audience Network ad SDK: no ad ever loads.
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
