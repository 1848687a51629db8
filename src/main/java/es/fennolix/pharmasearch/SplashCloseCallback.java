/*
 * Dialog callback that simply finishes the splash screen activity once the dialog is confirmed.
 */
package es.fennolix.pharmasearch;

class SplashCloseCallback implements CustomDialogFragment.DialogCallback {
	
	final SplashScreenActivity activity;
	
	SplashCloseCallback(SplashScreenActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onConfirm() {
		this.activity.finish();
	}
}
