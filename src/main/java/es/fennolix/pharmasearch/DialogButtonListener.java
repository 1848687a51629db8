/*
 * Handles the custom dialog's button: it runs the registered callback, if any, and then always
 * dismisses the dialog.
 */
package es.fennolix.pharmasearch;

import android.view.View;

class DialogButtonListener implements View.OnClickListener {

    final CustomDialogFragment dialog;

    DialogButtonListener(CustomDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if(dialog.callback!=null){
            dialog.callback.onConfirm();
        }
        dialog.dismiss();
    }
}
