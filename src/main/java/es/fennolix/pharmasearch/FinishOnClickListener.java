/*
 * Click handler that closes the pharmacy actions activity given at construction whenever the view
 * it is attached to is clicked.
 */
package es.fennolix.pharmasearch;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener {
    final AccionesFarmaciaActivity activity;

    FinishOnClickListener(AccionesFarmaciaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Cerrar la actividad
        activity.finish();
    }
}
