/*
 * Talks to the place service in two ways: a place request for equipment at a location and
 * coordinates, and a save-project request that ties a project id to equipment. Each execute method
 * posts a body built by WebService to the service URL and passes the reply to its own parser. Both
 * parsers write into the same success, message, is_logout, status and phone fields, so the getters
 * show whichever call ran last. Only the place reply also carries the project count and the raw
 * project array.
 */
package com.fennenix.webservice;

import android.content.Context;
import android.util.Log;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.model.ProjectModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class to call place request webservice
 */
public class WSPlace {
    private final String TAG = this.getClass().getSimpleName();
    private String message;
    private int is_logout;
    private int status;
    private int success;
    private String phone;
    private Context context;
    //Total number of projects
    private int totalProjects;
    //Project list in JSON format
    private String projectsData;
    //Project List in ArrayList format
    private ArrayList<ProjectModel> projectList;

    public WSPlace(Context context) {
        this.context = context;

    }

    public String getProjectsData() {
        return projectsData;
    }

    public void setProjectsData(String projectsData) {
        this.projectsData = projectsData;
    }

    public String getMessage() {
        return message;
    }

    public int getIsLogout() {
        return is_logout;
    }

    public int getStatus() {
        return status;
    }

    public String getPhone() {
        return phone;
    }

    public int getSuccess() {
        return success;
    }

    public int getTotalProjects() {
        return totalProjects;
    }

    public void setTotalProjects(int totalProjects) {
        this.totalProjects = totalProjects;
    }

    public void executeWebservice(String equip_id, String location, double latitude, double longitude) {
        String response = WebService.postData(context.getString(R.string.url), WebService.generatePlaceRequestJson(context, equip_id, location, latitude, longitude));
        parseJSONResponse(response);
    }

    public void executeWebserviceSaveProject(String project_id, String equip_id) {
        String response = WebService.postData(context.getString(R.string.url), WebService.generatePlaceSaveProjectRequestJson(context, project_id, equip_id));
        parseJSONResponseSaveProject(response);
    }

    public ArrayList<ProjectModel> getProjectList() {
        return projectList;
    }

    public void setProjectList(ArrayList<ProjectModel> projectList) {
        this.projectList = projectList;
    }

    private void parseJSONResponse(String response) {
        Log.v(TAG, "Response : " + response);
        try {
            JSONObject loginObject = new JSONObject(response);
            success = loginObject.getInt(context.getString(R.string.param_success));
            message = loginObject.getString(context.getString(R.string.param_message));
            // total_projects is required here: if it is missing, getInt throws and the catch
            // replaces message with the generic error even though success and message were already
            // read.
            totalProjects = loginObject.getInt(context.getString(R.string.param_total_projects));
            // With a count of 0, projectsData is not touched and keeps any earlier value. With a
            // count of, say, 3, the "data" array is required and is stored back as its JSON text,
            // for example "[{...},{...},{...}]".
            if (totalProjects != 0) {
                JSONArray projectArray = loginObject.getJSONArray("data");
                projectsData = projectArray.toString();
            }
            // is_logout, status and phone are optional; each keeps its previous value when its key
            // is absent.
            if (loginObject.has(context.getString(R.string.param_is_logout))) {
                is_logout = loginObject.getInt(context.getString(R.string.param_is_logout));
            }
            if (loginObject.has(context.getString(R.string.param_status))) {
                status = loginObject.getInt(context.getString(R.string.param_status));
            }
            if (loginObject.has(context.getString(R.string.param_phone))) {
                phone = loginObject.getString(context.getString(R.string.param_phone));
            }


            // Reached only when every required key parsed, so a failed reply does not trigger
            // addAppseeEvent.
            NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();
            nkltApplication.addAppseeEvent();


        } catch (Exception e) {
            // Any exception ends here: success keeps its previous value (0 on a fresh instance)
            // and message becomes the generic error text.
            e.printStackTrace();
            message = context.getString(R.string.wserror);
        }
    }

    /**
     * Same handling as parseJSONResponse minus the project fields, so after a save-project call
     * totalProjects and projectsData still hold what the last place request left.
     */
    private void parseJSONResponseSaveProject(String response) {
        Log.v(TAG, "Response : " + response);
        try {
            JSONObject loginObject = new JSONObject(response);
            success = loginObject.getInt(context.getString(R.string.param_success));
            message = loginObject.getString(context.getString(R.string.param_message));

            if (loginObject.has(context.getString(R.string.param_is_logout))) {
                is_logout = loginObject.getInt(context.getString(R.string.param_is_logout));
            }
            if (loginObject.has(context.getString(R.string.param_status))) {
                status = loginObject.getInt(context.getString(R.string.param_status));
            }
            if (loginObject.has(context.getString(R.string.param_phone))) {
                phone = loginObject.getString(context.getString(R.string.param_phone));
            }


            NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();
            nkltApplication.addAppseeEvent();


        } catch (Exception e) {
            e.printStackTrace();
            message = context.getString(R.string.wserror);
        }
    }
}
