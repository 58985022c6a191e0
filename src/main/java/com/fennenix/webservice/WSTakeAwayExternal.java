/*
 * Sends an external take-away record to the server as one multipart POST: a JSON request with the
 * method name and a nested body of fields, plus optional image and signature files. The reply is
 * parsed into the message, success, is_logout and equipId fields, which callers read through the
 * getters after uploadImage returns. Fields come from both the arguments and stored preferences.
 * Every failure path leaves the generic error text in message. httpclient.execute blocks until the
 * server answers.
 */
package com.fennenix.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.util.Util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class WSTakeAwayExternal {
	private Context context;
	private String message;
	private String equipId;
	/**
	 * Both start at 0 and keep values from earlier calls unless a later reply overwrites them.
	 */
	private int success, is_logout;

	public WSTakeAwayExternal(Context context) {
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

	public String getEquipId() {
		return equipId;
	}

	/**
	 * A null or empty filePath or sinaturePath skips that file part, so the request can go with
	 * text fields only.
	 */
	public String uploadImage(String equip_id, String comments, String phoneNumber, String email, String name, String filePath, String sinaturePath, double latitude, double longitude, String location, String equip_log_id) {

		String response = "";
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(context.getString(R.string.url));

			MultipartEntity entity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
			// The "No Token" fallback is sent when no device token was ever stored.
			String device_token = preferences.getString(context.getResources().getString(R.string.pref_device_token), "No Token");
			Log.v("Device_token:" + device_token, ""+device_token);


			NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();
			// Build JSON request
			JSONObject jsonObject = new JSONObject();
			JSONObject takeAwayJsonObject = new JSONObject();


			jsonObject.put(context.getString(R.string.param_method), context.getString(R.string.method_take_signature));

			takeAwayJsonObject.put(context.getString(R.string.param_device_token), device_token);
			// User id falls back to 0 when none is stored.
			takeAwayJsonObject.put(context.getString(R.string.param_user_id), nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_user_id), 0));
			// The default of -1 sends a missing is_added key to the else branch. Only a stored 1
			// sends the fixed user type, and otherwise the stored type, or an empty string, is
			// used.
			if(nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_is_added),-1) == 1){
				takeAwayJsonObject.put(context.getString(R.string.param_user_type), context.getString(R.string.param_user));
			}else {
				takeAwayJsonObject.put(context.getString(R.string.param_user_type), nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_user_type), ""));
			}

			takeAwayJsonObject.put(context.getString(R.string.param_equip_id), equip_id);
			takeAwayJsonObject.put(context.getString(R.string.param_equipment_log_ids), equip_log_id);
			// The take-away date is computed at send time, not passed in by the caller.
			takeAwayJsonObject.put(context.getString(R.string.param_take_away_date), Util.convertMillisecondsToDate());
			takeAwayJsonObject.put(context.getString(R.string.param_location), location);
			takeAwayJsonObject.put(context.getString(R.string.param_latitude), latitude);
			takeAwayJsonObject.put(context.getString(R.string.param_longitude), longitude);
			// Language falls back to "nb" when none is stored.
			takeAwayJsonObject.put(context.getString(R.string.param_language), nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_language), "nb"));
			//Set is_external value to true
			takeAwayJsonObject.put(context.getString(R.string.param_is_external), 1);
			takeAwayJsonObject.put(context.getString(R.string.param_name), name);
			takeAwayJsonObject.put(context.getString(R.string.param_email), email);
			takeAwayJsonObject.put(context.getString(R.string.param_phone), phoneNumber);
			takeAwayJsonObject.put(context.getString(R.string.param_comments), comments);
			takeAwayJsonObject.put(context.getString(R.string.param_device_id), nkltApplication.deviceId);
			takeAwayJsonObject.put(context.getString(R.string.param_batch), 0);
			takeAwayJsonObject.put(context.getString(R.string.param_qr), context.getString(R.string.param_qr_values));

			// The outer object holds the method name and this body object, so the server sees
			// {method, body:{...}}.
			jsonObject.put(context.getString(R.string.param_body), takeAwayJsonObject);

			Log.e("Request", jsonObject.toString());
			// The whole JSON travels as a single UTF-8 text part named post_data_string, next to
			// any file parts.
			entity.addPart("post_data_string", new StringBody(jsonObject.toString(), Charset.forName("UTF-8")));

			if (!TextUtils.isEmpty(filePath)) {
				// A path that cannot be read makes the send fail, which ends in a catch below with
				// the generic error message.
				entity.addPart(context.getString(R.string.param_image) , new FileBody(new File(filePath)));
			}

			if (!TextUtils.isEmpty(sinaturePath)) {
				entity.addPart(context.getString(R.string.param_signature) , new FileBody(new File(sinaturePath)));
			}


			httppost.setEntity(entity);

			// Making server call
			HttpResponse httpResponse = httpclient.execute(httppost);
			String res = WebService.convertInputStreamToString(httpResponse);
			// A parse failure is logged and gives the generic error as the message. success keeps
			// what it held, and the response log and analytics event still run.
			try {
				JSONObject loginObject = new JSONObject(res);
				// getInt and getString throw when the key is missing. success is set before
				// message, so a reply with success but no message updates success and still ends
				// with the generic error.
				success = loginObject.getInt(context
						.getString(R.string.param_success));
				message = loginObject
						.getString(context.getString(R.string.param_message));

				// is_logout changes only when the reply carries the key. Otherwise it keeps its
				// earlier value.
				if(loginObject.has(context.getString(R.string.param_is_logout))) {
					is_logout = loginObject.getInt(context.getString(R.string.param_is_logout));
				}

				if(success == 1) {
					// equipId is refreshed only on success == 1. optString gives an empty string
					// when the key is absent, and on failure equipId keeps its previous value.
					equipId = loginObject.optString(context.getString(R.string.param_equipid));
				}

			} catch (Exception e) {
				e.printStackTrace();
				message = context.getString(R.string.wserror);
			}
			Log.e("Response", res);
			// APPSEE: Add event.
			nkltApplication.addAppseeEvent();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			message = context.getString(R.string.wserror);
		} catch (IOException e) {
			e.printStackTrace();
			message = context.getString(R.string.wserror);
		} catch (Exception e) {
			e.printStackTrace();
			message = context.getString(R.string.wserror);
		}
		return response;
	}
}
