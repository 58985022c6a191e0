/*
 * Uploads a take-away record with an optional photo and an optional signature image as a multipart
 * POST to the service URL. uploadImage builds a JSON envelope whose method names the signature
 * step. Its body carries the equipment log ids, the external flag, contact details, comments, the
 * current take-away date, and user and device details from preferences. The envelope travels as a
 * text part and each image as a file part. The reply then fills success, message, is_logout and,
 * on success, equipId for the getters.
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

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Class to call takeaway image + signature upload request webservice
 */
public class WSTakeAwayBatch {
    private String message;
    private int success;
    private int is_logout;
    private String equipId;
    private Context context;


    public WSTakeAwayBatch(Context context) {
        this.context = context;

    }


    public String getMessage() {
        return message;
    }

    public int getSuccess() {
        return success;
    }

    public int getIsLogout() {
        return is_logout;
    }

    public String getEquipId() {
        return equipId;
    }

    /**
     * Runs on the calling thread until httpclient.execute returns; equipmentLogIds is placed in
     * the body as a single string value.
     */
    public String uploadImage(int isExternal, String equipmentLogIds, String comments, String phoneNumber, String email, String name, String filePath, String sinaturePath, double latitude,
                              double longitude, String location) {

        String response = "";
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(context.getString(R.string.url));
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            String device_token = preferences.getString(context.getResources().getString(R.string.pref_device_token), "No Token");
            Log.v("Device_token:" + device_token, "" + device_token);
            NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();
            JSONObject jsonObject = new JSONObject();
            JSONObject takeAwayJsonObject = new JSONObject();
            jsonObject.put(context.getString(R.string.param_method), context.getString(R.string.method_take_signature));
            takeAwayJsonObject.put(context.getString(R.string.param_equipment_log_ids), equipmentLogIds);
            takeAwayJsonObject.put(context.getString(R.string.param_device_id), nkltApplication.deviceId);
            // Missing preferences fall back to user id 0, language "nb" and an empty user type.
            takeAwayJsonObject.put(context.getString(R.string.param_user_id), nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_user_id), 0));
            // An is-added flag of exactly 1 sends the fixed user-type string. Any other value,
            // including -1 when the key is absent, sends the stored user type.
            if (nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_is_added), -1) == 1) {
                takeAwayJsonObject.put(context.getString(R.string.param_user_type), context.getString(R.string.param_user));
            } else {
                takeAwayJsonObject.put(context.getString(R.string.param_user_type), nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_user_type), ""));
            }

            // The take-away date comes from Util.convertMillisecondsToDate() at the moment the
            // request is built, not from any argument.
            takeAwayJsonObject.put(context.getString(R.string.param_take_away_date), Util.convertMillisecondsToDate());
            takeAwayJsonObject.put(context.getString(R.string.param_language), nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_language), "nb"));
            takeAwayJsonObject.put(context.getString(R.string.param_is_external), isExternal);
            takeAwayJsonObject.put(context.getString(R.string.param_name), name);
            takeAwayJsonObject.put(context.getString(R.string.param_email), email);
            takeAwayJsonObject.put(context.getString(R.string.param_phone), phoneNumber);
            takeAwayJsonObject.put(context.getString(R.string.param_comments), comments);
            takeAwayJsonObject.put(context.getString(R.string.param_qr), context.getString(R.string.param_qr_values));

            jsonObject.put(context.getString(R.string.param_body), takeAwayJsonObject);
            Log.e("Request", jsonObject.toString());


            entity.addPart("post_data_string", new StringBody(jsonObject.toString(), Charset.forName("UTF-8")));
            // TextUtils.isEmpty treats null and "" alike, so either path may be null. Example:
            // filePath "" with a signature path set sends only the JSON part and the signature
            // file. Neither file part names a content type, unlike the damage upload.
            if (!TextUtils.isEmpty(filePath)) {
                // Adding file data to http body
                entity.addPart(context.getString(R.string.param_image), new FileBody(new File(filePath)));
            }
            Log.e("TAG", "signature oath" + sinaturePath);
            if (!TextUtils.isEmpty(sinaturePath)) {
                entity.addPart(context.getString(R.string.param_signature), new FileBody(new File(sinaturePath)));
            }


            httppost.setEntity(entity);

            String res = WebService.convertInputStreamToString(httpclient.execute(httppost));
            // A malformed reply is printed and gives the generic error as the message; the
            // analytics event below still fires.
            try {
                JSONObject loginObject = new JSONObject(res);
                success = loginObject.getInt(context.getString(R.string.param_success));
                message = loginObject.getString(context.getString(R.string.param_message));
                if (loginObject.has(context.getString(R.string.param_is_logout))) {
                    is_logout = loginObject.getInt(context.getString(R.string.param_is_logout));
                }

                // equipId uses optString, so a success reply without it yields an empty string;
                // other success values leave the earlier equipId.
                if (success == 1) {
                    equipId = loginObject.optString(context.getString(R.string.param_equipid));
                }
            } catch (Exception e) {
                e.printStackTrace();
                message = context.getString(R.string.wserror);
            }
            // The raw reply is logged only after parsing. If execute or reading the stream fails,
            // control skips straight to the catches and addAppseeEvent does not run.
            Log.e("Response", res);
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
