/*
 * Robolectric tests of the near-me flow against the test server. The shadow LocationManager
 * supplies a position, MainActivity opens SelectTipoFarmaciaActivity, and that activity's result
 * is fed back to MainActivity. The ListadoFarmaciasActivity it then starts holds a
 * FarmaciasFragment whose list the tests wait for. The helpers store principal, controlador and
 * listado for the tests to use, so listar has to run before fragmento or the menu is used.
 */
package es.fennolix.pharmasearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class CercaDeMiTest {

    /** Centro de Teruel, con guardias cerca en el servidor de pruebas. */
    private static final double LAT = 40.3440, LNG = -1.1069;

    /**
     * The shadow is taken from the application's LocationManager, so position and provider state
     * set here are what the app sees.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowLocationManager ubicacion =
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    private MainActivity principal;
    private ActivityController<ListadoFarmaciasActivity> controlador;
    private ListadoFarmaciasActivity listado;

    @Before
    public void arrancarServidor() {
        // Runs before each test so every request made by the app finds the server up.
        ServidorPruebas.arrancar();
    }

    @Test
    public void soloGuardiasListaLasDeGuardiaAhoraConLaMasCercanaPrimero() {
        // Every result must be a pharmacy from the app's own API that is on duty now, meaning it
        // started no later than now and ends no earlier than now. Distances must never decrease;
        // anterior starts at 0 so the first one always passes.
        ArrayList<Farmacia> farmacias = esperarFarmacias(listar(LAT, LNG, R.id.rb_solo_guardias));
        assertTrue(farmacias.size() >= 2);
        Date ahora = new Date();
        float[] metros = new float[1], anterior = {0};
        for (Farmacia f : farmacias) {
            assertTrue(f.getApiPropia() && !f.getFechaInicio().after(ahora) && !f.getFechaFin().before(ahora));
            // distanceBetween writes its result into the array instead of returning it.
            Location.distanceBetween(LAT, LNG, f.getLatitud(), f.getLongitud(), metros);
            assertTrue(metros[0] >= anterior[0]);
            anterior[0] = metros[0];
        }
    }

    @Test
    public void elMenuCambiaEntreTodasYSoloGuardiasEnLaMismaPosicion() {
        esperarFarmacias(listar(LAT, LNG, R.id.rb_solo_guardias));
        listado.onPrepareOptionsMenu(listado.getMenu());
        // The all-pharmacies option must be offered after the menu is prepared for a list opened
        // as on-duty only.
        assertTrue(Pruebas.ofrece(listado.getMenu(), R.id.mostrar_todas));
        listado.getMenu().findItem(R.id.mostrar).getSubMenu().performIdentifierAction(R.id.mostrar_todas, 0);
        // After switching to all, the first entry comes from the place listing (it has a placeId),
        // at the same position as before.
        assertEquals("lugar-teruel-01", esperarFarmacias(fragmento()).get(0).getPlaceId());

        listado.onPrepareOptionsMenu(listado.getMenu());
        listado.getMenu().findItem(R.id.mostrar).getSubMenu().performIdentifierAction(R.id.mostrar_solo_guardias, 0);
        assertTrue(esperarFarmacias(fragmento()).get(0).getApiPropia());
    }

    @Test
    public void unaListaCercanaCambiadaATodasLoSigueOfreciendoAlRecrearse() {
        esperarFarmacias(listar(LAT, LNG, R.id.rb_solo_guardias));
        listado.getMenu().findItem(R.id.mostrar).getSubMenu().performIdentifierAction(R.id.mostrar_todas, 0);
        esperarFarmacias(fragmento());
        // Recreating the activity is like a configuration change; the test checks that the all
        // choice and its checked state survive it.
        listado = controlador.recreate().get();
        listado.onPrepareOptionsMenu(listado.getMenu());
        assertTrue(Pruebas.ofrece(listado.getMenu(), R.id.mostrar_todas));
        assertTrue(listado.getMenu().findItem(R.id.mostrar_todas).isChecked());
    }

    @Test
    public void todasListaLosLugaresConTelefonoYHorarioTrasLosDetalles() {
        FarmaciasFragment lista = listar(LAT, LNG, R.id.rb_todas);
        // The wait covers the details step as well: phone and hours arrive later, so the test
        // waits until every row has hours.
        Pruebas.esperar(() -> lista.getFarmacias() != null
                && lista.getFarmacias().stream().allMatch(f -> f.getHorario() != null));
        ListView lv = lista.getListView();
        View fila = lv.getAdapter().getView(0, null, lv);
        assertEquals("Farmacia Mercado", texto(fila, R.id.tvNombreFarmacia));
        assertEquals("978 602 010", texto(fila, R.id.tvTelefono));
        assertEquals("Lunes a viernes de 09:30 a 14:00 y de 17:00 a 20:30\nSábado de 10:00 a 14:00",
                texto(fila, R.id.tvHorario));
    }

    @Test
    public void sinGuardiasCercaElBotonDelAvisoListaTodasLasDePlaces() {
        // These coordinates have no on-duty pharmacies near them in the server data, so the app
        // shows a warning that offers all nearby places.
        FarmaciasFragment lista = listar(40.4083, -1.4440, R.id.rb_solo_guardias);
        Dialog aviso = Pruebas.esperarDialogo();
        assertEquals(app.getString(R.string.se_mostraran_todas_proximas), Pruebas.mensaje(aviso));
        aviso.findViewById(R.id.dialogButton).performClick();
        ArrayList<Farmacia> farmacias = esperarFarmacias(lista);
        assertEquals(2, farmacias.size());
        assertEquals("lugar-albarracin-02", farmacias.get(1).getPlaceId());
        // Accepting the warning also switches the menu to the all option.
        assertTrue(listado.getMenu().findItem(R.id.mostrar_todas).isChecked());
    }

    @Test
    public void sinUbicacionElBotonDelAvisoAbreLosAjustesDeUbicacion() {
        // With both providers disabled, the app asks for location access, and the dialog button
        // opens the system location settings.
        pulsarCercaDeMi(false);
        Dialog aviso = Pruebas.esperarDialogo();
        assertEquals(app.getString(R.string.aviso_acceso_ubicacion), Pruebas.mensaje(aviso));
        aviso.findViewById(R.id.dialogButton).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(principal).getNextStartedActivity().getAction());
    }

    @Test
    public void pedirLaPosicionDosVecesAbreUnSoloSelector() {
        pulsarCercaDeMi(true);
        GridView dias = principal.findViewById(R.id.gvFechas);
        // A second tap on the near-me cell (position 2) before any position arrives must not open
        // a second selector.
        dias.performItemClick(null, 2, 2);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        ubicacion.simulateLocation(fix);
        Pruebas.esperar(() -> shadowOf(principal).peekNextStartedActivity() != null);
        // Running queued main-thread work would record any second start before the test checks
        // that none exists.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(principal).getNextStartedActivity();
        assertNull(shadowOf(principal).getNextStartedActivity());
    }

    /** Abre la pantalla principal con los extras de la presentación y pulsa la celda "Cerca de mí". */
    private void pulsarCercaDeMi(boolean ubicacionActiva) {
        // Both providers are switched together so neither one can supply a position when location
        // is meant to be off.
        ubicacion.setProviderEnabled(LocationManager.GPS_PROVIDER, ubicacionActiva);
        ubicacion.setProviderEnabled(LocationManager.NETWORK_PROVIDER, ubicacionActiva);
        // Builds MainActivity with one province and one locality, so a locality is selected and
        // the day tap is not ignored.
        principal = FragmentFiltrosTest.pantallaPrincipal("[{\"Id\":44,\"Nombre\":\"Teruel\"}]",
                "[{\"Id\":4401,\"Nombre\":\"Teruel\"}]");
        ((GridView) principal.findViewById(R.id.gvFechas)).performItemClick(null, 2, 2);
    }

    /** Da la posición, elige el tipo en su pantalla y abre el listado que pide la principal. */
    private FarmaciasFragment listar(double latitud, double longitud, int tipo) {
        pulsarCercaDeMi(true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitud);
        fix.setLongitude(longitud);
        ubicacion.simulateLocation(fix);
        // Polls until the position has made MainActivity start the selector.
        Pruebas.esperar(() -> shadowOf(principal).peekNextStartedActivity() != null);
        Intent aSelector = shadowOf(principal).getNextStartedActivity();
        SelectTipoFarmaciaActivity selector =
                Robolectric.buildActivity(SelectTipoFarmaciaActivity.class, aSelector).setup().get();
        selector.findViewById(tipo).performClick();
        selector.findViewById(R.id.btnAceptar).performClick();
        // Delivers the selector's result to MainActivity as if the user had returned from it,
        // which makes MainActivity start the list screen.
        shadowOf(principal).receiveResult(aSelector, shadowOf(selector).getResultCode(),
                shadowOf(selector).getResultIntent());
        // The controller is kept so a test can recreate the list activity later.
        controlador = Robolectric.buildActivity(ListadoFarmaciasActivity.class,
                shadowOf(principal).getNextStartedActivity()).setup();
        listado = controlador.get();
        return fragmento();
    }

    private FarmaciasFragment fragmento() {
        // Running queued main-thread work lets pending fragment transactions commit before the
        // fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (FarmaciasFragment) listado.getFragmentManager()
                .findFragmentById(R.id.framelayout_contenedor_listado_farmacias);
    }

    private static ArrayList<Farmacia> esperarFarmacias(FarmaciasFragment lista) {
        // Waits until the fragment's list is non-null; its contents may still be incomplete at
        // that point.
        Pruebas.esperar(() -> lista.getFarmacias() != null);
        return lista.getFarmacias();
    }

    private static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }
}
