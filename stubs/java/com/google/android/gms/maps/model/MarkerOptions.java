/*
 * Keeps only position, title, snippet and icon, unlike the Maps class, which also has anchor,
 * alpha and more; it parcels those four in that order, with the icon as a resource id where 0
 * means none.
 */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for marker options, kept in parcels across recreation.
 */
public class MarkerOptions implements Parcelable {

    LatLng position;
    String title;
    String snippet;
    BitmapDescriptor icon;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(position.latitude);
        out.writeDouble(position.longitude);
        out.writeString(title);
        out.writeString(snippet);
        out.writeInt(icon == null ? 0 : icon.resourceId);
    }

    public static final Creator<MarkerOptions> CREATOR = new Creator<MarkerOptions>() {
        @Override
        public MarkerOptions createFromParcel(Parcel in) {
            MarkerOptions options = new MarkerOptions().position(new LatLng(in.readDouble(), in.readDouble()));
            options.title = in.readString();
            options.snippet = in.readString();
            int resourceId = in.readInt();
            options.icon = resourceId == 0 ? null : new BitmapDescriptor(resourceId);
            return options;
        }

        @Override
        public MarkerOptions[] newArray(int size) {
            return new MarkerOptions[size];
        }
    };
}
