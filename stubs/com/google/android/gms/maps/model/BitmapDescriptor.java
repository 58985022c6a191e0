// Stand-in for Google Maps (Play services); keeps and shows the marker and map type (see README).
package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services' marker image: the default marker in one hue.
 */
public final class BitmapDescriptor {

	private final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}

	@Override
	public String toString() {
		return "marker hue " + hue;
	}
}
