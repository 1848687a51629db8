/*
 * Home screen that takes a date and locality from FragmentFiltros, or a request for duty
 * pharmacies near the user, and turns it into a pharmacy list. When the layout has a list
 * container it works in two panes and loads a FarmaciasFragment there; otherwise loadFarmacias
 * starts ListadoFarmaciasActivity with the same data as extras. The near-me path goes
 * onFechaSeleccionada, then onLocation from LocationHelper, then SelectTipoFarmaciaActivity, and
 * finally onActivityResult, which loads the list for the current date. The date, locality name,
 * position and all/duty flag are kept in fields for sharing and saved across recreation.
 */
package es.fennolix.pharmasearch;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import com.google.analytics.tracking.android.EasyTracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends android.app.Activity implements FragmentFiltros.OnFechaSeleccionadaListener, 
					LocationHelper.LocationCallback, HttpRequestTask.SimpleResultCallback, FarmaciasFragment.OnFarmaciaSeleccionadaListener { 

	/**
	 * Set in onCreateOptionsMenu and null before that, so the code that shows or hides items
	 * checks it first.
	 */
	Menu menu;
	/**
	 * Derived in onCreate from PharmacyUtils.isDebuggable, negated. The rotate item is visible
	 * only when it is false.
	 */
	boolean esTablet = true;
	/**
	 * Reset to true when a locality list is loaded in two panes. onPrepareOptionsMenu checks the
	 * duty-only item only when it is false.
	 */
	boolean mostrarSoloGuardias = true;
	/**
	 * True when the near-me list should include every nearby pharmacy. Its negation is passed to
	 * the share text as the duty-only flag.
	 */
	boolean mostrarTodasFarmacias = false;
	
	/**
	 * yyyyMMdd date of the list last loaded; shareFarmacias parses it back.
	 */
	private String fecha;
	/**
	 * Empty string for near-me lists and the chosen name for locality lists.
	 */
	private String nombreLocalidad;
	/**
	 * Last fix stored as {longitude, latitude}, in that order, and reused when the filter changes.
	 */
	private double[] posicion;
	
	/**
	 * True when the inflated layout contains the list container, meaning the list is shown beside
	 * the filters.
	 */
	private boolean dosPaneles;
	
	/**
	 * Last pharmacy picked, which onResult fills with details when a reply arrives.
	 */
	private Farmacia farmacia;
	
	/**
	 * Created on the first near-me request and reused afterwards; onDestroy removes its updates.
	 */
	private LocationHelper mLocationHelper;
	

	/**
	 * Devuelve el menú
	 * @return	Menu
	 */
	public Menu getMenu() {
		return this.menu;
	}
	
	
	@Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		// Must follow requestWindowFeature and precede setContentView like the other window setup;
		// it only decides the rotate item's visibility.
		esTablet = !PharmacyUtils.isDebuggable(getApplication());
		setContentView(R.layout.activity_main);

		// The same activity runs with either layout, and the presence of this view is the only
		// test for two panes.
		if (findViewById(R.id.framelayout_contenedor_fragment_lista_farmacias) != null) {
			dosPaneles = true;
		}
		
		// Restores the list data so sharing and filter changes still work after rotation.
		if (savedInstanceState != null) {
			fecha = savedInstanceState.getString("FECHA");
			nombreLocalidad = savedInstanceState.getString("NOMBRE_LOCALIDAD");
			posicion = savedInstanceState.getDoubleArray("POSICION");
			mostrarTodasFarmacias = savedInstanceState.getBoolean("MOSTRAR_TODAS_FARMACIAS_CERCANAS");
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		setProgressBarIndeterminateVisibility(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the location updates requested in onFechaSeleccionada once the screen is gone.
		if (mLocationHelper != null) mLocationHelper.removeUpdates();
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("FECHA", fecha);
		outState.putString("NOMBRE_LOCALIDAD", nombreLocalidad);
		// posicion may be null before any fix and is restored as null.
		outState.putDoubleArray("POSICION", posicion);
		outState.putBoolean("MOSTRAR_TODAS_FARMACIAS_CERCANAS", mostrarTodasFarmacias);
	}

	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.rotar_pantalla).setVisible(!esTablet);
		
		// The filter items exist only in the two-pane menu, so the single-pane menu is never
		// touched here.
		if (dosPaneles) {
			if (!mostrarSoloGuardias) {
				menu.findItem(R.id.mostrar_solo_guardias).setChecked(true);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		
		// The two-pane menu starts with "mostrar" hidden. It is shown once a nearby list fills the
		// pane, and hidden again when a locality's day is chosen.
		if (dosPaneles) {
			// The two-pane menu carries the list actions, because the list lives on this screen.
			getMenuInflater().inflate(R.menu.main_activity_dos_paneles, menu);
			menu.findItem(R.id.mostrar).setVisible(false);
		} else {
			getMenuInflater().inflate(R.menu.main, menu);
		}
		
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
			case R.id.compartir:
				// In the single-pane layout this container is absent, so the lookup gives null and
				// the item does nothing.
				FarmaciasFragment frag = (FarmaciasFragment) getFragmentManager()
						.findFragmentById(R.id.framelayout_contenedor_fragment_lista_farmacias);
				if (frag != null) {
					ArrayList<Farmacia> listaFarmacias = frag.getFarmacias();
					if ((listaFarmacias != null) && (listaFarmacias.size() > 0)) {
						shareFarmacias(listaFarmacias);
					}
				}
				break;
			case R.id.ver_mapa:
				FarmaciasFragment frag2 = (FarmaciasFragment) getFragmentManager()
						.findFragmentById(R.id.framelayout_contenedor_fragment_lista_farmacias);
				if (frag2 != null) {
					ArrayList<Farmacia> listaFarmacias = frag2.getFarmacias();
					if (listaFarmacias != null) {
						openMap(listaFarmacias);
					}
				}
				break;
			case R.id.mostrar_solo_guardias:
			case R.id.mostrar_todas:
				// A tap on the already checked item does nothing; otherwise the near-me list is
				// reloaded with the other filter.
				if (!item.isChecked()) {
					item.setChecked(!item.isChecked());
					boolean cercanas = item.getItemId() == R.id.mostrar_todas;
					Calendar calendar = Calendar.getInstance();
					// Calendar months are zero-based, so adding 1 and padding with %02d turns
					// month index 2 into 03, which gives a yyyyMMdd string.
					loadFarmacias(String.valueOf(calendar.get(Calendar.YEAR)) +
							String.format("%02d", (calendar.get(Calendar.MONTH) + 1)) +
							String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)),
							true, posicion, null, null, cercanas);
				}
				break;
			case R.id.rotar_pantalla:
				// Flips between landscape and portrait. Any other requested orientation, including
				// the unspecified default, becomes landscape.
				if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				break;		
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}


	@Override
	public void onFechaSeleccionada(String idLocalidad, String nombreLocalidad, String fecha) {
		// A date string equal to this resource value marks a near-me request rather than a real
		// date.
		boolean guardiasCercanas = fecha.equals(getString(R.string.fecha_guardias_cercanas));
		if (guardiasCercanas) {
			// Primero obtenemos posición actual
			setProgressBarIndeterminateVisibility(true);
			// One helper per screen: asking again re-registers its same listeners
			if (mLocationHelper == null) mLocationHelper = new LocationHelper(this, this);
			// Updates are requested first. If the helper then reports no provider available, the
			// spinner stops and a location warning dialog is shown instead of waiting.
			mLocationHelper.requestUpdates();
			if(!mLocationHelper.isAvailable()) {
				setProgressBarIndeterminateVisibility(false);
				CustomDialogFragment newFragment = new CustomDialogFragment("", getString(R.string.aviso_acceso_ubicacion), getString(R.string.aceptar));
				newFragment.setCallback(new OpenLocationSettingsMainListener(this));
				newFragment.show(getFragmentManager(), "");
			}
		} else {
			// Choosing a locality hides the near-me filter in two panes, since it does not apply
			// to locality lists.
			if (dosPaneles) {
				if (menu != null) {
					menu.findItem(R.id.mostrar).setVisible(false);
				}
				mostrarSoloGuardias = true;
			}
			
			// guardiasCercanas is always false here, so the locality id and name are used and no
			// position is passed.
			loadFarmacias(fecha, guardiasCercanas, null, idLocalidad, nombreLocalidad, false);
		}
	}

	
	private void loadFarmacias(String fecha, boolean guardiasCercanas, 
			double[] posicion, String idLocalidad, String nombreLocalidad, boolean cercanas) {
		
		// The fields are set before any navigation, so sharing and saved state match the list just
		// requested.
		this.fecha = fecha;
		this.mostrarTodasFarmacias = cercanas;
		// Near-me lists store an empty name and drop the argument.
		this.nombreLocalidad = guardiasCercanas ? "" : nombreLocalidad;
		
		if (dosPaneles) {
			Bundle bArgs = new Bundle();
			bArgs.putString("FECHA", fecha);
			if (!guardiasCercanas) {
				bArgs.putString("ID_LOCALIDAD", idLocalidad);
				bArgs.putString("NOMBRE_LOCALIDAD", nombreLocalidad);			
			} else {
				bArgs.putDoubleArray("POSICION", posicion);
				if (menu != null) {
					menu.findItem(R.id.mostrar).setVisible(true);
					// The item that matches the list checked, so the other one switches it.
					menu.findItem(cercanas ? R.id.mostrar_todas : R.id.mostrar_solo_guardias).setChecked(true);
				}
			}
			// Always set in two panes; in one pane only near-me intents carry it, and
			// ListadoFarmaciasActivity defaults it to false.
			bArgs.putBoolean("MOSTRAR_TODAS_FARMACIAS_CERCANAS", cercanas);

			FarmaciasFragment frag = new FarmaciasFragment();
			// Replacing rather than adding keeps a single list in the pane each time a new day or
			// filter is chosen.
			getFragmentManager().beginTransaction().replace(R.id.framelayout_contenedor_fragment_lista_farmacias, frag).commit();
			frag.setArguments(bArgs);
		} else {
			Intent intent = new Intent(this, ListadoFarmaciasActivity.class);
			intent.putExtra("FECHA", fecha);
			if (!guardiasCercanas) {
				intent.putExtra("ID_LOCALIDAD", idLocalidad);
				intent.putExtra("NOMBRE_LOCALIDAD", nombreLocalidad);
			} else {
				intent.putExtra("POSICION", posicion);
				intent.putExtra("MOSTRAR_TODAS_FARMACIAS_CERCANAS", cercanas);
			}
			// In one pane the list gets its own screen, which handles sharing and filters itself.
			startActivity(intent);
		}		
	}
	
	
	@Override
	public void onFarmaciaSeleccionada(Farmacia farmacia) {
		// Opens the actions screen directly, whatever getApiPropia returns, without fetching
		// Places details.
		this.farmacia = farmacia;
		// Mostrar las opciones de la farmacia
		Intent intent = new Intent(this, AccionesFarmaciaActivity.class);
		intent.putExtra("Farmacia", farmacia);
		intent.putExtra("OPCION_UBICACION", true);
		startActivity(intent);
	}
	
	
	@Override
	public void onResult(Context context, String result, String error) {
		setProgressBarIndeterminateVisibility(false);
		
		// A non-empty error message shows a dialog and skips the actions screen.
		if ((error != null) && (!error.isEmpty())) {
			CustomDialogFragment newFragment = new CustomDialogFragment("", error, getString(R.string.aceptar));
			newFragment.setCallback(new NoOpMainErrorListener(this));
			newFragment.show(getFragmentManager(), "");
		} else {
			try {
				JSONObject jsonWrapper = new JSONObject(result);
				// A missing "result" key throws JSONException, which the catch reports in a
				// dialog.
				JSONObject jsonResponse = (JSONObject) jsonWrapper.get("result");
				if (jsonResponse.length() != 0) {
					// Completar la farmacia con los detalles recibidos
					PharmacyUtils.fillFarmaciaDetails(farmacia, jsonResponse, this);
				}

				// Mostrar las opciones de la farmacia
				Intent intent = new Intent(this, AccionesFarmaciaActivity.class);
				intent.putExtra("Farmacia", farmacia);
				intent.putExtra("OPCION_UBICACION", true);
				startActivity(intent);
			} catch (JSONException e) {
				CustomDialogFragment newFragment = new CustomDialogFragment(
						getString(R.string.error), e.getMessage(), getString(R.string.aceptar));
				newFragment.setCallback(new NoOpMainJsonErrorListener(this));
				newFragment.show(getFragmentManager(), "");
			}
		}
	}
	
	
	/**
	 * Abre el mapa con las farmacias
	 * Si no es posible muestra un aviso
	 */
	@SuppressLint("NewApi")
	private void openMap(ArrayList<Farmacia> listaResultados) {
 
		try {
			// The position comes from the list fragment rather than the field, so a locality list
			// gives none.
			FarmaciasFragment frag = (FarmaciasFragment) getFragmentManager().findFragmentById(R.id.framelayout_contenedor_fragment_lista_farmacias);
			double[] posicion = null;
			if (frag != null) {
				posicion = frag.getPosicion();
			}
			
			Intent intent = new Intent(this, MapActivity.class);		
			intent.putParcelableArrayListExtra("LISTA_FARMACIAS", listaResultados);
			if (posicion != null) {
				intent.putExtra("POSICION", posicion);
			}
			startActivity(intent);
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.no_existe_app_mapas))
					.setCancelable(false)
					.setNegativeButton(getString(R.string.aceptar),
							new CancelDialogListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	
	@SuppressLint("SimpleDateFormat")
	private void shareFarmacias(ArrayList<Farmacia> listaFarmacias) {
		
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdfInput = new SimpleDateFormat("yyyyMMdd");
		try {
			// Parses the field. The local fecha declared below shadows it only from that point on.
			calendar.setTime(sdfInput.parse(fecha));
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}
		SimpleDateFormat sdfOutput = new SimpleDateFormat(getString(R.string.formato_fecha_dia_mes));
		// Reformatted day and month for the share text, for example a day-month pattern from the
		// formato_fecha_dia_mes resource.
		String fecha = sdfOutput.format(calendar.getTime());
		
		String texto = "";
		try {
			// For near-me lists nombreLocalidad is the empty string set by loadFarmacias.
			texto = PharmacyUtils.buildShareText(this, listaFarmacias, fecha, 
					nombreLocalidad, !mostrarTodasFarmacias);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, texto);
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.compartir_via)));
	}
	
	
	@Override
	public void onLocation(Location location) {
		setProgressBarIndeterminateVisibility(false);
	    
		// A location of exactly 0,0 is treated as no fix and shows a warning instead of
		// continuing.
		if ((location.getLatitude() == 0) && (location.getLongitude() == 0)) {
			CustomDialogFragment newFragment = new CustomDialogFragment(
					getString(R.string.atencion),
					getString(R.string.error_obtener_posicion), getString(R.string.aceptar));
			newFragment.setCallback(new NoOpMainLocationErrorListener(this));
			newFragment.show(getFragmentManager(), "");
		} else {
			// Longitude is stored first; everything downstream receives the array in this order.
			posicion = new double[] { location.getLongitude(), location.getLatitude() };
			Intent i = new Intent(this, SelectTipoFarmaciaActivity.class);
			// Request code 1 is the one onActivityResult checks when the type choice returns.
			startActivityForResult(i, 1);
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled choice or any other request code leaves the list unchanged.
		if ((requestCode == 1) && (resultCode == RESULT_OK)) {
			// RESULT true means every nearby pharmacy; a missing extra means duty pharmacies only.
			mostrarTodasFarmacias = intent.getBooleanExtra("RESULT", false);
	
			Calendar calendar = Calendar.getInstance();
			loadFarmacias(String.valueOf(calendar.get(Calendar.YEAR)) +
					String.format("%02d", (calendar.get(Calendar.MONTH) + 1)) +
					String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)),
					true, posicion, null, null, mostrarTodasFarmacias);
		}
	}
	
}
