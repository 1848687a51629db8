/*
 * Dialog callback that closes the splash screen activity with finish when its dialog is confirmed.
 */
package es.fennolix.pharmasearch;

class SplashFinishCallback implements CustomDialogFragment.DialogCallback {
	
	final SplashScreenActivity activity;

	SplashFinishCallback(SplashScreenActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onConfirm() {
		this.activity.finish();
	}
}
