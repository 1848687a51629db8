package es.fennolix.pharmasearch;

import android.content.Intent;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * A pharmacy marker's info window opens AccionesFarmaciaActivity. Markers missing from
 * markerFarmacias, such as the user's position, open nothing.
 */
class InfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {
    final MapActivity activity;

    InfoWindowClickListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Abrir la ventana emergente con el menu
        Farmacia farmacia = activity.markerFarmacias.get(marker);
        if (farmacia != null) {
            Intent intent = new Intent(activity, AccionesFarmaciaActivity.class);
            intent.putExtra("Farmacia", farmacia);
            intent.putExtra("OPCION_UBICACION", false);
            activity.startActivity(intent);
        }
    }
}
