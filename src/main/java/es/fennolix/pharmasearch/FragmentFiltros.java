/*
 * Builds the filter panel: province and locality spinners seeded from JSON passed in the host
 * activity's intent, and a grid of three day cells. Choosing a different province stores it in
 * shared preferences and starts a signed HTTP request; its onResult replaces the locality list.
 * Tapping a day cell sends the selected locality and a date string to the host activity, which
 * must implement OnFechaSeleccionadaListener. The field buscando is shared with DateCellAdapter,
 * which sets it.
 */
package es.fennolix.pharmasearch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragmento de los filtros de la pantalla principal: provincia, localidad y dia (hoy, mañana o "Cerca de mí")
 */
public class FragmentFiltros extends android.app.Fragment implements
		SignedHttpRequestTask.ResultCallback, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

	/**
	 * Callback para comunicar a la actividad la localidad y el dia elegidos
	 */
	public interface OnFechaSeleccionadaListener {
		/**
		 * @param fecha	Dia en formato yyyyMMdd, o el texto 'fecha_guardias_cercanas' para "Cerca de mí"
		 */
		void onFechaSeleccionada(String idLocalidad, String nombreLocalidad, String fecha);
	}

	/**
	 * Lo marca DateCellAdapter tras preparar la primera celda
	 */
	boolean buscando = false;

	/**
	 * Both spinners are kept because later callbacks replace the locality adapter and read its
	 * selection.
	 */
	private Spinner spProvincias;
	private Spinner spLocalidades;
	/**
	 * Provincia cuyas localidades se muestran
	 */
	private String idProvincia;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vista = inflater.inflate(R.layout.fragment_filtros, container, false);
		spProvincias = (Spinner) vista.findViewById(R.id.spProvincias);
		spLocalidades = (Spinner) vista.findViewById(R.id.spLocalidades);

		// Provincias y localidades iniciales que ha cargado la pantalla de presentacion
		Bundle extras = getActivity().getIntent().getExtras();
		// Any exception here, such as malformed JSON, a missing key or an empty province list,
		// ends in an error dialog; the province listener is still attached afterwards.
		try {
			ArrayList<SpinnerItem> provincias = leerElementos(new JSONArray(extras.getString("Provincias")));
			// Restores the province saved on an earlier run. If no province matches the saved id,
			// the index stays 0 and the first province is shown.
			idProvincia = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("PREFS_PROVINCIA", "");
			int seleccionada = 0;
			// The loop does not stop at the first hit, so if ids repeat, the last matching
			// position wins.
			for (int p = 0; p < provincias.size(); p++) {
				if (provincias.get(p).getKey().equals(idProvincia)) {
					seleccionada = p;
				}
			}
			// idProvincia is set to the shown key before the listener is attached. When the
			// spinner reports its initial selection, onItemSelected then finds equal ids and does
			// not request the localities again. An empty list throws here and is caught below.
			idProvincia = provincias.get(seleccionada).getKey();
			spProvincias.setAdapter(new SpinnerItemAdapter(getActivity(), provincias));
			spProvincias.setSelection(seleccionada);
			spLocalidades.setAdapter(new SpinnerItemAdapter(getActivity(), leerElementos(new JSONArray(extras.getString("Localidades")))));
		} catch (Exception e) {
			mostrarMensaje(getString(R.string.error), e.getMessage());
		}
		spProvincias.setOnItemSelectedListener(this);

		// Celdas de hoy, mañana y "Cerca de mí" (esta con el año 1)
		ArrayList<Calendar> fechas = new ArrayList<Calendar>();
		// Cell order is today, tomorrow, then the near-me cell. That cell is marked by setting its
		// year to 1, which onItemClick checks for.
		fechas.add(Calendar.getInstance());
		Calendar maniana = Calendar.getInstance();
		maniana.add(Calendar.DATE, 1);
		fechas.add(maniana);
		Calendar cercaDeMi = Calendar.getInstance();
		cercaDeMi.set(Calendar.YEAR, 1);
		fechas.add(cercaDeMi);
		GridView gvFechas = (GridView) vista.findViewById(R.id.gvFechas);
		// The fragment is passed in so the adapter can set buscando.
		gvFechas.setAdapter(new DateCellAdapter(this, getActivity(), R.layout.celda_fecha, fechas));
		gvFechas.setOnItemClickListener(this);
		return vista;
	}

	/**
	 * Every object must have Id and Nombre, or a JSONException drops the whole list. getString
	 * coerces a numeric Id such as 44 into the text "44".
	 */
	private static ArrayList<SpinnerItem> leerElementos(JSONArray datos) throws Exception {
		ArrayList<SpinnerItem> elementos = new ArrayList<SpinnerItem>();
		for (int e = 0; e < datos.length(); e++) {
			JSONObject dato = datos.getJSONObject(e);
			elementos.add(new SpinnerItem(dato.getString("Id"), dato.getString("Nombre")));
		}
		return elementos;
	}

	private void mostrarMensaje(String titulo, String mensaje) {
		new CustomDialogFragment(titulo, mensaje, getString(R.string.aceptar)).show(getActivity().getFragmentManager(), "");
	}

	/**
	 * Al elegir otra provincia se guarda para el proximo inicio y se piden sus localidades
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The comparison skips selection events that repeat the current province, including the
		// spinner's initial event.
		String idElegida = ((SpinnerItem) parent.getItemAtPosition(position)).getKey();
		if (!idElegida.equals(idProvincia)) {
			idProvincia = idElegida;
			SharedPreferences.Editor editor = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
			editor.putString("PREFS_PROVINCIA", idProvincia);
			// apply saves asynchronously, so the request below does not wait for the write.
			editor.apply();

			// The format arguments are the server address, the service name and the province id,
			// in that order.
			String serviceURL = String.format(getString(R.string.pharma_search_api_url_localidades),
					getString(R.string.direccion_ip_servidor), getString(R.string.pharma_search_api_nombre_ws), idProvincia);
			// The tag "Localidades" comes back in onResult, where it names the JSON array to read
			// and fills the no-results message.
			new SignedHttpRequestTask(getActivity(), getString(R.string.pharma_search_api_user), getString(R.string.pharma_search_api_key),
					this, serviceURL, "Localidades").execute();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onResult(Context context, String response, String tag, String errorMessage) {
		// The response can arrive after the fragment has been detached; everything below needs the
		// activity, so a late result is dropped.
		if (getActivity() == null) {
			return;
		}
		// On an error the message is shown and the current localities stay as they are.
		if (errorMessage != null && !errorMessage.isEmpty()) {
			mostrarMensaje("", errorMessage);
			return;
		}
		try {
			ArrayList<SpinnerItem> localidades = leerElementos(new JSONObject(response).getJSONArray(tag));
			// An empty list is still installed after the warning, so the spinner becomes empty and
			// onItemClick ignores taps.
			if (localidades.isEmpty()) {
				mostrarMensaje(getString(R.string.atencion), String.format(getString(R.string.sin_resultados), tag));
			}
			spLocalidades.setAdapter(new SpinnerItemAdapter(getActivity(), localidades));
		} catch (Exception e) {
			mostrarMensaje(getString(R.string.error), e.getMessage());
		}
	}

	/**
	 * Pulsacion en una celda de dia: se comunica la localidad elegida y el dia
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// This is null when the locality spinner has no items; the tap is then ignored.
		SpinnerItem localidad = (SpinnerItem) spLocalidades.getSelectedItem();
		if (localidad == null) {
			return;
		}
		Calendar dia = (Calendar) parent.getItemAtPosition(position);
		// Year 1 identifies the near-me cell, which sends the fecha_guardias_cercanas text. Any
		// other cell sends eight digits: year, month, day. The host cast throws if the activity
		// does not implement the listener.
		String fecha = dia.get(Calendar.YEAR) == 1 ? getString(R.string.fecha_guardias_cercanas)
				: new SimpleDateFormat("yyyyMMdd").format(dia.getTime());
		((OnFechaSeleccionadaListener) getActivity()).onFechaSeleccionada(localidad.getKey(), localidad.getLabel(), fecha);
	}
}
