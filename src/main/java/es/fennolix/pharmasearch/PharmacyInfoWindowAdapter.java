/*
 * Builds the contents of a Google Maps marker info window from the popup layout. It fills the
 * title, address, hours and phone from the marker's title and '$'-separated snippet, and hides any
 * part that has no value.
 */
package es.fennolix.pharmasearch;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

class PharmacyInfoWindowAdapter implements
		GoogleMap.InfoWindowAdapter {
	LayoutInflater inflater = null;

	PharmacyInfoWindowAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null makes the map keep its default window frame and ask getInfoContents for
		// the inner view.
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		View v = inflater.inflate(R.layout.popup, null);
		// The value of getTitle() is shown as the title, and getSnippet() supplies the
		// '$'-separated details.
		String title = marker.getTitle();
		TextView tvTitle = (TextView) v.findViewById(R.id.title);
		tvTitle.setText(title);
		TextView tvDireccion = (TextView) v.findViewById(R.id.tvDireccion);
		TextView tvHorario = (TextView) v.findViewById(R.id.tvHorario);
		LinearLayout llTelefono = (LinearLayout) v
				.findViewById(R.id.llTelefono);

		String snippet = marker.getSnippet();
		// A marker without a snippet shows only its title, in black.
		if (snippet == null || snippet.isEmpty()) {
			tvDireccion.setVisibility(View.GONE);
			tvHorario.setVisibility(View.GONE);
			llTelefono.setVisibility(View.GONE);

			tvTitle.setTextColor(Color.BLACK);
		} else {
			// The snippet holds address, opening hours and phone separated by '$'; empty fields
			// are kept, so "address$$" still gives the hours part
			String[] parts = snippet.split("\\$", -1);

			String direccion = parts[0];
			String horario = parts[1];
			// The phone is optional: "Main St 1$9-14" yields no third part and "Main St 1$9-14$"
			// yields an empty one, and both hide the phone row.
			String telefono = null;
			if (parts.length > 2)
				telefono = parts[2];

			tvDireccion.setText(direccion);

			// The literal text "null" is treated like a missing value and hides the hours line.
			if (horario == null || horario.equals("null") || horario.isEmpty())
				tvHorario.setVisibility(View.GONE);
			else {
				tvHorario.setVisibility(View.VISIBLE);
				tvHorario.setText(horario);
			}

			if (telefono == null || telefono.isEmpty())
				llTelefono.setVisibility(View.GONE);
			else {
				llTelefono.setVisibility(View.VISIBLE);
				TextView tvTelefono = (TextView) llTelefono
						.findViewById(R.id.tvTelefono);
				tvTelefono.setText(telefono);
			}
		}

		return v;
	}
}
