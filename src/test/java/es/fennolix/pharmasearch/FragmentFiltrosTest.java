/*
 * Tests the filter part of the main screen in the default phone configuration. Province and
 * locality spinners are filled from JSON extras. Tapping a grid cell starts
 * ListadoFarmaciasActivity for the chosen locality and day. Changing the province fetches its
 * localities from the test server and remembers the choice in shared preferences. The
 * pantallaPrincipal helper is shared with the tablet and listing tests.
 */
package es.fennolix.pharmasearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentFiltrosTest {

    /**
     * Builds MainActivity with the JSON province and locality arrays that the splash screen passes
     * in. setup() runs the activity through create, start and resume.
     */
    static MainActivity pantallaPrincipal(String provincias, String localidades) {
        Intent intent = new Intent().putExtra("Provincias", provincias).putExtra("Localidades", localidades);
        MainActivity principal = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // A condition that is already true makes esperar idle the main looper exactly once,
        // running work posted during startup before callers inspect the views.
        Pruebas.esperar(() -> true);
        return principal;
    }

    /**
     * Spinner adapters hold SpinnerItem entries, so the visible label is read from the item rather
     * than from a view.
     */
    private static String etiqueta(Spinner spinner, int posicion) {
        return ((SpinnerItem) spinner.getAdapter().getItem(posicion)).getLabel();
    }

    @Test
    public void laCeldaDeMananaAbreElListadoDeLaLocalidadElegida() {
        MainActivity principal = pantallaPrincipal("[{\"Id\":44,\"Nombre\":\"Teruel\"},{\"Id\":50,\"Nombre\":\"Zaragoza\"}]",
                "[{\"Id\":4401,\"Nombre\":\"Teruel\"},{\"Id\":4402,\"Nombre\":\"Alcañiz\"}]");
        Spinner provincias = principal.findViewById(R.id.spProvincias);
        Spinner localidades = principal.findViewById(R.id.spLocalidades);
        assertEquals("Zaragoza", etiqueta(provincias, 1));
        assertEquals("Alcañiz", etiqueta(localidades, 1));

        // Index 1 selects Alcañiz (4402); grid position 1 is tomorrow's cell.
        localidades.setSelection(1);
        ((GridView) principal.findViewById(R.id.gvFechas)).performItemClick(null, 1, 1);

        Intent listado = shadowOf(principal).getNextStartedActivity();
        Calendar manana = Calendar.getInstance();
        manana.add(Calendar.DATE, 1);
        assertEquals(ListadoFarmaciasActivity.class.getName(), listado.getComponent().getClassName());
        // The expected date is computed as now plus one day in yyyyMMdd, the same format sent in
        // the FECHA extra.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(manana.getTime()), listado.getStringExtra("FECHA"));
        // The locality id travels as a string, not as a number.
        assertEquals("4402", listado.getStringExtra("ID_LOCALIDAD"));
        assertEquals("Alcañiz", listado.getStringExtra("NOMBRE_LOCALIDAD"));
    }

    @Test
    public void otraProvinciaCargaSusLocalidadesYQuedaGuardada() {
        // Selecting a province triggers a locality request, so the test server must be running.
        ServidorPruebas.arrancar();
        MainActivity principal = pantallaPrincipal("[{\"Id\":44,\"Nombre\":\"Teruel\"},{\"Id\":22,\"Nombre\":\"Huesca\"}]",
                "[{\"Id\":4401,\"Nombre\":\"Teruel\"}]");
        Spinner localidades = principal.findViewById(R.id.spLocalidades);

        ((Spinner) principal.findViewById(R.id.spProvincias)).setSelection(1);
        // Waits for the fetched list to replace the initial one; the server gives two localities
        // for Huesca.
        Pruebas.esperar(() -> localidades.getAdapter().getCount() == 2);

        assertEquals("Huesca", etiqueta(localidades, 0));
        assertEquals("Jaca", etiqueta(localidades, 1));
        // The selected province id is saved under PREFS_PROVINCIA in MyPrefsFile, the same key
        // SplashScreenActivityTest sets to choose the localities at start-up.
        assertEquals("22", principal.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("PREFS_PROVINCIA", ""));
    }
}
