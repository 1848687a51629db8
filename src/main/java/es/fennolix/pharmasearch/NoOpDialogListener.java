package es.fennolix.pharmasearch;

/**
 * Listener de dialogo de la actividad del listado que no realiza ninguna accion al aceptar
 */
class NoOpDialogListener implements CustomDialogFragment.DialogCallback
{
    /**
     * Referencia a la actividad
     */
    final ListadoFarmaciasActivity actividad ;

    /**
     * Constructor de la clase para recibir la actividad y poder almacenarla como referencia
     * @param c    Referencia a la actividad
     */
    NoOpDialogListener(ListadoFarmaciasActivity c)
    {
        actividad = c;
    }

    /**
     * Confirming runs no action, so the dialog only informs the user.
     */
    @Override
    public void onConfirm()
    {

    }
}
