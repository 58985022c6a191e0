/*
 * Sends an update-settings request built by WebService and stores the reply in message, success
 * and is_logout. executeWebservice runs build, post and parse in that order, and callers then read
 * the getters.
 */
package com.fennenix.webservice;

import android.content.Context;
import android.util.Log;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;

import org.json.JSONObject;

/**
 * 
 * Service for updating settings
 */

public class WSUpdateSettings {
	private Context context;
	private String message;
	private int success, is_logout;

	public WSUpdateSettings(Context context) {
		this.context = context;
	}

	//Getters
	public String getMessage() {
		return message;
	}

	public int getSuccess() {
		return success;
	}

	public int getIsLogout(){ return is_logout; }

	/**
	 * companyName and isExternal are handed unchanged to the request builder.
	 */
	public void executeWebservice(String companyName, String isExternal){
		// Create JSON request
		String jsonRequest = WebService
				.generateUpdateSettingRequestJson(context, companyName, isExternal);

		// Make server call & get response
		String response = WebService.postData(
				context.getString(R.string.url), jsonRequest);

		// Parse JSON response
		parseJSONResponse(response);
	}

	//Parse JSON response
	private void parseJSONResponse(String response) {
		// Check response
		Log.v("TAG", "response : " + response);
		// Invalid JSON, or a missing success or message key, lands in the catch with the generic
		// error. The Appsee event fires only after a full parse.
		try {
			// Get JSON response
			JSONObject settingsObject = new JSONObject(response);
			success = settingsObject
					.getInt(context
							.getString(R.string.param_success));
			message = settingsObject
					.getString(context.getString(R.string.param_message));

			// When the key is absent, is_logout keeps its value from an earlier call.
			if(settingsObject.has(context.getString(R.string.param_is_logout))) {
				is_logout = settingsObject.getInt(context.getString(R.string.param_is_logout));
			}

			// APPSEE: Add event.
			NKLTApplication nkltApplication = (NKLTApplication) context
					.getApplicationContext();
			nkltApplication.addAppseeEvent();
		} catch (Exception e) {
			e.printStackTrace();
			message = context.getString(R.string.wserror);
		}
	}
}
