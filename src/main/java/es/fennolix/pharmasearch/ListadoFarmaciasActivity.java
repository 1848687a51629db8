/*
 * Shows one day's pharmacy list in its own screen, either for a locality or around a position,
 * inside a FarmaciasFragment placed in a container layout. On first creation onCreate copies the
 * intent extras into the fragment's arguments; after recreation it only reads back the position
 * and the all/duty flag. onPrepareOptionsMenu uses those fields to show and check the filter
 * items. The menu actions share or map the fragment's current list, or swap in a new fragment with
 * the other filter. Picking a pharmacy either opens the actions screen at once or first fetches
 * Places details, and onResult then opens that screen.
 */
package es.fennolix.pharmasearch;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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

public class ListadoFarmaciasActivity extends android.app.Activity implements HttpRequestTask.SimpleResultCallback, FarmaciasFragment.OnFarmaciaSeleccionadaListener {

	/**
	 * Kept from onCreateOptionsMenu and null until the system builds the menu, which is why
	 * onCreate checks it before use.
	 */
	private Menu menu;
	
	/**
	 * Position array from the intent or saved state. It is null for a locality list and is passed
	 * on to replacement fragments and to the map.
	 */
	private double[] posicion;
	
	/**
	 * True for a locality list and false for a near-me list. onCreate derives it, and
	 * onPrepareOptionsMenu hides the filter items when it is true.
	 */
	private boolean porLocalidad = true;
	
	/**
	 * True when a near-me list shows every nearby pharmacy, false when it shows only duty ones.
	 * Its negation is passed to the share text as the duty-only flag.
	 */
	private boolean mostrarTodasFarmacias = false;
	
