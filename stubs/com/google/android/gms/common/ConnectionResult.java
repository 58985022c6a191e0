// Stand-in for Google Play services (common) (see README).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Stand-in for Play services' connection result. The stand-in clients always connect, so no result
 * here has a resolution to start.
 */
public class ConnectionResult {

	public static final int SUCCESS = 0;

	public boolean hasResolution() {
		return false;
	}

	/**
	 * Empty here, unlike Play services, which starts the resolution's intent.
	 */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
	}
}
