/*
 * Confirm callback that opens the system location source settings screen, started from the map
 * activity, so the user can turn location on.
 */
package es.fennolix.pharmasearch;

import android.content.Intent;
import android.provider.Settings;

class OpenLocationSettingsMapListener implements CustomDialogFragment.DialogCallback {
    final MapActivity activity;

    OpenLocationSettingsMapListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        Intent intent = new Intent ( Settings.ACTION_LOCATION_SOURCE_SETTINGS ) ;
        activity.startActivity(intent);
    }
}
