/*
 * Fetches logs from a web service and shows them in a list, split into two tabs that read keys 0
 * and 1 of the returned map, with an optional filter by equipment type (spinner) and by search
 * text. On create, EquipmentTypeTask loads the equipment types, and its onPostExecute then starts
 * a LogTask whatever the result. Spinner selections, the search key and clearing the search field
 * start further LogTasks. Each LogTask reads the shared fields spPositon, equipmentName, isAllLog
 * and mLogModel on its background thread and replaces logsMap, which onPostExecute and the tab
 * clicks copy into logList for the adapter. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, closes the screen on a finish-all action.
 */
package com.fennenix.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennenix.R;
import com.fennenix.adapter.LogAdapter;
import com.fennenix.common.NKLTApplication;
import com.fennenix.model.LogModel;
import com.fennenix.util.Util;
import com.fennenix.webservice.WSLog;
import com.fennenix.webservice.WSSearchEquipmentType;
import com.fennenix.webservice.WebService;
import com.flurry.android.FlurryAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * purpose : displaying list of logs
 */
public class LogActivity extends Activity implements View.OnClickListener {

    private TextView txtHeader;                          // header text of the list
    private LinearLayout llTabs;                         // parent of Free and Cross
    private RelativeLayout relList;                      // container of the log list
    private LinearLayout relMain;                        // Parant of both
    private ListView lstView;                            // displaying all log
    private LinearLayout ibSingle;                       // for location log
    private LinearLayout ibGroup;                        // for user log
    private TextView txtNoData;
    private View v;                                      // header view of the ListView

    private LinearLayout llFilter;                       // for filter on/off Lnear
    private LinearLayout searchLinear;                   // for search layout on/off
    private TextView txtEquipmentType;                   // Equipment Type textview
    private TextView txtEquipmentName;                   // Equipment name textview
    private Spinner spEquipmentType;                     // spinner for equipment type
    private EditText editSearchText;                     // for search equipment starts with...
    /**
     * Key 0 holds the list for the ibSingle tab and key 1 the list for the ibGroup tab, as read in
     * onClick and LogTask.onPostExecute; each LogTask replaces the whole map.
     */
    private HashMap<Integer, ArrayList<LogModel>> logsMap = new HashMap<>(); // here we will store log list
    /**
     * Refers to the map's own list for the current tab rather than a copy, so the adapter shows
     * the map's entries.
     */
    private ArrayList<LogModel> logList = new ArrayList<>(); // Display ArrayList in Adapter
    private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver(); // for finisih all base activity
    /**
     * Used as an index into mLogModel.getEquipmentID() while the spinner shows getEquipmentType(),
     * so those two lists are expected to line up position by position.
     */
    private int spPositon = 0;                            // For getting positon of spinner
    private String equipmentName = "";                    // for EquipmenName

    /**
     * Stays true only until the first spinner, search or clear event, each of which sets it false.
     */
    public Boolean isAllLog = true;                       // for get all log
    /**
     * Starts as the empty model from init and is replaced on the background thread by
     * EquipmentTypeTask, possibly with null.
     */
    private LogModel mLogModel;
    private ImageView imageFilter;

    private Boolean isFilterOn = false;                   // filter state
    /**
     * True selects map key 0 and false selects key 1; it is also passed to LogAdapter.
     */
    private Boolean isFree = true;                        // this is understand which tab is click.
    private Boolean isEquipment = true;

