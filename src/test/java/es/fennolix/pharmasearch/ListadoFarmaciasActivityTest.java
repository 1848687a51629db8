/*
 * Tests ListadoFarmaciasActivity, the separate pharmacy listing screen. The listing is opened with
 * exactly the intent the main screen's "today" cell produces, or with a hand-built nearby-position
 * intent. The tests wait for the list fragment to load from the test server, then check row
 * schedules, the shared text, menu options, the "no results" dialog, and how a tapped row opens
 * its actions. Own-API rows open their actions immediately; rows from the nearby source first
 * fetch their details. listaCargada is reused by the tablet tests.
 */
package es.fennolix.pharmasearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListadoFarmaciasActivityTest {

    @Before
    public void servidor() {
        // Every test lists guardias or details fetched over HTTP, so the server is started before
        // each one.
        ServidorPruebas.arrancar();
    }

    /** Lista de hoy de la localidad, pedida desde la celda de hoy de la pantalla principal. */
    private static ListadoFarmaciasActivity listadoDeHoy(String idLocalidad, String nombre) {
        // Taps the main screen's today cell and builds the listing from the intent it started, so
        // the extras match what the app really sends.
        MainActivity principal = FragmentFiltrosTest.pantallaPrincipal("[{\"Id\":44,\"Nombre\":\"Teruel\"}]",
                "[{\"Id\":" + idLocalidad + ",\"Nombre\":\"" + nombre + "\"}]");
        ((GridView) principal.findViewById(R.id.gvFechas)).performItemClick(null, 0, 0);
        return Robolectric.buildActivity(ListadoFarmaciasActivity.class, shadowOf(principal).getNextStartedActivity()).setup().get();
    }

    /**
     * Takes any Activity and container id so it serves both the listing screen and the tablet
     * panel. The one-element array lets the lambda store the fragment it found. Polling ends only
     * when the fragment is attached and its list is non-null.
     */
    static FarmaciasFragment listaCargada(android.app.Activity actividad, int contenedor) {
        FarmaciasFragment[] lista = new FarmaciasFragment[1];
        Pruebas.esperar(() -> (lista[0] = (FarmaciasFragment) actividad.getFragmentManager().findFragmentById(contenedor)) != null
                && lista[0].getFarmacias() != null);
        return lista[0];
    }

    @Test
    public void laCeldaDeHoyListaLasGuardiasDeLaLocalidadYSeComparten() {
        ListadoFarmaciasActivity listado = listadoDeHoy("4401", "Teruel");
        ListView filas = listaCargada(listado, R.id.framelayout_contenedor_listado_farmacias).getListView();

        assertEquals(4, filas.getAdapter().getCount());
        // Renders each row through the adapter with no recycled view and joins the tvHorario texts
        // with ";", so the assertions can look for whole phrases.
        String horarios = "";
        for (int i = 0; i < filas.getAdapter().getCount(); i++) {
            horarios += ((TextView) filas.getAdapter().getView(i, null, filas).findViewById(R.id.tvHorario)).getText() + ";";
        }
        // One shift carries over from the day before and ends at 09:30; another runs from 09:30
        // until 09:30 the next day.
        assertTrue(horarios, horarios.contains("Desde el día anterior hasta las 09:30;"));
        assertTrue(horarios, horarios.contains("Desde las 09:30 hasta las 09:30 del día siguiente;"));

        shadowOf(listado).clickMenuItem(R.id.compartir);
        Intent compartir = shadowOf(listado).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String texto = compartir.getStringExtra(Intent.EXTRA_TEXT);
        // The header is "Farmacias de guardia en TERUEL (dd/MM):" with today's day and month.
        assertTrue(texto, texto.startsWith("Farmacias de guardia en TERUEL (" + new SimpleDateFormat("dd/MM").format(new Date()) + "):"));
        for (int i = 0; i < filas.getAdapter().getCount(); i++) {
            Farmacia farmacia = (Farmacia) filas.getAdapter().getItem(i);
            // Null names or phones are skipped. Phones are matched with their spaces removed, so
            // "978 602 010" must appear as "978602010".
            assertTrue(texto, farmacia.getNombre() == null || texto.contains("- " + farmacia.getNombre()));
            assertTrue(texto, farmacia.getTelefono() == null || texto.contains(farmacia.getTelefono().replace(" ", "")));
        }
    }

    @Test
    public void elListadoDeUnaLocalidadNoOfreceTodas() {
        ListadoFarmaciasActivity listado = listadoDeHoy("4401", "Teruel");
        // The menu is re-prepared so visibility reflects the loaded list.
        listado.onPrepareOptionsMenu(listado.getMenu());
        assertFalse(Pruebas.ofrece(listado.getMenu(), R.id.mostrar_todas));
    }

    @Test
    public void sinGuardiasAvisaYCierraElListado() {
        // The server has no guardias for locality 4403. The test expects the "no results" dialog,
        // and pressing its button closes the listing.
        ListadoFarmaciasActivity listado = listadoDeHoy("4403", "Albarracín");
        Pruebas.avisoQueCierra(listado, R.string.sin_resultados_farmacias);
    }

    @Test
    public void unaFarmaciaDeLaApiPropiaAbreSusAccionesSinPedirDetalles() {
        ListadoFarmaciasActivity listado = listadoDeHoy("4401", "Teruel");
        ListView filas = listaCargada(listado, R.id.framelayout_contenedor_listado_farmacias).getListView();

        // The first row comes from the own API, so its actions start synchronously, and the next
        // started activity is read without waiting.
        filas.performItemClick(null, 0, 0);
        // Sin esperar a ninguna peticion
        Intent acciones = shadowOf(listado).getNextStartedActivity();
        assertEquals(AccionesFarmaciaActivity.class.getName(), acciones.getComponent().getClassName());
        assertEquals(((Farmacia) filas.getAdapter().getItem(0)).getNombre(), ((Farmacia) acciones.getParcelableExtra("Farmacia")).getNombre());
    }

    @Test
    public void unaFarmaciaDePlacesPideSusDetallesAntesDeAbrirSusAcciones() {
        // FECHA is today, POSICION is {longitude, latitude}, and MOSTRAR_TODAS_FARMACIAS_CERCANAS
        // asks for all nearby pharmacies, not only those on guard.
        Intent intent = new Intent().putExtra("FECHA", new SimpleDateFormat("yyyyMMdd").format(new Date()))
                .putExtra("POSICION", new double[] {-1.1069, 40.3440}).putExtra("MOSTRAR_TODAS_FARMACIAS_CERCANAS", true);
        ListadoFarmaciasActivity listado = Robolectric.buildActivity(ListadoFarmaciasActivity.class, intent).setup().get();
        ArrayList<Farmacia> farmacias = listaCargada(listado, R.id.framelayout_contenedor_listado_farmacias).getFarmacias();
        // Phones are filled in the background after the list appears, so the test waits until
        // every entry has one.
        Pruebas.esperar(() -> farmacias.stream().allMatch(f -> f.getTelefono() != null));
        Farmacia primera = farmacias.get(0);
        // Clearing the phone and schedule of the first entry forces a tap on it to request details
        // again.
        primera.setTelefono(null);
        primera.setHorario(null);

        listaCargada(listado, R.id.framelayout_contenedor_listado_farmacias).getListView().performItemClick(null, 0, 0);
        // Nothing starts straight after the click, because the details request must finish first.
        assertNull(shadowOf(listado).peekNextStartedActivity());
        Intent[] acciones = new Intent[1];
        Pruebas.esperar(() -> (acciones[0] = shadowOf(listado).getNextStartedActivity()) != null);

        Farmacia detallada = acciones[0].getParcelableExtra("Farmacia");
        // The phone and schedule come from the details response, not from the cleared entry.
        assertEquals("978 602 010", detallada.getTelefono());
        assertNotNull(detallada.getHorario());
        assertTrue(detallada.getHorario(), detallada.getHorario().startsWith("Lunes a viernes de 09:30 a 14:00 y de 17:00 a 20:30"));
    }
}
