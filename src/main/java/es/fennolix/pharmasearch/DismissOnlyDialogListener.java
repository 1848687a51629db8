package es.fennolix.pharmasearch;

/**
 * Listener de dialogo de la actividad del listado que solo cierra el mensaje sin realizar ninguna accion
 */
class DismissOnlyDialogListener implements CustomDialogFragment.DialogCallback
{
    /**
     * Referencia a la actividad
     */
    final ListadoFarmaciasActivity actividad ;

    /**
     * Constructor de la clase para recibir la actividad y poder almacenarla como referencia
     * @param c    Referencia a la actividad
     */
    DismissOnlyDialogListener(ListadoFarmaciasActivity c)
    {
        actividad = c;
    }

    /**
     * Confirming performs no action beyond the dialog closing itself.
     */
    @Override
    public void onConfirm()
    {
    }
}
