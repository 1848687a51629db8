package es.fennolix.pharmasearch;

/**
 * Listener asociado al mensaje de error
 * Si no estamos en la actividad de los filtros salimos
 */
class FinishIfNoFiltrosErrorListener implements CustomDialogFragment.DialogCallback
{
    /**
     * Referencia al fragmento que muestra el listado
     */
    final FarmaciasFragment fragmento;

    /**
     * Constructor del listener
     * @param f    Referencia al fragmento que se esta mostrando
     */
    FinishIfNoFiltrosErrorListener(FarmaciasFragment f)
    {
        fragmento = f;
    }

    @Override
    public void onConfirm()
    {
        // Attached to the request-error dialog of the Places callback. It closes the activity only
        // when the filters panel is absent.
        if( fragmento.getActivity().findViewById(R.id.fragment_filtros) == null)
        {
            fragmento.getActivity().finish();
        }
    }
}
