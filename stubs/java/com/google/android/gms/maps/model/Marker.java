package com.google.android.gms.maps.model;

/**
 * Stand-in for a marker on the map: showInfoWindow() is remembered, as nothing is drawn.
 */
public class Marker {

    private final MarkerOptions options;
    public boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }
}
