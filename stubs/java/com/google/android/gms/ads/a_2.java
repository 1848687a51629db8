package com.google.android.gms.ads;

/**
 * Plain stand-in for the ads AdListener: a() is called when an ad has loaded.
 */
public class a_2 {

    public void a() {
    }
}
