// Stand-in for Google Maps (Play services); keeps and shows the marker and map type (see README).
package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services' map position.
 */
public final class LatLng {

	public final double latitude;
	public final double longitude;

	/**
	 * Latitude is not clamped nor longitude wrapped, unlike Play services.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return latitude + ", " + longitude;
	}
}
