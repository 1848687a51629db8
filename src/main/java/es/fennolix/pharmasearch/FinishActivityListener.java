package es.fennolix.pharmasearch;

/**
 * Listener asociado al dialogo que informa al usuario que la busqueda no da resultado
 * Si el usuario pulsa en el boton de aceptar cerramos la actividad
 */
class FinishActivityListener implements CustomDialogFragment.DialogCallback
{
    /**
     * Referencia al fragmento que muestra el listado
     */
    final FarmaciasFragment fragmento;

    /**
     * Constructor del listener
     *
     * @param f    Referencia al fragmento que se esta mostrando
     */
    FinishActivityListener(FarmaciasFragment f)
    {
        fragmento = f;
    }
    @Override
    public void onConfirm()
    {
        // Closes unconditionally. The fragment attaches it only when no filters panel is on
        // screen.
        fragmento.getActivity().finish();
    }
}
