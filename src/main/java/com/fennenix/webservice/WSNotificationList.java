/*
 * Fetches the notification list and turns each entry of the reply's results array into a
 * NotificationModel, returned in reply order. The reply's success, message and is-logout values
 * are kept in fields for the getters. The returned list is never null.
 */
package com.fennenix.webservice;

import android.content.Context;
import android.util.Log;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.model.NotificationModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WSNotificationList {

	private final String TAG = getClass().getSimpleName();
	private Context context;
	private int success;
	private String message;
	private int is_logout;
	
	public WSNotificationList(Context context) {
		this.context =context;
	}
	public String getMessage() 
	{
		return message;
	}
	public int getIsLogout() 
	{
		return is_logout;
	}
	public int  getSuccess()
	{
		return success;
	}
	public ArrayList<NotificationModel> executeWebservice() {
		String response = WebService.postData(context.getString(R.string.url), WebService.generateNotificationListRequestJson(context));
		return parseJSONResponse(response);
	}
	private ArrayList<NotificationModel> parseJSONResponse(String response)
	{
		Log.v(TAG, "Response : "+response);
    	// Returned in every case, and empty when success is not 1 or the results key is missing.
    	ArrayList<NotificationModel> equipmentList = new ArrayList<>();
		try {
	         JSONObject logObject = new JSONObject(response);
			 success = logObject.getInt(context.getString(R.string.param_success));
			 if(logObject.has(context.getString(R.string.param_message)))
			 {
				 message = logObject.getString(context.getString(R.string.param_message));
			 }
			 if(logObject.has(context.getString(R.string.param_is_logout)))
			 {
				 is_logout = logObject.getInt(context.getString(R.string.param_is_logout));
			 }
			 if(success==1)
			 {
				 // optJSONArray gives null for a missing key, so a reply without results is not an
				 // error.
				 JSONArray jsonArray = logObject.optJSONArray(context.getString(R.string.param_notification_results));
				 if (jsonArray!=null) 
				 {
					 for (int i=0; i<jsonArray.length(); i++)
					 {
						 NotificationModel mNotificationModel = new NotificationModel();
						 // Phone is optional and becomes an empty string when missing; the other
						 // six fields use getString and throw if absent.
						 mNotificationModel.setNumber(jsonArray.getJSONObject(i).optString(context.getString(R.string.param_phone)));
						 mNotificationModel.setLatitude(jsonArray.getJSONObject(i).getString(context.getString(R.string.param_latitude)));
						 mNotificationModel.setLongitude(jsonArray.getJSONObject(i).getString(context.getString(R.string.param_longitude)));
						 mNotificationModel.setMessage(jsonArray.getJSONObject(i).getString(context.getString(R.string.param_message)));
						 mNotificationModel.setEquipId(jsonArray.getJSONObject(i).getString(context.getString(R.string.param_notification_equipment_id)));
						 mNotificationModel.setEquipName(jsonArray.getJSONObject(i).getString(context.getString(R.string.param_notification_equipment_name)));
						 mNotificationModel.setNotificationId(jsonArray.getJSONObject(i).getString(context.getString(R.string.param_notification_id)));
						 // Models are added one at a time, so a failure on a later entry still
						 // returns the earlier ones, with the error message set.
						 equipmentList.add(mNotificationModel);
					 }	
				 }
						equipmentList.trimToSize();
			 }
			 NKLTApplication nkltApplication=(NKLTApplication) context.getApplicationContext();
		     nkltApplication.addAppseeEvent();
		} catch (Exception e) {
			e.printStackTrace();
			// Overwrites any message already read from the reply.
			message=context.getString(R.string.wserror);
		}
		return equipmentList;	
	}
}
