package com.google.android.gms.maps.model;

/**
 * Stand-in for a marker icon (BitmapDescriptor): the drawable resource it comes from.
 */
public class a {

    final int resourceId;

    a(int resourceId) {
        this.resourceId = resourceId;
    }
}
