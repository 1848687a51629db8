/*
 * Closes the pharmacy-type selection screen on click and reports RESULT_CANCELED with an empty
 * intent, so the caller receives no choice.
 */
package es.fennolix.pharmasearch;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
	
	final SelectTipoFarmaciaActivity activity;

	CancelClickListener(SelectTipoFarmaciaActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		activity.setResult(Activity.RESULT_CANCELED, data);
		activity.finish();
	}
}
