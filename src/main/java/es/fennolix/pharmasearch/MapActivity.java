package es.fennolix.pharmasearch;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;
import com.google.analytics.tracking.android.EasyTracker;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Actividad que muestra el mapa con los marcadores de las farmacias seleccionadas y
 * la información detallada sobre las mismas.
 */
public class MapActivity extends android.app.Activity
		implements LocationHelper.LocationCallback {
	/**
	 * Markers in the order they were added to the map, pharmacies first and the user's position
	 * last. The camera bounds are computed from this list.
	 */
	ArrayList<Marker> markers;
	private GoogleMap map;
	private boolean destroyed;
	private ArrayList<Farmacia> farmacias;
	@SuppressWarnings("FieldCanBeLocal")
	private ArrayList<MarkerOptions> markerOptions;

	/**
	 * User position taken from the intent, with longitude at index 0 and latitude at index 1,
	 * matching how the LatLng is built in showMarkers. When it is null, the "mostrar_mi_posicion"
	 * option can be offered.
	 */
	private double[] position;
	/**
	 * Only markers of pharmacies with both coordinates non-zero are keys. Clicks on any other
	 * marker, such as the user's position, find no entry.
	 */
	HashMap<Marker, Farmacia> markerFarmacias;
	/**
	 * Set once onLocation has added a position marker, so later requests add no second one.
	 */
	private boolean myLocationAdded;
	private LocationHelper locationHelper;
	@SuppressWarnings("FieldCanBeLocal")
	private Menu menu;
	boolean rotationAllowed = true;
	boolean markersShown = false;

	@Override
	protected void onStart() {
		super.onStart();

		// Start the analytics tracking
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Stop the analytics tracking
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onCreate(Bundle instanceState) {
		myLocationAdded = false;

		// Window features must be requested before setContentView, and this one is requested
		// before super.onCreate as well.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		super.onCreate(instanceState);

		setContentView(R.layout.activity_map);

		// Prepare and load the ad
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("72BF9AF16A6F88765A1F71A15DA8E375") // Device ID for ad testing
				.build();

		AdView adView = (AdView) findViewById(R.id.adView);
		adView.setVisibility(View.GONE); // Wait for an ad to be loaded before dislaying it
		adView.setAdListener(new AdVisibilityListener(this, adView));
		adView.loadAd(adRequest);

		// The rotate option is only offered in debuggable builds
		rotationAllowed = !PharmacyUtils.isDebuggable(getApplication());

		markersShown = false;

		// Comprobar si Google Play Services está disponible
		int res = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
		// Any non-zero result is an error. Only the dialog is shown, and nothing below sets up the
		// map or the fields.
		if (res != 0) {
			// En caso de error, muestra el diálogo correspondiente
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(res, this, 10);
			dialog.show();
		} else {
			getActionBar().setDisplayHomeAsUpEnabled(true);

			// First start: the list and position come from the intent and are geocoded in the
			// background through initMap.
			if (instanceState == null) {
				farmacias = getIntent().getParcelableArrayListExtra("LISTA_FARMACIAS");
				position = getIntent().getDoubleArrayExtra("POSICION");

				try {
					// Carga el mapa
					initMap();
				} catch (Exception e) {
					e.printStackTrace();
				}

				SupportMapFragment smf = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.map));

				smf.setRetainInstance(true);
			} else {
				// Recreation: markers are rebuilt from the saved options, so geocoding does not
				// run again. If the load had not ended, no options were saved and it starts again.
				farmacias = instanceState.getParcelableArrayList("LISTA_FARMACIAS");
				markerOptions = instanceState.getParcelableArrayList("INFO_MARCADORES");
				position = instanceState.getDoubleArray("POSICION");

				SupportMapFragment smf = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.map));

				// Obtencion del mapa
				map = smf.getMap();

				try {
					if (farmacias != null && map != null) {
						if (markerOptions != null) {
							showMarkers();
						} else {
							setProgressBarIndeterminateVisibility(true);
							new LoadPharmaciesTask(this, farmacias).execute();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Guarda la información para que esté disponible en una posterior recreación de la actividad
	 *
	 * @param outState Elemento de tipo Bundle en el que se guardarán los datos
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keys must match the ones read in onCreate. The saved options may already end with the
		// user-position marker.
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("LISTA_FARMACIAS", farmacias);
		outState.putParcelableArrayList("INFO_MARCADORES", markerOptions);
		outState.putDoubleArray("POSICION", position);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		if (locationHelper != null) locationHelper.removeUpdates();
	}

	/**
	 * Crea el mapa si está disponible
	 **/
	private void initMap() {
		if (map == null) {
			map = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();

			if (map == null) {
				Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
				return;
			}

			// Asignar el adaptador para personalizar la ventana de información
			map.setInfoWindowAdapter(new PharmacyInfoWindowAdapter(getLayoutInflater()));

			setProgressBarIndeterminateVisibility(true);

			// The progress indicator is turned off by showMarkers or by the failure paths in
			// showResult.
			LoadPharmaciesTask task = new LoadPharmaciesTask(this, farmacias);
			task.execute();
		}
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_map, menu);

		this.menu = menu;
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.rotar_pantalla).setVisible(!rotationAllowed);
		// The option appears only when no position came with the intent and markers have been
		// drawn. This guarantees that markers and markerOptions exist when onLocation appends to
		// them.
		if (position == null) {
			menu.findItem(R.id.mostrar_mi_posicion).setVisible(markersShown);
		} else {
			menu.findItem(R.id.mostrar_mi_posicion).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.mostrar_mi_posicion:
				requestUserLocation();
				break;
			case R.id.rotar_pantalla:
				// Any orientation other than landscape, including the unspecified default,
				// switches to landscape.
				if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Obtiene la altura de la barra de acciones
	 **/
	private int getActionBarHeight() {
		// Stays 0 when the theme does not resolve actionBarSize, leaving the callers' margins at
		// their constants.
		int height = 0;
		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			height = TypedValue.complexToDimensionPixelSize(tv.data,
					getResources().getDisplayMetrics());
		}
		return height;
	}

	/**
	 * Muestra los marcadores correspondientes a las farmacias en el mapa
	 */
	private void showMarkers() {
		try {
			map.clear();

			// An empty list leaves markersShown false; the finally block still hides the progress
			// indicator.
			if (markerOptions.size() == 0) {
				return;
			}

			markers = new ArrayList<>();
			markerFarmacias = new HashMap<>();
			int cont = 0;
			for (MarkerOptions options : markerOptions) {
				// Añadir el marcador de la farmacia al mapa
				Marker marker = map.addMarker(options);

				markers.add(marker);

				// Añadir el marcador a un diccionario para poder encontrar la farmacia correspondiente luego
				try {
					// An index past the end of farmacias is ignored, and that marker gets no
					// pharmacy.
					Farmacia pharmacy = farmacias.get(cont);

					// Solo asociar farmacias con coordenadas
					if (pharmacy.getLatitud() != 0.0 && pharmacy.getLongitud() != 0.0) {
						markerFarmacias.put(marker, pharmacy);
					}
				} catch (IndexOutOfBoundsException ignored) {
				}

				cont++;
			}

			// Asignar un callback para procesar el click en cualquier de los marcadores
			map.setOnInfoWindowClickListener(new InfoWindowClickListener(this));

			// Comprobar si se ha recibido la posición del usuario
			if (position != null &&
				markerOptions.size() == farmacias.size()) {
				// Añadir marcador de dónde se encuentra el usuario
				MarkerOptions options = new MarkerOptions()
						.position(new LatLng(position[1], position[0]))
						.title(getString(R.string.mi_posicion));
				options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mi_pos));
				// The condition above holds only while no user marker has been appended, as
				// loadMarkers drops the pharmacies it could not place. After a restore the saved
				// options already end with this marker, so it is not added twice. Appending it
				// here also keeps it in the saved state.
				markerOptions.add(options);
				Marker marker = map.addMarker(markerOptions.get(markerOptions.size() - 1));
				marker.showInfoWindow();
				markers.add(marker);
			}

			CameraUpdate cu;
			// Fitting bounds needs two distinct points. A single marker, or a set all at one spot,
			// is centred on the first marker with 16.0F instead.
			if (markers.size() > 1 && !allMarkersAtSamePosition()) {
				// Calcular los límites del conjunto de marcadores
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for (Marker marker : markers) {
					builder.include(marker.getPosition());
				}
				// Ajustar la visualizacion del mapa
				LatLngBounds bounds = builder.build();
				// Example: a 56 px action bar gives 81, so on a 1080x1920 screen the call gets
				// 1080 by 1839 with an 81 px margin.
				int marginPixels = getActionBarHeight() + 25;
				cu = CameraUpdateFactory.newLatLngBounds(bounds,
						getResources().getDisplayMetrics().widthPixels,
						getResources().getDisplayMetrics().heightPixels - marginPixels,
						marginPixels);
			} else {
				// Centrar el mapa en el primer marcador
				cu = CameraUpdateFactory.newLatLngZoom(markers.get(0).getPosition(), 16.0F);
			}
			map.moveCamera(cu);

			// Hacer que la opción de añadir la posición del usuario sólo esté visible
			// si el mapa contiene marcadores
			markersShown = true;
		} catch (Exception exc) {
			// The exception still reaches the caller; showResult turns it into an error dialog.
			throw exc;
		} finally {
			// Runs on success, on an empty list and on exception alike.
			setProgressBarIndeterminateVisibility(false);
		}
	}

	/**
	 * Devuelve si todos los marcadores se encuentran situados en las mismas coordenadas o no
	 **/
	private boolean allMarkersAtSamePosition() {
		// Needs at least one marker. Coordinates are compared exactly, so nearly equal positions
		// count as different.
		boolean result = true;
		Marker firstMarker = markers.get(0);
		for (int i = 1; i < markers.size(); i++) {
			if (markers.get(i).getPosition().longitude != firstMarker.getPosition().longitude ||
				markers.get(i).getPosition().latitude != firstMarker.getPosition().latitude) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Busca las coordenadas del lugar
	 **/
	private Address geocode(Farmacia pharmacy) throws IOException {
		// Geocoder failures surface as IOException and make loadMarkers fail the whole load.
		Geocoder geocoder = new Geocoder(this);
		String placeName;
		List<Address> addresses;

		String address = pharmacy.getDireccion();
		String street = pharmacy.getCalle();

		// Obtener la dirección hasta el número de calle
		String streetNumber = "";

		// Lazily takes the text up to the first run of digits or S/N. For example, "Calle Mayor
		// 12, 2" gives "Calle Mayor 12", and "Plaza Sol S/N" gives "Plaza Sol " once the S/N is
		// cut.
		Pattern pattern = Pattern.compile(".+?(\\d+|S/N|s/n)");
		Matcher matcher = pattern.matcher(pharmacy.getDireccion());
		if (matcher.find()) {
			streetNumber = matcher.group(0);
			int strLen = streetNumber.length();
			if (streetNumber.endsWith("S/N") || streetNumber.endsWith("s/n" )) {
				// Eliminar la parte del SN
				streetNumber = streetNumber.substring(0, strLen-3);
			}
			// The shortened address is written back to the pharmacy, so the marker snippet built
			// later shows it too.
			pharmacy.setDireccion(streetNumber);
			placeName = streetNumber;
		} else {
			placeName = pharmacy.getDireccion();
		}

		// Intentar obtener las coordenadas de la dirección para mostrar la farmacia
		addresses = geocoder.getFromLocationName(placeName + "," + pharmacy.getLocalidad() +
				", " + pharmacy.getNombreAlternativo() +
				", " + getString(R.string.spain) , 1);

		// Si no se encuentran correspondencias, buscar otros posibles candidatos
		if (addresses.size() == 0) {
			// The fallback searches for the town alone, so the marker lands on the town rather
			// than on the street.
			addresses = geocoder.getFromLocationName(pharmacy.getLocalidad() + ", " + pharmacy.getNombreAlternativo() +
					", " + getString(R.string.spain) , 1);
		}

		// Null when neither query matched; the caller then leaves the pharmacy out.
		if (addresses.size() > 0) {
			return addresses.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Pide la ubicación del usuario
	 **/
	private void requestUserLocation() {
		// The flag is set only after a valid fix reaches onLocation, so repeated taps before that
		// request again through the same helper, whose listeners are registered only once.
		if (!myLocationAdded) {
			// Obtener la ubicación actual
			if (locationHelper == null) locationHelper = new LocationHelper(this, this);
			locationHelper.requestUpdates();

			// The dialog comes after the update request; confirming it opens the system location
			// settings.
			if (!locationHelper.isAvailable()) {
				CustomDialogFragment dialog = new CustomDialogFragment("",
						getString(R.string.aviso_acceso_ubicacion),
						getString(R.string.aceptar));
				dialog.setCallback(new OpenLocationSettingsMapListener(this));
				dialog.show(getFragmentManager(), "");
			}
		}
	}

	@Override
	public void onLocation(Location location) {
		// A 0,0 fix is treated as a failed lookup, and confirming the dialog closes the map.
		if (location.getLatitude() == 0 && location.getLongitude() == 0) {
			CustomDialogFragment dialog = new CustomDialogFragment(getString(R.string.atencion),
					getString(R.string.error_obtener_posicion),
					getString(R.string.aceptar));
			dialog.setCallback(new FinishMapListener(this));
			dialog.show(getFragmentManager(), "");
		}
		else {
			// Añadir marcador de dónde se encuentra el usuario
			MarkerOptions options = new MarkerOptions()
					.position(new LatLng(location.getLatitude(), location.getLongitude()))
					.title(getString(R.string.mi_posicion));
			options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mi_pos));
			markerOptions.add(options);
			markers.add(map.addMarker(markerOptions.get(markerOptions.size() - 1)));

			myLocationAdded = true;

			CameraUpdate cu;
			// With two or more markers the bounds are always fitted here, using a 15 px margin on
			// top of the action bar; for example, 56 px gives 71.
			if (markers.size() > 1) {
				// Calcular los límites del conjunto de marcadores
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for (Marker marker : markers) {
					builder.include(marker.getPosition());
				}
				// Ajustar la visualizacion del mapa
				int marginPixels = getActionBarHeight() + 15;
				cu = CameraUpdateFactory.newLatLngBounds(builder.build(),
						getResources().getDisplayMetrics().widthPixels,
						getResources().getDisplayMetrics().heightPixels
								- marginPixels,
						marginPixels);
			} else {
				cu = CameraUpdateFactory.newLatLngZoom(markers.get(0).getPosition(), 16.0F);
			}

			map.moveCamera(cu);
		}
	}

	/**
	 * Geocodes and builds marker options off the UI thread, on its own copy of the list. The
	 * results are handed to the activity's farmacias and markerOptions in showResult, on the UI
	 * thread, so a state saved during the load holds neither half-built.
	 */
	class LoadPharmaciesTask extends AsyncTask<String, String, Boolean> {
		private String errorMessage;
		private ArrayList<Farmacia> farmacias;
		private ArrayList<MarkerOptions> opciones;
		private WeakReference<MapActivity> activityRef;

		public LoadPharmaciesTask(MapActivity activity, ArrayList<Farmacia> pharmacies) {
			farmacias = new ArrayList<>(pharmacies);
			activityRef = new WeakReference<>(activity);
		}

		/**
		 * Devuelve la actividad del mapa a la que pertenece la tarea
		 */
		MapActivity getActivity() {
			return MapActivity.this;
		}

		/**
		 * Carga las farmacias proporcionadas en el mapa
		 *
		 * @param params Parametros opcionales
		 * @return Cierto si la carga se completó con éxito, falso si hubo errores
		 **/
		protected Boolean loadMarkers(String... params) {
			Boolean result;

			try {
				// A fresh list replaces any earlier options.
				opciones = new ArrayList<>();

				for (Farmacia pharmacy : new ArrayList<>(farmacias)) {
					double latitude = pharmacy.getLatitud();
					double longitude = pharmacy.getLongitud();

					Address address;

					// A zero in either coordinate counts as missing and triggers geocoding. A
					// failed geocode leaves it zero, and the pharmacy is dropped from the list below.
					if (latitude == 0 || longitude == 0) {
						address = geocode(pharmacy);
						if (address != null) {
							latitude = address.getLatitude();
							longitude = address.getLongitude();
						}
					}

					// Solo se añaden las farmacias con coordenadas
					if (latitude != 0 && longitude != 0) {
						// Cada marcador contiene información para poder diferenciarlo de los demás
						String title;
						String snippet;
						if (pharmacy.getNombre() != null && !pharmacy.getNombre().isEmpty()) {
							// El nombre de la farmacia, si lo hay
							title = pharmacy.getNombre();
							// The snippet always has three $-separated fields: address and town
							// (or just the town when the address is the title), hours, and the
							// phone, which is left empty when absent.
							snippet = pharmacy.getDireccion() + " ("
									+ pharmacy.getLocalidad() + ")" + "$" + pharmacy.getHorario();
						} else {
							title = pharmacy.getDireccion();
							snippet = pharmacy.getLocalidad() + "$" + pharmacy.getHorario();
						}
						// Teléfono, si lo hay
						snippet += "$";
						if (pharmacy.getTelefono() != null && !pharmacy.getTelefono().isEmpty()) {
							snippet += pharmacy.getTelefono();
						}
						MarkerOptions options = new MarkerOptions()
								.position(new LatLng(latitude, longitude))
								.title(title)
								.snippet(snippet);
						options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marcador_farmacia));
						opciones.add(options);
					} else {
						// Sin situar: se quita para que cada marcador siga emparejado con su farmacia
						farmacias.remove(pharmacy);
					}
				}

				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
				errorMessage = e.toString();
			}

			return result;
		}

		/**
		 * Únicamente se utiliza para cargar los marcadores en el mapa
		 *
		 * @param params Parametros opcionales
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			return loadMarkers(params);
		}

		@Override
		protected void onPostExecute(Boolean param) {
			showResult(param);
		}

		/**
		 * Muestra los resultados de las farmacias en el mapa
		 *
		 * @param param Resultado de la carga. En caso de éxito se muestran los marcadores en el mapa
		 */
		protected void showResult(Boolean param) {
			super.onPostExecute(param);

			// No dialog or marker work happens once the activity has been destroyed.
			if (!destroyed && activityRef != null) {
				if (!param) {
					CustomDialogFragment dialog = new CustomDialogFragment(getString(R.string.atencion), errorMessage, getString(R.string.aceptar));
					dialog.setCallback(new LoadErrorFinishListener(this));
					dialog.show(getFragmentManager(), "");
					setProgressBarIndeterminateVisibility(false);
				} else {
					MapActivity.this.farmacias = farmacias;
					markerOptions = opciones;
					// Comprobar si hay resultados
					if (markerOptions.size() == 0) {
						CustomDialogFragment dialog = new CustomDialogFragment("", getString(R.string.imposible_localizar_farmacias), getString(R.string.aceptar));
						dialog.setCallback(new NoMarkersFinishListener(this));
						dialog.show(getFragmentManager(), "");
						setProgressBarIndeterminateVisibility(false);
					} else {
						try {
							showMarkers();

							invalidateOptionsMenu();
						} catch (Exception exc) {
							exc.printStackTrace();
							CustomDialogFragment dialog = new CustomDialogFragment(getString(R.string.error), exc.toString(), getString(R.string.aceptar));
							dialog.setCallback(new MarkersErrorFinishListener(this));
							dialog.show(getFragmentManager(), "");
							setProgressBarIndeterminateVisibility(false);
						}
					}
				}
			}
		}
	}
}