    /**
     * onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.copy_of_log_activity);

        // Views are looked up in init, so it must run before any listener below is attached.
        init();
        // to check how many times application has been opened.
        // if it reaches the reminder count then display alert for rating.
        NKLTApplication app = (NKLTApplication) getApplicationContext();
        // The counter lives on the application object, so it keeps counting across new instances
        // of this screen within the process; the dialog shows only on exact equality, e.g. with
        // reminderCount 5 on the fifth creation.
        app.rateCount++;
        if (app.rateCount == app.reminderCount) {
            Util.displayRateDialog(LogActivity.this, getString(R.string.rate_now));
        }

        // calling task for getting equipment type if net connection is available
        if (WebService.isNetworkAvailable(LogActivity.this)) {
            // The first log fetch is not started here but at the end of this task's onPostExecute,
            // so the types are loaded before the logs.
            new EquipmentTypeTask(LogActivity.this).execute();
        } else {
            Util.displayDialog(LogActivity.this, getString(R.string.val_internet_connection), true);
        }

        // *********************
        // Event Listeners :
        // *********************

        // Tap in spinner of Equipment Type
        spEquipmentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner also reports its initial selection once an adapter is set, so this can
                // run without a user tap after EquipmentTypeTask fills the spinner.
                Log.e("TAG", "item selected listener called");
                spPositon = position;
                // The current search text is sent too, so a type filter and a name filter apply
                // together.
                equipmentName = editSearchText.getText().toString(); // pass to WSLog for search
                isAllLog = false; // dont request all the time, first time when opened Activity request for all the log
                if (WebService.isNetworkAvailable(LogActivity.this)) {

                    // calling task if there is net connection is available
                    if (mLogModel.getEquipmentID().get(spPositon).equalsIgnoreCase("-1")) { // checking whether "all" equipment is selected
                        new LogTask(LogActivity.this).execute();
                    } else {
                        new LogTask(LogActivity.this).execute(); // search for that Equipment ID
                    }

                } else
                    Util.displayDialog(LogActivity.this, getString(R.string.val_internet_connection), false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // kep listener at editsearchtext
        editSearchText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN gives one fetch per key press instead of one for
                // the press and one for the release.
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)) {
                    equipmentName = editSearchText.getText().toString(); // pass to WSLog for search
                    // URLEncoder.encode(String) uses the platform default charset; for example
                    // "pump 2" becomes "pump+2".
                    equipmentName = URLEncoder.encode(equipmentName);

                    Log.e("EQUIP", "inside equipment name..." + equipmentName);
                    isAllLog = false; // dont request all the time, first time when opened Activity request for all the log

                    if (WebService.isNetworkAvailable(LogActivity.this)) {
                        new LogTask(LogActivity.this).execute();
                    } else {
                        Util.displayDialog(LogActivity.this, getString(R.string.val_internet_connection), false);
                    }
                    Util.hideSoftKeyboard(LogActivity.this);

                }
                // Returning false leaves the key to the EditText's own handling as well.
                return false;
            }
        });

        // addon for keep track eny chnages happen in edit text
        editSearchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs only when the field becomes empty, so equipmentName becomes "" and the list
                // reloads without a name filter.
                if (s.length() == 0) { // when text changed as NULL
                    equipmentName = editSearchText.getText().toString(); // pass to WSLog for search
                    isAllLog = false; // not showing All log

                    if (WebService.isNetworkAvailable(LogActivity.this)) {
                        new LogTask(LogActivity.this).execute();
                    } else {
                        Util.displayDialog(LogActivity.this,
                                getString(R.string.val_internet_connection), false);
                    }

                    Util.hideSoftKeyboard(LogActivity.this); // hiding keyboard when text gets empty
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Paired with unRegisterBaseActivityReceiver in onDestroy.
        registerBaseActivityReceiver();

    }

    /**
     * Closes the screen when the back button is clicked.
     */
    public void onButtonClicked(View view) {

        // Only the back button's ID is handled; any other view passed here does nothing.
        if (view.getId() == R.id.log_activity_btn_Back) {
            finish();
        }

    }

    // ---------------------------------------------------------
    // D E F I N E D   M E T H O D S :
    // ---------------------------------------------------------

    /**
     * init
     */
    private void init() {
        lstView = (ListView) findViewById(R.id.log_activity_lstView);
        llTabs = (LinearLayout) findViewById(R.id.log_activity_llTabs);
        relList = (RelativeLayout) findViewById(R.id.log_activity_relList);
        relMain = (LinearLayout) findViewById(R.id.log_activity_main);
        ibSingle  = (LinearLayout) findViewById(R.id.log_activity_lin_ibfree);
        ibGroup = (LinearLayout) findViewById(R.id.log_activity_lin_ibGroup);
        txtNoData = (TextView) findViewById(R.id.log_activity_txtNoData);

        llFilter = (LinearLayout) findViewById(R.id.log_activity_filter);
        txtEquipmentType = (TextView) findViewById(R.id.log_activity_txt_equipment_name);
        txtEquipmentName = (TextView) findViewById(R.id.log_activity_txt_equipment_search);
        spEquipmentType = (Spinner) findViewById(R.id.log_activity_sp_equipment_name);
        editSearchText = (EditText) findViewById(R.id.log_activity_edt_equipment_search);
        searchLinear = (LinearLayout) findViewById(R.id.log_activity_lin_search);

        // Gives LogTask a non-null model to check before the equipment type fetch has returned.
        mLogModel = new LogModel();
        imageFilter = (ImageView) findViewById(R.id.image_filter);

        ibGroup.setOnClickListener(this);
        ibSingle.setOnClickListener(this);
        llFilter.setOnClickListener(this);

        // Runs the filter branch of onClick once, which flips searchLinear's visibility from its
        // layout value and sets the matching filter icon.
        llFilter.performClick();
    }

