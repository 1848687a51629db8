/*
 * Checks the main screen on a large landscape tablet, where the pharmacy list loads into a panel
 * beside the filters instead of opening another screen. Each test starts the local test server and
 * builds MainActivity with one province and one locality. It then drives the date grid, the
 * options menu and the list rows, and inspects the intents the activity starts through its
 * Robolectric shadow. The first test covers today's list, sharing, the map and opening a row. The
 * second covers a nearby list chosen from a location, switching it through the "mostrar" submenu,
 * and returning to a locality list by picking a day.
 */
package es.fennolix.pharmasearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.Menu;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The qualifiers make Robolectric resolve the large-landscape resources at 1024x768 dp, which
 * gives the two-panel layout; FragmentFiltrosTest runs without them and sees
 * ListadoFarmaciasActivity started instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-large-land")
public class DosPanelesTest {

    @Test
    public void enTabletLaListaSaleJuntoALosFiltrosSeCompartePorElMenuYUnaFilaAbreSusAcciones() {
        // The guardias are fetched over HTTP, so the test server must be listening before the grid
        // cell is tapped.
        ServidorPruebas.arrancar();
        MainActivity main = FragmentFiltrosTest.pantallaPrincipal("[{\"Id\":44,\"Nombre\":\"Teruel\"}]",
                "[{\"Id\":4401,\"Nombre\":\"Teruel\"}]");

        // Hoy en Teruel: las guardias llenan el panel de la lista sin abrir otra pantalla
        ((GridView) main.findViewById(R.id.gvFechas)).performItemClick(null, 0, 0);
        // Polls until the fragment in the list panel exists and holds a non-null pharmacy list,
        // because loading finishes asynchronously after the click.
        FarmaciasFragment lista = ListadoFarmaciasActivityTest.listaCargada(main,
                R.id.framelayout_contenedor_fragment_lista_farmacias);
        // No activity was started, so the list stayed inside the panel rather than opening a
        // separate screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        ArrayList<Farmacia> farmacias = lista.getFarmacias();
        ListView lv = lista.getListView();
        assertEquals(4, farmacias.size());
        // The adapter shows exactly the fragment's four pharmacies, with none filtered or
        // duplicated.
        assertEquals(4, lv.getAdapter().getCount());

        // Menú de dos paneles: compartir envía el selector con las guardias; el mapa las recibe
        Menu menu = main.getMenu();
        // Called explicitly so item visibility reflects the current state; a single-locality list
        // must not offer "mostrar todas".
        main.onPrepareOptionsMenu(menu);
        assertFalse(Pruebas.ofrece(menu, R.id.mostrar_todas));
        main.onOptionsItemSelected(menu.findItem(R.id.compartir));
        // Sharing starts an ACTION_CHOOSER whose EXTRA_INTENT carries the text to send in
        // EXTRA_TEXT.
        Intent selector = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        String texto = ((Intent) selector.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The header uses the locality name in upper case, and each pharmacy's name and full
        // address follow it.
        assertTrue(texto, texto.startsWith("Farmacias de guardia en TERUEL")
                && texto.contains("Farmacia Plaza del Torico") && texto.contains("Calle Joaquín Costa 12, 1ºA"));
        main.onOptionsItemSelected(menu.findItem(R.id.ver_mapa));
        Intent mapa = shadowOf(main).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), mapa.getComponent().getClassName());
        // The map receives the same four pharmacies the panel shows, under the LISTA_FARMACIAS
        // extra.
        assertEquals(4, mapa.getParcelableArrayListExtra("LISTA_FARMACIAS").size());

        // Tocar una fila abre directamente sus acciones
        shadowOf(lv).performItemClick(1);
        // A click on row index 1 starts AccionesFarmaciaActivity directly, with no intermediate
        // screen.
        Intent acciones = shadowOf(main).getNextStartedActivity();
        assertEquals(AccionesFarmaciaActivity.class.getName(), acciones.getComponent().getClassName());
        // Names are compared because the parcelled Farmacia that arrives is a different object
        // from the list entry.
        assertEquals(farmacias.get(1).getNombre(), ((Farmacia) acciones.getParcelableExtra("Farmacia")).getNombre());
    }

    @Test
    public void enTabletMostrarCambiaLaListaCercanaElegidaHastaElegirUnDiaDeLaLocalidad() {
        ServidorPruebas.arrancar();
        MainActivity main = FragmentFiltrosTest.pantallaPrincipal("[{\"Id\":44,\"Nombre\":\"Teruel\"}]",
                "[{\"Id\":4401,\"Nombre\":\"Teruel\"}]");
        // A GPS fix is fed through onLocation, which starts an activity; answering it with
        // RESULT_OK and RESULT=true leaves a nearby list in the panel.
        Location fix = new Location("gps");
        fix.setLatitude(40.3440);
        fix.setLongitude(-1.1069);
        main.onLocation(fix);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("RESULT", true));
        int panel = R.id.framelayout_contenedor_fragment_lista_farmacias;
        // The nearby list shown by default does not come from the app's own API.
        assertFalse(ListadoFarmaciasActivityTest.listaCargada(main, panel).getFarmacias().get(0).getApiPropia());
        main.onPrepareOptionsMenu(main.getMenu());
        // While a nearby list is shown, the menu offers "mostrar todas".
        assertTrue(Pruebas.ofrece(main.getMenu(), R.id.mostrar_todas));
        // The item is triggered through the "mostrar" submenu, as a user would reach it; the list
        // reloads and its first entry now comes from the own API.
        main.getMenu().findItem(R.id.mostrar).getSubMenu().performIdentifierAction(R.id.mostrar_solo_guardias, 0);
        assertTrue(ListadoFarmaciasActivityTest.listaCargada(main, panel).getFarmacias().get(0).getApiPropia());
        main.onOptionsItemSelected(main.getMenu().findItem(R.id.compartir));
        String texto = ((Intent) shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT);
        // Sharing a nearby list uses the nearby-guardias header resource instead of the "en
        // LOCALIDAD" header.
        assertTrue(texto, texto.startsWith(main.getString(R.string.farmacias_de_guardia_cercanas)));

        ((GridView) main.findViewById(R.id.gvFechas)).performItemClick(null, 0, 0);
        // After today's cell is tapped the panel holds a locality list again, so the menu
        // re-prepared here hides "mostrar todas".
        main.onPrepareOptionsMenu(main.getMenu());
        assertFalse(Pruebas.ofrece(main.getMenu(), R.id.mostrar_todas));
    }
}
