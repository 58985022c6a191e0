/*
 * Lets the user pick at most one project from a JSON list sent in the launching intent and assign
 * the given equipment to it. onCreate parses the "projectList" extra into ProjectModel objects and
 * builds a matching list of selection flags that ProjectListAdapter reads. Row taps keep at most
 * one flag true and copy the chosen project's ID into project_id. Done either repeats the intent's
 * message when nothing is picked or starts PlaceTask, which sends project_id and equip_id through
 * WSPlace and reacts to success, logout, a status case offering a call, or an error.
 */
package com.fennenix.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fennenix.R;
import com.fennenix.adapter.ProjectListAdapter;
import com.fennenix.common.NKLTApplication;
import com.fennenix.model.ProjectModel;
import com.fennenix.util.Util;
import com.fennenix.webservice.WSPlace;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ProjectListActivity extends BaseActivity  {

	private ListView projectListView;
	private RelativeLayout relativeMain;
	private ProjectListAdapter adapter;

	/**
	 * Position i here matches projectList position i; both must change together.
	 */
	ArrayList<Boolean> isselectedList;
	private ArrayList<ProjectModel> projectList = new ArrayList<ProjectModel>();
	String projectData;

	public String project_id ="",equip_id ="";
	public static Context projectListActivity;
	
	// App Global Variable
	private NKLTApplication nkltApplication;
	/**
	 * The intent's "message" text, shown both when Done is tapped with no selection and after a
	 * successful save.
	 */
	private String message;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_list);

		projectData = (String) getIntent().getExtras().get("projectList");
		equip_id = (String) getIntent().getExtras().get("equip_id");

		message = (String) getIntent().getExtras().get("message");


		projectListActivity = ProjectListActivity.this;

		initComponents();
		isselectedList = new ArrayList<Boolean>();

		// parseJson replaces projectList before the flags are built, so the flag count equals the
		// number of parsed projects. If the JSON text cannot be parsed, the list stays empty; if
		// parsing fails partway, it keeps the projects read so far.
		parseJson(projectData);

		for (int i = 0; i < projectList.size(); i++) {
			isselectedList.add(false);

		}

		adapter = new ProjectListAdapter(this, projectList, isselectedList);
		projectListView.setAdapter(adapter);

	}

	private void initComponents() {

		nkltApplication = (NKLTApplication) getApplicationContext();
		projectListView = (ListView) findViewById(R.id.project_list);
		relativeMain = (RelativeLayout) findViewById(R.id.relative_project_list_main);
		projectListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		projectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {

				// Flags [F,T,F]: tapping row 2 gives [F,F,T] and project_id set to row 2's ID;
				// tapping row 2 again gives [F,F,F] and project_id "", so a second tap on the
				// chosen row clears the choice.
				if (isselectedList.get(position) == true) {
					Log.e("POS", "color matched" + position);
					for (int i = 0; i < isselectedList.size(); i++) {
						if (i == position) {
							isselectedList.set(position, false);
						} else {
							isselectedList.set(i, false);
						}
					}

					project_id ="";

					adapter.notifyDataSetChanged();
				} else {
					Log.e("POS", "color nt matched" + position);
					for (int i = 0; i < isselectedList.size(); i++) {
						if (i == position) {
							isselectedList.set(position, true);
						} else {
							isselectedList.set(i, false);
						}
					}

					project_id  = projectList.get(position).getId();

					adapter.notifyDataSetChanged();

				}

			}
		});

	}

	public void parseJson(String projectData) {

		try {
				
				// Each object needs all seven keys; getString throws JSONException on a missing
				// key, which ends the loop.
				JSONArray projectArray = new JSONArray(projectData);

				projectList = new ArrayList<ProjectModel>();

				for (int i = 0; i < projectArray.length(); i++) {

					ProjectModel project = new ProjectModel();

					project.setId(projectArray.getJSONObject(i).getString(
							"id"));

					project.setName(projectArray.getJSONObject(i).getString(
							"name"));

					project.setLocation(projectArray.getJSONObject(i).getString(
							"location"));
					project.setDistance(projectArray.getJSONObject(i).getString(
							"distance"));
					
					// An empty radius, latitude or longitude becomes 0.0; a non-numeric value
					// raises NumberFormatException, which the JSONException handler does not
					// catch.
					if(projectArray.getJSONObject(i).getString("geofence_radius").equalsIgnoreCase("")){

						project.setGeofence_radius(Double.parseDouble("0"));
					}
					else{
						project.setGeofence_radius(Double.parseDouble(projectArray.getJSONObject(i).getString("geofence_radius")));
					}
					
					if(projectArray.getJSONObject(i).getString("latitude").equalsIgnoreCase("")){
						
						project.setLatitude(Double.parseDouble("0"));
					}
					
					else{
						project.setLatitude(Double.parseDouble(projectArray.getJSONObject(i).getString("latitude")));
					}
					
					if(projectArray.getJSONObject(i).getString("longitude").equalsIgnoreCase("")){
						
						project.setLongitude(Double.parseDouble("0"));
					}
					
					else{
						project.setLongitude(Double.parseDouble(projectArray.getJSONObject(i).getString("longitude")));
					}
					

					projectList.add(project);

				}

			

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Theme and language are applied on each resume, so changes made on other screens show
		// when the user returns here.
		setTheme();
		Util.setLanguage(ProjectListActivity.this);
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static reference goes with the screen, so a destroyed activity is not kept.
		projectListActivity = null;
	}

	public void onButtonClicked(View v) {

		if (v.getId() == R.id.project_list_btn_Back) {
			onBackPressed();
		} 
		
		else if (v.getId() == R.id.project_list_btn_done) {

			if(project_id.equalsIgnoreCase("")){
				
				Util.displayDialog(ProjectListActivity.this, message, true);
			}
			
			else{
				new PlaceTask(ProjectListActivity.this).execute();
			}
			
		} 
		
	}
	
	private void setTheme() {

		NKLTApplication nkltApplication = (NKLTApplication) getApplicationContext();

		// Only the stored value "0" gives white backgrounds; any other value, including an unset
		// key, gives black.
		if (nkltApplication
				.getPreferences()
				.getString(
						getString(R.string.pref_key_theme),
						"")
				.equalsIgnoreCase("0")) {

			relativeMain.setBackgroundColor(getResources().getColor(R.color.white));
			projectListView.setBackgroundColor(getResources().getColor(R.color.white));
			
		} else {

			relativeMain.setBackgroundColor(getResources().getColor(R.color.black));
			projectListView.setBackgroundColor(getResources().getColor(R.color.black));
			
		}

	}
	/**
	 * Saves the equipment-to-project link in the background; onPostExecute reads the outcome from
	 * the wsPlace object.
	 */
	private class PlaceTask extends AsyncTask<Void, Void, Void> {

		private Activity context;
		private ProgressDialog progressDialog;
		private WSPlace wsPlace;

		public PlaceTask(Activity context) {

			this.context = context;
			wsPlace = new WSPlace(context);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = ProgressDialog.show(context, "", getString(R.string.please_wait), true, true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					PlaceTask.this.cancel(true);

				}
			});

		}

		@Override
		protected Void doInBackground(Void... params) {

			// project_id is read when the background work runs, so it is the selection at that
			// moment.
			wsPlace.executeWebserviceSaveProject(project_id,equip_id);
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Cancelling the wait dialog closes this screen.
			finish();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (progressDialog != null && progressDialog.isShowing()) {

				progressDialog.dismiss();

			}

			// The checks run in order: success, then logout, then status 1, then a plain error
			// message. The first that matches wins.
			if (wsPlace.getSuccess() == 1) {

				Util.displayDialog(ProjectListActivity.this, message, true);
			}

			else if (wsPlace.getIsLogout() == 1) {

				Util.displayLogoutDialog(context, wsPlace.getMessage(), true);
			}
			
			else if(wsPlace.getStatus()==1){
				
				// String.valueOf turns a null phone into "null", so null and "" both count as no
				// number and pass false to the dialog; any other value passes true.
				if(!String.valueOf(wsPlace.getPhone()).equalsIgnoreCase("") && !String.valueOf(wsPlace.getPhone()).equalsIgnoreCase("null")){
					
					Util.alertCallReserveNotifyDialog(context,
							wsPlace.getMessage(), String.valueOf(wsPlace.getPhone()),equip_id, true);
				}
				
				else{
					Util.alertCallReserveNotifyDialog(context,
							wsPlace.getMessage(), String.valueOf(wsPlace.getPhone()),equip_id, false);
				}
			}

			else {

				Util.displayDialog(ProjectListActivity.this, wsPlace.getMessage(), false);
			}

		}

	}

}
