/*
 * Splash screen that shows the app version, then loads the data the main screen starts with.
 * Without a network connection it only shows a warning dialog; otherwise it requests the provinces
 * list. Each finished request comes back through onResult, which tells the two steps apart by
 * their tag. The provinces result starts a localities request for the saved or first province. The
 * localities result opens MainActivity with both JSON arrays as strings and closes the splash.
 * Errors, empty lists and bad JSON each show a dialog with their own confirm callback.
 */
package es.fennolix.pharmasearch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pantalla de presentacion mostrada durante la carga inicial
 */
public class SplashScreenActivity extends android.app.Activity implements
		SignedHttpRequestTask.ResultCallback {
	/**
	 * Set from the Provincias response and read when the Localidades response arrives, so the
	 * provinces request must finish first.
	 */
	JSONArray provinces;
	JSONArray localities;

	/**
	 * Muestra la pantalla con los datos iniciales para el usuario
	 * @param instanceState Elemento de tipo Bundle con los datos previos de la ventana
	 */
	@Override
	protected void onCreate(Bundle instanceState) {
		super.onCreate(instanceState);

		// Stays null if the package lookup fails, and then the version label is left as the layout
		// has it.
		String version = null;

		setContentView(R.layout.activity_splash_screen);

		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (version != null) {
			TextView textView = (TextView) findViewById(R.id.tvVersion);
			textView.setText("V " + version);
		}

		// Comprobar si hay conexion a internet, si no lo hay, mostrar un aviso
		// y esperar a que el usuario confirme
		if (!PharmacyUtils.isNetworkAvailable(this)) {
			CustomDialogFragment dialog = new CustomDialogFragment(getString(R.string.atencion), getString(R.string.sin_conexion_internet), getString(R.string.aceptar));
			dialog.setCallback(new SplashExitCallback(this));
			dialog.show(getFragmentManager(), "");
		}
		else {
			// Bajarse la tabla de provincias de la API
			String serviceURL = String.format(getString(R.string.pharma_search_api_url_provincias),
					getString(R.string.direccion_ip_servidor),
					getString(R.string.pharma_search_api_nombre_ws));
			// The activity serves as both context and result callback; the Provincias tag names
			// the JSON array onResult reads and selects the next step.
			SignedHttpRequestTask provinciasRequestTask = new SignedHttpRequestTask(
					this, getString(R.string.pharma_search_api_user),
					getString(R.string.pharma_search_api_key),
					this, serviceURL, "Provincias");
			provinciasRequestTask.execute();
		}
	}

	/**
	 * Any tag other than Provincias is handled as the localities result.
	 */
	@Override
	public void onResult(Context context, String response, String tag, String errorMessage) {
		if (errorMessage != null && !errorMessage.isEmpty()) {
			CustomDialogFragment dialog = new CustomDialogFragment("", errorMessage, getString(R.string.aceptar));
			dialog.setCallback(new SplashTimeoutCallback(this));
			dialog.show(getFragmentManager(), "");
		} else {
			try {
				// The response must be a JSON object holding an array under the tag's name;
				// anything else is handled in the catch below.
				JSONArray results = new JSONObject(response).getJSONArray(tag);
				if (results.length() == 0) {
					CustomDialogFragment dialog = new CustomDialogFragment(
							getString(R.string.atencion), 
							String.format(getString(R.string.sin_resultados), tag), 
							getString(R.string.aceptar));
					dialog.setCallback(new SplashCloseCallback(this));
					dialog.show(getFragmentManager(), "");
				}
				else {
					if (tag.equals("Provincias")) {
						// Almacenar las provincias que se han recuperado
						provinces = results;

						SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
						String savedProvince = prefs.getString("PREFS_PROVINCIA", "");
						String provinceId;
						// With no saved province the first returned province's Id is used; an
						// array whose first object has Id 3 gives "3".
						if (savedProvince.isEmpty()) {
							provinceId = String.valueOf(provinces.getJSONObject(0).getInt("Id"));
						}
						else {
							provinceId = savedProvince;
						}

						String serviceURL = String.format(getString(R.string.pharma_search_api_url_localidades),
								getString(R.string.direccion_ip_servidor),
								getString(R.string.pharma_search_api_nombre_ws),
								provinceId);
						SignedHttpRequestTask localidadesRequestTask = new SignedHttpRequestTask(
								this, getString(R.string.pharma_search_api_user),
								getString(R.string.pharma_search_api_key),
								this, serviceURL, "Localidades");
						localidadesRequestTask.execute();
					}
					else {
						// Localidades
						localities = results;

						// Abrir la vista principal de la aplicación,
						// pasandole como parámetros las provincias y las localidades iniciales
						Intent intent = new Intent();
						Bundle info = new Bundle();
						// provinces is always set here, because this request is only started from
						// the Provincias branch.
						info.putString("Provincias", provinces.toString());
						info.putString("Localidades", localities.toString());
						intent.putExtras(info);
						intent.setClass(this, MainActivity.class);
						startActivity(intent);

						// Finishing drops the splash screen, so going back from the main screen
						// does not return to it.
						finish();
					}
				}
			} catch (Exception e) {
				// Covers parse errors and a missing Id field; the exception message becomes the
				// dialog text.
				CustomDialogFragment dialog = new CustomDialogFragment(getString(R.string.error), e.getMessage(), getString(R.string.aceptar));
				dialog.setCallback(new SplashFinishCallback(this));
				dialog.show(getFragmentManager(), "");
			}
		}
	}
}
