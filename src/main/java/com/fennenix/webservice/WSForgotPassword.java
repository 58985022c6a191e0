/*
 * Sends a forgot-password request for a username, built by
 * WebService.generateForgotPasswordRequestJson and posted to the configured URL. It then keeps the
 * reply's success flag and message for the getters, and tracks no logout flag.
 */
package com.fennenix.webservice;

import android.content.Context;
import android.util.Log;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;

import org.json.JSONObject;

public class WSForgotPassword {

    private Context context;
    private String message;
    private int success;

    public WSForgotPassword(Context con) {
        context = con;
    }

    public String getMessage() {
        return message;
    }

    public int getSuccess() {
        return success;
    }

    public void executeWebservice(String username) {
        String response = WebService.postData(context.getString(R.string.url), WebService
                .generateForgotPasswordRequestJson(
                context, username));
        parseJSONResponse(response);
    }

    /**
     * The reply must be JSON with an integer success and a string message. On any exception,
     * message becomes the generic error text and success keeps its earlier value. The application
     * event hook is called only after both are read.
     */
    private void parseJSONResponse(String response) {
        Log.v("TAG", "Response : " + response);
        try {
            JSONObject loginObject = new JSONObject(response);
            success = loginObject.getInt(context.getString(R.string.param_success));
            message = loginObject.getString(context.getString(R.string.param_message));
            NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();
            nkltApplication.addAppseeEvent();
        } catch (Exception e) {
            e.printStackTrace();
            message = context.getString(R.string.wserror);
        }
    }
}