    /**
     * onResume
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Called from onResume, so a theme changed on another screen is applied when the user
        // returns here.
        setTheme();
        Util.setLanguage(LogActivity.this);
    }

    /**
     * Method purpose : for setting theme from application class
     */
    private void setTheme() {
        SharedPreferences prefs = ((NKLTApplication) getApplicationContext())
                .getPreferences();
        // "0" selects white; any other value, including the "" default for a missing key, selects
        // black.
        String value = prefs.getString(getString(R.string.pref_key_theme), "");
        if (value.equalsIgnoreCase("0")) {
            relMain.setBackgroundColor(getResources().getColor(R.color.white));
            relList.setBackgroundColor(getResources().getColor(R.color.white));
            llTabs.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            relMain.setBackgroundColor(getResources().getColor(R.color.black));
            relList.setBackgroundColor(getResources().getColor(R.color.black));
            llTabs.setBackgroundColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * on Start
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop, so the analytics session spans only the time the
        // screen is visible.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
    }

    /**
     * on Stop
     */
    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onClick(View v) {

        // If logsMap is empty, a tab click only shows the no-data text and leaves the previous
        // adapter in place.
        if (v.getId() == ibSingle.getId()) {

            isFree = true;
            ibSingle.setBackgroundResource(R.drawable.bg_log_tab_right_selected);
            ibGroup.setBackgroundResource(R.drawable.bg_log_tab_cross_unselected);

            if (logsMap != null && logsMap.size() > 0) {
                txtNoData.setVisibility(View.GONE);
                // txtHeader belongs to the header view that LogTask.onPostExecute inflates after a
                // successful fetch.
                txtHeader.setText(getString(R.string.log_location));
                logList = new ArrayList<>();
                // A tab switch reuses the lists already fetched and starts no new request.
                logList = logsMap.get(0);
                lstView.setAdapter(new LogAdapter(LogActivity.this, logList, isFree));
            } else {
                txtNoData.setVisibility(View.VISIBLE);
            }

        } else if (v.getId() == ibGroup.getId()) {

            isFree = false;
            ibGroup.setBackgroundResource(R.drawable.bg_log_tab_cross_selected);
            ibSingle.setBackgroundResource(R.drawable.bg_log_tab_right_unselected);

            if (logsMap != null && logsMap.size() > 0) {
                txtNoData.setVisibility(View.GONE);
                txtHeader.setText(getString(R.string.log_user));
                logList = new ArrayList<>();
                logList = logsMap.get(1);
                lstView.setAdapter(new LogAdapter(LogActivity.this, logList, isFree));
            } else {
                txtNoData.setVisibility(View.VISIBLE);
            }

        } else if (v.getId() == llFilter.getId()) {
            // here we are hiding and show filter option
            if (searchLinear.getVisibility() == View.VISIBLE) {
                searchLinear.setVisibility(View.GONE);
                llFilter.setBackgroundResource(R.drawable.filter_off_xml);
                imageFilter.setImageDrawable(getResources().getDrawable(R.drawable.filter_off));
            } else {
                searchLinear.setVisibility(View.VISIBLE);
                llFilter.setBackgroundResource(R.drawable.filter_on_xml);
                imageFilter.setImageDrawable(getResources().getDrawable(R.drawable.filter_on));
            }
        }
    }

    /**
     * Class purpose : for getting all the Equipment Type of the equipment.
     */
    private class EquipmentTypeTask extends AsyncTask<Void, Void, Void> {
        /**
         * Receives LogActivity.this, so the dialogs and adapters below are bound to this activity.
         */
        private Context context;
        private WSSearchEquipmentType mEquipmentType;
        private ProgressDialog progressDialog;

        /**
         * Constructor of EquipmentTypeTask
         */
        public EquipmentTypeTask(Context context) {
            this.context = context;
            mEquipmentType = new WSSearchEquipmentType(context);
        }

        /**
         * onPreExecute
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The fourth argument makes the dialog cancelable, so Back cancels the task and
            // onCancelled then closes the screen.
            progressDialog = ProgressDialog.show(context, "",
                    getString(R.string.please_wait), true, true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            cancel(true);
                        }
                    });
        }

        /**
         * doInBackground
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Writes the activity's shared model from the background thread; the result may be
            // null, which onPostExecute checks before using it.
            mLogModel = mEquipmentType.executeWebservice();
            return null;

        }

        /**
         * on Cancelled
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled type fetch closes the whole screen, since no LogTask is started.
            finish();
        }

        /**
         * onPostExecute
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // A success flag of 1 fills the spinner, a logout flag of 1 shows the logout dialog,
            // and anything else shows the service message.
            if (mEquipmentType.getSuccess() == 1) {

                if(mLogModel != null){
                    // The spinner shows the type names, while LogTask later uses the ID at the
                    // same position.
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                            R.layout.log_activity_equipmenttype_row, R.id.log_activity_equipmenttype_txt,
                            mLogModel.getEquipmentType());
                    spEquipmentType.setAdapter(adapter);
                }

            } else if (mEquipmentType.getIsLogout() == 1) {
                Util.displayLogoutDialog(context, mEquipmentType.getMessage(), true);
            } else {
                Util.displayDialog(LogActivity.this, mEquipmentType.getMessage(), false);
            }
            // now get log
            new LogTask(LogActivity.this).execute();
        }
    }

    /**
     * baseActivityReceiver to finish lOG_ACTIVITY
     */
    public class BaseActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the finish-all action closes this screen; any other action matched by
            // Util.INTENT_FILTER is ignored.
            if (action.equals("com.nkltutstyr.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION")) {
                LogActivity.this.finish();
            }
        }
    }

