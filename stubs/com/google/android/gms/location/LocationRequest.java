// Stand-in for Google Play services location; hands on to Android's LocationManager (see README).
package com.google.android.gms.location;

/**
 * Stand-in for Play services' location request: the interval and priority that LocationClient
 * hands on to Android's LocationManager.
 */
public final class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	long interval;
	int priority;

	/**
	 * Priority and interval start at 0 here, not at Play services' balanced priority and one-hour
	 * interval.
	 */
	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	/**
	 * LocationManager takes one interval only, the one given to setInterval.
	 */
	public LocationRequest setFastestInterval(long millis) {
		return this;
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}
}
