package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Plain stand-in for the map (GoogleMap): it keeps markers, camera, info-window adapter and
 * info-window click listener in memory and draws nothing.
 * b() clears, a(options) adds a marker, a(adapter), a(listener) and a(camera) set the others.
 */
public class c {

    /** InfoWindowAdapter: a(marker) the whole window, b(marker) its contents. */
    public interface a_2 {
        android.view.View a(com.google.android.gms.maps.model.c marker);

        android.view.View b(com.google.android.gms.maps.model.c marker);
    }

    /** Info-window click listener. */
    public interface b {
        void a(com.google.android.gms.maps.model.c marker);
    }

    public final ArrayList<com.google.android.gms.maps.model.c> markers = new ArrayList<>();
    public a_2 infoWindowAdapter;
    public b infoWindowClickListener;
    public com.google.android.gms.maps.a_2 camera;

    public void b() {
        markers.clear();
    }

    public com.google.android.gms.maps.model.c a(MarkerOptions options) {
        com.google.android.gms.maps.model.c marker = new com.google.android.gms.maps.model.c(options);
        markers.add(marker);
        return marker;
    }

    public void a(a_2 adapter) {
        infoWindowAdapter = adapter;
    }

    public void a(b listener) {
        infoWindowClickListener = listener;
    }

    public void a(com.google.android.gms.maps.a_2 update) {
        camera = update;
    }
}
