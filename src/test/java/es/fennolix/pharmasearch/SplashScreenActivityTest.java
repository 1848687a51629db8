package es.fennolix.pharmasearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void sinRedMuestraLaVersionYUnAvisoQueCierraLaApp() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        assertEquals("V 1.0", ((TextView) splash.findViewById(R.id.tvVersion)).getText().toString());
        Dialog dialogo = Pruebas.esperarDialogo();
        assertEquals(splash.getString(R.string.sin_conexion_internet), Pruebas.mensaje(dialogo));
        dialogo.findViewById(R.id.dialogButton).performClick();
        assertTrue(splash.isFinishing());
    }
}
