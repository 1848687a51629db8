/*
 * Static helpers for the pharmacy app: a connectivity check, parsing of JSON timestamps, a
 * debuggable-build check, geocoding of a free-text address through a web geocoder, filling a
 * Farmacia from place-details JSON, and formatting pharmacies as shareable text. The methods share
 * no state. Each takes a Context mainly to read string resources for URLs, messages and labels.
 */
package es.fennolix.pharmasearch;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.net.ConnectivityManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PharmacyUtils {

	@SuppressWarnings("deprecation")
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true only when there is an active network and it is connected; no active network
		// gives false.
		return cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isConnected();
	}

	/**
	 * Parsea un string fecha en formato Json a un objeto Date de Android
	 *  
	 * @param date
	 * @throws JSONException
	 */
	public static Date parseJsonDate(Context context, String date) throws JSONException {
		// A null input returns null rather than failing.
		Date d = null;
		if (date != null) {
			// cortar de 0 al primer punto
			int cutIndex = date.indexOf(".");
			// The fractional-seconds part after the first '.' is dropped before parsing, so a
			// value without '.' is rejected with the formatted error_formato_fecha_json message.
			if (cutIndex == -1)
				throw new JSONException(String.format(context.getString(R.string.error_formato_fecha_json), date));
			// The pattern has no zone, so the text is read in the device's default time zone. Any
			// ParseException is rewrapped as a JSONException with the same message.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			String d_aux = date.substring(0, cutIndex);
			try {
				d = sdf.parse(d_aux);
			} catch (ParseException e) {
				throw new JSONException(String.format(context.getString(R.string.error_formato_fecha_json), date));
			}
		}
		return d;
	}
	
	public static boolean isDebuggable(Context context) {

        boolean debuggable = false;

        PackageManager pm = context.getPackageManager();
        try{
            ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(), 0);
            // The result is whether the FLAG_DEBUGGABLE bit is set in this package's application
            // flags; if the package lookup fails, the method returns false.
            debuggable = (0 != (appinfo.flags &= ApplicationInfo.FLAG_DEBUGGABLE));
        }catch(PackageManager.NameNotFoundException e){
            /*debuggable variable will remain false*/
        }

        return debuggable;
    }
	
	/**
	 * Returns a list holding at most one Address, built from the first geocoder result: its
	 * latitude and longitude from geometry.location and its postal code. Network or protocol
	 * failures yield an empty list. Unparsable JSON, a missing results key or an empty results
	 * array end in a JSONException.
	 */
	public static List<Address> geocodeAddress(Context context, String address) throws UnsupportedEncodingException, JSONException {
        List<Address> addresses = new ArrayList<Address>();
        
		HttpClient httpclient = null;
		HttpEntity httpEntity = null;
		
		JSONObject jsonResult;		
		
		// The address is URL-encoded as UTF-8 and substituted into the url_google_maps_geocoder
		// format string.
		String urlStr = String.format(
				context.getString(R.string.url_google_maps_geocoder),
				URLEncoder.encode(address, "utf-8"));
		
		HttpGet get = new HttpGet(urlStr);
		
		String json = "";
		
		httpclient = new DefaultHttpClient();
		
		try {
			httpEntity = httpclient.execute(get).getEntity();
			json = EntityUtils.toString(httpEntity);
		} 
		catch (ClientProtocolException cpe) { return addresses; }
		catch (IOException  ioe) { return addresses; }
		
		jsonResult = new JSONObject();
		
		double lng = 0.0;
		double lat = 0.0;
		
		/*
		"results": [
		    {
		        "address_components": [
		            {
		                "long_name": "Berlin (City and State)",
		                "short_name": "Berlin",
		                "types": [
		                    "locality",
		                    "political"
		                ]
		            
		            },
		            
		            (...)
		            
		        ],
		        "formatted_address": "Berlin, Germany",
		        "geometry": {
		            "bounds": {
		                "northeast": {
		                    "lat": 52.675496,
		                    "lng": 13.760683
		                },
		                "southwest": {
		                    "lat": 52.3382492,
		                    "lng": 13.0883559
		                }
		            },
		            "location": {
		                "lat": 52.519585,
		                "lng": 13.404293
		            },
		            "location_type": "APPROXIMATE",
		            "viewport": {
		                "northeast": {
		                    "lat": 52.675496,
		                    "lng": 13.760683
		                },
		                "southwest": {
		                    "lat": 52.3382492,
		                    "lng": 13.0883559
		                }
		            }
		        }
		        , [...]
		    }
		 ]
		 */
		jsonResult = new JSONObject(json);
		JSONArray p = (JSONArray) jsonResult.get("results");
		// Only the first entry of results is read; further matches are ignored.
		lng = p.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
		lat = p.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
		
		String postalCode = "";
		
		JSONArray AddressComponents = p.getJSONObject(0).getJSONArray("address_components");
		// A component counts as the postal code only when its first type is "postal_code". If none
		// matches, the postal code stays the empty string.
		for (int i = 0; i < AddressComponents.length(); i++) {
			JSONObject A = (JSONObject)AddressComponents.get(i);
			JSONArray types = (JSONArray)A.get("types");
			String type = types.getString(0);
			if (type.compareTo("postal_code") == 0) {
				postalCode = ((JSONObject)AddressComponents.get(i)).getString("long_name");
				break;
			}
		}
		
		Address a = new Address(new Locale("es", "ES")); 
		a.setLongitude(lng);
		a.setLatitude(lat);
		a.setPostalCode(postalCode);
		
		addresses.add(a);
		
        return addresses;
	}

	/**
	 * Copies the postal code, phone and a formatted weekly schedule from a place-details JSON
	 * object into the pharmacy. Each value is set only when found and non-empty, so existing
	 * values are otherwise kept. A missing address_components array propagates as a JSONException,
	 * as does a missing periods array when opening_hours exists.
	 */
	public static void fillFarmaciaDetails(Farmacia pharmacy, JSONObject placeDetails, Context context) throws JSONException {
		boolean foundValue = false;
		
		
		/*
		"address_components": [
		            {
		                "long_name": "28701",
		                "short_name": "28701",
		                "types": [
		                    "postal_code"
		                ]
		            },
		*/
		JSONArray addressComponents = placeDetails.getJSONArray("address_components");
		
		String postalCode = null;
		// Unlike geocodeAddress, any entry in a component's types may be "postal_code"; the first
		// such component wins.
		for (int i = 0; i < addressComponents.length(); i++) {
		    JSONObject addressComponent = addressComponents.getJSONObject(i);
			JSONArray  addressTypes     = addressComponent.getJSONArray("types");
			
			foundValue = false;
			for (int j = 0; j < addressTypes.length(); j++) {
				if (addressTypes.getString(j).equals("postal_code")) {
					foundValue = true;
					break;
				}
			}
			
			if (foundValue) {
				postalCode = addressComponent.getString("long_name");
				break;
			}
		}
		
		if (postalCode != null && !postalCode.isEmpty())
			pharmacy.setCodigoPostal(postalCode);
		
		String telephone = null;

		// A missing formatted_phone_number is not an error; the phone is simply left unchanged.
		try { telephone = placeDetails.getString("formatted_phone_number"); } catch (JSONException jsonex) {}
		
		if (telephone != null && !telephone.isEmpty())
			pharmacy.setTelefono(telephone);

		JSONObject openingHours = null;
		
		try { openingHours = placeDetails.getJSONObject("opening_hours"); } catch (JSONException jsonex) {
			// en este caso no hay información de horario
			return;
		}
		
		JSONArray periods = openingHours.getJSONArray("periods");
		
		// With one period or none, no schedule is written.
		if (periods.length() <= 1) return;

		StringBuilder builderHorarioDomingo = null;
		StringBuilder builderHorarioLaboral = null;
		StringBuilder builderHorarioSabado = null;
		
		String horario = "";
		
		// lastDay tracks the day of the last period kept, so consecutive periods of one day are
		// joined into one line instead of starting a new line.
		int lastDay = -1;
		for (int i = 0; i < periods.length(); i++) {
			JSONObject period = periods.getJSONObject(i);
			JSONObject open = null;
			JSONObject close = null;
			
			try { 
				open = period.getJSONObject("open");
				close = period.getJSONObject("close");
			} catch (JSONException jsonex)  {
				continue;
			}
			
			// Solo se tienen en cuenta los periodos que abren y cierran el mismo
			// día y cuyas horas vienen en formato HHmm
			
			if (close.getInt("day") != open.getInt("day")) {
				continue;
			}
			// Times must be exactly four characters, because substring(0, 2) and substring(2, 4)
			// below turn "0900" into "09:00".
			if (close.getString("time").length() != 4 || open.getString("time").length() != 4) {
				continue;
			}
			int day = open.getInt("day");
			String openTime = open.getString("time");
			String closeTime = close.getString("time");
			
			/*"open" : {
				    "day" : 0,
				    "time" : "0900"
				},
				"close" : {
				    "day" : 0,
				    "time" : "2000"
				}*/
			
			if (day != lastDay) {
				// Only Sunday (0), Monday (1) and Saturday (6) produce text. Monday's slots are
				// shown under the lunes_a_viernes label, and days 2 to 5 are ignored without
				// changing lastDay. A day that returns after another kept day restarts its
				// builder, replacing earlier slots of that day.
				switch (day) {
				case 0: // Domingo
					builderHorarioDomingo = new StringBuilder(context.getString(R.string.domingo));
					builderHorarioDomingo.append(" ");
					builderHorarioDomingo.append(String.format(
							context.getString(R.string.de_a),
							openTime.substring(0, 2) + ":"
									+ openTime.substring(2, 4),
							closeTime.substring(0, 2) + ":"
									+ closeTime.substring(2, 4)));
					lastDay = day;
					break;
				case 1: // Lunes
					builderHorarioLaboral = new StringBuilder(
							context.getString(R.string.lunes_a_viernes));
					builderHorarioLaboral.append(" ");
					builderHorarioLaboral.append(String.format(
							context.getString(R.string.de_a),
							openTime.substring(0, 2) + ":"
									+ openTime.substring(2, 4),
							closeTime.substring(0, 2) + ":"
									+ closeTime.substring(2, 4)));
					lastDay = day;
					break;
				case 6: // Sabado
					builderHorarioSabado = new StringBuilder(
							context.getString(R.string.sabado));
					builderHorarioSabado.append(" ");
					builderHorarioSabado.append(String.format(
							context.getString(R.string.de_a),
							openTime.substring(0, 2) + ":"
									+ openTime.substring(2, 4),
							closeTime.substring(0, 2) + ":"
									+ closeTime.substring(2, 4)));
					lastDay = day;
					break;
				}
			} else {
				// Example: Monday 0900-1400 followed by Monday 1700-2000 gives the lunes_a_viernes
				// text and a space, then de_a filled with 09:00 and 14:00. Next comes the y text
				// between spaces, then de_a filled with 17:00 and 20:00.
				switch (day) {
				case 0: // Domingo
					builderHorarioDomingo.append(" "
							+ context.getString(R.string.y) + " ");
					builderHorarioDomingo.append(String.format(
							context.getString(R.string.de_a),
							openTime.substring(0, 2) + ":"
									+ openTime.substring(2, 4),
							closeTime.substring(0, 2) + ":"
									+ closeTime.substring(2, 4)));
					break;
				case 1: // Lunes
					builderHorarioLaboral.append(" "
							+ context.getString(R.string.y) + " ");
					builderHorarioLaboral.append(String.format(
							context.getString(R.string.de_a),
							openTime.substring(0, 2) + ":"
									+ openTime.substring(2, 4),
							closeTime.substring(0, 2) + ":"
									+ closeTime.substring(2, 4)));
					break;
				case 6: // Sabado
					builderHorarioSabado.append(" "
							+ context.getString(R.string.y) + " ");
					builderHorarioSabado.append(String.format(
							context.getString(R.string.de_a),
							openTime.substring(0, 2) + ":"
									+ openTime.substring(2, 4),
							closeTime.substring(0, 2) + ":"
									+ closeTime.substring(2, 4)));
					break;
				}
			}
		}

		if (builderHorarioLaboral != null) {
			horario += builderHorarioLaboral.toString() + "\n";
		}
		if (builderHorarioSabado != null) {
			horario += builderHorarioSabado.toString() + "\n";
		}
		if (builderHorarioDomingo != null) {
			horario += builderHorarioDomingo.toString();
		}
		
		// Avoid last row separator
		if (horario.endsWith("\n"))
			horario = horario.substring(0, horario.length() - 1);
		
		// Only a non-empty schedule overwrites the pharmacy's hours.
		if (horario != null && !horario.isEmpty())
			pharmacy.setHorario(horario);
		
	}
	
	/**
	 * Build text to share
	 */
	public static String buildShareText(Context context, ArrayList<Farmacia> farmacias, String timestamp, String onDutyTown, boolean dutyOnly) {
		try {
			StringBuilder builder = new StringBuilder();
			
			String strShareHeader = null;
			
			// The header names the on-duty town in upper case when one is given; otherwise
			// dutyOnly picks between the nearby on-duty label and the nearby pharmacies label. The
			// timestamp is then appended in parentheses, followed by a colon.
			if (onDutyTown != null && !onDutyTown.isEmpty())
				strShareHeader = String.format(context.getString(R.string.farmacias_de_guardia_en), onDutyTown.toUpperCase());
			else if (dutyOnly) 
				strShareHeader = context.getString(R.string.farmacias_de_guardia_cercanas);
			else
				strShareHeader = context.getString(R.string.farmacias_cercanas);
			
			strShareHeader += " (" + timestamp + ")";
			
			builder.append(strShareHeader + ":\n");
			builder.append("___________________________\n\n");
			
			for (Farmacia f : farmacias) {
				// The address line is the locality, prefixed by the street address when present.
				// It is followed by the province in parentheses when the province differs from the
				// locality.
				String address = f.getLocalidad();
				if (f.getDireccion() != null && !f.getDireccion().isEmpty())
					address = f.getDireccion() + ", " + address;
				if (f.getProvincia() != null && !f.getProvincia().isEmpty() && !f.getLocalidad().equals(f.getProvincia()))
					address += " (" + f.getProvincia() + ")";
	
				// With a name, the entry lists the name, an optional subtitle, the holder and the
				// address. Without a name, the holder takes the name's place on the first line.
				// Follow-up lines start with two spaces so they line up under the text after "- ".
				if (f.getNombre() != null && !f.getNombre().isEmpty()) {
					builder.append("- " + f.getNombre() + "\n  ");
					if (f.getSubtitulo() != null && !f.getSubtitulo().isEmpty())
						builder.append(f.getSubtitulo() + "\n  ");
					
					builder.append(f.getTitular() + "\n  ");
					builder.append(address + "\n  ");
				} else {
					builder.append("- " + f.getTitular() + "\n  ");
					if (f.getSubtitulo() != null && !f.getSubtitulo().isEmpty())
						builder.append(f.getSubtitulo() + "\n  ");
					
					builder.append(address + "\n  ");
				}
				
				if (f.getTelefono() != null && !f.getTelefono().isEmpty())
					builder.append(context.getString(R.string.telefono) + " ").append(f.getTelefono().replace(" ", "") + "\n");
				if (f.getHorario() != null && !f.getHorario().isEmpty())
					builder.append("  " + f.getHorario() + "\n");
				
				builder.append("___________________________\n");
				builder.append("\n");
			}
			
			// After the last entry's separator, a blank line and the compartido_via_pharmapp text
			// in parentheses end the message.
			builder.append("\n (" + context.getString(R.string.compartido_via_pharmapp) + ")");
			
			String text = builder.toString();		
			return text;
		} catch (Exception ex) {
			// Failures are logged and rethrown unchanged; only unchecked exceptions can reach
			// here, since the method declares none.
			ex.printStackTrace();
			throw ex;
		}
	}
}
