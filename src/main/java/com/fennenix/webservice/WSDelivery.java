/*
 * Posts a delivery request for one piece of equipment, with location text, coordinates and the
 * is_Admin value, using the body built by WebService.generateDeliveryRequestJson. It keeps the
 * reply's success flag, message and logout flag for the getters to read after executeWebservice
 * returns.
 */
package com.fennenix.webservice;

import android.content.Context;
import android.util.Log;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;

import org.json.JSONObject;

public class WSDelivery {

    private final String TAG = getClass().getSimpleName();
    private Context context;
    private String message;
    private int success, is_logout;

    public WSDelivery(Context con) {
        context = con;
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

    public void executeWebservice(String equip_id, String location, double latitude, double longitude, int is_Admin) {
        String response = WebService.postData(context.getString(R.string.url), WebService.
                generateDeliveryRequestJson(
                context, equip_id, location, latitude, longitude, is_Admin));
        parseJSONResponse(response);
    }

    /**
     * A reply that is not a JSON object, or lacks the integer success or string message, sets the
     * generic error text and leaves success at its previous value. is_logout is updated only when
     * the reply includes it, and the application event hook is called only after both required
     * keys are read.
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
