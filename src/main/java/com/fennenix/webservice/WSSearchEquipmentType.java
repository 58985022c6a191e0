/*
 * Fetches the list of equipment types from the service URL and returns it as a LogModel holding
 * two parallel lists, type values and their ids. executeWebservice posts a body built by
 * WebService, and parseJSONResponse fills the lists along with success, message and is_logout. The
 * lists are instance fields that are never cleared, so reusing one instance appends each new reply
 * to the earlier entries.
 */
package com.fennenix.webservice;

import android.content.Context;
import android.util.Log;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.model.LogModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Webservice call to get type of equipment
 */
public class WSSearchEquipmentType {

    private String message;
    private int success;
    private int is_logout;
    private ArrayList<String> equipmentType = new ArrayList<>();
    private ArrayList<String> equipmentID = new ArrayList<>();
    private Context context;

    public WSSearchEquipmentType(Context context) {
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

    public LogModel executeWebservice() {
        String response = WebService.postData(context.getString(R.string.url), WebService.generateGetEquipmentTypeRequestJson(context));
        Log.e("RESPONSE", "" + response);
        return parseJSONResponse(response);
    }

    private LogModel parseJSONResponse(String response) {
        Log.v("TAG", "response : " + response);
        // Stays null only when the reply cannot be parsed as a JSON object. Any later failure
        // still returns the LogModel, without lists unless the loop finished.
        LogModel logModel = null;
        try {
            JSONObject equipmentTypeObject = new JSONObject(response);
            logModel = new LogModel();
            if (equipmentTypeObject.has(context.getString(R.string.param_equipment_type))) {
                JSONArray equipmentTypeArray = equipmentTypeObject.getJSONArray(context.getString(R.string.param_equipment_type));


                // success is read only when the type array is present, so a reply without it
                // leaves success at its previous value.
                success = equipmentTypeObject.getInt(context.getString(R.string.param_success));


                //************************** Success = 1 Logic******************************
                //************************* Save list of equipment types and ids*********************
                if (success == 1) {
                    JSONObject json_data;
                    // Each element adds one entry to both lists at the same index: elements {value
                    // A, id 7} then {value B, id 9} give types [A, B] and ids [7, 9]. An element
                    // missing either key throws, and the lists are not attached.
                    for (int i = 0; i < equipmentTypeArray.length(); i++) {
                        json_data = equipmentTypeArray.getJSONObject(i);
                        equipmentType.add(json_data.getString(context.getString(R.string.param_equipment_log_value)));
                        equipmentID.add(json_data.getString(context.getString(R.string.param_equipment_log_id)));

                    }

                    logModel.setEquipmentID(equipmentID);
                    logModel.setEquipmentType(equipmentType);
                }

            }

            if (equipmentTypeObject.has(context.getString(R.string.param_message))) {
                message = equipmentTypeObject.getString(context.getString(R.string.param_message));
            }
            if (equipmentTypeObject.has(context.getString(R.string.param_is_logout))) {
                is_logout = equipmentTypeObject.getInt(context.getString(R.string.param_is_logout));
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