    /**
     * registerBaseActivityReceiver
     */
    protected void registerBaseActivityReceiver() {
        // Must be balanced by the unregister call in onDestroy, since unregistering a receiver
        // that was never registered throws.
        registerReceiver(baseActivityReceiver, Util.INTENT_FILTER);
    }

    /**
     * unRegisterBaseActivityReceiver
     */
    protected void unRegisterBaseActivityReceiver() {
        unregisterReceiver(baseActivityReceiver);
    }

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }

    /**
     * Class purpose : for getting logs
     */
    private class LogTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private ProgressDialog progressDialog;
        private WSLog wsLog;

        public LogTask(Context context) {
            this.context = context;
            // Each task creates its own WSLog, so the success flag and message read in
            // onPostExecute come from this task's request only.
            wsLog = new WSLog(context);
        }

        /**
         * onPrexcute
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "",
                    getString(R.string.please_wait), true, true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            cancel(true);
                        }
                    });
        }

        /**
         * do in background
         */
        @Override
        protected Void doInBackground(Void... params) {
            // GCM registration is repeated on every log fetch, off the main thread.
            Util.registerGCM(LogActivity.this);

            // isAllLog stays true only for the first fetch after opening. Any spinner selection,
            // search or cleared text sets it false, and the spinner position then picks the ID.
            // Without a type list (its fetch failed) every type is asked for, as at first.
            if (isAllLog || mLogModel == null || mLogModel.getEquipmentID() == null || mLogModel.getEquipmentID().isEmpty()) {
                logsMap = wsLog.executeWebservice("", equipmentName);
            } else {
                // The "-1" entry sends an empty ID, the same as an unfiltered fetch; for example,
                // position 2 with ID "17" gives executeWebservice("17", equipmentName).
                if (mLogModel.getEquipmentID().get(spPositon).equalsIgnoreCase("-1")) {
                    logsMap = wsLog.executeWebservice("", equipmentName);
                } else {
                    logsMap = wsLog.executeWebservice(mLogModel.getEquipmentID().get(spPositon), equipmentName);
                }
            }

            return null;
        }

        /**
         * on cancelled
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cancelling a log fetch with Back closes the screen, as it does for the type fetch.
            finish();
        }

        /**
         * onpost execute
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (wsLog.getSuccess() == 1) {

                // With an empty map, logList keeps its previous contents; otherwise isFree false,
                // for example, takes the list under key 1.
                if(logsMap.size() > 0){
                    if(isFree){
                        logList = logsMap.get(0);
                    } else {
                        logList = logsMap.get(1);
                    }
                }
                // add the header only once
                if (lstView.getHeaderViewsCount() <= 0) {
                    v = (LayoutInflater.from(LogActivity.this)).inflate(R.layout.copy_of_log_header, null);
                    txtHeader = (TextView) v.findViewById(R.id.log_row_txt_location);
                    lstView.addHeaderView(v);
                }

                // The no-data text follows the list of the current tab only, not the other tab.
                if(!logList.isEmpty()){
                    txtNoData.setVisibility(View.GONE);
                } else {
                    txtNoData.setVisibility(View.VISIBLE);
                }

                // A new adapter is built for every fetch, so the list is rebuilt from logList each
                // time.
                LogAdapter logAdapter = new LogAdapter(LogActivity.this, logList, isFree);
                lstView.setAdapter(logAdapter);

            } else if (wsLog.getIsLogout() == 1) {
                // The logout flag is checked only when the success flag is not 1.
                Util.displayLogoutDialog(context, wsLog.getMessage(), true);
            } else
                Util.displayDialog(LogActivity.this, wsLog.getMessage(), false);
        }
    }

}
