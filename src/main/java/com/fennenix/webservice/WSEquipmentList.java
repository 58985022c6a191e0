/*
 * Posts an equipment-list request filtered by an equipment type id and search text, built by
 * WebService.generateGetEquipmentListRequestJson. It returns a LogModel after reading the reply's
 * success and logout flags, which the getters expose along with message.
 */
package com.fennenix.webservice;

import android.content.Context;
import android.util.Log;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.model.LogModel;

import org.json.JSONObject;

public class WSEquipmentList {

    private Context context;

    private String message;
    private int success, is_logout;

    public WSEquipmentList(Context con) {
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

    public LogModel executeWebservice(String equipmentTypeId, String searchText) {
        String response = WebService.postData(context.getString(R.string.url), WebService
                .generateGetEquipmentListRequestJson(
                context, equipmentTypeId, searchText));
        return parseJSONResponse(response);
    }

    /**
     * Returns null when the reply text is not a JSON object, because the model is created only
     * after that parse. If the success key is missing, the model is still returned and message is
     * set to the generic error text.
     */
    private LogModel parseJSONResponse(String response) {
        Log.v("TAG", "response : " + response);
        LogModel logModel = null;
        try {
            JSONObject equipmentTypeObject = new JSONObject(response);
            logModel = new LogModel();
            success = equipmentTypeObject.getInt(context.getString(R.string.param_success));
            // is_logout is read only when present, keeping its previous value otherwise.
            if (equipmentTypeObject.has(context.getString(R.string.param_is_logout))) {
                is_logout = equipmentTypeObject.getInt(context.getString(R.string.param_is_logout));
            }
            if (success == 1) {
            }
            NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();
            nkltApplication.addAppseeEvent();
        } catch (Exception e) {
            e.printStackTrace();
            message = context.getString(R.string.wserror);
        }

        return logModel;
    }
}
