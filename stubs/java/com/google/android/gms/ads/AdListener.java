package com.google.android.gms.ads;

/**
 * Plain stand-in for the ads listener: onAdLoaded() is called when an ad has loaded.
 */
public class AdListener {

    public void onAdLoaded() {
    }
}
