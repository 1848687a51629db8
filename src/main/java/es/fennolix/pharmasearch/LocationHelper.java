/*
 * Registers GPS and network location listeners with the system LocationManager and records whether
 * either provider is enabled. requestUpdates must run before removeUpdates, because the manager is
 * only obtained in requestUpdates. isAvailable reflects the latest requestUpdates call and is
 * false before any call.
 */
package es.fennolix.pharmasearch;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

	public class LocationHelper {
		
		public interface LocationCallback {
			public void onLocation(Location location);
		}
		
		boolean gpsEnabled = false;
		boolean networkEnabled = false;
		boolean available = false;
		
		Context context;
		LocationCallback listener;
		
		LocationManager locationManager;
	    LocationListener gpsListener = new GpsLocationListener(this);
	    LocationListener networkListener = new NetworkLocationListener(this);
		
		public LocationHelper(Context context, LocationCallback listener) {
			this.context = context;
			this.listener = listener;
		}
		
		public boolean isAvailable() {
			return this.available;
		}

		/**
		 * Deja de escuchar a ambos proveedores
		 */
		public void removeUpdates() {
			this.locationManager.removeUpdates(this.gpsListener);
			this.locationManager.removeUpdates(this.networkListener);
		}
		
		public void requestUpdates() {
			if (this.locationManager == null)
				this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	    	
	    	// A provider check that throws leaves its flag at the previous value, which is false
	    	// on the first call.
	    	try { this.gpsEnabled = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); } catch (Exception ex) {}
	    	try { this.networkEnabled = this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER); } catch (Exception ex) {}
	    	
	    	if ( !this.gpsEnabled && !this.networkEnabled ) {
	    		this.available = false;
	    	} else {
	    		this.available = true;
	    		if (this.gpsEnabled) {
			        // Each enabled provider is asked for updates with a minimum interval of 10000
			        // ms and a minimum distance of 10 m.
			        this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, this.gpsListener);
	    		}
	    		if (this.networkEnabled) {
			        this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 10, this.networkListener);
	    		}
	    	}
	    }
	}
