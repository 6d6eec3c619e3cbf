// Plain stand-in for the Audience Network ad SDK: no ad ever loads.
package com.facebook.ads;

public class AdError {

    public String getErrorMessage() {
        return null;
    }
}
