/*
 * Sends a reservation request for one piece of equipment and a date string to the service URL and
 * records success, message and is_logout from the reply for the getters. executeWebservice posts a
 * body built by WebService and passes the reply to parseJSONResponse.
 */
package com.fennenix.webservice;

import android.content.Context;
import android.util.Log;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;

import org.json.JSONObject;

/**
 * Class to call reserve equipment webservice
 */
public class WSReserveEquipment {
    private final String TAG = this.getClass().getSimpleName();
    private String message;
    private int success;
    private int is_logout;
    private Context context;

    public WSReserveEquipment(Context context) {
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

    /**
     * The context argument builds the URL and request body. Parsing and the cast to
     * NKLTApplication use the constructor's context, so passing a different context here changes
     * only the request side.
     */
    public void executeWebservice(Context context, String equip_id, String date) {
        String response = WebService.postData(context.getString(R.string.url), WebService.generateReserveEquipmentRequestJson(context, equip_id, date));
        parseJSONResponse(response);
    }

    private void parseJSONResponse(String response) {
        Log.v(TAG, "Response : " + response);
        try {
            JSONObject loginObject = new JSONObject(response);
            success = loginObject.getInt(context.getString(R.string.param_success));
            message = loginObject.getString(context.getString(R.string.param_message));
            // is_logout is optional and otherwise keeps its previous value.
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
