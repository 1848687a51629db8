/*
 * Tests MapActivity, which shows pharmacies and optionally the user's position as map markers.
 * Markers open the pharmacy's actions when their info window is tapped. GeocoderFalso replaces
 * Geocoder.getFromLocationName so each test controls the result, can count the queries and can
 * hold a query open. mapa() builds the same intent the listing sends, and the tests wait on the
 * activity's markersShown flag before reading the map's markers, info window adapter and click
 * listener. The cases cover marker order and contents, hidden info fields, unlocatable pharmacies,
 * entries without coordinates, recreation during and after geocoding, and the "my position" menu
 * item with its location listener.
 */
package es.fennolix.pharmasearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;

/**
 * The shadow applies to every test in the class, so no test reaches the real geocoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapActivityTest.GeocoderFalso.class)
public class MapActivityTest {

    /** En SDK 35 el Geocoder de Robolectric no responde a la consulta síncrona (espera 15 s y falla). */
    @Implements(Geocoder.class)
    public static class GeocoderFalso {
        static List<Address> respuesta;
        /**
         * volatile so the polling test thread sees increments made by whichever thread runs the
         * query.
         */
        static volatile int consultas;
        /** Si la hay, cada consulta espera a que se abra. */
        static CountDownLatch espera;

        @Implementation
        protected List<Address> getFromLocationName(String lugar, int max) throws InterruptedException {
            consultas++;
            // The wait is capped at 10 seconds and its outcome is ignored; once it ends the query
            // returns respuesta.
            if (espera != null) espera.await(10, TimeUnit.SECONDS);
            return respuesta;
        }
    }

    @Before
    public void geocoderSinResultados() {
        // Static fields outlive a single test, so the response, the counter and the latch are
        // cleared before each one.
        GeocoderFalso.respuesta = new ArrayList<>();
        GeocoderFalso.consultas = 0;
        GeocoderFalso.espera = null;
    }

    /**
     * The phone is "975" plus the name length: "Centro" gives 9756 and "Ronda" gives 9755. Every
     * pharmacy is placed in Soria with the same schedule.
     */
    private static Farmacia farmacia(String nombre, double latitud, double longitud) {
        Farmacia f = new Farmacia();
        f.setNombre(nombre);
        f.setDireccion("Calle " + nombre + " 1");
        f.setLocalidad("Soria");
        f.setHorario("9:30 - 22:00");
        f.setTelefono("975" + nombre.length());
        f.setLatitud(latitud);
        f.setLongitud(longitud);
        return f;
    }

    /** El mapa con el intent que construye el listado (POSICION es {longitud, latitud}). */
    private static ActivityController<MapActivity> mapa(double[] posicion, Farmacia... farmacias) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class);
        intent.putParcelableArrayListExtra("LISTA_FARMACIAS", new ArrayList<>(Arrays.asList(farmacias)));
        // Without POSICION no user-position marker is added.
        if (posicion != null) intent.putExtra("POSICION", posicion);
        // The controller is returned so tests can recreate or destroy the activity; callers
        // needing only the activity call get().
        return Robolectric.buildActivity(MapActivity.class, intent).setup();
    }

    private static GoogleMap mapaDe(MapActivity actividad) {
        // The map is taken from the SupportMapFragment registered under R.id.map.
        return ((SupportMapFragment) actividad.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private static String farmaciaAbierta(MapActivity actividad, GoogleMap m, int marcador) {
        // Simulates a tap on the info window of the marker at that index.
        m.infoWindowClickListener.onInfoWindowClick(m.markers.get(marcador));
        Intent acciones = shadowOf(actividad).getNextStartedActivity();
        assertEquals(AccionesFarmaciaActivity.class.getName(), acciones.getComponent().getClassName());
        // The default is true, so this passes only if the activity explicitly sends
        // OPCION_UBICACION=false.
        assertFalse(acciones.getBooleanExtra("OPCION_UBICACION", true));
        return ((Farmacia) acciones.getParcelableExtra("Farmacia")).getNombre();
    }

    @Test
    public void muestraLasFarmaciasYLaPosicionYAbreLasAccionesDeLaPulsada() {
        MapActivity mapa = mapa(new double[]{-2.46, 41.76},
                farmacia("Centro", 41.764, -2.468), farmacia("Ronda", 41.770, -2.480)).get();
        GoogleMap m = mapaDe(mapa);
        // Markers are added asynchronously; markersShown marks when they are in place.
        Pruebas.esperar(() -> mapa.markersShown);

        // Two pharmacies are followed by the position marker, giving three.
        assertEquals(3, m.markers.size());
        assertEquals("Centro", m.markers.get(0).getTitle());
        // The snippet joins address with locality in brackets, schedule and phone, separated by
        // "$".
        assertEquals("Calle Centro 1 (Soria)$9:30 - 22:00$9756", m.markers.get(0).getSnippet());
        assertEquals("Ronda", m.markers.get(1).getTitle());
        assertEquals(mapa.getString(R.string.mi_posicion), m.markers.get(2).getTitle());
        // POSICION {-2.46, 41.76} is {longitude, latitude}, so the marker's latitude is the second
        // value.
        assertEquals(41.76, m.markers.get(2).getPosition().latitude, 0);

        // The adapter fills tvTelefono from the snippet's third field, so Ronda shows 9755.
        TextView telefono = m.infoWindowAdapter.getInfoContents(m.markers.get(1)).findViewById(R.id.tvTelefono);
        assertEquals("9755", telefono.getText().toString());
        assertEquals("Ronda", farmaciaAbierta(mapa, m, 1));
    }

    @Test
    public void laVentanaDeUnaFarmaciaSinHorarioNiTelefonoMuestraSoloSuDireccion() {
        Farmacia centro = farmacia("Centro", 41.764, -2.468);
        // With an empty schedule and phone, the info window hides tvHorario and the whole phone
        // row.
        centro.setHorario("");
        centro.setTelefono("");
        MapActivity mapa = mapa(null, centro).get();
        Pruebas.esperar(() -> mapa.markersShown);
        View ventana = mapaDe(mapa).infoWindowAdapter.getInfoContents(mapaDe(mapa).markers.get(0));
        assertEquals(View.GONE, ventana.findViewById(R.id.tvHorario).getVisibility());
        assertEquals(View.GONE, ventana.findViewById(R.id.llTelefono).getVisibility());
    }

    @Test
    public void sinFarmaciasLocalizablesAvisaYCierraElMapa() {
        // Coordinates 0,0 count as unlocated, and the geocoder finds nothing, so the activity
        // shows the "cannot locate pharmacies" dialog and closes.
        MapActivity mapa = mapa(null, farmacia("Centro", 0, 0)).get();

        Pruebas.avisoQueCierra(mapa, R.string.imposible_localizar_farmacias);
    }

    @Test
    public void unaFarmaciaSinSituarNoDesplazaLasDemasNiQuitaLaPosicion() {
        // "Sin" has no coordinates and no geocoder result, so it is left out.
        MapActivity mapa = mapa(new double[]{-2.46, 41.76}, farmacia("Centro", 41.764, -2.468),
                farmacia("Sin", 0, 0), farmacia("Ronda", 41.770, -2.480), farmacia("Plaza", 41.761, -2.465)).get();
        GoogleMap m = mapaDe(mapa);
        Pruebas.esperar(() -> mapa.markersShown);

        // Three located pharmacies plus the position marker make four.
        assertEquals(4, m.markers.size());
        // Marker index 2 must still open Plaza, the fourth pharmacy passed, so skipping "Sin" does
        // not misalign markers and pharmacies.
        assertEquals("Plaza", farmaciaAbierta(mapa, m, 2));
    }

    @Test
    public void recreadoMientrasGeocodificaVuelveACargarYYaCargadoRehaceLosMarcadoresSinGeocodificar() {
        Address direccion = new Address(Locale.getDefault());
        direccion.setLatitude(41.77);
        direccion.setLongitude(-2.47);
        // The geocoder places the address at 41.77, -2.47, but each query blocks until the latch
        // opens.
        GeocoderFalso.respuesta = Arrays.asList(direccion);
        GeocoderFalso.espera = new CountDownLatch(1);
        ActivityController<MapActivity> controlador = mapa(null, farmacia("Centro", 0, 0));
        // Waits until the first query is running before recreating.
        Pruebas.esperar(() -> GeocoderFalso.consultas == 1);
        // The activity is recreated while its first geocoding is still blocked.
        controlador.recreate();
        GeocoderFalso.espera.countDown();
        Pruebas.esperar(() -> controlador.get().markersShown);
        // The recreated activity geocodes again, making two queries in all.
        assertEquals(2, GeocoderFalso.consultas);

        // Once loaded, a further recreation rebuilds the single marker at the geocoded longitude
        // without querying again.
        controlador.recreate();
        assertEquals(1, controlador.get().markers.size());
        assertEquals(-2.47, controlador.get().markers.get(0).getPosition().longitude, 0);
        assertEquals(2, GeocoderFalso.consultas);
    }

    @Test
    public void miPosicionSeOfreceSinPosicionYAnadeElMarcadorDelUsuario() {
        MapActivity mapa = mapa(null, farmacia("Centro", 41.764, -2.468)).get();
        Pruebas.esperar(() -> mapa.markersShown);
        RoboMenu menu = new RoboMenu(mapa);
        mapa.onCreateOptionsMenu(menu);
        // Without POSICION the "mostrar mi posición" item is visible.
        mapa.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.mostrar_mi_posicion).isVisible());

        LocationManager ubicacion = (LocationManager) mapa.getSystemService(android.content.Context.LOCATION_SERVICE);
        // GPS is enabled before the item is chosen, so the activity can register for updates on
        // it.
        shadowOf(ubicacion).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        mapa.onOptionsItemSelected(menu.findItem(R.id.mostrar_mi_posicion));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.77);
        fix.setLongitude(-2.47);
        // The simulated fix reaches the activity's registered listener, which adds a second marker
        // titled "mi posición".
        shadowOf(ubicacion).simulateLocation(fix);
        Pruebas.esperar(() -> mapaDe(mapa).markers.size() == 2);
        assertEquals(mapa.getString(R.string.mi_posicion), mapaDe(mapa).markers.get(1).getTitle());
    }

    @Test
    public void alCerrarseAntesDeLaPosicionDejaDeEsperarla() {
        ActivityController<MapActivity> controlador = mapa(null, farmacia("Centro", 41.764, -2.468));
        Pruebas.esperar(() -> controlador.get().markersShown);
        LocationManager ubicacion = (LocationManager) controlador.get().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(ubicacion).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        RoboMenu menu = new RoboMenu(controlador.get());
        controlador.get().onCreateOptionsMenu(menu);
        controlador.get().onOptionsItemSelected(menu.findItem(R.id.mostrar_mi_posicion));
        // The activity is destroyed before any fix arrives; no location listener may remain
        // registered afterwards.
        controlador.pause().stop().destroy();
        assertTrue(shadowOf(ubicacion).getLocationUpdateListeners().isEmpty());
    }
}
