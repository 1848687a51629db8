package com.google.android.gms.maps.model;

/**
 * Stand-in for the marker icon factory: a(drawableId) is fromResource.
 */
public class b {

    public static a a(int resourceId) {
        return new a(resourceId);
    }
}
