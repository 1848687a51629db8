/*
 * Tests the splash screen. With a connection it loads provinces and the localities of the saved
 * province, then opens the main screen and finishes. Without one it shows its version and a dialog
 * that closes the app. A server error message is also shown in the same closing dialog.
 * arrancarHastaPrincipal waits for MainActivity to be started and returns its intent so the JSON
 * extras can be checked by name.
 */
package es.fennolix.pharmasearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /**
     * Waits until the splash starts MainActivity, then checks that it is finishing.
     */
    private static Intent arrancarHastaPrincipal() throws Exception {
        ServidorPruebas.arrancar();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent[] principal = new Intent[1];
        Pruebas.esperar(() -> (principal[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), principal[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return principal[0];
    }

    /**
     * Joins the "Nombre" values with ";", so order and count are both checked.
     */
    private static String nombres(String json) throws Exception {
        JSONArray lista = new JSONArray(json);
        StringBuilder nombres = new StringBuilder();
        for (int i = 0; i < lista.length(); i++) nombres.append(lista.getJSONObject(i).getString("Nombre")).append(";");
        return nombres.toString();
    }

    @Test
    public void conServidorAbreLaPantallaPrincipalConLasLocalidadesDeLaProvinciaGuardada() throws Exception {
        Intent principal = arrancarHastaPrincipal();
        assertEquals("Teruel;Zaragoza;Huesca;", nombres(principal.getStringExtra("Provincias")));
        // With no saved province the localities are those of Teruel.
        assertEquals("Teruel;Alcañiz;Albarracín;", nombres(principal.getStringExtra("Localidades")));

        // commit() writes synchronously, so the next launch reads province 50 and receives
        // Zaragoza's localities.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
                .edit().putString("PREFS_PROVINCIA", "50").commit();
        assertEquals("Zaragoza;Calatayud;", nombres(arrancarHastaPrincipal().getStringExtra("Localidades")));
    }

    private static void sinRed() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the splash treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void sinRedMuestraLaVersionYUnAvisoQueCierraLaApp() {
        sinRed();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        // The version label is shown even without a connection.
        assertEquals("V 1.0", ((TextView) splash.findViewById(R.id.tvVersion)).getText().toString());
        Pruebas.avisoQueCierra(splash, R.string.sin_conexion_internet);
    }

    @Test
    public void unaPeticionQueElServidorRechazaMuestraSuErrorYCierraLaApp() {
        ServidorPruebas.arrancar();
        // With no network the splash makes no request of its own, so the only dialog is the one
        // from the task below.
        sinRed(); // la pantalla no hace su propia peticion
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // La misma peticion de provincias firmada con una clave que el servidor no acepta
        String url = String.format(splash.getString(R.string.pharma_search_api_url_provincias),
                splash.getString(R.string.direccion_ip_servidor), splash.getString(R.string.pharma_search_api_nombre_ws));
        // The task carries the valid user but a key the server rejects. The splash is passed as
        // context and again as the next argument, presumably so it handles the response.
        new SignedHttpRequestTask(splash, splash.getString(R.string.pharma_search_api_user), "clave-equivocada",
                splash, url, "Provincias").execute();

        // Waits for the dialog to show the server's message "Firma no válida".
        Pruebas.esperar(() -> Pruebas.mensaje(Pruebas.esperarDialogo()).equals("Firma no válida"));
        // Pressing the dialog button must close the splash.
        Pruebas.esperarDialogo().findViewById(R.id.dialogButton).performClick();
        assertTrue(splash.isFinishing());
    }
}
