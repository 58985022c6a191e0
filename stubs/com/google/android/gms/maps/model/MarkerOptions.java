// Stand-in for Google Maps (Play services); keeps and shows the marker and map type (see README).
package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services' marker options: what GoogleMap shows of a marker.
 */
public final class MarkerOptions {

	private String title;
	private String snippet;
	private BitmapDescriptor icon;
	private LatLng position;

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	/**
	 * The marker as one line: title, snippet, position and icon.
	 */
	@Override
	public String toString() {
		return title + " " + snippet + " at " + position + " (" + icon + ")";
	}
}
