package es.fennolix.pharmasearch;

/**
 * Dialog callback for messages that need no action on confirm.
 */
class NoOpMainListenerA implements CustomDialogFragment.DialogCallback {
    final MainActivity activity;

    NoOpMainListenerA(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        // No hay código que ejecutar
    }
}
