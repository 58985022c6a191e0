/*
 * Fetches equipment for an equipment type and search text and sorts the reply into two lists keyed
 * by integer. On a success of 1, key 0 receives the free equipment with location and coordinates.
 * Key 1 receives placed equipment followed by in-use equipment, each with phone and user details
 * and an in-use flag of "0" or "1". The reply's success, message and is-logout values stay in
 * fields for the getters, which reflect a call only after executeWebservice returns.
 */
package com.fennenix.webservice;

import android.content.Context;
import android.util.Log;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.model.LogModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WSLog {
	
	private final String TAG = getClass().getSimpleName();
	private Context context;
	private int success;
	private String message;
	private int is_logout;
	
	public WSLog(Context context) {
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
	/**
	 * Both arguments go straight into the request builder; the returned map is never null.
	 */
	public HashMap<Integer, ArrayList<LogModel>> executeWebservice(String equipmentTypeId, String searchText) 
	{
		String response = WebService.postData(context.getString(R.string.url), WebService.generateGetEquipmentListRequestJson(context, equipmentTypeId, searchText));
		return parseJSONResponse(response);
	}

	// Key 0 holds free equipment, key 1 holds placed and in-use equipment
	private HashMap<Integer, ArrayList<LogModel>> parseJSONResponse(String response) 
	{
		  Log.e("Respone",response);
	      // Stays empty when success is not 1, so callers must not assume keys 0 and 1 exist.
	      HashMap<Integer, ArrayList<LogModel>> equipmentList = new HashMap<Integer, ArrayList<LogModel>>();
	      try {
	    	    JSONObject logObject = new JSONObject(response);
				success = logObject.getInt(context.getString(R.string.param_success));				
				// Message and is-logout are optional; when absent, a reused instance keeps its
				// previous values.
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
					// optJSONArray returns null for a missing or non-array key, so an absent group
					// yields an empty list rather than an error.
					JSONArray jsonArray = logObject.optJSONArray(context.getString(R.string.param_equipment_free));
					ArrayList<LogModel> arrayList  = new ArrayList<LogModel>();
					if (jsonArray!=null) 
					{
						for(int i=0;i<jsonArray.length();i++)
						{
							LogModel logModel = new LogModel();	
							// Each field uses getString, so a missing key throws; key 0 is only
							// put after this loop, so such a failure leaves the map empty.
							logModel.setEquipmentId((jsonArray.getJSONObject(i).getString(context.getString(R.string.param_equipment_id))));
							logModel.setEquipmentName((jsonArray.getJSONObject(i).getString(context.getString(R.string.param_equip_name))));
							logModel.setLocation((jsonArray.getJSONObject(i).getString(context.getString(R.string.param_location))));
							logModel.setLatitude((jsonArray.getJSONObject(i).getString(context.getString(R.string.param_latitude))));
							logModel.setLongitude((jsonArray.getJSONObject(i).getString(context.getString(R.string.param_longitude))));							
							arrayList.add(logModel);
						}	
					}	
					arrayList.trimToSize();
					equipmentList.put(0, arrayList);
	
					// A fresh list is started for key 1; the placed and in-use loops both append
					// to it, so placed items come first.
					jsonArray = logObject.optJSONArray(context.getString(R.string.param_equipment_placed));
					arrayList = new ArrayList<>();
					if (jsonArray!=null) {
						for(int i=0;i<jsonArray.length();i++)
						{
							LogModel logModel = new LogModel();	
							logModel.setEquipmentId((jsonArray.getJSONObject(i).getString(context.getString(R.string.param_equipment_id))));
							logModel.setEquipmentName((jsonArray.getJSONObject(i).getString(context.getString(R.string.param_equip_name))));
							logModel.setPhone(""+(jsonArray.getJSONObject(i).getString(context.getString(R.string.param_phone))));
							logModel.setInUse("0");
							logModel.setUserName((jsonArray.getJSONObject(i).getString(context.getString(R.string.param_user_name))));
							// getInt also accepts a numeric string such as "12", but a non-numeric
							// user id throws into the catch block.
							logModel.setUserId((jsonArray.getJSONObject(i).getInt(context.getString(R.string.param_user_id))));
							logModel.setUserType((jsonArray.getJSONObject(i).getString(context.getString(R.string.param_user_type))));
							arrayList.add(logModel);
						}
					}				
		
					// If this in-use loop fails, key 0 is already in the map but key 1 is not, so
					// the caller receives only the free list.
					jsonArray = logObject.optJSONArray(context.getString(R.string.param_equipment_inuse));
					if (jsonArray!=null) {
						for(int i=0;i<jsonArray.length();i++)
						{
							LogModel logModel = new LogModel();	
							logModel.setEquipmentId((jsonArray.getJSONObject(i).getString(context.getString(R.string.param_equipment_id))));
							logModel.setEquipmentName((jsonArray.getJSONObject(i).getString(context.getString(R.string.param_equip_name))));
							logModel.setPhone(""+(jsonArray.getJSONObject(i).getString(context.getString(R.string.param_phone))));
							logModel.setUserName((jsonArray.getJSONObject(i).getString(context.getString(R.string.param_user_name))));
							logModel.setUserId((jsonArray.getJSONObject(i).getInt(context.getString(R.string.param_user_id))));
							logModel.setUserType((jsonArray.getJSONObject(i).getString(context.getString(R.string.param_user_type))));
							logModel.setInUse("1");
							arrayList.add(logModel);
						}
					}
					arrayList.trimToSize();
					equipmentList.put(1, arrayList);
				}
				
				NKLTApplication nkltApplication=(NKLTApplication) context.getApplicationContext();
				// Reached only when every lookup above succeeded, whatever the success value.
				nkltApplication.addAppseeEvent();

		  } catch (Exception e) {
			 e.printStackTrace();
		      // Replaces any server message already read, so after a parse failure getMessage
		      // returns the error string.
		      message = context.getString(R.string.wserror);
		  }
		  return equipmentList;	
	}

}
