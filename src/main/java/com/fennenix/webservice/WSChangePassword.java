/*
 * Asks the server to change the current user's password and keeps the reply's success flag and
 * message. executeService builds the JSON request from the old and new passwords plus device and
 * user fields taken from the application's preferences. It posts the request to the configured URL
 * with the inherited postData and hands the reply text to parseJSON. parseJSON fills the fields
 * that the overridden getters return.
 */
package com.fennenix.webservice;

import android.content.Context;
import android.text.TextUtils;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;

import org.json.JSONObject;

public class WSChangePassword extends WebService {

    private String message;
    private int success;
    private Context mContext;
    private NKLTApplication application;

    public WSChangePassword(Context context) {
        mContext = context;
        application = (NKLTApplication) mContext.getApplicationContext();
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public int getSuccess() {
        return success;
    }

    /**
     * Blocks until the reply has been parsed, so the getters are meaningful only after this
     * returns.
     */
    public void executeService(String oldPassword, String newPassword) {
        String jsonResponse = postData(mContext.getString(R.string.url), generateJsonRequest(oldPassword, newPassword));
        parseJSON(jsonResponse);
    }

    /**
     * Returns an empty string if building the JSON throws, and executeService then posts that
     * empty string as it is.
     */
    private String generateJsonRequest(String oldPassword, String newPassword) {

        String jsonData = "";

        try {
            JSONObject jsonBodyObj = new JSONObject();
            jsonBodyObj.put(mContext.getString(R.string.param_device_id), application.deviceId);
            jsonBodyObj.put(mContext.getString(R.string.param_device_type), "android");
            jsonBodyObj.put(mContext.getString(R.string.param_qr), mContext.getString(R.string.param_qr_values));
            // The defaults are an empty device token, language "en" and an empty user type. The
            // user id is 0 and is put as a number, not a string.
            jsonBodyObj.put(mContext.getString(R.string.param_device_token), application.getPreferences().getString(mContext.getString(R.string.pref_device_token), ""));
            jsonBodyObj.put(mContext.getString(R.string.param_language), application.getPreferences().getString(mContext.getString(R.string.pref_key_language), "en"));
            jsonBodyObj.put(mContext.getString(R.string.param_user_type), application.getPreferences().getString(mContext.getString(R.string.pref_key_user_type), ""));
            jsonBodyObj.put(mContext.getString(R.string.param_user_id), application.getPreferences().getInt(mContext.getString(R.string.pref_key_user_id), 0));
            jsonBodyObj.put(mContext.getString(R.string.param_password), newPassword);
            jsonBodyObj.put(mContext.getString(R.string.param_old_password), oldPassword);

            JSONObject jsonMainObj = new JSONObject();
            jsonMainObj.put(mContext.getString(R.string.param_method), mContext.getString(R.string.ws_change_password));
            jsonMainObj.put(mContext.getString(R.string.param_body), jsonBodyObj);
            jsonData = jsonMainObj.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonData;
    }

    /**
     * An empty or null reply leaves success and message untouched. A reply that is not JSON, or
     * lacks either key, sets the generic error message but leaves success as it was, which is 0 on
     * a fresh instance.
     */
    private void parseJSON(String jsonResponse) {
        try {
            if (!TextUtils.isEmpty(jsonResponse)) {
                JSONObject jsonObj = new JSONObject(jsonResponse);
                success = jsonObj.getInt(mContext.getString(R.string.param_success));
                message = jsonObj.getString(mContext.getString(R.string.param_message));
            }
        } catch (Exception e) {
            e.printStackTrace();
            message = mContext.getString(R.string.wserror);
        }
    }
}
