package es.fennolix.pharmasearch;

/**
 * Listener del proveedor de red: trata la primera posicion igual que el del GPS
 */
class NetworkLocationListener extends GpsLocationListener {

    NetworkLocationListener(LocationHelper helper) {
        super(helper);
    }
}
