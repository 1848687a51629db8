package es.fennolix.pharmasearch;

/**
 * Listener asociado al error de la API devuelto en el resultado
 * Si no estamos en la actividad de los filtros salimos
 */
class FinishIfNoFiltrosApiErrorListener implements CustomDialogFragment.DialogCallback
{
    /**
     * Referencia al fragmento que muestra el listado
     */
    final FarmaciasFragment fragmento;

    /**
     * Constructor del listener
     * @param f    Referencia al fragmento que se esta mostrando
     */
    FinishIfNoFiltrosApiErrorListener(FarmaciasFragment f)
    {
        fragmento = f;
    }

    @Override
    public void onConfirm()
    {
        // Attached to the dialog showing Places 'error_message'. It closes the activity only when
        // the filters panel is absent.
        if( fragmento.getActivity().findViewById(R.id.fragment_filtros) == null)
        {
            fragmento.getActivity().finish();
        }
    }
}
