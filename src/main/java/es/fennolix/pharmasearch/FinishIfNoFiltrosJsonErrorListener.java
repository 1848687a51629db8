package es.fennolix.pharmasearch;

/**
 * Listener asociado al error al leer el resultado de la peticion
 * Si no estamos en la actividad de los filtros cerramos la actividad
 */
class FinishIfNoFiltrosJsonErrorListener implements CustomDialogFragment.DialogCallback
{
    /**
     * Referencia al fragmento que muestra el listado
     */
    final FarmaciasFragment fragmento;

    /**
     * Constructor del listener
     * @param f    Referencia al fragmento que se esta mostrando
     */
    FinishIfNoFiltrosJsonErrorListener(FarmaciasFragment f)
    {
        fragmento = f;
    }

    @Override
    public void onConfirm()
    {
        // Attached to the JSON error dialog of the Places callback. The filters screen stays open
        // so the user can search again.
        if( fragmento.getActivity().findViewById(R.id.fragment_filtros) == null)
        {
            fragmento.getActivity().finish();
        }
    }
}
