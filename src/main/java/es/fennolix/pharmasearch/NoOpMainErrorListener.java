/*
 * Confirm callback for a main activity error dialog; confirming runs no code and leaves the
 * activity open.
 */
package es.fennolix.pharmasearch;

class NoOpMainErrorListener implements CustomDialogFragment.DialogCallback {
    final MainActivity activity;

    NoOpMainErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        // No hay código que ejecutar
    }
}
