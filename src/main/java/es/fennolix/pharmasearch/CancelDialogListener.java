/*
 * Dialog button handler that cancels the dialog it was clicked in, whatever the button id, leaving
 * the activity untouched.
 */
package es.fennolix.pharmasearch;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    CancelDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // User cancelled the dialog
        dialog.cancel();
    }
}
