// Stand-in for the Appsee analytics SDK (see README).
package com.appsee;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Appsee analytics library: the start and events go to the log only.
 */
public final class Appsee {

	private static final String TAG = Appsee.class.getSimpleName();

	private Appsee() {
	}

	public static void start(String apiKey) {
		// The API key is ignored, not even logged.
		Log.d(TAG, "start");
	}

	public static void addEvent(String eventName, Map<String, ? extends Object> properties) {
		Log.d(TAG, "event: " + eventName + " " + properties);
	}
}
