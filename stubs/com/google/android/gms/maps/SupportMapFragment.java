// Stand-in for Google Maps (Play services); keeps and shows the marker and map type (see README).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for Play services' map fragment: its view is a TextView in which its GoogleMap lists the
 * map type, the camera and the markers.
 */
public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(getActivity());
		map = new GoogleMap(view);
		return view;
	}

	/**
	 * The map, or null before the view is created.
	 */
	public GoogleMap getMap() {
		return map;
	}
}
