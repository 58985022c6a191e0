/*
 * Shows one piece of equipment on a Google map. onCreate reads latitude, longitude, ID and name
 * from the launching intent. init binds the views and, when both coordinates were non-zero,
 * centres the map at zoom 10 with an azure marker. onClick handles the back button and two icons
 * that change the map type and swap which icon is visible.
 */
package com.fennenix.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fennenix.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapEquipmentActivity extends FragmentActivity implements View.OnClickListener{
	
	private GoogleMap mMap;
	private String latitude;	
	private String longitude;
	private String equipmentId;
	private String equipmentName;
	private Button btnBack;
	private ImageView mSatelliteView;
	private ImageView mStreetView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log_map);
		if (getIntent() != null) {
			Intent intentMap = getIntent();
			// 0 is the default when an extra is missing.
			double lat = intentMap.getDoubleExtra(getString(R.string.intent_lat), 0);
			double lon = intentMap.getDoubleExtra(getString(R.string.intent_lon), 0);
			// Because 0 also means missing, a point exactly on the equator or the prime meridian
			// is treated as having no location, and no camera move or marker follows.
			if (lat != 0 && lon != 0) {
				latitude = String.valueOf(lat);
				longitude = String.valueOf(lon);
			}

			// An absent ID becomes "" so the marker title reads "ID:" rather than "ID:null"; the
			// name gets no default, so a missing name is concatenated as "EquipmentName:null".
			if(intentMap.getStringExtra(getString(R.string.intent_id)) == null){
				equipmentId = "";
			} else {
				equipmentId = intentMap.getStringExtra(getString(R.string.intent_id));
			}
			
			equipmentName = intentMap.getStringExtra(getString(R.string.intent_name));
		}
		init();
		btnBack.setOnClickListener(this);
		mSatelliteView.setOnClickListener(this);
		mStreetView.setOnClickListener(this);
		
	}
	
	private void init() {
		
		btnBack = (Button)findViewById(R.id.log_map_activity_btn_Back);
		mSatelliteView = (ImageView)findViewById(R.id.log_map_satelliteview);
		mStreetView = (ImageView)findViewById(R.id.log_map_streetview);
		
		if (mMap == null) {
			// getMap can return null, for example when Google Play services is unavailable; the
			// next check then skips all map setup.
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			if (mMap != null && latitude != null && longitude != null && (!latitude.equalsIgnoreCase("null")) && (!longitude.equalsIgnoreCase("null")) ) {
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(latitude), Double.valueOf(longitude)), 10));
				mMap.addMarker(new MarkerOptions().title("ID:"+equipmentId).snippet("EquipmentName:"+equipmentName).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)).position(new LatLng(Double.valueOf(latitude), Double.valueOf(longitude))));
			}
		}
	}

	@Override
	public void onClick(View v) {

		if(v == btnBack) {
			finish();
		} else if (v == mSatelliteView && mMap != null) {
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mSatelliteView.setVisibility(View.GONE);
			mStreetView.setVisibility(View.VISIBLE);
		} else if(v == mStreetView && mMap != null){
			mSatelliteView.setVisibility(View.VISIBLE);
			mStreetView.setVisibility(View.GONE);
			mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		}
	}


	
}
