/*
 * Builds a plain-text summary of the pharmacy from the views currently visible on the activity and
 * offers it through the system share chooser, optionally finishing the activity afterwards. Each
 * visible name, schedule, address, locality and phone line is appended in that order. Observations
 * and a closing credit line follow.
 */
package es.fennolix.pharmasearch;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Listener del botón de compartir información
 *
 */
class ShareClickListener implements View.OnClickListener {

    final AccionesFarmaciaActivity activity;
    final boolean finishAfter;

    ShareClickListener(AccionesFarmaciaActivity activity, boolean finishAfter) {
        this.activity = activity;
        this.finishAfter = finishAfter;
    }

    @Override
    public void onClick(View view) {
        Intent compartirIntent = new Intent();
        compartirIntent.setAction(Intent.ACTION_SEND);

        TextView tvNombre = (TextView) activity.findViewById(R.id.tvNombreFarmacia);
        TextView tvHorario = (TextView) activity.findViewById(R.id.tvHorario);
        TextView tvDireccion = (TextView) activity.findViewById(R.id.tvDireccion);
        TextView tvLocalidad = (TextView) activity.findViewById(R.id.tvLocalidad);
        LinearLayout llTelefono = (LinearLayout) activity.findViewById(R.id.llTelefono);
        TextView tvTitTelefono = null;
        TextView tvTelefono = null;

        // The phone views are looked up only when their row is visible; the same check guards
        // their use below, where they would otherwise be null.
        if (llTelefono.getVisibility() == View.VISIBLE) {
            tvTitTelefono = (TextView) llTelefono.findViewById(R.id.tvLblTelefono);
            tvTelefono = (TextView) llTelefono.findViewById(R.id.tvTelefono);
        }

        TextView tvObservaciones = (TextView) activity.findViewById(R.id.tvObservaciones);

        StringBuilder mensajeTextoMasUrl = new StringBuilder();

        // Each visible field ends with a newline; with only name and address shown, the text is
        // "name\naddress\n" before the credit.
        if (tvNombre.getVisibility() == View.VISIBLE) {
            mensajeTextoMasUrl.append(tvNombre.getText() + "\n");
        }

        if (tvHorario.getVisibility() == View.VISIBLE) {
            mensajeTextoMasUrl.append(tvHorario.getText() + "\n");
        }

        if (tvDireccion.getVisibility() == View.VISIBLE) {
            mensajeTextoMasUrl.append(tvDireccion.getText() + "\n");
        }

        if (tvLocalidad.getVisibility() == View.VISIBLE) {
            mensajeTextoMasUrl.append(tvLocalidad.getText() + "\n");
        }

        if (llTelefono.getVisibility() == View.VISIBLE) {
            mensajeTextoMasUrl.append(tvTitTelefono.getText() + " " + tvTelefono.getText() + "\n");
        }

        if (tvObservaciones.getVisibility() == View.VISIBLE) {
            // Observations get no trailing newline, because the credit suffix starts with one.
            mensajeTextoMasUrl.append(tvObservaciones.getText());
        }

        mensajeTextoMasUrl.append("\n (" + activity.getString(R.string.compartido_via_pharmapp) + ")");

        compartirIntent.putExtra(Intent.EXTRA_TEXT, mensajeTextoMasUrl.toString());
        compartirIntent.setType("text/plain");
        // createChooser shows the app picker every time instead of using a default share target.
        activity.startActivity(Intent.createChooser(compartirIntent, activity.getResources().getText(R.string.compartir_via)));
        if (finishAfter) {
            activity.finish();
        }
    }
}
