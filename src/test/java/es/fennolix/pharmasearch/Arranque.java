/*
 * Starts the test server, launches the activity the manifest declares as launcher, and waits for
 * the Intent it starts next. It then builds MainActivity from that Intent and prints the version
 * text and the rows of the province, locality and day adapters.
 */
package es.fennolix.pharmasearch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Arranque de la app tal como se ejecuta en este proyecto (mvn -B -q test -Dtest=Arranque): el servidor de
 * pruebas y, en Robolectric, la actividad LAUNCHER del manifiesto hasta la pantalla principal, cuyo
 * contenido se imprime. Queda fuera de la ejecucion normal de los tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        // The server has to be running before the launcher activity starts, because that activity
        // loads the initial provinces and localities.
        ServidorPruebas.arrancar();
        Context app = RuntimeEnvironment.getApplication();
        // The launcher is read from the manifest rather than named, so the run follows whichever
        // activity is declared there.
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> clase = Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class);
        Activity inicio = Robolectric.buildActivity(clase, lanzador).setup().get();
        System.out.println(((TextView) inicio.findViewById(R.id.tvVersion)).getText());

        Intent[] siguiente = new Intent[1];
        // A one-element array lets the lambda store the Intent while the helper polls until the
        // launcher has started something.
        Pruebas.esperar(() -> (siguiente[0] = shadowOf(inicio).getNextStartedActivity()) != null);
        // That Intent carries the Provincias and Localidades extras that FragmentFiltros reads.
        Activity principal = Robolectric.buildActivity(MainActivity.class, siguiente[0]).setup().get();
        imprimir("Provincias", ((Spinner) principal.findViewById(R.id.spProvincias)).getAdapter(), R.id.tvNombre);
        imprimir("Localidades", ((Spinner) principal.findViewById(R.id.spLocalidades)).getAdapter(), R.id.tvNombre);
        imprimir("Días", ((GridView) principal.findViewById(R.id.gvFechas)).getAdapter(), R.id.tvQueQuiero);
    }

    /**
     * Builds one printed line per adapter, with each row inflated without a parent.
     */
    private static void imprimir(String titulo, Adapter adaptador, int idTexto) {
        StringBuilder linea = new StringBuilder(titulo + ":");
        for (int i = 0; i < adaptador.getCount(); i++) {
            View vista = adaptador.getView(i, null, null);
            linea.append(" [").append(((TextView) vista.findViewById(idTexto)).getText());
            TextView dia = vista.findViewById(R.id.tvDiaMes);
            // Spinner rows have no tvDiaMes, so findViewById returns null and only the label is
            // printed; cells with an empty day text print only their label as well.
            if (dia != null && dia.getText().length() > 0) {
                linea.append(" ").append(((TextView) vista.findViewById(R.id.tvDiaSemana)).getText()).append(" ").append(dia.getText())
                        .append(" ").append(((TextView) vista.findViewById(R.id.tvNombreMesAbreviado)).getText());
            }
            linea.append("]");
        }
        System.out.println(linea);
    }
}