	/**
	 * Last pharmacy picked, held so onResult can fill it with the Places details before passing it
	 * on.
	 */
	private Farmacia farmacia;
	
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
        // Reports this screen to EasyTracker; onStop reports the matching stop, so the two calls
        // stay paired.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView, because window features are
		// requested before content is set. It enables the title-bar spinner used while details
		// load.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listado_farmacias);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
				
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdfInput = new SimpleDateFormat("yyyyMMdd");
		try {
			// FECHA is a yyyyMMdd string. If it does not parse, the stack trace is printed and the
			// calendar keeps the current time.
			calendar.setTime(sdfInput.parse(getIntent().getStringExtra("FECHA")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat sdfOutput = new SimpleDateFormat(getString(R.string.formato_fecha));
		
		// Only a fresh start builds the fragment. After recreation the FragmentManager brings back
		// the existing one, so only the fields are reloaded here.
		if (savedInstanceState == null) {
			Bundle bArgs = new Bundle();
			bArgs.putString("FECHA", getIntent().getStringExtra("FECHA"));			

			// ID_LOCALIDAD is copied only when the intent has it; near-me lists arrive without it.
			if (getIntent().getStringExtra("ID_LOCALIDAD") != null) {
 				bArgs.putString("ID_LOCALIDAD", getIntent().getStringExtra("ID_LOCALIDAD"));
			}
			
			if (getIntent().getDoubleArrayExtra("POSICION") != null) {
				// The menu is still null unless it was already created. onPrepareOptionsMenu shows
				// the "mostrar" item for a position anyway.
				if (menu != null) {
					menu.findItem(R.id.mostrar).setVisible(true);
				}
				porLocalidad = false;
				posicion = getIntent().getDoubleArrayExtra("POSICION");
				bArgs.putDoubleArray("POSICION", posicion);
				mostrarTodasFarmacias = getIntent().getBooleanExtra("MOSTRAR_TODAS_FARMACIAS_CERCANAS", false);
				bArgs.putBoolean("MOSTRAR_TODAS_FARMACIAS_CERCANAS", mostrarTodasFarmacias);
			} else {
				if (menu != null) {
					menu.findItem(R.id.mostrar).setVisible(false);
				}
				porLocalidad = true;
			}
			FarmaciasFragment frag = new FarmaciasFragment();
			frag.setArguments(bArgs);
			// Adds the list to the container; from here on the fragment owns loading and showing
			// the pharmacies.
			getFragmentManager().beginTransaction().add(R.id.framelayout_contenedor_listado_farmacias, frag).commit();
		} else {
			// The position and the all/duty flag of the list on screen are kept in saved state.
			// Only a near-me list has a position.
			posicion = savedInstanceState.getDoubleArray("POSICION");
			porLocalidad = posicion == null;
			mostrarTodasFarmacias = savedInstanceState.getBoolean("MOSTRAR_TODAS_FARMACIAS_CERCANAS");
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clears the spinner when the screen returns, for example after the details fetch has
		// opened the actions screen.
		setProgressBarIndeterminateVisibility(false);
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// In locality mode posicion is null and is stored as null; onCreate reads that null back
		// and sets locality mode again.
		outState.putDoubleArray("POSICION", posicion);
		outState.putBoolean("MOSTRAR_TODAS_FARMACIAS_CERCANAS", mostrarTodasFarmacias);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Saved so getMenu and onCreate can reach the menu after it exists.
		this.menu = menu;
		getMenuInflater().inflate(R.menu.activity_listado_farmacias, menu);
		return true;
	}

	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// "mostrar", which holds the two filter items, is shown only in position mode, where the
		// filter items also get their check marks.
		menu.findItem(R.id.mostrar).setVisible(!porLocalidad);
				
		if (!porLocalidad) {
			// Both items share a single-choice group, where setChecked checks the item whatever
			// the argument, so only the item to show checked is set.
			menu.findItem(mostrarTodasFarmacias ? R.id.mostrar_todas : R.id.mostrar_solo_guardias).setChecked(true);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every case below counts as handled except default, which defers to the superclass.
		boolean handled = true;

		switch (item.getItemId()) {
			case R.id.compartir:
				// The list currently on screen is the fragment in the container, and it may have
				// been replaced by a filter change.
				FarmaciasFragment frag = (FarmaciasFragment) getFragmentManager().findFragmentById(R.id.framelayout_contenedor_listado_farmacias);
				if (frag != null) {
					ArrayList<Farmacia> listaFarmacias = frag.getFarmacias();
					// Sharing needs at least one pharmacy. An empty or missing list makes the item
					// do nothing.
					if ((listaFarmacias != null) && (listaFarmacias.size() > 0)) {
						// Near-me lists are started without this extra, so the share text then
						// gets null as the locality name.
						String nombreLocalidad = getIntent().getStringExtra("NOMBRE_LOCALIDAD");
			    		Calendar calendar = Calendar.getInstance();
			    		SimpleDateFormat sdfInput = new SimpleDateFormat("yyyyMMdd");
			    		try {
			    			calendar.setTime(sdfInput.parse(getIntent().getStringExtra("FECHA")));
			    		} catch (ParseException e) {
			    			e.printStackTrace();
			    			// Leaves the switch without sharing when the date cannot be parsed.
			    			break;
			    		}
			    		SimpleDateFormat sdfOutput = new SimpleDateFormat(getString(R.string.formato_fecha_dia_mes));
						String fecha = sdfOutput.format(calendar.getTime());
						
			    		String texto = "";
			    		try {
			    			// The negated flag tells buildShareText the list is duty-only. Any
			    			// exception while building the text cancels the share.
			    			texto = PharmacyUtils.buildShareText(this, listaFarmacias, fecha, 
			    					nombreLocalidad, !mostrarTodasFarmacias);
			    		} catch (Exception e) {
			    			e.printStackTrace();
			    			break;
			    		}
			    		Intent sendIntent = new Intent();
		    			sendIntent.setAction(Intent.ACTION_SEND);
		    			sendIntent.putExtra(Intent.EXTRA_TEXT, texto);
		    			sendIntent.setType("text/plain");
		    			startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.compartir_via)));
					}
				}
				break;
			case R.id.ver_mapa:
				FarmaciasFragment frag2 = (FarmaciasFragment) getFragmentManager().findFragmentById(R.id.framelayout_contenedor_listado_farmacias);
				if (frag2 != null) {
					ArrayList<Farmacia> listaFarmacias = frag2.getFarmacias();
					// Unlike sharing, the map opens even for an empty list; only a missing list is
					// skipped.
					if (listaFarmacias != null) {
						openMap(listaFarmacias);
					}
				}
					
				break;
			case R.id.mostrar_solo_guardias:
			case R.id.mostrar_todas:
				// A tap on the already checked item does nothing. Otherwise the list is rebuilt
				// with the other filter for the same date and position.
				if (!item.isChecked()) {
					item.setChecked(!item.isChecked());
					
					Bundle bArgs = new Bundle();
					bArgs.putString("FECHA", getIntent().getStringExtra("FECHA"));
					// No ID_LOCALIDAD is set, because these items are visible only in position
					// mode.
					bArgs.putDoubleArray("POSICION", posicion);
					// Tapping mostrar_todas sets the flag to true and mostrar_solo_guardias sets
					// it to false; onSaveInstanceState then stores this new value.
					mostrarTodasFarmacias = item.getItemId() == R.id.mostrar_todas;
					bArgs.putBoolean("MOSTRAR_TODAS_FARMACIAS_CERCANAS", mostrarTodasFarmacias);

					FarmaciasFragment nuevoFrag = new FarmaciasFragment();
					// replace drops the current list fragment in favour of the new one.
					getFragmentManager().beginTransaction().replace(R.id.framelayout_contenedor_listado_farmacias, nuevoFrag).commit();
					nuevoFrag.setArguments(bArgs);
				}
				break;
			case android.R.id.home:
				// The home arrow closes this screen and returns to whichever screen started it.
				finish();
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}
	

	@Override
	public void onFarmaciaSeleccionada(Farmacia farmacia) {
		this.farmacia = farmacia;
		// Own-API pharmacies already carry their details and go straight to the actions screen.
		// Places ones first have their details fetched, and the spinner stays on until onResult.
		if (farmacia.getApiPropia()) {
			// Mostrar las opciones de la farmacia
			Intent intent = new Intent(this, AccionesFarmaciaActivity.class);
			intent.putExtra("Farmacia", farmacia);
			intent.putExtra("OPCION_UBICACION", true);
			startActivity(intent);

		} else { // Pide los detalles de la farmacia a Google Places
			
    		setProgressBarIndeterminateVisibility(true);
    		
			// The template is filled with the place id and then the API key, in that order.
			String url = String.format(getString(R.string.google_places_details_api_url), 
    				farmacia.getPlaceId(), getString(R.string.google_api_browsers_apps_key));
			// This activity is given as the SimpleResultCallback, so onResult below handles the
			// reply.
			new HttpRequestTask(this, this, url).execute();
		}
	}
	

	@Override
	public void onResult(Context context, String result, String error) {
		// The spinner turned on in onFarmaciaSeleccionada is cleared whatever the outcome.
		setProgressBarIndeterminateVisibility(false);
		
		// A non-empty error message shows a dialog and does not open the actions screen.
		if ((error != null) && (!error.isEmpty())) {
			CustomDialogFragment newFragment = new CustomDialogFragment("", error, getString(R.string.aceptar));
			newFragment.setCallback(new NoOpDialogListener(this));
			newFragment.show(getFragmentManager(), "");
		} else {
			try {
				JSONObject jsonWrapper = new JSONObject(result);
				// A reply without a "result" key throws JSONException, which the catch below
				// reports.
				JSONObject jsonResponse = (JSONObject) jsonWrapper.get("result");
				// An empty result object still opens the actions screen, using only the data the
				// pharmacy already had.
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
				// Parse failures show the exception message under the error title.
				CustomDialogFragment newFragment = new CustomDialogFragment(
						getString(R.string.error), e.getMessage(), getString(R.string.aceptar));
				newFragment.setCallback(new DismissOnlyDialogListener(this));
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
 
		// Any exception from building or starting the map intent ends in the warning dialog below.
		try {		
			Intent intent = new Intent(this, MapActivity.class);		
			intent.putParcelableArrayListExtra("LISTA_FARMACIAS", listaResultados);
			// Only near-me lists have a position to centre the map on.
			if (posicion != null) {
				intent.putExtra("POSICION", posicion);
			}
			startActivity(intent);
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.no_existe_app_mapas))
					.setCancelable(false)
					.setNegativeButton(getString(R.string.aceptar),
							new CancelDialogClickListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
}
