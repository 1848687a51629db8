package com.google.android.gms.maps.model;

/**
 * Stand-in for map bounds, built with LatLngBounds.a_2: a(point) includes a point, a() builds.
 */
public class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static class a_2 {
        private double south = Double.MAX_VALUE, west = Double.MAX_VALUE;
        private double north = -Double.MAX_VALUE, east = -Double.MAX_VALUE;

        public a_2 a(LatLng point) {
            south = Math.min(south, point.a);
            north = Math.max(north, point.a);
            west = Math.min(west, point.b);
            east = Math.max(east, point.b);
            return this;
        }

        public LatLngBounds a() {
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
