/*
 * Rebuilds Farmacia objects from a Parcel for Android's Parcelable mechanism. The untyped
 * interface methods delegate to typed helpers, which call Farmacia's Parcel constructor or
 * allocate a Farmacia array of the requested size.
 */
package es.fennolix.pharmasearch;

import android.os.Parcel;
import android.os.Parcelable;

final class FarmaciaCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel in) {
        return createFarmacia(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newFarmaciaArray(size);
    }

    public Farmacia createFarmacia(Parcel in) {
        return new Farmacia(in);
    }

    public Farmacia[] newFarmaciaArray(int size) {
        return new Farmacia[size];
    }
}
