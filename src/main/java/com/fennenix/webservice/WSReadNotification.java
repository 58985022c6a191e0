/*
 * Sends a read request for one notification id to the service URL, with the body built by
 * WebService, and writes the raw reply to the verbose log without parsing it.
 */
package com.fennenix.webservice;

import android.content.Context;
import android.util.Log;

import com.fennenix.R;

/**
 * Class to communicate with read notification webservice
 */
public class WSReadNotification {
    private final String TAG = this.getClass().getSimpleName();
    private String message;
    private int success;
    private int is_logout;
    private Context context;

    public WSReadNotification(Context context) {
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

    /**
     * Returns only after WebService.postData hands back the reply, so the calling thread waits on
     * it.
     */
    public void executeWebservice(String notificationID) {
        String response = WebService.postData(context.getString(R.string.url), WebService.generateNotificatoinReadRequestJson(context, notificationID));
        Log.v(TAG, "" + response);

    }
}
