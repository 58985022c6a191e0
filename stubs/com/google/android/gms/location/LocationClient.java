// Stand-in for Google Play services location; hands on to Android's LocationManager (see README).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesClient;

/**
 * Stand-in for Play services' location client: it hands on to Android's LocationManager. connect()
 * calls onConnected at once. Without the location permission there is no fix and no update.
 */
public class LocationClient {

	private static final String TAG = LocationClient.class.getSimpleName();

	private final LocationManager locationManager;
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private android.location.LocationListener updates;
	private boolean connected;

	/**
	 * failedListener is ignored, as connect() never fails here.
	 */
	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.callbacks = callbacks;
	}

	public void connect() {
		connected = true;
		callbacks.onConnected(null);
	}

	public void disconnect() {
		if (updates != null) {
			locationManager.removeUpdates(updates);
			updates = null;
		}
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * The last known GPS fix, else the last known network fix, else null.
	 */
	public Location getLastLocation() {
		// Works without connect() having been called, unlike Play services, whose client must be
		// connected first.
		try {
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			Log.e(TAG, e.toString());
			return null;
		}
	}

	/**
	 * Updates come from GPS for high accuracy, else from the network, at the request's interval.
	 */
	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER
				: LocationManager.NETWORK_PROVIDER;
		updates = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		try {
			locationManager.requestLocationUpdates(provider, request.interval, 0, updates);
		} catch (SecurityException e) {
			Log.e(TAG, e.toString());
		}
	}
}
