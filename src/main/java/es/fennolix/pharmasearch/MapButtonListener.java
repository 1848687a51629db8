/*
 * Opens MapActivity showing only the current pharmacy when the map button is clicked.
 */
package es.fennolix.pharmasearch;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

/**
 * Listener del botón que nos lleva al mapa
 *
 */
class MapButtonListener implements View.OnClickListener {

    final AccionesFarmaciaActivity activity;

    MapButtonListener(AccionesFarmaciaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent mapaIntent = new Intent(activity, MapActivity.class);
        // The single pharmacy is wrapped in a list because the extra is sent as a parcelable
        // ArrayList under the key LISTA_FARMACIAS.
        ArrayList<Farmacia> aL = new ArrayList();
        aL.add(activity.farmacia);
        mapaIntent.putParcelableArrayListExtra("LISTA_FARMACIAS", aL);
        activity.startActivity(mapaIntent);
    }
}
