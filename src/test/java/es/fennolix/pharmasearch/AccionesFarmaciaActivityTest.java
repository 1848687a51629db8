/*
 * Robolectric tests for the pharmacy actions screen. Each one builds the activity from an Intent
 * carrying a Farmacia and the OPCION_UBICACION flag, then checks the fields shown, the Intents
 * started by the call, share, directions and map buttons, and whether the screen finishes.
 */
package es.fennolix.pharmasearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccionesFarmaciaActivityTest {

    /**
     * Observaciones is left unset so the test can check that empty fields are hidden. Passing true
     * opens the screen as if from a list: it stays open after actions and shows the map button.
     */
    private static AccionesFarmaciaActivity acciones(boolean opcionUbicacion) {
        Farmacia farmacia = new Farmacia();
        farmacia.setNombre("Farmacia Mercado");
        farmacia.setDireccion("Calle Joaquín Costa 12, 1ºA");
        farmacia.setLocalidad("Teruel");
        farmacia.setTelefono("978 602 010");
        farmacia.setHorario("De 09:30 a 14:00");
        Intent intent = new Intent().putExtra("Farmacia", farmacia).putExtra("OPCION_UBICACION", opcionUbicacion);
        // setup runs the lifecycle through resume, so onCreate has already attached every button
        // listener.
        return Robolectric.buildActivity(AccionesFarmaciaActivity.class, intent).setup().get();
    }

    private static String texto(AccionesFarmaciaActivity actividad, int id) {
        return ((TextView) actividad.findViewById(id)).getText().toString();
    }

    @Test
    public void muestraLaFarmaciaYLlamaYComparte() {
        AccionesFarmaciaActivity actividad = acciones(true);
        assertEquals("Farmacia Mercado", texto(actividad, R.id.tvNombreFarmacia));
        assertEquals("Calle Joaquín Costa 12, 1ºA", texto(actividad, R.id.tvDireccion));
        assertEquals("Teruel", texto(actividad, R.id.tvLocalidad));
        assertEquals("978 602 010", texto(actividad, R.id.tvTelefono));
        assertEquals("De 09:30 a 14:00", texto(actividad, R.id.tvHorario));
        // With no observaciones, the row adapter hides that view instead of leaving it blank.
        assertEquals(View.GONE, actividad.findViewById(R.id.tvObservaciones).getVisibility());

        actividad.findViewById(R.id.btnLlamar).performClick();
        // getNextStartedActivity removes the Intent it returns, so each click's Intent is checked
        // in turn.
        Intent llamada = shadowOf(actividad).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, llamada.getAction());
        assertEquals("tel:978 602 010", llamada.getData().toString());

        actividad.findViewById(R.id.btnCompartir).performClick();
        // Share starts a chooser; the real send Intent is inside its EXTRA_INTENT.
        Intent compartir = shadowOf(actividad).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String texto = compartir.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(texto, texto.contains("Farmacia Mercado") && texto.contains("978 602 010"));
        // With the flag true, the activity builds its listeners with close set to false, so
        // neither click finished it.
        assertFalse(actividad.isFinishing());
    }

    @Test
    public void llamarCompartirYComoLlegarCierranLaPantallaSoloSiSeLesPide() {
        // The listeners are called directly with both values, each on its own fresh activity, so
        // one listener finishing cannot affect another's assertion, and the close argument is
        // tested apart from the Intent flag.
        for (boolean cerrar : new boolean[] {false, true}) {
            AccionesFarmaciaActivity llamar = acciones(true), compartir = acciones(true), comoLlegar = acciones(true);
            new DialClickListener(llamar, cerrar).onClick(null);
            new ShareClickListener(compartir, cerrar).onClick(null);
            new MapLinkClickListener(comoLlegar, cerrar).onClick(null);
            assertEquals(cerrar, llamar.isFinishing());
            assertEquals(cerrar, compartir.isFinishing());
            assertEquals(cerrar, comoLlegar.isFinishing());
        }
    }

    @Test
    public void comoLlegarAbreLaDireccionHastaElNumeroOAvisaSinAppDeMapas() {
        AccionesFarmaciaActivity actividad = acciones(true);
        View comoLlegar = actividad.findViewById(R.id.btnComoLlegar);

        comoLlegar.performClick();
        Intent geo = shadowOf(actividad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The query keeps the address only up to its street number and then adds the locality; the
        // text after the number is dropped.
        assertEquals("geo:0,0?q=Calle Joaquín Costa 12, Teruel", geo.getData().toString());

        // With activity checking on, nothing resolves the geo Intent, so starting it fails and the
        // listener shows the no-maps dialog instead.
        shadowOf(actividad.getApplication()).checkActivities(true);
        comoLlegar.performClick();
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(actividad.getString(R.string.no_existe_app_mapas), shadowOf(aviso).getMessage().toString());
    }

    @Test
    public void verEnElMapaLlevaSoloEstaFarmaciaYDesdeElMapaNoSeOfrece() {
        AccionesFarmaciaActivity actividad = acciones(true);
        actividad.findViewById(R.id.btnVerMapa).performClick();
        Intent mapa = shadowOf(actividad).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), mapa.getComponent().getClassName());
        // The map receives a list holding only this one pharmacy.
        ArrayList<Farmacia> lista = mapa.getParcelableArrayListExtra("LISTA_FARMACIAS");
        assertEquals(1, lista.size());
        assertEquals("Farmacia Mercado", lista.get(0).getNombre());

        // Opened from the map (false), the screen hides the button that would open the map again.
        assertEquals(View.GONE, acciones(false).findViewById(R.id.btnVerMapa).getVisibility());
    }
}
