/*
 * Uploads a damage report as a multipart POST to the service URL and keeps the reply's outcome in
 * fields. uploadImage builds a JSON envelope whose method names report damage and whose body
 * carries the equipment id, the description, and user and device details read from preferences and
 * the application object. The envelope goes in a text part. The image travels either as a JPEG
 * file part or as a path inside the JSON, chosen by isEquipmentAvail. The reply is then parsed
 * into success, message, is_logout and, on success, equipId and name for the getters.
 */
package com.fennenix.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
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
 * Class to call report damage request webservice
 */
public class WSReportDamage {
    private String message;
    private int success;
    private int is_logout;
    private String equipId;
    private String name;
    private Context context;

    public WSReportDamage(Context context) {
        this.context = context;

    }

    public String getMessage() {
        return message;
    }

    public int getIsLogout() {
        return is_logout;
    }

    public int getSuccess() {
        return success;
    }

    public String getEquipId() {
        return equipId;
    }

    public String getName() {
        return name;
    }

    /**
     * Works synchronously: httpclient.execute returns only after the reply arrives, so the whole
     * upload runs on the calling thread.
     */
    public String uploadImage(String equip_id, String description, String filePath, boolean isEquipmentAvail) {

        String response = "";
        try {
            HttpClient httpclient = new DefaultHttpClient();
            Log.e("URL", context.getString(R.string.url));
            HttpPost httppost = new HttpPost(context.getString(R.string.url));
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            // Missing preferences fall back to defaults: device token "No Token", user id 0,
            // language "nb" and an empty user type.
            SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            String device_token = preferences.getString(context.getResources().getString(R.string.pref_device_token), "No Token");
            Log.v("Device_token:" + device_token, "" + device_token);
            NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();
            JSONObject jsonObject = new JSONObject();
            JSONObject reportDamageJsonObject = new JSONObject();
            jsonObject.put(context.getString(R.string.param_method), context.getString(R.string.method_report_damage));
            reportDamageJsonObject.put(context.getString(R.string.param_device_token), device_token);
            reportDamageJsonObject.put(context.getString(R.string.param_equip_id), equip_id);
            reportDamageJsonObject.put(context.getString(R.string.param_user_id), nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_user_id), 0));
            reportDamageJsonObject.put(context.getString(R.string.param_description), description);
            reportDamageJsonObject.put(context.getString(R.string.param_device_id), nkltApplication.deviceId);
            reportDamageJsonObject.put(context.getString(R.string.param_qr), context.getString(R.string.param_qr_values));
            // A stored is-added flag of exactly 1 sends the fixed user-type string. Any other
            // value, including the -1 default when the key is absent, sends the stored user type.
            if (nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_is_added), -1) == 1) {
                reportDamageJsonObject.put(context.getString(R.string.param_user_type), context.getString(R.string.param_user));
            } else {
                reportDamageJsonObject.put(context.getString(R.string.param_user_type), nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_user_type), ""));
            }
            reportDamageJsonObject.put(context.getString(R.string.param_language), nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_language), "nb"));


            // Example: isEquipmentAvail false puts filePath into the JSON body as text and adds no
            // file part. True leaves the path out of the JSON and attaches the file at that path
            // as image/jpeg under the same image key.
            if (!isEquipmentAvail) {
                reportDamageJsonObject.put(context.getString(R.string.param_image), filePath);
            }
            jsonObject.put(context.getString(R.string.param_body), reportDamageJsonObject);
            String url = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            Log.e("jsonObject.toString()", url);


            // The JSON envelope travels in the part named post_data_string, encoded as UTF-8; the
            // URL-encoded copy above only goes to the log.
            entity.addPart("post_data_string", new StringBody(jsonObject.toString(), Charset.forName("UTF-8")));

            if (isEquipmentAvail) {
                // Adding file data to http body
                entity.addPart(context.getString(R.string.param_image), new FileBody(new File(filePath), "image/jpeg"));
            }

            httppost.setEntity(entity);

            String res = WebService.convertInputStreamToString(httpclient.execute(httppost));
            Log.e("res", res);

            // A malformed reply is caught here, printed, and gives the generic error as the
            // message, as a failed request does. The analytics event below still fires in both cases.
            try {
                JSONObject loginObject = new JSONObject(res);
                success = loginObject.getInt(context.getString(R.string.param_success));
                message = loginObject.getString(context.getString(R.string.param_message));
                if (loginObject.has(context.getString(R.string.param_is_logout))) {
                    is_logout = loginObject.getInt(context.getString(R.string.param_is_logout));
                }

                // equipId and name are read with optString, so a successful reply lacking them
                // gives empty strings; on any other success value both keep their earlier values.
                if (success == 1) {
                    equipId = loginObject.optString(context.getString(R.string.param_equipid));
                    name = loginObject.optString(context.getString(R.string.param_name));
                }

            } catch (Exception e) {
                e.printStackTrace();
                message = context.getString(R.string.wserror);
            }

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
