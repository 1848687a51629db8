package es.fennolix.pharmasearch;

/**
 * Listener asociado al dialogo de error al procesar el resultado
 * Cerramos la actividad si no estamos en la actividad de los filtros
 */
class FinishIfNoFiltrosNoResultsListener  implements CustomDialogFragment.DialogCallback
{
    /**
     * Referencia al fragmento que muestra el listado
     */
    final FarmaciasFragment fragmento;

    /**
     * Constructor del listener
     * @param f    Referencia al fragmento que se esta mostrando
     */
    FinishIfNoFiltrosNoResultsListener(FarmaciasFragment f)
    {
        fragmento = f;
    }

    @Override
    public void onConfirm()
    {
        // Attached to the parse-error dialog of the own-API callback. The activity closes only
        // when no filters panel is on screen.
        if( fragmento.getActivity().findViewById(R.id.fragment_filtros) == null)
        {
            fragmento.getActivity().finish();
        }
    }
}
