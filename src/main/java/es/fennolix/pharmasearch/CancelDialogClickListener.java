package es.fennolix.pharmasearch;

import android.content.DialogInterface;

/**
 * Listener asociado al boton de dialogo para cancelar los mensajes
 */
class CancelDialogClickListener implements DialogInterface.OnClickListener
{
    /**
     * Referencia a la actividad
     */
    final ListadoFarmaciasActivity actividad;

    /**
     * Constructor del listener
     * @param l    Referencia a la actividad del listado de farmacias
     */
    CancelDialogClickListener(ListadoFarmaciasActivity l)
    {
        actividad = l;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // cancel() also fires any OnCancelListener set on the dialog, which dismiss() would not.
        dialog.cancel();
    }
}
