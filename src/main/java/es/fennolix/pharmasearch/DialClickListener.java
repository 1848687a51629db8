/*
 * Opens the phone dialer with the pharmacy's number when the call button is clicked, and can also
 * close the pharmacy activity afterwards.
 */
package es.fennolix.pharmasearch;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Listener del botón de la llamada
 *
 */
class DialClickListener implements View.OnClickListener {

    final AccionesFarmaciaActivity activity;
    final boolean finishAfter;

    DialClickListener(AccionesFarmaciaActivity activity, boolean finishAfter) {
        this.activity = activity;
        this.finishAfter = finishAfter;
    }

    @Override
    public void onClick(View view) {
        // A null or empty phone makes the click do nothing.
        if (activity.farmacia.getTelefono() != null && !activity.farmacia.getTelefono().isEmpty()) {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL fills the number into the dialer without placing the call; uri_llamada
            // is a format string receiving the phone.
            callIntent.setData(Uri.parse(String.format(activity.getString(R.string.uri_llamada), activity.farmacia.getTelefono())));
            activity.startActivity(callIntent);
            // The activity is finished only when finishAfter is true.
            if (finishAfter) {
                activity.finish();
            }
        }
    }
}
