/*
 * Sends the logout request built by WebService and keeps the reply's success and message for the
 * caller to read through the getters.
 */
package com.fennenix.webservice;

import android.content.Context;
import android.util.Log;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;

import org.json.JSONObject;

public class WSLogout {

	private final String TAG=getClass().getSimpleName();
	private Context context;
	private int success;
	private String message;
	public WSLogout(Context context) {
		this.context=context;
	}
	public String getMessage()
	{
		return message;
	}
	public int getSuccess()
	{
		return success;
	}
	
	public void executeWebservice()
	{
		String response = WebService.postData(context.getString(R.string.url), WebService.generateLogoutRequestJson(context));
		parseJSONResponse(response);
	}
	private void parseJSONResponse(String response) {
		Log.v(TAG, "Response : "+response);
		try {
           JSONObject loginObject = new JSONObject(response);
           // Success is set before the required message is read, so a reply lacking a message
           // keeps its success value while message becomes the error string.
           success = loginObject.getInt(context.getString(R.string.param_success));
           message = loginObject.getString(context.getString(R.string.param_message));
           NKLTApplication nkltApplication=(NKLTApplication) context.getApplicationContext();
	       // Skipped when parsing throws.
	       nkltApplication.addAppseeEvent();

	     } catch (Exception e) {
		   e.printStackTrace();
		   message=context.getString(R.string.wserror);
	    }
	}
}
