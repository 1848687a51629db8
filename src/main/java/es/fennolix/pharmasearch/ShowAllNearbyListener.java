package es.fennolix.pharmasearch;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Listener asociado al dialogo que se muestra si nuestra API no devuelve farmacias cercanas
 * Lanza una nueva busqueda en google places para mostrar todas las farmacias proximas
 */
class ShowAllNearbyListener implements CustomDialogFragment.DialogCallback
{
    /**
     * Referencia al fragmento que muestra el listado
     */
    final FarmaciasFragment fragmento;
    /**
     * Vista de los filtros para poder saber en que actividad estamos
     */
    final View vista;

    /**
     * Constructor del listener
     * @param f    Referencia al fragmento que se esta mostrando
     * @param v    Vista de los filtros o 'null' si no se muestran
     */
    ShowAllNearbyListener(FarmaciasFragment f, View v)
    {
        fragmento = f;
        vista = v;
    }

    @Override
    public void onConfirm()
    {
        // The filters view picks the cast: null means ListadoFarmaciasActivity, otherwise
        // MainActivity. A fragment hosted by any other activity throws ClassCastException here.
        Menu menuActual;
        if(vista == null)
        {
            menuActual = ((ListadoFarmaciasActivity) fragmento.getActivity()).getMenu();
        }
        else
        {
            menuActual = ((MainActivity) fragmento.getActivity()).getMenu();
        }

        MenuItem opcionBuscarEnGoogle = null;

        if(menuActual != null)
        {
            opcionBuscarEnGoogle = menuActual.findItem(R.id.mostrar_todas);
            // Checks the 'show all' option so the menu matches the Google Places search about to
            // run.
            opcionBuscarEnGoogle.setChecked(true);
        }

        String latitud = String.valueOf(fragmento.posicion[0]);
        String longitud = String.valueOf(fragmento.posicion[1]);

        String url = String.format(fragmento.getString(R.string.google_places_api_url), longitud, latitud, fragmento.getString(R.string.google_api_browsers_apps_key));
        // Relies on tipoPeticion having been set to Farmacias before the dialog was shown, and on
        // posicion holding latitude and longitude.
        new HttpRequestTask(fragmento.getActivity(), fragmento, url).execute();
    }
}
