// Stand-in for Google Play services (common) (see README).
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Stand-in for Play services' client callbacks, as the location and plus stand-ins call them.
 */
public interface GooglePlayServicesClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
