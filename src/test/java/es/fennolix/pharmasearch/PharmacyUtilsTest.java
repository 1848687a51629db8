/*
 * Tests PharmacyUtils helpers: geocoding an address through the test server, filling a Farmacia
 * from a place-details JSON object, and rejecting badly formed dates. The details test builds
 * opening periods with the periodo helper and checks the postal code, the phone and the
 * day-grouped schedule text. It also checks that a single period produces no schedule.
 */
package es.fennolix.pharmasearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.location.Address;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PharmacyUtilsTest {

    /**
     * The Robolectric application serves as context for resources and for geocoding.
     */
    private final Context contexto = RuntimeEnvironment.getApplication();

    @Test
    public void geocodificaLaDireccionDeUnaFarmacia() throws Exception {
        // Started before geocoding; the single result, its coordinates and its postal code 44002
        // are what the test server returns for this address.
        ServidorPruebas.arrancar();
        List<Address> direcciones = PharmacyUtils.geocodeAddress(contexto, "Avenida de Sagunto 45, Teruel");
        assertEquals(1, direcciones.size());
        assertEquals(40.337, direcciones.get(0).getLatitude(), 1e-6);
        assertEquals(-1.1041, direcciones.get(0).getLongitude(), 1e-6);
        assertEquals("44002", direcciones.get(0).getPostalCode());
    }

    /**
     * Builds one opening period that opens and closes on the same day with times as "HHmm". Day 0
     * is rendered as Domingo and day 6 as Sábado in the expected text.
     */
    private static String periodo(int dia, String abre, String cierra) {
        return "{\"open\":{\"day\":" + dia + ",\"time\":\"" + abre + "\"},\"close\":{\"day\":" + dia + ",\"time\":\"" + cierra + "\"}}";
    }

    @Test
    public void losDetallesDanCodigoPostalTelefonoYHorarioPorDias() throws JSONException {
        // Monday has two periods, which are joined as "de 09:30 a 14:00 y de 17:00 a 20:30"; the
        // times "0930" and "2030" come out as 09:30 and 20:30.
        JSONObject detalles = new JSONObject("{\"formatted_phone_number\":\"978 602 010\","
                + "\"address_components\":[{\"long_name\":\"Teruel\",\"types\":[\"locality\"]},{\"long_name\":\"44001\",\"types\":[\"postal_code\"]}],"
                + "\"opening_hours\":{\"periods\":[" + periodo(0, "1000", "1400") + "," + periodo(1, "0930", "1400") + ","
                + periodo(1, "1700", "2030") + "," + periodo(2, "0930", "1400") + "," + periodo(6, "1000", "1400") + "]}}");
        Farmacia farmacia = new Farmacia();
        PharmacyUtils.fillFarmaciaDetails(farmacia, detalles, contexto);

        // The postal code is taken from the address component typed postal_code, not from the
        // locality component.
        assertEquals("44001", farmacia.getCodigoPostal());
        assertEquals("978 602 010", farmacia.getTelefono());
        assertEquals("Lunes a viernes de 09:30 a 14:00 y de 17:00 a 20:30\nSábado de 10:00 a 14:00\nDomingo de 10:00 a 14:00",
                farmacia.getHorario());

        // Con un solo periodo no hay horario
        Farmacia unPeriodo = new Farmacia();
        // With only one period the schedule is left null.
        PharmacyUtils.fillFarmaciaDetails(unPeriodo, new JSONObject("{\"address_components\":[],\"opening_hours\":{\"periods\":["
                + periodo(1, "0900", "2100") + "]}}"), contexto);
        assertNull(unPeriodo.getHorario());
    }

    @Test(expected = JSONException.class)
    public void unaFechaJsonSinMilisegundosEsUnError() throws JSONException {
        // The date lacks a milliseconds part and must raise JSONException.
        PharmacyUtils.parseJsonDate(contexto, "2026-01-31T09:30:00");
    }
}
