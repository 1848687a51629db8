package es.fennolix.pharmasearch;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Actividad que permite elegir el tipo de farmacias cercanas a mostrar
 */
public class SelectTipoFarmaciaActivity extends android.app.Activity {
	/**
	 * Set by the radio buttons, and kept across recreation under MOSTRAR_TODAS_FARMACIAS_CERCANAS.
	 */
	boolean showAllPharmacies = false;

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

	/**
	 * Guarda la información para que esté disponible en una posterior recreación de la actividad
	 * @param outState Elemento de tipo Bundle en el que se guardarán los datos
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("MOSTRAR_TODAS_FARMACIAS_CERCANAS", showAllPharmacies);
	}

	@Override
	protected void onCreate(Bundle instanceState) {
		// Must be requested before setContentView, so it comes before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(instanceState);

		setContentView(R.layout.activity_select_cerca_de_mi);

		// La ventana ocupa todo el espacio disponible y no es modal
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		// FLAG_NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it. The
		// size is then forced through the window attributes.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);

		// Botones de cancelar y aceptar
		Button btnCancel = (Button) findViewById(R.id.btnCancelar);
		btnCancel.setOnClickListener(new CancelClickListener(this));

		Button btnConfirm = (Button) findViewById(R.id.btnAceptar);
		btnConfirm.setOnClickListener(new ConfirmClickListener(this));

		if (instanceState != null) {
			// Restaurar el tipo seleccionado con el ultimo que se cargó
			showAllPharmacies = instanceState.getBoolean("MOSTRAR_TODAS_FARMACIAS_CERCANAS");
		}
	}

	/**
	 * Guarda el tipo de farmacias seleccionado
	 * @param view Elemento de la interfaz de usuario seleccionado
	 */
	public void onRadioButtonClicked(View view) {
		// Determina si el elemento fue seleccionado
		boolean checked = ((RadioButton) view).isChecked();

		// Uncheck events leave the value alone, so only the newly selected button decides it.
		// Other ids are ignored.
		switch(view.getId()) {
			case R.id.rb_solo_guardias:
				if (checked) {
					showAllPharmacies = false;
				}
				break;
			case R.id.rb_todas:
				if (checked) {
					showAllPharmacies = true;
				}
				break;
		}
	}
}
