/*
 * Key and display label pair held by spinner entries, passed through a Parcel as a two-string
 * array in key, label order.
 */
package es.fennolix.pharmasearch;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Clase adaptador utilizada por los Spinners para contener el elemento que muestran
 */
public class SpinnerItem implements Parcelable {
	public static final Creator CREATOR = new SpinnerItemCreator();
	private String key;
	private String label;

	public String getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}

	public SpinnerItem(String id, String text) {
		key = id;
		label = text;
	}

	/**
	 * The array of two matches what writeToParcel writes, so index 0 is the key and index 1 the
	 * label.
	 */
	public SpinnerItem(Parcel in) {
		String[] data = new String[2];
		in.readStringArray(data);
		key = data[0];
		label = data[1];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Order here must match the reading constructor.
		out.writeStringArray(new String[] {key, label});
	}
}
