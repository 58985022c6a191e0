// Stand-in for Google Maps (Play services); keeps and shows the marker and map type (see README).
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services' map: no tiles are drawn. It keeps the map type, the camera and the
 * markers, and lists them in its TextView after every change.
 */
public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_HYBRID = 4;

	private final TextView view;
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private int mapType = MAP_TYPE_NORMAL;
	private CameraUpdate camera;

	GoogleMap(TextView view) {
		this.view = view;
		show();
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
		show();
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
		show();
	}

	/**
	 * Returns nothing here, unlike Play services, which returns the added Marker.
	 */
	public void addMarker(MarkerOptions options) {
		markers.add(options);
		show();
	}

	private void show() {
		StringBuilder text = new StringBuilder("Map type: " + (mapType == MAP_TYPE_HYBRID ? "hybrid" : "normal"));
		if (camera != null) {
			text.append("\nCamera: ").append(camera);
		}
		for (MarkerOptions marker : markers) {
			text.append("\nMarker: ").append(marker);
		}
		view.setText(text);
	}
}
