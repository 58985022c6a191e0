/*
 * Fetches the details of one piece of equipment by id and turns the reply into an
 * EquipmentInfoModel, while keeping success, message and logout flag for the getters.
 * executeWebservice posts the request built by WebService.generateEquipmentInfoRequestJson and
 * passes the reply text to parseJSONResponse. The parser fills the model from the results object:
 * descriptive fields first, then coordinates or contact details depending on status, then the
 * document list. A missing key or unparsable value stops the parse, sets success to 0 and the
 * generic error text, and returns the model as far as it was filled.
 */
package com.fennenix.webservice;

import android.content.Context;
import android.util.Log;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.model.DocumentModel;
import com.fennenix.model.EquipmentInfoModel;

import java.util.ArrayList;

import org.json.JSONObject;

public class WSEquipmentInfo {

    private final String TAG = getClass().getSimpleName();
    private Context context;

    private String message;
    private int success, is_logout;

    public WSEquipmentInfo(Context con) {
        context = con;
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
     * The model is created before parsing begins, so a failed parse still hands back an object,
     * possibly partly filled; getSuccess tells whether it is complete.
     */
    public EquipmentInfoModel executeWebservice(String equip_id) {
        String response = WebService.postData(context.getString(R.string.url), WebService
                .generateEquipmentInfoRequestJson(
                        context, equip_id));
        return parseJSONResponse(response);
    }

    private EquipmentInfoModel parseJSONResponse(String response) {
        Log.e(TAG, "Response : " + response);
        EquipmentInfoModel equipmentInfoModel = null;
        try {
            equipmentInfoModel = new EquipmentInfoModel();
            JSONObject equipmentInfoObject = new JSONObject(response);
            success = equipmentInfoObject.getInt(context.getString(R.string.param_success));
            message = equipmentInfoObject.getString(context.getString(R.string.param_message));
            if (equipmentInfoObject.has(context.getString(R.string.param_is_logout))) {
                is_logout = equipmentInfoObject.getInt(context.getString(R.string.param_is_logout));
            }
            // Without a results object the returned model stays unfilled, while success and
            // message still come from the reply.
            if (equipmentInfoObject.has(context.getString(R.string.param_results))) {

                JSONObject object = equipmentInfoObject.getJSONObject(context.getString(R.string.param_results));
                // Every key read here is required; getString throws on a missing one, which sends
                // the whole parse to the failure path.
                equipmentInfoModel.setName(object.getString(context.getString(R.string.param_name)));
                equipmentInfoModel.setSerialNumber(object.getString(context.getString(R.string.param_serial_number)));
                equipmentInfoModel.setDescription(object.getString(context.getString(R.string.param_description)));
                equipmentInfoModel.setImageUrl(object.getString(context.getString(R.string.param_image)));
                equipmentInfoModel.setManufacturer(object.getString(context.getString(R.string.param_manufacturer)));
                equipmentInfoModel.setWarrentyPeriod(object.getString(context.getString(R.string.param_warrenty_period)));
                equipmentInfoModel.setStatus(object.getString(context.getString(R.string.param_status)));
                equipmentInfoModel.setEquipmentType(object.getString(context.getString(R.string.param_equipment_type)));
                equipmentInfoModel.setEquipmentPrice(object.getString(context.getString(R.string.param_equipment_price)));
                equipmentInfoModel.setEquipmentSupply(object.getString(context.getString(R.string.param_equipment_supply)));

                // Status is compared ignoring case. For "free", the coordinates are parsed: an
                // empty latitude such as "" gives 0.0, and "59.91" gives 59.91. A non-numeric
                // value throws NumberFormatException and ends in the failure path.
                if (object.getString(context.getString(R.string.param_status)).equalsIgnoreCase("free")) {
                    if (object.getString(context.getString(R.string.param_latitude)).equalsIgnoreCase("")) {
                        equipmentInfoModel.setLatitude(Double.parseDouble("0"));
                    } else {
                        equipmentInfoModel.setLatitude(Double.parseDouble(object.getString(context.getString(R.string.param_latitude))));
                    }
                    if (object.getString(context.getString(R.string.param_longitude)).equalsIgnoreCase("")) {
                        equipmentInfoModel.setLongitude(Double.parseDouble("0"));
                    } else {
                        equipmentInfoModel.setLongitude(Double.parseDouble(object.getString(context.getString(R.string.param_longitude))));
                    }
                } else {
                    // Every status other than "free" reads username and phone in the same way, and
                    // the coordinates keep whatever the model holds by default.
                    if (object.getString(context.getString(R.string.param_status)).equalsIgnoreCase("in use")) {
                        equipmentInfoModel.setUsername(object.getString(context.getString(R.string.param_username)));
                        equipmentInfoModel.setPhoneNo(object.getString(context.getString(R.string.param_phone)));
                    } else if (object.getString(context.getString(R.string.param_status)).equalsIgnoreCase("placed")) {
                        equipmentInfoModel.setUsername(object.getString(context.getString(R.string.param_username)));
                        equipmentInfoModel.setPhoneNo(object.getString(context.getString(R.string.param_phone)));
                    } else {
                        equipmentInfoModel.setUsername(object.getString(context.getString(R.string.param_username)));
                        equipmentInfoModel.setPhoneNo(object.getString(context.getString(R.string.param_phone)));
                    }
                }

                // The docs array is required even when it has no entries, and each entry must have
                // file and filename keys. An empty array yields an empty list.
                ArrayList<DocumentModel> docsList = new ArrayList<DocumentModel>();
                for (int i = 0; i < object.getJSONArray(context.getString(R.string.param_docs)).length(); i++) {
                    DocumentModel documentModel = new DocumentModel();
                    documentModel.setFile(object.getJSONArray(context.getString(R.string.param_docs)).getJSONObject(i).getString(context.getString(R.string.param_file)));
                    documentModel.setFileName(object.getJSONArray(context.getString(R.string.param_docs)).getJSONObject(i).getString(context.getString(R.string.param_filename)));
                    docsList.add(documentModel);
                }
                equipmentInfoModel.setDocsList(docsList);
            }
            NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();
            nkltApplication.addAppseeEvent();
        } catch (Exception e) {
            e.printStackTrace();
            // Forces success to 0 on any failure, so an earlier successful call on this instance
            // cannot leak its success value into this result.
            success = 0;
            message = context.getString(R.string.wserror);
        }
        return equipmentInfoModel;
    }
}
