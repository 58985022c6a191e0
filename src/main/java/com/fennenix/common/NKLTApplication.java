/*
 * Holds process-wide state for the app. On start it opens a private SharedPreferences file named
 * after the app, starts Appsee, connects a Google Play services LocationClient and restores a
 * stored Twitter session. The location client calls back into this object: once connected it reads
 * the last known fix and asks for periodic updates, and each update overwrites latitude and
 * longitude, which stay 0.0 until a fix arrives. Other screens reach the preferences, coordinates,
 * Twitter session, dialog helper and menu lists through the Application instance.
 */
package com.fennenix.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;

import com.appsee.Appsee;
import com.fennenix.R;
import com.fennenix.twitter.TwitterLogin;
import com.fennenix.util.Util;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Application class hold the latitude and longitude. LocationClient, SharedPreference object
 *
 */
public class NKLTApplication extends Application implements
															LocationListener,
															GooglePlayServicesClient.ConnectionCallbacks,
															GooglePlayServicesClient.OnConnectionFailedListener{

	private LocationRequest  mLocationRequest;
	private LocationClient mLocationClient;
	
	private SharedPreferences preferences;
	private double latitude = 0.0;
	private double longitude = 0.0;
	private TwitterLogin twitterLogin;
	public int reminderCount = 5;
	public String deviceId;
	public String activityString;
	public int rateCount;

	/**
	 * Menu related data
	 */

	public ArrayList<String> menuName = new ArrayList<String>();
	public ArrayList<String>	menuImage = new ArrayList<String>();
	public ArrayList<String>	menuActivity = new ArrayList<String>();
	public ArrayList<Object>	menuColor = new ArrayList<Object>();
	public ArrayList<Object>	menuTextColor = new ArrayList<Object>();
	public ArrayList<Object>	menuWSColor = new ArrayList<Object>();
	public Boolean isStoreMenu = false;


	public void onCreate() {
		super.onCreate();

		// Every store and get helper below uses this file, so they work only after onCreate has
		// run.
		preferences = getSharedPreferences(getString(R.string.app_name), Activity.MODE_PRIVATE);

		try {
			// Errors from the broadcast or from starting Appsee are only logged, so the location
			// and Twitter setup below still run.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			Appsee.start(getString(R.string.aapsee_key));
		} catch (Exception e) {
			Log.e(getApplicationContext().getClass().getSimpleName(), e.toString());
		}
		
		locationWork();
		initTwitter();
	}

	/**
	 * Return the shared preference object. Using shared preference we can store
	 * some constant value.
	 */
	public SharedPreferences getPreferences() {
		return preferences;
	}

	/**
	 * Store in shared preference
	 * 
	 * @param strKey
	 * @param strValue
	 */
	public void storeInSharedPreference(String strKey, String strValue) {
		// commit writes synchronously, so a caller can read the value back as soon as this
		// returns.
		preferences.edit().putString(strKey, strValue).commit();
	}

	/**
	 * Store in shared preference
	 * 
	 * @param strKey
	 * @param strValue
	 */
	public void storeInSharedPreference(String strKey, boolean strValue) {
		preferences.edit().putBoolean(strKey, strValue).commit();
	}
	/**
	 * Store in shared preference
	 * 
	 * @param strKey
	 * @param strValue
	 */
	public void storeInSharedPreference(String strKey, int strValue) {
		preferences.edit().putInt(strKey, strValue).commit();
	}

	/**
	 * Get in shared preference
	 * 
	 * @param context
	 * @param key
	 */

	public String getString(Context context, String key) {
		// The context argument is not used, and a missing key gives an empty string.
		SharedPreferences.Editor editor = preferences.edit();
		String data = preferences.getString(key, "");
		editor.commit();
		return data;
	}
	/**
	 * Get in shared preference
	 * 
	 * @param context
	 * @param key
	 */

	public int getInt(Context context, String key) {
		SharedPreferences.Editor editor = preferences.edit();
		// A missing key gives 0.
		int data = preferences.getInt(key, 0);
		editor.commit();
		return data;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Display common dialog for application
	 * @param context
	 * @param strMessage
	 * @param isFinish 
	 */
	public void displayDialog(Context context, String strMessage, boolean isFinish) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.app_name));
		builder.setMessage(strMessage);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setCancelable( false );
		builder.setPositiveButton("Ok",  new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// When isFinish is true the context is cast to Activity, so callers must then pass
				// an Activity; that Activity is finished when Ok is pressed.
				if(isFinish)
					((Activity) context).finish();
			}
		});
		AlertDialog alertDialog = builder.create();
		// The TYPE_SYSTEM_ALERT window type places the dialog in a system-level layer instead of
		// the caller's own window.
		alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alertDialog.show();
	}

	/**
	 * if user login by twitter then all initialization do through this method
	 */
	private void initTwitter(){
		// A TwitterLogin is built only when both a token and a secret are stored and non-empty;
		// otherwise getTwitterLogin returns null until setTwitterLogin supplies one.
		if(twitterLogin == null){
			String token = getSharedPreferences(TwitterLogin.PREFERENCE_NAME, MODE_PRIVATE).getString(TwitterLogin.PREF_KEY_TOKEN, ""); 
			String secret = getSharedPreferences(TwitterLogin.PREFERENCE_NAME, MODE_PRIVATE).getString(TwitterLogin.PREF_KEY_SECRET, "");
			if(!token.equalsIgnoreCase("") && !secret.equalsIgnoreCase("")){
				twitterLogin = new TwitterLogin(getApplicationContext());
			}
		}
	}

	public TwitterLogin getTwitterLogin() {
		return twitterLogin;
	}

	public void setTwitterLogin(TwitterLogin twitterLogin) {
		this.twitterLogin = twitterLogin;
	}

	private void locationWork(){
		mLocationRequest = LocationRequest.create();
		// Both intervals are in milliseconds: 1000000 ms is 1000 seconds, about 16.7 minutes
		// between updates.
		mLocationRequest.setInterval(1000000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setFastestInterval(1000000);

		// This object serves as the connection and failure callback, so once the client connects,
		// onConnected runs getLocation.
		mLocationClient = new LocationClient(this, this, this);
		mLocationClient.connect();
	}

	/**
	 * Returns true only when Google Play services reports SUCCESS; any other code is logged and
	 * gives false.
	 */
	private boolean servicesConnected() {
		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		if (ConnectionResult.SUCCESS == resultCode) {
			Log.d("LocationSample", getString(R.string.play_services_available));
			return true;
		} else {
			Log.e("TAG", "Google Play Service Not Available");         
			return false;
		}
	}

	/**
	 * Seeds the coordinates from the last known fix when there is one, then registers this object
	 * for updates; any exception is logged with its message.
	 */
	private void getLocation() {
		try {
			if (servicesConnected()) {
				if (mLocationClient != null) {
					Location currentLocation = mLocationClient.getLastLocation();
					if(currentLocation != null) {
						setLatitude(currentLocation.getLatitude());
						setLongitude(currentLocation.getLongitude());
					}
				}
				
				mLocationClient.requestLocationUpdates(mLocationRequest, this);
			}
		} catch (Exception e) {
			Log.e("get Location", e.getMessage() + "");
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Only failures with no resolution are logged; failures that have a resolution are ignored
		// here.
		if (!connectionResult.hasResolution()) {
			Log.e("TAG", "Error");
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		getLocation();
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onLocationChanged(Location currentLocation) {
		Log.e("TAG", "Location Changed");
		// A null location leaves the previous coordinates in place.
		if(currentLocation != null) {
			
			setLatitude(currentLocation.getLatitude());
			setLongitude(currentLocation.getLongitude());
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		
		// Stops location updates by disconnecting the client when it is connected.
		if(mLocationClient.isConnected()) {
			mLocationClient.disconnect();
		}
	}
	
	public final void addAppseeEvent(){
		
		Map<String, Object> map = new HashMap<String, Object>();
		// Name, email and user id come through the preference helpers, so missing values show up
		// in the AllLogs event as empty strings and 0.
		map.put("timestamp", Util.convertMillisecondsToDate());
		map.put("UserName", getString(this, getString(R.string.pref_key_user_name)));
		map.put("EMail", getString(this, getString(R.string.pref_key_user_email)));
		map.put("user_id", getInt(this, getString(R.string.pref_key_user_id)));
		Appsee.addEvent("AllLogs", map);
	}
}
