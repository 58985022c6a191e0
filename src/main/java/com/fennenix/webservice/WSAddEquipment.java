/*
 * Sends an add-equipment request to the server as a multipart POST and keeps the reply's success
 * flag, message and logout flag for the getters to return afterwards. uploadImage builds a JSON
 * envelope holding the method name and a body of equipment, user and device fields. These come
 * from its arguments, shared preferences and the application object. It attaches the envelope as a
 * text part, may attach a JPEG file part, runs the request and parses the reply. Any failure, from
 * building the request to parsing the reply, sets message to the generic web-service error text;
 * success and is_logout then keep their earlier values.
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

public class WSAddEquipment {

    /**
     * Used for string resources, preferences and the application object. Its application must be
     * an NKLTApplication, or the cast in uploadImage throws and the call ends as a generic
     * failure.
     */
    private Context context;

    private String message;
    /**
     * Both are zero until a reply sets them. A later reply without the logout key leaves is_logout
     * at the value from an earlier call on the same instance.
     */
    private int success, is_logout;

    public int getIsLogout() {
        return is_logout;
    }

    public String getMessage() {
        return message;
    }

    public int getSuccess() {
        return success;
    }

    public WSAddEquipment(Context con) {
        context = con;
    }

    /**
     * Runs the HTTP request synchronously on the calling thread. The outcome is read through
     * getSuccess, getMessage and getIsLogout once the call returns.
     */
    public String uploadImage(String equip_id, String name, String serialNumber, String description, String location,
                              String latitude, String longitude, String filePath, boolean isEquipmentAvail) {
        String url = "", responsestring = "";
        try {
            //create the http client
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(context.getString(R.string.url));

            MultipartEntity mpEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);

            //getting device token
            SharedPreferences sharedPref = context.getSharedPreferences(
                    context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            // Falls back to "No Token" when none is stored, so the device token field is always
            // present in the body.
            String device_token = sharedPref.getString(context.getResources().getString(R.string.pref_device_token), "No Token");
            Log.v("Device_token:" + device_token, "" + device_token);

            NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();
            JSONObject postDataObject = new JSONObject();
            JSONObject reportDamageJsonObject = new JSONObject();

            postDataObject.put(context.getString(R.string.param_method), context.getString(R.string.method_add_equipment));

            reportDamageJsonObject.put(context.getString(R.string.param_equip_id), equip_id);
            // The stored user id is sent as a string, and becomes "0" when no id has been stored.
            reportDamageJsonObject.put(context.getString(R.string.param_user_id), String.valueOf(nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_user_id), 0)));
            reportDamageJsonObject.put(context.getString(R.string.param_name), name);
            reportDamageJsonObject.put(context.getString(R.string.param_qr), context.getString(R.string.param_qr_values));
            reportDamageJsonObject.put(context.getString(R.string.param_device_token), device_token);

            // A stored is_added value of 1 selects the fixed user-type resource. Any other value,
            // including the default -1 when nothing is stored, sends the stored user type, or an
            // empty string if there is none.
            if (nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_is_added), -1) == 1) {
                reportDamageJsonObject.put(context.getString(R.string.param_user_type), context.getString(R.string.param_user));
            } else {
                reportDamageJsonObject.put(context.getString(R.string.param_user_type), nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_user_type), ""));
            }
            reportDamageJsonObject.put(context.getString(R.string.param_serial_number), serialNumber);
            reportDamageJsonObject.put(context.getString(R.string.param_description), description);
            // Language defaults to "nb" when no language preference is stored.
            reportDamageJsonObject.put(context.getString(R.string.param_language), nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_language), "nb"));

            reportDamageJsonObject.put(context.getString(R.string.param_location), location);
            reportDamageJsonObject.put(context.getString(R.string.param_latitude), latitude);
            reportDamageJsonObject.put(context.getString(R.string.param_longitude), longitude);
            reportDamageJsonObject.put(context.getString(R.string.param_device_id), nkltApplication.deviceId);

            // When isEquipmentAvail is false, filePath travels only as a plain text field inside
            // the JSON body and no file is uploaded.
            if (!isEquipmentAvail) {
                reportDamageJsonObject.put(context.getString(R.string.param_image), filePath);
            }
            postDataObject.put(context.getString(R.string.param_body), reportDamageJsonObject);

            // The JSON is serialised at this point, so the text part carries only the fields put
            // into the objects before this line.
            mpEntity.addPart("post_data_string", new StringBody(postDataObject.toString(), Charset.forName("UTF-8")));

            if (isEquipmentAvail) {
                if ("".equals(filePath)) {
                    reportDamageJsonObject.put(context.getString(R.string.param_image), " ");
                } else {
                    // With equipment available and a non-empty path, the file itself is sent as a
                    // separate "image/jpeg" part named by the image parameter, beside the text
                    // part.
                    mpEntity.addPart(context.getString(R.string.param_image), new FileBody(
                            new File(filePath), "image/jpeg"));
                }
            }

            Log.e("TAG", "JSON Request : " + postDataObject.toString());

            httppost.setEntity(mpEntity);

            HttpResponse response = httpclient.execute(httppost);

            // Raw reply text; it is also logged after parsing, whether or not the parse succeeded.
            url = WebService.convertInputStreamToString(response);

            // A reply that is not JSON, or that lacks success or message, gives the error text.
            try {
                JSONObject loginObject = new JSONObject(url);
                success = loginObject.getInt(context.getString(R.string.param_success));
                message = loginObject.getString(context.getString(R.string.param_message));

                // is_logout changes only when the reply carries that key.
                if (loginObject.has(context.getString(R.string.param_is_logout))) {
                    is_logout = loginObject.getInt(context.getString(R.string.param_is_logout));
                }
                Log.v("Tag" + message, "" + message);

                // Runs only when success and message were both read without an exception.
                nkltApplication.addAppseeEvent();

            } catch (Exception e) {
                e.printStackTrace();
                message = context.getString(R.string.wserror);
            }

            Log.e("TAG", "JSON Response : " + url);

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
        return responsestring;
    }
}
