/*
 * Sends a pick-up request for one piece of equipment, with a location text and coordinates, to the
 * service URL and records the outcome. executeWebservice posts a body built by WebService and
 * hands the reply to parseJSONResponse, which fills success, message and is_logout. Callers read
 * these through the getters once executeWebservice returns.
 */
package com.fennenix.webservice;

import android.content.Context;
import android.util.Log;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;

import org.json.JSONObject;

/**
 * Class to call pickup webservice
 */
public class WSPickUp {
    private final String TAG = this.getClass().getSimpleName();
    private String message;
    private int success;
    /**
     * Written only when the reply has the logout key, so otherwise it keeps its previous value (0
     * on a fresh instance).
     */
    private int is_logout;
    private Context context;

    public WSPickUp(Context context) {
        this.context = context;

    }

    public int getIsLogout() {
        return is_logout;
    }

    public String getMessage() {
        return message;
    }

    public int getSuccess() {
        return success;
    }

    public void executeWebservice(String equip_id, String location, double latitude, double longitude) {
        String response = WebService.postData(context.getString(R.string.url), WebService.generatePickUpRequestJson(context, equip_id, location, latitude, longitude));
        parseJSONResponse(response);
    }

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
            // Any failure, such as a missing success or message key, lands here: success keeps its
            // previous value, addAppseeEvent is skipped and message becomes the generic error
            // text.
            e.printStackTrace();
            message = context.getString(R.string.wserror);
        }
    }
}
