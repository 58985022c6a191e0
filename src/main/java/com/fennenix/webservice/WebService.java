/*
 * Builds the JSON request strings the app sends to its server, posts them, and checks whether the
 * device is online. Each generate…Json method reads stored values such as the user id, language,
 * user-type flag and device token, and puts request fields into a body object. It then wraps that
 * body in an outer object: the body goes under the param_body key and an API method name under
 * param_method, and nearly every key name comes from a string resource. postData takes such a
 * string, form-encodes it as one field, executes a blocking POST and returns the reply text
 * through convertInputStreamToString. The static preferences field is shared, and every builder
 * reassigns it from the app_name preferences file before reading from it.
 */
package com.fennenix.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member that does work is static; the three instance getters read static fields, so all
 * WebService objects report the same values.
 */
public class WebService {
    /**
     * Static result fields, so one value exists per process and every instance sees it through its
     * getter.
     */
    private static int success;
    private static String message;
    private static String equipId;
    /**
     * Reassigned at the start of every builder from context.getSharedPreferences on the app_name
     * resource. The same name yields the same preferences object, so a concurrent reassignment
     * from another thread still points reads at the same file.
     */
    private static SharedPreferences preferences;

    /**
     * Method to check internet connectivity.
     *
     * @return True if device have internet connectivity else false
     */
    public static boolean isNetworkAvailable(Context context) {
        // Starts false, so a null context, or a device that returns no ConnectivityManager,
        // reports no connectivity.
        boolean isNetAvailable = false;
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager != null) {
                boolean mobileNetwork = false;
                boolean wifiNetwork = false;
                boolean mobileNetworkConnecetd = false;
                boolean wifiNetworkConnecetd = false;

                // Only the mobile and Wi-Fi network types are asked about, so a device online
                // through some other transport reports false here.
                NetworkInfo mobileInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                // getNetworkInfo returns null for a type the device does not have, e.g. a
                // Wi-Fi-only tablet has no mobile info; the null checks leave that flag false
                // instead of throwing.
                if (mobileInfo != null) {
                    mobileNetwork = mobileInfo.isAvailable();
                }
                if (wifiInfo != null) {
                    wifiNetwork = wifiInfo.isAvailable();
                }

                // Connection state is read only when at least one of the two networks is
                // available. Example: Wi-Fi available but disconnected and mobile unavailable
                // gives wifiNetwork true, wifiNetworkConnecetd false, and the method returns
                // false.
                if (wifiNetwork || mobileNetwork) {
                    if (mobileInfo != null) {
                        // isConnectedOrConnecting also counts a network that is still being set
                        // up, so true can come back before traffic can flow.
                        mobileNetworkConnecetd = mobileInfo.isConnectedOrConnecting();
                    }
                    if (wifiInfo != null) {
                        wifiNetworkConnecetd = wifiInfo.isConnectedOrConnecting();
                    }
                }

                // Either connected type is enough; e.g. mobile connected with Wi-Fi switched off
                // gives true.
                if (mobileNetworkConnecetd || wifiNetworkConnecetd) {
                    isNetAvailable = true;
                } else {
                    isNetAvailable = false;
                }
            }
        }
        return isNetAvailable;
    }

    /**
     * Sends the JSON text as the single form field post_data_string in a UTF-8 url-encoded POST to
     * url, and returns the reply body. Checked failures are printed and swallowed, so the empty
     * string comes back both for a failed call and for an empty reply, and the result alone can't
     * tell them apart. The call blocks on network I/O, so on Android it has to run off the main
     * thread.
     */
    public static String postData(String url, String json) {
        // new HttpPost parses url and throws IllegalArgumentException when it is malformed; that
        // exception is not among those caught below, so it reaches the caller.
        HttpPost httppost = new HttpPost(url);
        httppost.setHeader("Content-type",
                "application/x-www-form-urlencoded");
        // A new DefaultHttpClient is made for each call, so no cookies or connections carry over
        // from one request to the next.
        HttpClient httpclient = new DefaultHttpClient();
        ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
        // The server receives the whole JSON document as one form value; e.g. json {"a":1} goes on
        // the wire as post_data_string=%7B%22a%22%3A1%7D.
        values.add(new BasicNameValuePair("post_data_string", json));
        String response = "";
        try {
            // With the UTF-8 charset, non-ASCII characters in the JSON are percent-encoded as
            // their UTF-8 bytes, e.g. ø becomes %C3%B8.
            httppost.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));
            HttpResponse httpResponse = httpclient.execute(httppost);
            // The body is read whatever the HTTP status is, so an error page sent by the server
            // also comes back as the response text.
            response = convertInputStreamToString(httpResponse);
            // The full reply is written to logcat at error level on every successful read.
            Log.e("JSON Response", response);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Reads the response entity line by line and rejoins the lines with the platform line
     * separator, appending one after every line, the last one included. Example with separator \n:
     * the body "ok\r\nyes" becomes "ok\nyes\n". An empty body gives "". When a read fails partway,
     * the empty string is returned even if some lines were already read, because str is set only
     * after the loop finishes.
     */
    public static String convertInputStreamToString(HttpResponse response) {
        String str = "";
        BufferedReader reader = null;
        // line.separator is "\n" on Android, so CRLF endings sent by the server come out as plain
        // \n.
        String nextLine = System.getProperty("line.separator");
        try {
            // InputStreamReader without a charset uses the platform default, which is UTF-8 on
            // Android, whatever charset the response declares.
            reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent()));
            StringBuffer sb = new StringBuffer("");
            String line = "";

            while ((line = reader.readLine()) != null) {
                sb.append(line + nextLine);
            }

            str = sb.toString();

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return str;
    }

    /**
     * Generate json string for http request while calling Login api
     *
     * @param context:  Context of current activity
     * @param email:    User email address
     * @param password: User password
     * @return Json string
     */
    public static final String generateLoginRequestJson(Context context, String email,
                                                        String password) {
        // Each builder reopens the app_name preferences into the shared static field before
        // reading the token or language from it.
        preferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name),
                Context.MODE_PRIVATE);
        // Login reads pref_key_languagename with default "en", whereas most other builders read
        // pref_key_language with default "nb"; both resources name the one stored language.
        String language = preferences.getString(
                context.getResources().getString(R.string.pref_key_languagename), "en");
        // When no token has been stored, the literal text "No Token" is sent as the device token
        // instead of an empty value; the other builders that send a token use the same default.
        String device_token = preferences
                .getString(context.getResources().getString(
                                R.string.pref_device_token),
                        "No Token");
        // The token serves as both log tag and message, so it shows up in logcat each time this
        // runs.
        Log.v("Device_token:" + device_token, "" + device_token);
        JSONObject jsonObject = new JSONObject();
        JSONObject loginJsonObject = new JSONObject();
        // The cast requires the application object to be an NKLTApplication. It sits before the
        // try, so any other Application class throws ClassCastException straight to the caller.
        NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();
        try {
            // org.json removes a key whose value is null, so a null email or password gives a body
            // without that key rather than a JSON null.
            loginJsonObject.put(context.getString(R.string.param_email), email);
            loginJsonObject.put(context.getString(R.string.param_password),
                    password);
            loginJsonObject.put(context.getString(R.string.param_language),
                    language);
            // deviceId is read straight from the application object's field, with no check; a null
            // field leaves the key out of the body.
            loginJsonObject.put(context.getString(R.string.param_device_id),
                    nkltApplication.deviceId);
            loginJsonObject.put(context.getString(R.string.param_device_token),
                    device_token);
            loginJsonObject.put(context.getString(R.string.param_device_type),
                    "android");
            // The timestamp key is a literal string, unlike the resource-based keys around it, so
            // changing the resources leaves this key unchanged.
            loginJsonObject.put("timestamp",
                    Util.convertMillisecondsToDate());
            // param_qr carries the fixed param_qr_values resource text; every builder except the
            // project-assignment one sends it.
            loginJsonObject.put(context.getString(R.string.param_qr),
                    context.getString(R.string.param_qr_values));
            // The body is put before the method name. An exception from any earlier step in the
            // try skips both puts, so the method returns "{}".
            jsonObject.put(context.getString(R.string.param_body), loginJsonObject);
            jsonObject.put(context.getString(R.string.param_method),
                    context.getString(R.string.method_login));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Generate json string for http request while calling Get Setting api
     *
     * @param context: Context of current activity
     * @return Json string
     */
    public static final String generateGetSettingRequestJson(Context context) {
        // The token is read from this file, while the user id, language and user type come from
        // nkltApplication.getPreferences().
        preferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name),
                Context.MODE_PRIVATE);
        JSONObject jsonObject = new JSONObject();
        JSONObject settingJsonObject = new JSONObject();
        try {
            NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();

            // The user id goes out as a string here, e.g. a stored 42 becomes "42", whereas
            // several other builders send it as a JSON number; an absent id becomes "0".
            settingJsonObject.put(context.getString(R.string.param_user_id),
                    String.valueOf(nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_user_id), 0)));
            // Language comes from pref_key_language in the application's preferences, defaulting
            // to "nb".
            settingJsonObject.put(context.getString(R.string.param_language),
                    nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_language), "nb"));

            String device_token = preferences
                    .getString(context.getResources().getString(R.string.pref_device_token),
                            "No Token");
            Log.v("Device_token:" + device_token, "" + device_token);
            settingJsonObject.put(context.getString(R.string.param_device_type),
                    "android");
            settingJsonObject.put(context.getString(R.string.param_device_token),
                    device_token);
            settingJsonObject.put(context.getString(R.string.param_qr),
                    context.getString(R.string.param_qr_values));
            // Shared user-type rule, repeated in most builders below: when pref_key_is_added holds
            // 1, the fixed param_user resource text is sent; otherwise the stored
            // pref_key_user_type is sent. A missing flag reads as -1 and a missing type as "", so
            // with neither stored, user_type goes out empty.
            if (nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_is_added), -1) == 1) {
                settingJsonObject.put(context.getString(R.string.param_user_type),
                        context.getString(R.string.param_user));
            } else {
                settingJsonObject.put(context.getString(R.string.param_user_type),
                        nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_user_type), ""));
            }
            jsonObject.put(context.getString(R.string.param_body), settingJsonObject);
            jsonObject.put(context.getString(R.string.param_method),
                    context.getString(R.string.method_settings));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Generate json string for http request while calling Update Setting api
     *
     * @param context: Context of current activity
     * @return Json string
     */
    public static final String generateUpdateSettingRequestJson(Context context, String company_name,
                                                                String isExternal) {
        // Sends the caller's company name and external flag together with stored values: user id,
        // language, theme and device identity.
        preferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name),
                Context.MODE_PRIVATE);
        // The token is read once, before the try, so both places that put it below use the same
        // value.
        String device_token = preferences
                .getString(context.getResources().getString(R.string.pref_device_token),
                        "No Token");
        JSONObject jsonObject = new JSONObject();
        JSONObject settingJsonObject = new JSONObject();
        try {
            NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();
            Log.v("Device_token:" + device_token, "" + device_token);

            settingJsonObject.put(context.getString(R.string.param_device_token),
                    device_token);
            // The user id goes out as a JSON number here, e.g. 42 rather than "42", and defaults
            // to 0 when absent.
            settingJsonObject.put(context.getString(R.string.param_user_id),
                    nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_user_id), 0));
            settingJsonObject.put(context.getString(R.string.param_company_id),
                    nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_user_id), 0));
            settingJsonObject.put(context.getString(R.string.param_language),
                    nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_language), "nb"));
            settingJsonObject.put(context.getString(R.string.param_company_name),
                    company_name);
            // isExternal is passed on as the caller's string without any check of its value; a
            // null drops the key.
            settingJsonObject.put(context.getString(R.string.param_is_external),
                    isExternal);
            // The theme defaults to an empty string when none has been stored.
            settingJsonObject.put(context.getString(R.string.param_theme),
                    nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_theme), ""));
            settingJsonObject.put(context.getString(R.string.param_device_id),
                    nkltApplication.deviceId);
            settingJsonObject.put(context.getString(R.string.param_device_type),
                    "android");
            settingJsonObject.put(context.getString(R.string.param_device_token),
                    device_token);
            settingJsonObject.put(context.getString(R.string.param_qr),
                    context.getString(R.string.param_qr_values));
            // The same user-type rule as in the get-settings request: pref_key_is_added equal to 1
            // selects the param_user text.
            if (nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_is_added), -1) == 1) {
                settingJsonObject.put(context.getString(R.string.param_user_type),
                        context.getString(R.string.param_user));
            } else {
                settingJsonObject.put(context.getString(R.string.param_user_type),
                        nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_user_type), ""));
            }
            jsonObject.put(context.getString(R.string.param_body), settingJsonObject);
            jsonObject.put(context.getString(R.string.param_method),
                    context.getString(R.string.method_update_settings));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * An instance method over a static field, so every WebService object returns the same message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns the shared static success value; a static int not otherwise set reads as 0.
     */
    public int getSuccess() {
        return success;
    }

    /**
     * An instance method over a static field, so every WebService object returns the same equipId.
     */
    public String getEquipId() {
        return equipId;
    }

    /**
     * Generate json string for http request while calling add Equipment api
     *
     * @param context:           Context of current activity
     * @param name:              Equipment name
     * @param serial_number:     Equipment serial number
     * @param description:       Equipment description
     * @param location:          Device location
     * @return Json string
     */
    public static final String generateAddEquipmentReqestJson(Context context,
                                                              String equip_id, String name, String serial_number,
                                                              String description, String location, double latitude, double longitude, String imgPath) {
        // Sends the caller's equipment fields, position and image path with the user id, and sends
        // no device token and no user type.
        preferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name),
                Context.MODE_PRIVATE);
        // Language here comes from pref_key_languagename with default "nb", while login reads the
        // same key with default "en".
        String language = preferences.getString(
                context.getResources().getString(R.string.pref_key_languagename), "nb");
        JSONObject jsonObject = new JSONObject();
        JSONObject addEquipmentJsonObject = new JSONObject();
        MultipartEntity entity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();
            addEquipmentJsonObject.put(context.getString(R.string.param_equip_id),
                    equip_id);
            // The user id is a JSON number here and defaults to 0 when absent.
            addEquipmentJsonObject.put(context.getString(R.string.param_user_id),
                    nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_user_id), 0));
            addEquipmentJsonObject.put(context.getString(R.string.param_name), name);
            addEquipmentJsonObject.put(context.getString(R.string.param_serial_number),
                    serial_number);
            addEquipmentJsonObject.put(context.getString(R.string.param_description),
                    description);
            addEquipmentJsonObject.put(context.getString(R.string.param_language),
                    language);
            addEquipmentJsonObject.put(context.getString(R.string.param_location),
                    location);
            // JSONObject.put throws JSONException for a NaN or infinite double. That abandons the
            // rest of the body, and the method returns "{}"; e.g. latitude Double.NaN gives "{}".
            addEquipmentJsonObject.put(context.getString(R.string.param_latitude),
                    latitude);
            addEquipmentJsonObject.put(context.getString(R.string.param_longitude),
                    longitude);
            addEquipmentJsonObject.put(context.getString(R.string.param_device_type), "android");
            // The image key carries the file path as a plain string inside the JSON.
            addEquipmentJsonObject.put(context.getString(R.string.param_image),
                    imgPath);
            addEquipmentJsonObject.put(context.getString(R.string.param_qr),
                    context.getString(R.string.param_qr_values));

            jsonObject.put(context.getString(R.string.param_body), addEquipmentJsonObject);
            jsonObject.put(context.getString(R.string.param_method), context.getString(R.string.method_add_equipment));
            // The body and method are already in jsonObject, so if this step throws, e.g. new
            // File(null) for a null imgPath, the returned JSON is still complete.
            entity.addPart(context.getString(R.string.param_image), new FileBody(new File(
                    imgPath), "image/jpeg"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The finished request is logged under the tag "TAG" before it is returned; most builders
        // below do the same.
        Log.v("TAG", "request : " + jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * Builds the take-away request: equipment id, position, a batch flag and a date string, plus
     * the usual identity fields. type selects the is_external value, and isBatch is sent as the
     * given integer. The name, email and comments keys always go out as empty strings.
     */
    public static final String generateTakeAwayRequestJson(Context context,
                                                           String equip_id, String location, double latitude, double longitude, int type, int isBatch) {
        preferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name),
                Context.MODE_PRIVATE);
        // The token is read before the try, so it is the same value at both places it is put.
        String device_token = preferences
                .getString(context.getResources().getString(R.string.pref_device_token),
                        "No Token");
        JSONObject jsonObject = new JSONObject();
        JSONObject takeAwayJsonObject = new JSONObject();
        try {
            // This cast sits inside the try, so a wrong application class is caught and the method
            // returns "{}" rather than throwing.
            NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();
            Log.v("Device_token:" + device_token, "" + device_token);
            takeAwayJsonObject.put(context.getString(R.string.param_device_token),
                    device_token);
            takeAwayJsonObject.put(context.getString(R.string.param_equip_id), equip_id);
            // The user id is sent as a JSON number, defaulting to 0.
            takeAwayJsonObject.put(context.getString(R.string.param_user_id),
                    nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_user_id), 0));
            takeAwayJsonObject.put(context.getString(R.string.param_device_id),
                    nkltApplication.deviceId);
            takeAwayJsonObject.put(context.getString(R.string.param_device_type),
                    "android");
            takeAwayJsonObject.put(context.getString(R.string.param_device_token),
                    device_token);
            if (nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_is_added), -1) == 1) {
                takeAwayJsonObject.put(context.getString(R.string.param_user_type),
                        context.getString(R.string.param_user));
            } else {
                takeAwayJsonObject.put(context.getString(R.string.param_user_type), nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_user_type), ""));
            }
            takeAwayJsonObject.put(context.getString(R.string.param_qr),
                    context.getString(R.string.param_qr_values));
            takeAwayJsonObject.put(context.getString(R.string.param_language),
                    nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_language), "nb"));
            // isBatch goes out as a JSON number exactly as passed; no range is enforced here.
            takeAwayJsonObject.put(context.getString(R.string.param_batch),
                    isBatch);
            // The date is computed by Util.convertMillisecondsToDate() when this JSON is built,
            // not when it is posted.
            takeAwayJsonObject.put(
                    context.getString(R.string.param_take_away_date),
                    Util.convertMillisecondsToDate());
            takeAwayJsonObject.put(context.getString(R.string.param_location), location);
            takeAwayJsonObject.put(context.getString(R.string.param_latitude),
                    latitude);
            takeAwayJsonObject.put(context.getString(R.string.param_longitude),
                    longitude);
            // These three keys are always present with empty strings, so the server sees them set
            // to "" rather than missing.
            takeAwayJsonObject.put(context.getString(R.string.param_name), "");
            takeAwayJsonObject.put(context.getString(R.string.param_email), "");
            takeAwayJsonObject.put(context.getString(R.string.param_comments), "");
            // Only type 2 maps to is_external "0"; every other value, including 0 and 1, maps to
            // "1". Example: type 3 sends "1".
            if (type == 2) {
                takeAwayJsonObject.put(context.getString(R.string.param_is_external),
                        "0");
            } else {
                takeAwayJsonObject.put(context.getString(R.string.param_is_external),
                        "1");
            }
            jsonObject.put(context.getString(R.string.param_body), takeAwayJsonObject);
            jsonObject.put(context.getString(R.string.param_method),
                    context.getString(R.string.method_take_away));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("TAG", "request : " + jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * Generate json string for http request while calling Delivery api
     *
     * @param context:   Context of current activity
     * @param location:  Device location
     * @param is_admin:  1- Admin, 0- User; forced to 1 for company users
     * @return Json string
     */
    public static final String generateDeliveryRequestJson(Context context,
                                                           String equip_id, String location, double latitude, double longitude, int is_admin) {
        // Sends the equipment id, position and a date, plus stored identity values, and works out
        // the is_admin value sent with them.
        preferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name),
                Context.MODE_PRIVATE);
        String device_token = preferences
                .getString(context.getResources().getString(R.string.pref_device_token),
                        "No Token");
        Log.v("Device_token:" + device_token, "" + device_token);
        JSONObject jsonObject = new JSONObject();
        JSONObject deliveryJsonObject = new JSONObject();
        try {
            NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();

            deliveryJsonObject.put(context.getString(R.string.param_equip_id), equip_id);
            deliveryJsonObject.put(context.getString(R.string.param_user_id),
                    nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_user_id), 0));
            // The delivery date is computed when this JSON is built, not when it is posted.
            deliveryJsonObject.put(context.getString(R.string.param_delivery_date),
                    Util.convertMillisecondsToDate());
            deliveryJsonObject.put(context.getString(R.string.param_location), location);
            deliveryJsonObject.put(context.getString(R.string.param_latitude),
                    latitude);
            deliveryJsonObject.put(context.getString(R.string.param_longitude),
                    longitude);
            // Language comes from pref_key_language with default "nb", like most builders here.
            deliveryJsonObject.put(context.getString(R.string.param_language),
                    nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_language), "nb"));
            deliveryJsonObject.put(context.getString(R.string.param_device_id),
                    nkltApplication.deviceId);
            deliveryJsonObject.put(context.getString(R.string.param_qr),
                    context.getString(R.string.param_qr_values));
            deliveryJsonObject.put(context.getString(R.string.param_device_token),
                    device_token);
            deliveryJsonObject.put(context.getString(R.string.param_device_type), "android");
            // The email comes from the stored pref_key_user_email, not from a parameter, and is ""
            // when absent.
            deliveryJsonObject.put(context.getString(R.string.param_email),
                    nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_user_email), ""));
            // A stored user type equal to "company", in any letter case, overrides the caller's
            // is_admin with 1; e.g. type "Company" with is_admin 0 sends "1", while type "user"
            // keeps 0. This check ignores pref_key_is_added, so it applies even when the user_type
            // sent below is the param_user text.
            if (nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_user_type), "").equalsIgnoreCase("company")) {
                is_admin = 1;
            }
            if (nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_is_added), -1) == 1) {
                deliveryJsonObject.put(context.getString(R.string.param_user_type),
                        context.getString(R.string.param_user));
            } else {
                deliveryJsonObject.put(context.getString(R.string.param_user_type),
                        nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_user_type), ""));
            }
            // is_admin goes out as a string, e.g. "1", not as a number.
            deliveryJsonObject.put(context.getString(R.string.param_is_admin),
                    String.valueOf(is_admin));
            jsonObject.put(context.getString(R.string.param_body), deliveryJsonObject);
            jsonObject.put(context.getString(R.string.param_method),
                    context.getString(R.string.method_delivery));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("TAG", "request : " + jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * Generate json string for http request while calling Change User api
     *
     * @param context:   Context of current activity
     * @param location:  Device location
     * @return Json string
     */
    public static final String generateChangeUserRequestJson(
            Context context, String equip_id, String location,
            double latitude, double longitude) {
        // Sends the equipment id, position and a date for a change of user, plus stored identity
        // values and the user type.
        preferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name),
                Context.MODE_PRIVATE);
        String device_token = preferences
                .getString(context.getResources().getString(R.string.pref_device_token),
                        "No Token");
        Log.v("Device_token:" + device_token, "" + device_token);
        JSONObject jsonObject = new JSONObject();
        JSONObject changeUserJsonObject = new JSONObject();
        try {
            // The cast is inside the try, so a wrong application class is caught and the method
            // returns "{}".
            NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();

            changeUserJsonObject.put(context.getString(R.string.param_equip_id),
                    equip_id);
            // The user id is a JSON number here, defaulting to 0.
            changeUserJsonObject.put(context.getString(R.string.param_user_id),
                    nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_user_id), 0));
            changeUserJsonObject
                    .put(context.getString(R.string.param_location), location);
            changeUserJsonObject.put(context.getString(R.string.param_latitude),
                    latitude);
            changeUserJsonObject
                    .put(context.getString(R.string.param_longitude), longitude);
            changeUserJsonObject.put(context.getString(R.string.param_language),
                    nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_language), "nb"));
            // This request stamps its time under the param_delivery_date key, computed when the
            // JSON is built.
            changeUserJsonObject.put(
                    context.getString(R.string.param_delivery_date),
                    Util.convertMillisecondsToDate());
            changeUserJsonObject.put(context.getString(R.string.param_device_id),
                    nkltApplication.deviceId);
            changeUserJsonObject.put(context.getString(R.string.param_device_token),
                    device_token);
            changeUserJsonObject.put(context.getString(R.string.param_device_type), "android");
            changeUserJsonObject.put(context.getString(R.string.param_qr),
                    context.getString(R.string.param_qr_values));
            // The user type follows the shared rule: flag 1 gives the param_user text, anything
            // else gives the stored type or "".
            if (nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_is_added), -1) == 1) {
                changeUserJsonObject.put(context.getString(R.string.param_user_type),
                        context.getString(R.string.param_user));
            } else {
                changeUserJsonObject.put(context.getString(R.string.param_user_type),
                        nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_user_type), ""));
            }
            jsonObject.put(context.getString(R.string.param_body), changeUserJsonObject);
            jsonObject.put(context.getString(R.string.param_method),
                    context.getString(R.string.method_change_user));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("TAG", "request : " + jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * Generate json string for http request while logout
     *
     * @param context: Context of current activity
     * @return Json string
     */
    public static final String generateLogoutRequestJson(Context context) {
        // Logout sends no user id and no device id; the body carries only the token, device type,
        // stored email, language and qr value.
        preferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name),
                Context.MODE_PRIVATE);
        String device_token = preferences
                .getString(context.getResources().getString(R.string.pref_device_token),
                        "No Token");
        JSONObject jsonObject = new JSONObject();
        JSONObject logoutJsonObject = new JSONObject();
        try {
            NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();
            Log.v("Device_token:" + device_token, "" + device_token);
            logoutJsonObject.put(context.getString(R.string.param_device_token),
                    device_token);
            logoutJsonObject.put(context.getString(R.string.param_device_type),
                    "android");
            // The stored email, "" when absent, identifies who is logging out, since no user id is
            // included.
            logoutJsonObject.put(context.getString(R.string.param_email),
                    nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_user_email), ""));
            // Language comes from pref_key_language with default "nb".
            logoutJsonObject.put(context.getString(R.string.param_language),
                    nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_language), "nb"));
            logoutJsonObject.put(context.getString(R.string.param_qr),
                    context.getString(R.string.param_qr_values));

            jsonObject.put(context.getString(R.string.param_body), logoutJsonObject);
            jsonObject.put(context.getString(R.string.param_method),
                    context.getString(R.string.method_logout));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("TAG", "request : " + jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * Generate json string for http request while forgotPassword
     *
     * @param context: Context of current activity
     * @param email:   mail address
     * @return Json string
     */
    public static final String generateForgotPasswordRequestJson(
            Context context, String email) {
        // Sends no user id and no application fields, only the caller's email, language, qr value
        // and device token.
        preferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name),
                Context.MODE_PRIVATE);
        // Language comes from pref_key_languagename with default "nb", not from the
        // pref_key_language key most builders use.
        String language = preferences.getString(
                context.getResources().getString(R.string.pref_key_languagename), "nb");
        JSONObject jsonObject = new JSONObject();
        JSONObject forgotPasswordJsonObject = new JSONObject();
        try {
            // A null email removes the key, so the body then has no email at all.
            forgotPasswordJsonObject.put(context.getString(R.string.param_email),
                    email);
            forgotPasswordJsonObject.put(context.getString(R.string.param_language),
                    language);
            // The token is read inside the try, but the outer object stays empty until the body
            // put, so a failure here still returns "{}".
            String device_token = preferences
                    .getString(context.getResources().getString(R.string.pref_device_token),
                            "No Token");
            Log.v("Device_token:" + device_token, "" + device_token);
            forgotPasswordJsonObject.put(context.getString(R.string.param_qr),
                    context.getString(R.string.param_qr_values));
            forgotPasswordJsonObject.put(context.getString(R.string.param_device_token),
                    device_token);
            forgotPasswordJsonObject.put(context.getString(R.string.param_device_type), "android");
            jsonObject
                    .put(context.getString(R.string.param_body), forgotPasswordJsonObject);
            jsonObject.put(context.getString(R.string.param_method),
                    context.getString(R.string.method_forgot_password));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("TAG", "request : " + jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * Generate json string for http request while getting log details
     *
     * @param context: Context of current activity
     * @return Json string
     */
    public static final String generateLogRequestJson(Context context) {
        // Asks for log details with the user id, language, device id and user type, and sends no
        // device token.
        preferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name),
                Context.MODE_PRIVATE);
        // Language comes from pref_key_languagename with default "nb", like the add-equipment and
        // forgot-password requests.
        String language = preferences.getString(
                context.getResources().getString(R.string.pref_key_languagename), "nb");
        JSONObject jsonObject = new JSONObject();
        JSONObject logJsonObject = new JSONObject();
        try {
            NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();
            // The user id is a JSON number here, defaulting to 0.
            logJsonObject.put(context.getString(R.string.param_user_id),
                    nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_user_id), 0));
            logJsonObject.put(context.getString(R.string.param_language),
                    language);
            logJsonObject.put(context.getString(R.string.param_device_id),
                    nkltApplication.deviceId);
            logJsonObject.put(context.getString(R.string.param_device_type),
                    "android");
            // Same user-type rule: a pref_key_is_added value of 1 selects the param_user text.
            if (nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_is_added), -1) == 1) {
                logJsonObject.put(context.getString(R.string.param_user_type),
                        context.getString(R.string.param_user));
            } else {
                logJsonObject.put(context.getString(R.string.param_user_type),
                        nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_user_type), ""));
            }
            logJsonObject.put(context.getString(R.string.param_qr),
                    context.getString(R.string.param_qr_values));

            jsonObject.put(context.getString(R.string.param_body), logJsonObject);
            jsonObject.put(context.getString(R.string.param_method),
                    context.getString(R.string.method_equip_log));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("TAG", "request : " + jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * Generate json string for http request while getting equipment details
     *
     * @param context: Context of current activity
     * @return Json string
     */
    public static final String generateEquipmentInfoRequestJson(Context context,
                                                                String equip_id) {
        // Asks for one equipment item by the caller's equip_id, with the token, user id, language,
        // device id and user type.
        preferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name),
                Context.MODE_PRIVATE);
        JSONObject jsonObject = new JSONObject();
        JSONObject equipInfoJsonObject = new JSONObject();
        try {
            String device_token = preferences
                    .getString(context.getResources().getString(R.string.pref_device_token),
                            "No Token");
            Log.v("Device_token:" + device_token, "" + device_token);
            equipInfoJsonObject.put(context.getString(R.string.param_device_token),
                    device_token);
            equipInfoJsonObject.put(context.getString(R.string.param_device_type),
                    "android");
            // The cast sits inside the try, after the token and device type have already gone into
            // the body. A wrong application class is still caught, and the outer object is empty,
            // so "{}" comes back.
            NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();
            equipInfoJsonObject.put(context.getString(R.string.param_equip_id),
                    equip_id);
            // The user id is a JSON number here, defaulting to 0.
            equipInfoJsonObject.put(context.getString(R.string.param_user_id),
                    nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_user_id), 0));
            equipInfoJsonObject.put(context.getString(R.string.param_language),
                    nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_language), "nb"));
            equipInfoJsonObject.put(context.getString(R.string.param_device_id),
                    nkltApplication.deviceId);
            equipInfoJsonObject.put(context.getString(R.string.param_qr),
                    context.getString(R.string.param_qr_values));
            // Same user-type rule as the other equipment requests.
            if (nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_is_added), -1) == 1) {
                equipInfoJsonObject.put(context.getString(R.string.param_user_type),
                        context.getString(R.string.param_user));
            } else {
                equipInfoJsonObject.put(context.getString(R.string.param_user_type),
                        nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_user_type), ""));
            }
            jsonObject
                    .put(context.getString(R.string.param_body), equipInfoJsonObject);
            jsonObject.put(context.getString(R.string.param_method),
                    context.getString(R.string.method_info));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("TAG", "request : " + jsonObject.toString());
        return jsonObject.toString();
    }


    /**
     * Generate json string for http request while placing equipment
     *
     * @param context:   Context of current activity
     * @param location:  Device location
     * @return Json string
     */
    public static final String generatePlaceRequestJson(Context context,
                                                        String equip_id, String location, double latitude, double longitude) {
        // Sends the equipment id, position and a date for placing equipment, plus stored identity
        // values and the user type.
        preferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name),
                Context.MODE_PRIVATE);
        JSONObject jsonObject = new JSONObject();
        JSONObject deliveryJsonObject = new JSONObject();
        try {
            NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();
            // The token is read inside the try, after the cast, so a ClassCastException above
            // skips it and returns "{}".
            String device_token = preferences
                    .getString(context.getResources().getString(R.string.pref_device_token),
                            "No Token");
            Log.v("Device_token:" + device_token, "" + device_token);

            deliveryJsonObject.put(context.getString(R.string.param_device_token),
                    device_token);
            deliveryJsonObject.put(context.getString(R.string.param_device_type),
                    "android");
            deliveryJsonObject.put(context.getString(R.string.param_equip_id),
                    equip_id);
            deliveryJsonObject.put(context.getString(R.string.param_user_id),
                    nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_user_id), 0));
            // Place stamps its date under the take-away date key, while pick-up below uses the
            // delivery date key; both are computed when the JSON is built.
            deliveryJsonObject.put(context.getString(R.string.param_take_away_date),
                    Util.convertMillisecondsToDate());
            deliveryJsonObject.put(context.getString(R.string.param_location), location);
            deliveryJsonObject.put(context.getString(R.string.param_latitude),
                    latitude);
            deliveryJsonObject.put(context.getString(R.string.param_longitude),
                    longitude);
            deliveryJsonObject.put(context.getString(R.string.param_language),
                    nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_language), "nb"));
            deliveryJsonObject.put(context.getString(R.string.param_device_id),
                    nkltApplication.deviceId);
            deliveryJsonObject.put(context.getString(R.string.param_qr),
                    context.getString(R.string.param_qr_values));
            // Same user-type rule: flag 1 gives the param_user text, else the stored type or "".
            if (nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_is_added), -1) == 1) {
                deliveryJsonObject.put(context.getString(R.string.param_user_type),
                        context.getString(R.string.param_user));
            } else {
                deliveryJsonObject.put(context.getString(R.string.param_user_type),
                        nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_user_type), ""));
            }
            jsonObject.put(context.getString(R.string.param_body), deliveryJsonObject);
            jsonObject.put(context.getString(R.string.param_method),
                    context.getString(R.string.method_place));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("TAG", "request : " + jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * Builds the assign_project request with literal keys for project_id and equip_id and a
     * literal method name instead of resources. It is the only builder that carries no device
     * token, device type or qr value, and it logs the JSON before returning it.
     */
    public static final String generatePlaceSaveProjectRequestJson(Context context, String project_id, String equip_id) {
        preferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        JSONObject jsonObject = new JSONObject();
        JSONObject deliveryJsonObject = new JSONObject();
        try {
            NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();

            // project_id and equip_id are the caller's strings passed through unchanged; a null
            // removes that key.
            deliveryJsonObject.put("project_id", project_id);
            // The user id is a JSON number here, defaulting to 0.
            deliveryJsonObject.put(context.getString(R.string.param_user_id), nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_user_id), 0));
            deliveryJsonObject.put(context.getString(R.string.param_language), nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_language), "nb"));
            deliveryJsonObject.put(context.getString(R.string.param_device_id), nkltApplication.deviceId);
            deliveryJsonObject.put("equip_id", equip_id);

            // Same user-type rule as the other builders that send a user type.
            if (nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_is_added), -1) == 1) {
                deliveryJsonObject.put(context.getString(R.string.param_user_type), context.getString(R.string.param_user));
            } else {
                deliveryJsonObject.put(context.getString(R.string.param_user_type), nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_user_type), ""));
            }
            jsonObject.put(context.getString(R.string.param_body), deliveryJsonObject);
            jsonObject.put(context.getString(R.string.param_method), "assign_project");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("TAG", "request : " + jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * Generate json string for http request while Pick up equipment
     *
     * @param context:   Context of current activity
     * @param location:  Device location
     * @return Json string
     */
    public static final String generatePickUpRequestJson(Context context,
                                                         String equip_id, String location, double latitude, double longitude) {
        // Sends the equipment id, position and a date for picking up equipment, plus stored
        // identity values and the user type.
        preferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name),
                Context.MODE_PRIVATE);
        String device_token = preferences
                .getString(context.getResources().getString(R.string.pref_device_token),
                        "No Token");
        JSONObject jsonObject = new JSONObject();
        JSONObject deliveryJsonObject = new JSONObject();
        try {
            Log.v("Device_token:" + device_token, "" + device_token);
            deliveryJsonObject.put(context.getString(R.string.param_device_token),
                    device_token);
            deliveryJsonObject.put(context.getString(R.string.param_device_type),
                    "android");
            // The cast is inside the try, after two puts into the body; a failure still leaves the
            // outer object empty, so "{}" comes back.
            NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();
            deliveryJsonObject.put(context.getString(R.string.param_equip_id),
                    equip_id);
            deliveryJsonObject.put(context.getString(R.string.param_user_id),
                    nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_user_id), 0));
            // Pick-up uses the delivery date key, computed when the JSON is built.
            deliveryJsonObject.put(context.getString(R.string.param_delivery_date),
                    Util.convertMillisecondsToDate());
            deliveryJsonObject.put(context.getString(R.string.param_location), location);
            deliveryJsonObject.put(context.getString(R.string.param_latitude),
                    latitude);
            deliveryJsonObject.put(context.getString(R.string.param_longitude),
                    longitude);
            deliveryJsonObject.put(context.getString(R.string.param_language),
                    nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_language), "nb"));
            deliveryJsonObject.put(context.getString(R.string.param_device_id),
                    nkltApplication.deviceId);
            deliveryJsonObject.put(context.getString(R.string.param_qr),
                    context.getString(R.string.param_qr_values));
            // Same user-type rule: flag 1 gives the param_user text, else the stored type or "".
            if (nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_is_added), -1) == 1) {
                deliveryJsonObject.put(context.getString(R.string.param_user_type),
                        context.getString(R.string.param_user));
            } else {
                deliveryJsonObject.put(context.getString(R.string.param_user_type),
                        nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_user_type), ""));
            }
            jsonObject.put(context.getString(R.string.param_body), deliveryJsonObject);
            jsonObject.put(context.getString(R.string.param_method),
                    context.getString(R.string.method_pick_up));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("TAG", "request : " + jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * Builds the colour request from three parallel lists: entry i of index, textColor and
     * deskBoardColor together form one element of the param_deskboard_details array. Both colour
     * lists must hold Integer colour ints and be at least as long as index. A shorter list or a
     * non-Integer entry throws outside the inner catch, so the outer catch runs and the method
     * returns "{}".
     */
    public static String generateUpdateDeskBoardColorRequestJson(
            Context context, ArrayList<String> index,
            ArrayList<Object> textColor, ArrayList<Object> deskBoardColor) {
        JSONObject jsonObject = new JSONObject();
        JSONObject settingJsonObject = new JSONObject();
        try {
            // Here the preferences lookup sits inside the try, so a failure in it also ends in
            // "{}".
            preferences = context.getSharedPreferences(
                    context.getResources().getString(R.string.app_name),
                    Context.MODE_PRIVATE);
            NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();
            settingJsonObject.put(context.getString(R.string.param_language),
                    nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_language), "nb"));
            // The user id is a JSON number here, defaulting to 0.
            settingJsonObject.put(context.getString(R.string.param_user_id),
                    nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_user_id), 0));
            settingJsonObject.put(context.getString(R.string.param_device_id),
                    nkltApplication.deviceId);
            settingJsonObject.put(context.getString(R.string.param_qr),
                    context.getString(R.string.param_qr_values));

            String device_token = preferences
                    .getString(context.getResources().getString(
                                    R.string.pref_device_token),
                            "No Token");
            Log.v("Device_token:" + device_token, "" + device_token);
            settingJsonObject.put(context.getString(R.string.param_device_token),
                    device_token);
            settingJsonObject.put(context.getString(R.string.param_device_type),
                    "android");
            JSONArray jsonArray = new JSONArray();
            // The loop runs index.size() times; an empty index list sends an empty array, and
            // extra colour entries beyond that size are ignored.
            for (int i = 0; i < index.size(); i++) {
                JSONObject jsonObjectArray = new JSONObject();
                try {
                    jsonObjectArray.put(
                            context.getString(R.string.param_deskboard_position),
                            index.get(i));
                    // Color.red, green and blue take bits 16–23, 8–15 and 0–7 of the int and drop
                    // alpha; e.g. 0xFF3366CC gives 51, 102 and 204 before Util.getLongColor
                    // combines them.
                    jsonObjectArray.put(
                            context.getString(R.string.param_deskboard_textcolor),
                            Util.getLongColor(
                                    Color.red((Integer) textColor.get(i)),
                                    Color.green((Integer) textColor.get(i)),
                                    Color.blue((Integer) textColor.get(i))));
                    jsonObjectArray.put(
                            context.getString(R.string.param_deskboard_color),
                            Util.getLongColor(
                                    Color.red((Integer) deskBoardColor.get(i)),
                                    Color.green((Integer) deskBoardColor.get(i)),
                                    Color.blue((Integer) deskBoardColor.get(i))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObjectArray);
            }
            settingJsonObject.put(
                    context.getString(R.string.param_deskboard_details),
                    jsonArray);
            // Same user-type rule as the other builders, applied after the array is attached.
            if (nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_is_added), -1) == 1) {
                settingJsonObject.put(context.getString(R.string.param_user_type), context.getString(R.string.param_user));
            } else {
                settingJsonObject.put(context.getString(R.string.param_user_type),
                        nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_user_type), ""));
            }
            jsonObject.put(context.getString(R.string.param_body), settingJsonObject);
            jsonObject.put(context.getString(R.string.param_method),
                    context.getString(R.string.method_color));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike most builders, this one returns without logging the request.
        return jsonObject.toString();
    }

    /**
     * Asks for the stored dashboard colours, sending only identity values and the user type with
     * the method_get_color name.
     */
    public static final String generateGetDeskboardSettingRequestJson(
            Context context) {
        preferences = context.getSharedPreferences(
                context.getResources().getString(R.string.app_name),
                Context.MODE_PRIVATE);
        JSONObject jsonObject = new JSONObject();
        JSONObject settingJsonObject = new JSONObject();
        try {
            String device_token = preferences
                    .getString(context.getResources().getString(
                                    R.string.pref_device_token),
                            "No Token");
            Log.v("Device_token:" + device_token, "" + device_token);
            settingJsonObject.put(context.getString(R.string.param_device_token),
                    device_token);
            settingJsonObject.put(context.getString(R.string.param_device_type),
                    "android");
            settingJsonObject.put(context.getString(R.string.param_qr),
                    context.getString(R.string.param_qr_values));
            NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();
            // The user id goes out as a string here, e.g. "42", and as "0" when absent.
            settingJsonObject.put(context.getString(R.string.param_user_id),
                    String.valueOf(nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_user_id), 0)));
            settingJsonObject.put(context.getString(R.string.param_language),
                    nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_language), "nb"));
            settingJsonObject.put(context.getString(R.string.param_device_id),
                    nkltApplication.deviceId);
            // Same user-type rule: flag 1 gives the param_user text, else the stored type or "".
            if (nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_is_added), -1) == 1) {
                settingJsonObject.put(context.getString(R.string.param_user_type),
                        context.getString(R.string.param_user));
            } else {
                settingJsonObject.put(context.getString(R.string.param_user_type),
                        nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_user_type), ""));
            }
            jsonObject
                    .put(context.getString(R.string.param_body), settingJsonObject);
            jsonObject.put(context.getString(R.string.param_method),
                    context.getString(R.string.method_get_color));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * Asks for the list of equipment types, sending only identity values and the user type with
     * the method_equipment_type name, and adds no request-specific parameters.
     */
    public static final String generateGetEquipmentTypeRequestJson(
            Context context) {
        preferences = context.getSharedPreferences(
                context.getResources().getString(R.string.app_name),
                Context.MODE_PRIVATE);
        JSONObject jsonObject = new JSONObject();
        JSONObject settingJsonObject = new JSONObject();
        try {
            String device_token = preferences
                    .getString(context.getResources().getString(
                                    R.string.pref_device_token),
                            "No Token");
            Log.v("Device_token:" + device_token, "" + device_token);
            NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();
            settingJsonObject.put(context.getString(R.string.param_device_token),
                    device_token);
            settingJsonObject.put(context.getString(R.string.param_device_type),
                    "android");
            // The user id is sent as a string, e.g. "42".
            settingJsonObject.put(context.getString(R.string.param_user_id),
                    String.valueOf(nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_user_id), 0)));
            settingJsonObject.put(context.getString(R.string.param_language),
                    nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_language), "nb"));

            settingJsonObject.put(context.getString(R.string.param_device_id),
                    nkltApplication.deviceId);

            settingJsonObject.put(context.getString(R.string.param_qr),
                    context.getString(R.string.param_qr_values));
            // Same user-type rule as the other builders that send a user type.
            if (nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_is_added), -1) == 1) {
                settingJsonObject.put(context.getString(R.string.param_user_type),
                        context.getString(R.string.param_user));
            } else {
                settingJsonObject.put(context.getString(R.string.param_user_type),
                        nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_user_type), ""));
            }
            jsonObject
                    .put(context.getString(R.string.param_body), settingJsonObject);
            jsonObject.put(context.getString(R.string.param_method),
                    context.getString(R.string.method_equipment_type));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Asks for equipment of one type that matches a search text. It also sends the position held
     * by the application object and the usual identity values.
     */
    public static final String generateGetEquipmentListRequestJson(
            Context context, String equipmentTypeId, String searchText) {
        preferences = context.getSharedPreferences(
                context.getResources().getString(R.string.app_name),
                Context.MODE_PRIVATE);
        JSONObject jsonObject = new JSONObject();
        JSONObject settingJsonObject = new JSONObject();
        try {
            String device_token = preferences
                    .getString(context.getResources().getString(
                                    R.string.pref_device_token),
                            "No Token");
            Log.v("Device_token:" + device_token, "" + device_token);
            settingJsonObject.put(context.getString(R.string.param_device_token),
                    device_token);
            settingJsonObject.put(context.getString(R.string.param_device_type),
                    "android");
            // The method name is put before the body is built. If a later step throws, the result
            // is an object holding only the method name, not "{}".
            jsonObject.put(context.getString(R.string.param_method),
                    context.getString(R.string.method_equipment_list));
            NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();
            // The user id is sent as a string here, "0" when absent.
            settingJsonObject.put(context.getString(R.string.param_user_id),
                    String.valueOf(nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_user_id), 0)));
            settingJsonObject.put(context.getString(R.string.param_language),
                    nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_language), "nb"));
            settingJsonObject.put(context.getString(R.string.param_device_id),
                    nkltApplication.deviceId);
            // The position comes from the application object's getLatitude and getLongitude, not
            // from parameters, so it is whatever those hold when this runs.
            settingJsonObject.put(
                    context.getString(R.string.param_log_lat),
                    nkltApplication.getLatitude());
            settingJsonObject.put(
                    context.getString(R.string.param_log_lon),
                    nkltApplication.getLongitude());
            // Concatenating with "" turns a null equipmentTypeId into the string "null", while an
            // empty id stays "".
            settingJsonObject.put(
                    context.getString(R.string.param_equipment_equip_type_id),
                    "" + equipmentTypeId);
            // A null searchText removes the key instead of sending a JSON null.
            settingJsonObject.put(
                    context.getString(R.string.param_equipment_search_text),
                    searchText);
            settingJsonObject.put(context.getString(R.string.param_qr),
                    context.getString(R.string.param_qr_values));
            // Same user-type rule: flag 1 gives the param_user text, else the stored type or "".
            if (nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_is_added), -1) == 1) {
                settingJsonObject.put(context.getString(R.string.param_user_type),
                        context.getString(R.string.param_user));
            } else {
                settingJsonObject.put(context.getString(R.string.param_user_type),
                        nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_user_type), ""));
            }
            jsonObject
                    .put(context.getString(R.string.param_body), settingJsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Sends the method_equipment_notify request for one equipment id, with the token, the user id
     * as a string, language, device id, qr value and user type.
     */
    public static final String generateNotifyRequestJson(Context context,
                                                         String equip_id) {
        preferences = context.getSharedPreferences(
                context.getResources().getString(R.string.app_name),
                Context.MODE_PRIVATE);
        JSONObject jsonObject = new JSONObject();
        JSONObject settingJsonObject = new JSONObject();
        try {
            String device_token = preferences
                    .getString(context.getResources().getString(
                                    R.string.pref_device_token),
                            "No Token");
            Log.v("Device_token:" + device_token, "" + device_token);
            settingJsonObject.put(context.getString(R.string.param_device_token),
                    device_token);
            settingJsonObject.put(context.getString(R.string.param_device_type),
                    "android");
            NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();
            settingJsonObject.put(context.getString(R.string.param_user_id),
                    String.valueOf(nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_user_id), 0)));
            settingJsonObject.put(context.getString(R.string.param_language),
                    nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_language), "nb"));
            settingJsonObject.put(context.getString(R.string.param_device_id),
                    nkltApplication.deviceId);
            // A null equip_id removes the key from the body.
            settingJsonObject.put(context.getString(R.string.param_equip_id),
                    equip_id);
            settingJsonObject.put(context.getString(R.string.param_qr),
                    context.getString(R.string.param_qr_values));
            // Same user-type rule as the other equipment requests.
            if (nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_is_added), -1) == 1) {
                settingJsonObject.put(context.getString(R.string.param_user_type),
                        context.getString(R.string.param_user));
            } else {
                settingJsonObject.put(context.getString(R.string.param_user_type),
                        nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_user_type), ""));
            }
            jsonObject
                    .put(context.getString(R.string.param_body), settingJsonObject);
            jsonObject.put(context.getString(R.string.param_method),
                    context.getString(R.string.method_equipment_notify));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Sends the method_reserve_equip request for one equipment id and date, with the usual
     * identity values and the user type.
     */
    public static final String generateReserveEquipmentRequestJson(Context context,
                                                                   String equip_id, String date) {
        preferences = context.getSharedPreferences(
                context.getResources().getString(R.string.app_name),
                Context.MODE_PRIVATE);
        JSONObject jsonObject = new JSONObject();
        JSONObject settingJsonObject = new JSONObject();
        try {
            NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();
            String device_token = preferences
                    .getString(context.getResources().getString(
                                    R.string.pref_device_token),
                            "No Token");
            Log.v("Device_token:" + device_token, "" + device_token);
            settingJsonObject.put(context.getString(R.string.param_device_token),
                    device_token);
            settingJsonObject.put(context.getString(R.string.param_device_type),
                    "android");
            settingJsonObject.put(context.getString(R.string.param_qr),
                    context.getString(R.string.param_qr_values));
            // The user id goes out as a string here, "0" when absent.
            settingJsonObject.put(context.getString(R.string.param_user_id),
                    String.valueOf(nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_user_id), 0)));
            settingJsonObject.put(context.getString(R.string.param_language),
                    nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_language), "nb"));
            settingJsonObject.put(context.getString(R.string.param_device_id),
                    nkltApplication.deviceId);
            // date is passed on as the caller's string, and no format is checked here; a null
            // removes the key.
            settingJsonObject.put(context.getString(R.string.param_reserve_date),
                    date);
            settingJsonObject.put(context.getString(R.string.param_equip_id),
                    equip_id);
            // Same user-type rule: flag 1 gives the param_user text, else the stored type or "".
            if (nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_is_added), -1) == 1) {
                settingJsonObject.put(context.getString(R.string.param_user_type),
                        context.getString(R.string.param_user));
            } else {
                settingJsonObject.put(context.getString(R.string.param_user_type),
                        nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_user_type), ""));
            }
            jsonObject
                    .put(context.getString(R.string.param_body), settingJsonObject);
            jsonObject.put(context.getString(R.string.param_method),
                    context.getString(R.string.method_reserve_equip));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Sends the method_notification request for one notification id, with the user id as a number,
     * language, device identity, qr value and user type.
     */
    public static final String generateNotificatoinReadRequestJson(
            Context context, String notificationId
    ) {
        preferences = context.getSharedPreferences(
                context.getResources().getString(R.string.app_name),
                Context.MODE_PRIVATE);
        // The token is read before the try, so a failure in the preferences lookup reaches the
        // caller instead of producing "{}".
        String device_token = preferences
                .getString(context.getResources().getString(R.string.pref_device_token),
                        "No Token");
        Log.v("Device_token:" + device_token, "" + device_token);
        JSONObject jsonObject = new JSONObject();
        JSONObject readNotificationObject = new JSONObject();
        try {
            NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();
            readNotificationObject.put(context.getString(R.string.param_user_id),
                    nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_user_id), 0));
            readNotificationObject.put(context.getString(R.string.param_language),
                    nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_language), "nb"));
            // notificationId is sent as given; a null removes the key.
            readNotificationObject.put(context.getString(R.string.param_notification_id),
                    notificationId);
            readNotificationObject.put(context.getString(R.string.param_device_id),
                    nkltApplication.deviceId);
            readNotificationObject.put(context.getString(R.string.param_device_token),
                    device_token);
            readNotificationObject.put(context.getString(R.string.param_device_type), "android");
            readNotificationObject.put(context.getString(R.string.param_qr),
                    context.getString(R.string.param_qr_values));
            // Same user-type rule as the other builders that send a user type.
            if (nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_is_added), -1) == 1) {
                readNotificationObject.put(context.getString(R.string.param_user_type),
                        context.getString(R.string.param_user));
            } else {
                readNotificationObject.put(context.getString(R.string.param_user_type),
                        nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_user_type), ""));
            }
            jsonObject.put(context.getString(R.string.param_body), readNotificationObject);
            jsonObject.put(context.getString(R.string.param_method),
                    context.getString(R.string.method_notification));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("TAG", "request : " + jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * Asks for the notification list with the same fields as the read request minus the
     * notification id, under the method_notification_list name.
     */
    public static final String generateNotificationListRequestJson(Context context) {
        preferences = context.getSharedPreferences(
                context.getResources().getString(R.string.app_name),
                Context.MODE_PRIVATE);
        String device_token = preferences
                .getString(context.getResources().getString(R.string.pref_device_token),
                        "No Token");
        Log.v("Device_token:" + device_token, "" + device_token);
        JSONObject jsonObject = new JSONObject();
        JSONObject readNotificationObject = new JSONObject();
        try {
            NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();
            // The user id is a JSON number here, defaulting to 0.
            readNotificationObject.put(context.getString(R.string.param_user_id),
                    nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_user_id), 0));
            readNotificationObject.put(context.getString(R.string.param_language),
                    nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_language), "nb"));
            readNotificationObject.put(context.getString(R.string.param_device_id),
                    nkltApplication.deviceId);
            readNotificationObject.put(context.getString(R.string.param_device_token),
                    device_token);
            readNotificationObject.put(context.getString(R.string.param_device_type), "android");
            readNotificationObject.put(context.getString(R.string.param_qr),
                    context.getString(R.string.param_qr_values));
            // Same user-type rule: flag 1 gives the param_user text, else the stored type or "".
            if (nkltApplication.getPreferences().getInt(context.getString(R.string.pref_key_is_added), -1) == 1) {
                readNotificationObject.put(context.getString(R.string.param_user_type),
                        context.getString(R.string.param_user));
            } else {
                readNotificationObject.put(context.getString(R.string.param_user_type),
                        nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_user_type), ""));
            }
            jsonObject.put(context.getString(R.string.param_body), readNotificationObject);
            jsonObject.put(context.getString(R.string.param_method),
                    context.getString(R.string.method_notification_list));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("TAG", "request : " + jsonObject.toString());
        return jsonObject.toString();
    }

}
