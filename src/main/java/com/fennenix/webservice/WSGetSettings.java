/*
 * Requests the company settings and returns them as a SettingsModel, keeping the reply's success,
 * message and is-logout values for the caller to read through the getters afterwards.
 */
package com.fennenix.webservice;

import android.content.Context;
import android.util.Log;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.model.SettingsModel;

import org.json.JSONObject;

public class WSGetSettings {

	private Context context;
	private int success;
	private String message;
	private int is_logout;
	public WSGetSettings(Context context) {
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
	public int getIsLogout() 
	{
		return is_logout;
	}
	
	public SettingsModel executeWebservice()
	{
		String response = WebService.postData(context.getString(R.string.url), WebService.generateGetSettingRequestJson(context));
		return parseJSONResponse(response);
	}
	private SettingsModel parseJSONResponse(String response) {
		
		Log.v("TAG", "response : "+response);
		// Created before parsing so an unfilled model is still returned when success is not 1 or
		// the reply fails to parse.
		SettingsModel settingsModel=new SettingsModel();
		 try {
			 
			 JSONObject settingsObject = new JSONObject(response);
	         success = settingsObject.getInt(context.getString(R.string.param_success));
	         // The message key is required: if it is missing the catch runs after success was
	         // already set, so getSuccess can report 1 while getMessage holds the error string.
	         message = settingsObject.getString(context.getString(R.string.param_message));
	         if(settingsObject.has(context.getString(R.string.param_is_logout)))
	          {
	        	 is_logout = settingsObject.getInt(context.getString(R.string.param_is_logout));
	          }
	         if(success==1)
	         {
	          // Both keys here are literal names rather than resources, and both must be present;
	          // if is_external is missing the catch runs with only the company name filled in.
	          settingsModel.setCompanyName(settingsObject.getString("company_name"));
	          settingsModel.setExternal(settingsObject.getString("is_external"));
			}
	          
             NKLTApplication nkltApplication=(NKLTApplication) context.getApplicationContext();
	         nkltApplication.addAppseeEvent();

	      } catch (Exception e) {
		      e.printStackTrace();
		      message=context.getString(R.string.wserror);
		   }
		
		return settingsModel;
	}
	
}
