/*
 * Sends a notify request for one equipment id and keeps the reply's success, message and is-logout
 * values for the caller to read through the getters.
 */
package com.fennenix.webservice;

import android.content.Context;
import android.util.Log;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;

import org.json.JSONObject;

public class WSNotify 
{
	private final String TAG = getClass().getSimpleName();
	private Context context;
	private int success;
	private String message;
	private int is_logout;
	
	public WSNotify(Context context) {
		this.context =context;
	}
	public String getMessage() 
	{
		return message;
	}
	public int  getSuccess()
	{
		return success;
	}
	public int getIsLogout() 
	{
		return is_logout;
	}
	/**
	 * The context argument supplies the URL and builds the request, while parsing uses the context
	 * given to the constructor.
	 */
	public void executeWebservice(Context context, String equip_id)
	{
		String response = WebService.postData(context.getString(R.string.url), WebService.generateNotifyRequestJson(context, equip_id));
		parseJSONResponse(response);
	}
	private void parseJSONResponse(String response) {
		Log.v(TAG, "Response : "+response);
		try {
           JSONObject loginObject = new JSONObject(response);
           success = loginObject.getInt(context.getString(R.string.param_success));
           // Message is required; without it the catch sets the error string after success was
           // already read.
           message = loginObject.getString(context.getString(R.string.param_message));
           if(loginObject.has(context.getString(R.string.param_is_logout)))
           {
          	 // Left at its previous value when the key is absent.
          	 is_logout = loginObject.getInt(context.getString(R.string.param_is_logout));
           }
           
           NKLTApplication nkltApplication=(NKLTApplication) context.getApplicationContext();
	       nkltApplication.addAppseeEvent();

	     } catch (Exception e) {
		    e.printStackTrace();
		    message=context.getString(R.string.wserror);
	  }
	}
}
