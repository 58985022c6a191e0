/*
 * Base screen that, when created, keeps the shared NKLTApplication and registers for GCM. It gives
 * subclasses getLocationArea, which turns the stored latitude and longitude into a place name.
 */
package com.fennenix.view;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;

import com.fennenix.common.NKLTApplication;
import com.fennenix.util.Util;

import java.io.IOException;
import java.util.List;

public class BaseActivity extends Activity {

	private NKLTApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		application = (NKLTApplication) getApplicationContext();
		Util.registerGCM(this);
	}

	/**
	 * Must run after onCreate, because application is set there.
	 */
	public String getLocationArea() {
		Geocoder gc = new Geocoder(this);
		StringBuffer area = new StringBuffer();
		try {
			Log.v("TAG", "Latitude : " + application.getLatitude()
					+ "\nLongitude : " + application.getLongitude());
			// Asks for at most one address. If the geocoder throws an IOException, the trace is
			// printed and an empty string is returned.
			List<Address> list = gc.getFromLocation(application.getLatitude(),
					application.getLongitude(), 1);
			if (list.size() > 0) {
				Address address = list.get(0);
				Log.v("TAG", "City : " + address.getLocality());
				Log.v("TAG", "Country : " + address.getCountryName());
				// Builds "city,country", for example "Bergen,Norway". A missing locality or
				// country is appended as the text null.
				area.append(address.getLocality() + ",");
				area.append(address.getCountryName());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return area.toString();
	}
}
