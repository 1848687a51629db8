package es.fennolix.pharmasearch;

import android.content.Intent;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * A pharmacy marker opens AccionesFarmaciaActivity. Markers missing from markerFarmacias, such as
 * the user's position, open nothing.
 */
class MarkerClickListener implements GoogleMap.OnInfoWindowClickListener {
    final MapActivity activity;

    MarkerClickListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Abrir la ventana emergente con el menu
        Farmacia pos = activity.markerFarmacias.get(marker);
        if (pos != null) {
            Intent intent = new Intent(activity, AccionesFarmaciaActivity.class);
            intent.putExtra("Farmacia", pos);
            intent.putExtra("OPCION_UBICACION", false);
            activity.startActivity(intent);
        }
    }
}
