package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Plain stand-in for the camera update factory: a(bounds, width, height, padding) fits bounds,
 * a(target, zoom) centres on a point.
 */
public class b {

    public static a_2 a(LatLngBounds bounds, int width, int height, int padding) {
        return new a_2(bounds, null, 0);
    }

    public static a_2 a(LatLng target, float zoom) {
        return new a_2(null, target, zoom);
    }
}
