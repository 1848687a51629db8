/*
 * Dialog callback whose confirmation ends the splash screen activity by calling its finish method.
 */
package es.fennolix.pharmasearch;

class SplashExitCallback implements CustomDialogFragment.DialogCallback {
	
	final SplashScreenActivity activity;

	SplashExitCallback(SplashScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
		this.activity.finish();
	}
}
