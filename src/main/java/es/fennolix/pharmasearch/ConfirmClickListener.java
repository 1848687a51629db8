/*
 * Closes the pharmacy-type selection screen on click with RESULT_OK, returning the activity's
 * current showAllPharmacies value in the "RESULT" extra of the result intent.
 */
package es.fennolix.pharmasearch;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
	
	final SelectTipoFarmaciaActivity activity;

	ConfirmClickListener(SelectTipoFarmaciaActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		data.putExtra("RESULT", activity.showAllPharmacies);
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}
}
