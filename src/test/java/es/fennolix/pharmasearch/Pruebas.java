package es.fennolix.pharmasearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/** Utilidades de los tests: esperar a las peticiones en segundo plano y leer el último diálogo. */
final class Pruebas {

    private Pruebas() {}

    /** Procesa el hilo principal hasta que se cumple la condición (o 15 s). */
    static void esperar(BooleanSupplier condicion) {
        long limite = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) return;
            if (System.currentTimeMillis() > limite) fail("La condición no se cumplió a tiempo");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Espera a que se muestre un diálogo de CustomDialogFragment y lo devuelve. */
    static Dialog esperarDialogo() {
        esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessage) != null);
        return ShadowDialog.getLatestDialog();
    }

    static String mensaje(Dialog dialogo) {
        return ((TextView) dialogo.findViewById(R.id.dialogMessage)).getText().toString();
    }

    /** Espera el aviso con ese mensaje, pulsa su botón y comprueba que cierra la actividad. */
    static void avisoQueCierra(Activity actividad, int mensaje) {
        Dialog aviso = esperarDialogo();
        assertEquals(actividad.getString(mensaje), mensaje(aviso));
        aviso.findViewById(R.id.dialogButton).performClick();
        assertTrue(actividad.isFinishing());
    }

    /** Si el menú ofrece la opción: visible en él o en el submenú de una opción visible. */
    static boolean ofrece(Menu menu, int id) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && (item.getItemId() == id || (item.hasSubMenu() && ofrece(item.getSubMenu(), id)))) return true;
        }
        return false;
    }
}
