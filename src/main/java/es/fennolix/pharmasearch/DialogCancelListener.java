/*
 * Cancels an AlertDialog when its button is pressed; MapLinkClickListener uses it for the aceptar
 * button of its no-maps-app alert.
 */
package es.fennolix.pharmasearch;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {

    final MapLinkClickListener owner;

    DialogCancelListener(MapLinkClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        //cerramos el AlertDialog
        dialog.cancel();
    }
}
