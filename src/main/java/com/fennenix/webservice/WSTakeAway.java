/*
 * Sends a take-away request for one piece of equipment, with location, coordinates, a type and a
 * batch flag, to the service URL and turns the reply into an EquipmentIdModel. executeWebservice
 * posts a body built by WebService, and parseJSONResponse sets success, message, is_logout,
 * status, phone and currentStatus on the instance. The returned model describes the taken
 * equipment only when the reply reports success 1. Otherwise callers get null and read message
 * through its getter.
 */
package com.fennenix.webservice;

import android.content.Context;
import android.os.Parcelable;
import android.util.Log;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.model.EquipmentIdModel;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Class to call takeaway webservice
 */
public class WSTakeAway {
    private final String TAG = this.getClass().getSimpleName();
    private String message;
    private int success;
    private int is_logout;
    private String phone;
    private int status;
    private Context context;
    private ArrayList<? extends Parcelable> modelEquipmentId;
    private String currentStatus;

    public WSTakeAway(Context context) {
        this.context = context;

    }

    public String getPhone() {
        return phone;
    }

    public int getStatus() {
        return status;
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

    public EquipmentIdModel executeWebservice(String equip_id, String location, double latitude, double longitude, int type, int isBatch) {
        String response = WebService.postData(context.getString(R.string.url), WebService.generateTakeAwayRequestJson(context, equip_id, location, latitude, longitude, type, isBatch));
        modelEquipmentId = new ArrayList<EquipmentIdModel>();
        return parseJSONResponse(response, equip_id);
    }

    private EquipmentIdModel parseJSONResponse(String response, String equip_id) {

        Log.v(TAG, "Response : " + response);
        EquipmentIdModel equipmentIdModel = null;
        try {
            JSONObject loginObject = new JSONObject(response);
            success = loginObject.getInt(context.getString(R.string.param_success));
            message = loginObject.getString(context.getString(R.string.param_message));
            if (loginObject.has(context.getString(R.string.param_is_logout))) {
                is_logout = loginObject.getInt(context.getString(R.string.param_is_logout));
            }


            // On success the model takes the equipment name and log id from the reply (empty
            // strings if absent, because of optString) and the equipment id from the caller's
            // argument rather than from the reply.
            if (success == 1) {
                equipmentIdModel = new EquipmentIdModel();
                equipmentIdModel.setName(loginObject.optString("equipment_name"));
                equipmentIdModel.setEquipmentLogID(loginObject.optString("equipment_log_id"));
                equipmentIdModel.setEquipmentID(equip_id);

            }

            // A failure after this point, such as a status that is not an integer, is caught but
            // still returns the model built above, with message replaced by the generic error.
            if (loginObject.has(context.getString(R.string.param_status))) {
                status = loginObject.getInt(context.getString(R.string.param_status));
            }

            if (loginObject.has(context.getString(R.string.param_phone))) {
                if (loginObject.getString(context.getString(R.string.param_phone)) != null)
                    phone = loginObject.getString(context.getString(R.string.param_phone));
            }

            // current_status is optional and keeps its previous value when absent;
            // setCurrentStatus can also overwrite it from outside.
            if (loginObject.has("current_status")) {
                currentStatus = loginObject.getString("current_status");
            }
            NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();
            nkltApplication.addAppseeEvent();


        } catch (Exception e) {
            e.printStackTrace();
            message = context.getString(R.string.wserror);
        }
        return equipmentIdModel;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;
    }
}
