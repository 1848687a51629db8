package com.google.android.gms.maps.model;

/**
 * Stand-in for a marker on the map: a() position, b() title, c() snippet, d() shows its info
 * window (remembered, as nothing is drawn).
 */
public class c {

    private final MarkerOptions options;
    public boolean infoWindowShown;

    public c(MarkerOptions options) {
        this.options = options;
    }

    public LatLng a() {
        return options.position;
    }

    public String b() {
        return options.title;
    }

    public String c() {
        return options.snippet;
    }

    public void d() {
        infoWindowShown = true;
    }
}
