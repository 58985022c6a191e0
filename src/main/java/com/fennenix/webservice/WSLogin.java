/*
 * Posts email and password to the login service and, when success is 1, copies the user's profile
 * from the reply into shared preferences through the application object. The user type is also
 * kept for getUserType. On a refused login the server's message is kept instead, and any parsing
 * failure replaces it with the error string.
 */
package com.fennenix.webservice;

import android.content.Context;
import android.util.Log;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.util.Util;

import org.json.JSONObject;

public class WSLogin {

	private final String TAG=getClass().getSimpleName();
	private Context context;
	private int success;
	private String message;
	/**
	 * Null until a successful reply with a user type has been parsed.
	 */
	private String userType;
	
	
	public WSLogin(Context context) {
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
	public String getUserType() 
	{
		return userType;
	}
	
	public void executeWebservice(String email, String password)
	{
		String response = WebService.postData(context.getString(R.string.url), WebService.generateLoginRequestJson(context, email, password));
		parseJSONResponse(response);
	}
	
	private void parseJSONResponse(String response) 
	{
		Log.e(TAG, "Response : "+response);
		try 
		{
			JSONObject loginObject = new JSONObject(response);
		    success = loginObject.getInt(context.getString(R.string.param_success));
		    
		    if(success==1)
		    {
		    	NKLTApplication nkltApplication=(NKLTApplication) context.getApplicationContext();
	
				// optInt yields 0 when the id or added_user key is missing, and these two
				// preferences are written before any required read, so they stay stored even when
				// later steps fail.
				nkltApplication.storeInSharedPreference(context.getString(R.string.pref_key_user_id), loginObject.optInt(context.getString(R.string.param_user_id)));
				nkltApplication.storeInSharedPreference(context.getString(R.string.pref_key_is_added), loginObject.optInt("added_user"));
						
				// Unlike the surrounding opt reads, the user type is required; if it is missing
				// the catch runs after the id and added flag are already stored.
				userType = loginObject.getString(context.getString(R.string.param_user_type));
				nkltApplication.storeInSharedPreference(context.getString(R.string.pref_key_user_type), userType);

				// optString yields an empty string for each missing profile field, and that empty
				// value is stored.
				nkltApplication.storeInSharedPreference(context.getString(R.string.pref_key_user_name), loginObject.optString(context.getString(R.string.param_name)));
				Log.e("TAG","Username..."+loginObject.optString(context.getString(R.string.param_name)));
				nkltApplication.storeInSharedPreference(context.getString(R.string.pref_key_user_image), loginObject.optString(context.getString(R.string.param_image)));
				nkltApplication.storeInSharedPreference(context.getString(R.string.pref_key_user_code), loginObject.optString(context.getString(R.string.param_code)));
				nkltApplication.storeInSharedPreference(context.getString(R.string.pref_key_user_email), loginObject.optString(context.getString(R.string.param_email)));
				Log.e("EMAIL","email..."+loginObject.optString(context.getString(R.string.param_email)));

				nkltApplication.storeInSharedPreference(context.getString(R.string.pref_key_user_phone), loginObject.optString(context.getString(R.string.param_phone)));
				nkltApplication.storeInSharedPreference(context.getString(R.string.pref_key_created_date), loginObject.optString(context.getString(R.string.param_created)));
						
				// Without an explicit value, plain users count as internal and all others as external
				if(loginObject.optString(context.getString(R.string.param_is_external), null)!=null && !loginObject.optString(context.getString(R.string.param_is_external)).equalsIgnoreCase("null"))
				{
					// Reached when the key holds a value other than JSON null; org.json reports a
					// JSON null through optString as the text "null", hence the second test
					// alongside the null default.
					nkltApplication.storeInSharedPreference(context.getString(R.string.pref_key_isexternal), loginObject.optString(context.getString(R.string.param_is_external)));
				}
				else
				{
					// userType cannot be null here, because getString above would have thrown.
					if(userType.equalsIgnoreCase("user"))
						nkltApplication.storeInSharedPreference(context.getString(R.string.pref_key_isexternal), "0");
					else
						nkltApplication.storeInSharedPreference(context.getString(R.string.pref_key_isexternal), "1");
				}
				nkltApplication.storeInSharedPreference(context.getString(R.string.pref_key_company_name), loginObject.optString(context.getString(R.string.param_company_name)));
				nkltApplication.storeInSharedPreference(context.getString(R.string.pref_key_theme), loginObject.optString(context.getString(R.string.param_theme)));
				// A missing language key gives an empty string, which fails this test and falls to
				// the numeric branch.
				if(loginObject.optString(context.getString(R.string.param_language)).equalsIgnoreCase("nb"))
				{
					nkltApplication.storeInSharedPreference(context.getString(R.string.pref_key_language), "nb");
				}
				else
				{
					try
					{
						// A numeric code such as "2" becomes the Integer 2 and is mapped by
						// Util.getshortName; an empty or non-numeric value throws
						// NumberFormatException, which the empty catch absorbs, leaving the
						// language preference unchanged.
						nkltApplication.storeInSharedPreference(context.getString(R.string.pref_key_language), Util.getshortName(Integer.valueOf(loginObject.optString(context.getString(R.string.param_language)))));
					}
					catch(Exception e)
					{
						
					}
				}
	
						nkltApplication.addAppseeEvent();
				
			 }
			else
			{
				// The message key is required on a refused login; if it is missing the outer catch
				// sets the error string.
				message=loginObject.getString(context.getString(R.string.param_message));
			}
		 } catch (Exception e) {
	           e.printStackTrace();
	     	   message = context.getString(R.string.wserror);
		   }
		
	}
}
