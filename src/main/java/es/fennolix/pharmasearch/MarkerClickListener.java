package es.fennolix.pharmasearch;

import android.content.Intent;

/**
 * A pharmacy marker opens AccionesFarmaciaActivity. Markers missing from markerFarmacias, such as
 * the user's position, open nothing.
 */
class MarkerClickListener implements com.google.android.gms.maps.c.b {
    final MapActivity activity;

    MarkerClickListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.google.android.gms.maps.model.c marker) {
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
