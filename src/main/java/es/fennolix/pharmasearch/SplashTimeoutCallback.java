/*
 * Dialog callback that finishes the splash screen activity when the user confirms the dialog.
 */
package es.fennolix.pharmasearch;

class SplashTimeoutCallback implements CustomDialogFragment.DialogCallback {

	final SplashScreenActivity activity;
	
	SplashTimeoutCallback(SplashScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
		this.activity.finish();
	}

}
