/*
 * Parcelable creator that rebuilds a SpinnerItem through its Parcel constructor and allocates
 * SpinnerItem arrays, so typed arrays come back through the raw interface.
 */
package es.fennolix.pharmasearch;

import android.os.Parcel;
import android.os.Parcelable;

final class SpinnerItemCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel source) {
		return this.createSpinnerItem(source);
	}

	@Override
	public Object[] newArray(int size) {
		return this.newSpinnerItemArray(size);
	}

	public SpinnerItem createSpinnerItem(Parcel source) {
		return new SpinnerItem(source);
	}

	public SpinnerItem[] newSpinnerItemArray(int size) {
		return new SpinnerItem[size];
	}
}
