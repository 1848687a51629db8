/*
 * Opens an external map app at the pharmacy's street address and locality when clicked, optionally
 * finishing the activity. The address is first cut after its first number or S/N marker. Any
 * exception, such as no app handling the map URI, shows a non-cancelable alert closed by
 * DialogCancelListener.
 */
package es.fennolix.pharmasearch;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listener del botón que muestra mediante una app instalada en el móvil si la tiene, la dirección de la farmacia
 *
 */
class MapLinkClickListener implements View.OnClickListener {

    final AccionesFarmaciaActivity activity;
    final boolean finishAfter;

    MapLinkClickListener(AccionesFarmaciaActivity activity, boolean finishAfter) {
        this.activity = activity;
        this.finishAfter = finishAfter;
    }

    @Override
    public void onClick(View view) {
        try {
            String viaEnDireccion = activity.farmacia.getDireccion(), via = "";
            // The lazy prefix stops at the first digit run or S/N: "Calle Mayor 12, 2º" yields
            // "Calle Mayor 12".
            Pattern pattern = Pattern.compile(".+?(\\d+|S/N|s/n)");
            Matcher matcher = pattern.matcher(viaEnDireccion);

            if (matcher.find()) {
                via = matcher.group(0);
                // The marker itself is dropped, so "Plaza Sol S/N bajo" becomes "Plaza Sol ".
                if (via.endsWith("S/N") || via.endsWith("s/n")) {
                    via = via.substring(0, via.length() - 3);
                }
                // The shortened address is written back into the shared farmacia, so later readers
                // of it see the cut value.
                activity.farmacia.setDireccion(via);
            } else {
                via = activity.farmacia.getDireccion();
            }
            String mapsUrl = String.format(activity.getString(R.string.geo_url_google_maps), via, activity.farmacia.getLocalidad());
            Uri direccionUri = Uri.parse(mapsUrl);
            Intent mapaIntent = new Intent(Intent.ACTION_VIEW, direccionUri);
            // Throws when no app can handle the URI, which the catch turns into the alert.
            activity.startActivity(mapaIntent);
            if (finishAfter) {
                activity.finish();
            }
        } catch (Exception e) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setTitle(activity.getString(R.string.atencion)).setMessage(activity.getString(R.string.no_existe_app_mapas)).setCancelable(false).setNegativeButton(activity.getString(R.string.aceptar), new DialogCancelListener(this));

            AlertDialog dialogo = dialogBuilder.create();
            dialogo.show(); //mostramos el dialogo
        }
    }
}
