/*
 * Sends dashboard colour settings to the server: parallel lists of indexes, text colours and
 * dashboard colours handed to WebService.generateUpdateDeskBoardColorRequestJson. It keeps the
 * reply's success flag, message and logout flag for the getters.
 */
package com.fennenix.webservice;

import android.content.Context;
import android.util.Log;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;

import java.util.ArrayList;

import org.json.JSONObject;

public class WSDeskboardSetting {

    private final String TAG = getClass().getSimpleName();
    private Context context;

    private String message;
    private int success, is_logout;

    public String getMessage() {
        return message;
    }

    public int getSuccess() {
        return success;
    }

    public int getIsLogout() {
        return is_logout;
    }

    public WSDeskboardSetting(Context con) {
        context = con;
    }

    public void executeWebservice(ArrayList<String> index, ArrayList<Object> textColor, ArrayList<Object> deskBoardColor) {

        String response = WebService.postData(context.getString(R.string.url), WebService.
                generateUpdateDeskBoardColorRequestJson(
                context, index, textColor, deskBoardColor));
        parseJSONResponse(response);
    }

    /**
     * Parsing expects a JSON object with an integer success and a string message. Any exception
     * sets the generic error message and leaves success unchanged from before the call. The logout
     * flag is read only when present, and the application event hook runs only on a complete read.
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
