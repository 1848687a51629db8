package es.fennolix.pharmasearch;

import android.os.Bundle;
import android.view.View;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

/**
 * Actividad con los datos de una farmacia y sus acciones: llamar, compartir, como llegar, ver en el mapa y cerrar
 */
public class AccionesFarmaciaActivity extends android.app.Activity {

	/**
	 * Farmacia mostrada; la leen los listeners de los botones
	 */
	Farmacia farmacia;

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
	protected void onCreate(Bundle instanceState) {
		super.onCreate(instanceState);
		setContentView(R.layout.activity_acciones_farmacia);

		farmacia = getIntent().getParcelableExtra("Farmacia");
		// Abierta desde un listado se mantiene tras cada accion; desde el mapa se cierra
		boolean opcionUbicacion = getIntent().getBooleanExtra("OPCION_UBICACION", false);

		// Los datos se muestran igual que en una fila del listado, ocultando los vacios
		new FarmaciasAdapter(null, this, R.layout.elemento_listado_farmacias, new ArrayList<Farmacia>())
				.a(farmacia, findViewById(android.R.id.content));

		findViewById(R.id.btnLlamar).setOnClickListener(new DialClickListener(this, !opcionUbicacion));
		findViewById(R.id.btnCompartir).setOnClickListener(new ShareClickListener(this, !opcionUbicacion));
		findViewById(R.id.btnComoLlegar).setOnClickListener(new MapLinkClickListener(this, !opcionUbicacion));
		View btnVerMapa = findViewById(R.id.btnVerMapa);
		btnVerMapa.setOnClickListener(new MapButtonListener(this));
		btnVerMapa.setVisibility(opcionUbicacion ? View.VISIBLE : View.GONE);
		findViewById(R.id.btnCerrar).setOnClickListener(new FinishOnClickListener(this));
	}
}
