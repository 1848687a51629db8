/*
 * Confirm callback for a custom dialog that closes the map activity it was built with when
 * confirmed.
 */
package es.fennolix.pharmasearch;

class FinishMapListener implements CustomDialogFragment.DialogCallback {
    final MapActivity activity;

    FinishMapListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        // Cerrar la ventana de mapa
        activity.finish();
    }
}
