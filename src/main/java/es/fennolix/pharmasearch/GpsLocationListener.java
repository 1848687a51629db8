package es.fennolix.pharmasearch;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Listener del proveedor GPS: con la primera posicion detiene las actualizaciones de ambos
 * proveedores del helper y se la entrega a su callback
 */
class GpsLocationListener implements LocationListener {
    final LocationHelper helper;

    GpsLocationListener(LocationHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onLocationChanged(Location location) {
        helper.removeUpdates();
        helper.listener.onLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
