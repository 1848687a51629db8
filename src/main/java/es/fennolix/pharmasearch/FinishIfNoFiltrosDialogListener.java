package es.fennolix.pharmasearch;

/**
 * Listener asociado al dialogo que informa al usuario de un error en la peticion
 * Si el usuario pulsa en el boton de aceptar cerramos la actividad si no se encuentra en la actividad de los filtros
 * Si estamos en la actividad de los filtros no se realizara ninguna accion y se permitira continuar con los filtrados de las farmacias
 */
class FinishIfNoFiltrosDialogListener implements CustomDialogFragment.DialogCallback
{
    /**
     * Referencia al fragmento que muestra el listado
     */
    final FarmaciasFragment fragmento;

    /**
     * Constructor del listener
     * @param f    Referencia al fragmento que se esta mostrando
     */
    FinishIfNoFiltrosDialogListener(FarmaciasFragment f)
    {
        fragmento = f;
    }

    @Override
    public void onConfirm() {
        // Closes the activity only on the standalone list screen. With the filters panel present,
        // the user stays and can change the filters.
        if( fragmento.getActivity().findViewById(R.id.fragment_filtros) == null)
        {
            fragmento.getActivity().finish();
        }
    }
}
