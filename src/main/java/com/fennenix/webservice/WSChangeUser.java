/*
 * Posts a change-user request for one piece of equipment, with a location text and coordinates,
 * using the body built by WebService.generateChangeUserRequestJson. It keeps the reply's success
 * flag, message and logout flag for the getters. executeWebservice performs the post and the parse
 * one after the other on the calling thread.
 */
package com.fennenix.webservice;

import android.content.Context;
import android.util.Log;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;

import org.json.JSONObject;

public class WSChangeUser {

    private final String TAG = getClass().getSimpleName();
    private Context context;
    private String message;
    private int success, is_logout;

    public WSChangeUser(Context con) {
        context = con;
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

    public void executeWebservice(String equip_id, String location, double latitude, double longitude) {
        String response = WebService.postData(context.getString(R.string.url), WebService
                .generateChangeUserRequestJson(
                context, equip_id, location, latitude, longitude));
        parseJSONResponse(response);
    }

    /**
     * The reply must be a JSON object with an integer success and a string message. Otherwise
     * message becomes the generic error text and success keeps its previous value. is_logout
     * changes only when its key is present, and the application event hook runs only after a
     * complete read.
     */
    private void parseJSONResponse(String response) {
        Log.v(TAG, "Response : " + response);
        try {
            JSONObject loginObject = new JSONObject(response);
            success = loginObject.getInt(context.getString(R.string.param_success));
            message = loginObject.getString(context.getString(R.string.param_message));
            if (loginObject.has(context.getString(R.string.param_is_logout))) {
                is_logout = loginObject.getInt(context.getString(R.string.param_is_logout));
            }

            NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();
            nkltApplication.addAppseeEvent();
        } catch (Exception e) {
            e.printStackTrace();
            message = context.getString(R.string.wserror);
        }
    }
}
