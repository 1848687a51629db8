package es.fennolix.pharmasearch;

/**
 * Listener asociado a la respuesta sin resultados
 * Cerramos la actividad al aceptar el mensaje
 */
class FinishActivityEmptyListener implements CustomDialogFragment.DialogCallback
{
    /**
     * Referencia al fragmento que muestra el listado
     */
    final FarmaciasFragment fragmento;

    /**
     * Constructor del listener
     * @param f    Referencia al fragmento que se esta mostrando
     */
    FinishActivityEmptyListener(FarmaciasFragment f)
    {
        fragmento = f;
    }

    @Override
    public void onConfirm()
    {
        // Used for an empty Places list with no filters panel, so confirming always closes the
        // activity.
        fragmento.getActivity().finish();
    }
}
