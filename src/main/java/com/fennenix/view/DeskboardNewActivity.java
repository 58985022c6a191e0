/*
 * Drives the equipment dashboard: a QR scan result comes back through onActivityResult, which
 * stores the scanned code in equip_id and, based on the mode string held in the application
 * object, either runs one of five background web-service tasks or opens a damage or info screen.
 * The tasks share the activity's equip_id, isFromBatch and modelEquipmentId fields, and each
 * reports its outcome in a dialog. Batch take-away loops through scanning, a request, and the
 * done-or-continue dialog, collecting each returned model until Done hands the list to the
 * external equipment list screen with request code 700. A broadcast receiver, registered in
 * onCreate and removed in onDestroy, lets another component finish this screen.
 */
package com.fennenix.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.model.EquipmentIdModel;
import com.fennenix.util.Util;
import com.fennenix.webservice.WSChangeUser;
import com.fennenix.webservice.WSDelivery;
import com.fennenix.webservice.WSPickUp;
import com.fennenix.webservice.WSPlace;
import com.fennenix.webservice.WSTakeAway;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class DeskboardNewActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private GridView mDynamicGridView;
    private Button btnLogout;
    /**
     * True while the user scans in batch mode, as set by the Batch and Single buttons in
     * alertForSelection. It chooses the last take-away argument, decides whether a take-away
     * result opens the done-or-continue dialog, and decides whether returning from request 500,
     * 600 or 700 goes back to scanning or to the list.
     */
    public boolean isFromBatch = false;
    /**
     * Set only by alertForCompanyExternal and otherwise just forwarded as an extra to the list
     * screen. If that prompt is never shown or is answered with No, it keeps its previous value,
     * which is false at start.
     */
    private boolean isExternal = false;
    private NKLTApplication nkltApplication;
    private RelativeLayout relativeMainBG;
    /**
     * Last scanned code, written in onActivityResult. Each task reads this field in doInBackground
     * rather than capturing it in its constructor, so the value sent is whatever the field holds
     * when the background call runs.
     */
    private String equip_id;
    /**
     * Created together with the activity so that the same instance is passed to both
     * registerReceiver and unregisterReceiver.
     */
    private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();
    private String messageSucessOrFail;
    /**
     * Equipment collected during one session. It is cleared when alertForSelection opens and
     * appended by TakeAwayTask on success, with no check for null or for a code already present.
     * It is passed as a parcelable list to ExternalEquipmentListActvity.
     */
    private ArrayList<EquipmentIdModel> modelEquipmentId = new ArrayList<EquipmentIdModel>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deskboard_new_activity);
        // The layout must be set before initComponents looks up views, and initComponents must run
        // before onResume, whose setTheme uses nkltApplication and relativeMainBG.
        initComponents();
        Util.setLanguage(DeskboardNewActivity.this);
        setHomeScreenData();
        // The receiver stays registered until onDestroy, so the finish broadcast also closes this
        // screen while it is stopped in the background.
        registerBaseActivityReceiver();
    }

    private void setHomeScreenData() {
    }

    private void initComponents() {
        nkltApplication = (NKLTApplication) this.getApplicationContext();
        mDynamicGridView = (GridView) this.findViewById(R.id.desboard_gridview_activity);
        relativeMainBG = (RelativeLayout) this.findViewById(R.id.deskboard_activity_rel_BG);
        btnLogout = (Button) this.findViewById(R.id.deskboard_new_activity_btn_logout);
        // Company users get a back icon in place of the logout icon; a missing user type falls
        // back to the default and gets the logout icon.
        if (nkltApplication.getPreferences().getString(getString(R.string.pref_key_user_type), "")
                .equalsIgnoreCase("company")) {
            btnLogout.setBackgroundResource(R.drawable.prev_icon);
        } else {
            btnLogout.setBackgroundResource(R.drawable.logout);
        }

        // rateCount lives on the application object, so it counts every creation of this screen in
        // the process. The rate dialog fires only when the count equals reminderCount exactly:
        // with reminderCount 5 it shows on the fifth creation, and not on the sixth.
        nkltApplication.rateCount++;
        if (nkltApplication.rateCount == nkltApplication.reminderCount) {
            Util.displayRateDialog(DeskboardNewActivity.this, getString(R.string.rate_now));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The theme is reapplied on every resume, so a preference changed on another screen takes
        // effect when the user returns here.
        setTheme();
        Util.setLanguage(DeskboardNewActivity.this);
    }

    private void setTheme() {
        // Only the value "0" selects white; any other value, including the default used when the
        // key is missing, selects black.
        if (nkltApplication.getPreferences().getString(getString(R.string.pref_key_theme), "").equalsIgnoreCase("0")) {
            relativeMainBG.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            relativeMainBG.setBackgroundColor(getResources().getColor(R.color.black));
        }
    }

    public void onButtonClicked(View v) {
    }

    /**
     * Shown after each batch take-away reply, success or failure, with the server's message. It
     * cannot be cancelled, so the user must pick a button. Done opens the list screen only when
     * something was collected and otherwise just closes; Continue opens the scanner for the next
     * item.
     */
    public void alertForDoneOrContinue(String messageSuccessOrfail) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DeskboardNewActivity.this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(messageSuccessOrfail);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        /*setNeutralButton(to display middle button)*/
        builder.setNeutralButton(R.string.settings_done, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (modelEquipmentId.size() > 0) {
                    Intent iBatch = new Intent(DeskboardNewActivity.this, ExternalEquipmentListActvity.class);
                    iBatch.putParcelableArrayListExtra("modelEquipmentId", modelEquipmentId);
                    iBatch.putExtra("isFromBatch", isFromBatch);
                    iBatch.putExtra("isExternal", isExternal);
                    // Request 700 comes back to onActivityResult, which in batch mode reopens the
                    // scanner unless the list screen returned RESULT_OK.
                    startActivityForResult(iBatch, 700);
                }
            }
        });

        /*setPositiveButton(to display left button)*/
        builder.setPositiveButton(R.string.deskboard_continue, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Util.openQRCodeScanner(DeskboardNewActivity.this);
            }
        });
        /*show dialog*/
        builder.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(DeskboardNewActivity.this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Flurry session opens here and closes in onStop, giving one analytics session per
        // visible period of this screen.
        FlurryAgent.onStartSession(DeskboardNewActivity.this, getString(R.string.flurry_key));
    }

    // AlertDialog to ask Company to filled external or internal
    public void alertForCompanyExternal() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DeskboardNewActivity.this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(R.string.external_alert_msg);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        /*setNeutralButton(to display middle button)*/
        builder.setNeutralButton(R.string.external_title, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                isExternal = true;
                // External in batch mode goes straight to scanning. In single mode it opens the
                // add-external screen with startActivity, so no result for it reaches
                // onActivityResult.
                if (isFromBatch) {
                    Util.openQRCodeScanner(DeskboardNewActivity.this);
                } else {
                    Intent intentAddExt = new Intent(DeskboardNewActivity.this, AddExternalEquipmentActivityFirst.class);
                    intentAddExt.putExtra("isFromBatch", isFromBatch);
                    startActivity(intentAddExt);
                }

            }
        });

        /*setPositiveButton(to display left button)*/
        builder.setPositiveButton(R.string.internal_title, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                // Internal always scans, whatever the batch flag.
                isExternal = false;
                Util.openQRCodeScanner(DeskboardNewActivity.this);
            }
        });

        // No leaves isExternal and isFromBatch as they were and ends the flow without scanning.
        builder.setNegativeButton(R.string.logout_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        /*show dialog*/
        builder.show();

    }

    // AlertDialog to ask User scan in Batch or Single mode
    public void alertForSelection() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DeskboardNewActivity.this);
        // Clearing here means a session started from this dialog does not carry items from an
        // earlier one.
        modelEquipmentId.clear();
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(R.string.external_alert_msg);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        /*setNeutralButton(to display middle button = Batch)*/
        builder.setNeutralButton(R.string.deskboard_batch, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                isFromBatch = true;
                // Only the value "1" routes through alertForCompanyExternal; a missing key
                // defaults to "0" and goes straight to the scanner.
                if (nkltApplication.getPreferences().getString(getString(R.string.pref_key_isexternal), "0").equals("1")) {
                    alertForCompanyExternal();
                } else {
                    Util.openQRCodeScanner(DeskboardNewActivity.this);
                }

            }
        });

        /*setPositiveButton(to display left button = Single Take Away)*/
        builder.setPositiveButton(R.string.deskboard_single, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The routing matches Batch, but with the flag false a successful take-away shows
                // a plain result dialog instead of the done-or-continue loop.
                isFromBatch = false;
                if (nkltApplication.getPreferences().getString(getString(R.string.pref_key_isexternal), "0").equals("1")) {
                    alertForCompanyExternal();
                } else {
                    Util.openQRCodeScanner(DeskboardNewActivity.this);
                }
            }
        });
        /*setNegativeButton(to display right button = Cancel) */
        builder.setNegativeButton(R.string.damage_equip_btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        /*show dialog*/
        builder.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the scan result; openQRCodeScanner below starts the scanner with this
        // code.
        if (requestCode == 0) {
            Util.setLanguage(DeskboardNewActivity.this);
            if (resultCode == RESULT_OK) {
                // The decoded text is stored before any task is built, because each task reads
                // equip_id when it runs.
                String contents = data.getStringExtra("SCAN_RESULT");
                equip_id = contents;
                Log.e("TAG", "Content : " + contents);

                // activityString on the application object picks the action by case-insensitive
                // comparison with resource labels; a value that matches none of them leaves the
                // scan unused.
                if (nkltApplication.activityString.equalsIgnoreCase(getString(R.string.deskboard_take_away))) {

                    new TakeAwayTask(DeskboardNewActivity.this).execute();

                } else if (nkltApplication.activityString.equalsIgnoreCase(getString(R.string.deskboard_delivery))) {
                    new DeliveryTask(DeskboardNewActivity.this).execute();

                } else if (nkltApplication.activityString.equalsIgnoreCase(getString(R.string.deskboard_change_user))) {
                    new ChangeUserTask(DeskboardNewActivity.this).execute();

                } else if (nkltApplication.activityString.equalsIgnoreCase(getString(R.string.deskboard_place))) {
                    new PlaceTask(DeskboardNewActivity.this).execute();

                } else if (nkltApplication.activityString.equalsIgnoreCase(getString(R.string.deskboard_pickup))) {
                    new PickUpTask(DeskboardNewActivity.this).execute();

                } else if (nkltApplication.activityString.equalsIgnoreCase(getString(R.string.deskboard_report_damage))) {
                    // Damage and info need no web call here; the code is passed to their screens
                    // under the param_equip_id key.
                    Intent i = new Intent(getApplicationContext(), DamageEquipmentActivity.class);
                    i.putExtra(getString(R.string.param_equip_id), contents);
                    startActivity(i);

                } else if (nkltApplication.activityString.equalsIgnoreCase(getString(R.string.deskboard_info))) {
                    Intent i = new Intent(getApplicationContext(), EquipmentInfoActivity.class);
                    i.putExtra(getString(R.string.param_equip_id), contents);
                    startActivity(i);
                }

            } else {
                /*if scan failed*/
                if (nkltApplication.activityString.equalsIgnoreCase(getString(R.string.deskboard_take_away))) {
                    if (modelEquipmentId.size() > 0) {
                        Intent iBatch = new Intent(DeskboardNewActivity.this, ExternalEquipmentListActvity.class);
                        iBatch.putParcelableArrayListExtra("modelEquipmentId", modelEquipmentId);
                        iBatch.putExtra("isFromBatch", isFromBatch);
                        iBatch.putExtra("isExternal", isExternal);
                        startActivityForResult(iBatch, 700);
                    }
                }
                Log.e("Unsucess", "called");

            }

        } else if (requestCode == 500 || requestCode == 700) {

            // Returning from a 500 or 700 screen without RESULT_OK keeps a batch going by
            // reopening the scanner; RESULT_OK, or single mode, ends the loop here.
            if (isFromBatch && resultCode != RESULT_OK) {
                Util.openQRCodeScanner(DeskboardNewActivity.this);

            }

        } else if (requestCode == 600) {

            // In batch mode, request 600 moves on to the list screen without checking the list
            // size, unlike the Done button and the failed-scan path.
            if (isFromBatch) {

                Intent iBatch = new Intent(DeskboardNewActivity.this, ExternalEquipmentListActvity.class);
                iBatch.putParcelableArrayListExtra("modelEquipmentId", modelEquipmentId);
                iBatch.putExtra("isFromBatch", isFromBatch);
                iBatch.putExtra("isExternal", isExternal);
                startActivityForResult(iBatch, 700);

            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

    /*Openning QR Code for Scanning Equipment*/
    public void openQRCodeScanner(Activity context) {
        // Starts the ZXing scan action limited to QR codes with request code 0, so the result
        // arrives on the activity passed in. If no installed app handles the action,
        // startActivityForResult throws ActivityNotFoundException.
        FlurryAgent.logEvent("Scan_QR_called");

        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        context.startActivityForResult(intent, 0);

    }

    /**
     * Finishes this activity when the finish-all-activities broadcast is received.
     * Registered in onCreate and unregistered in onDestroy.
     */
    public class BaseActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            // Only a broadcast with exactly this action string finishes the activity, whatever
            // else Util.INTENT_FILTER lets through.
            if (intentAction.equals("com.nkltutstyr.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION")) {
                finish();
            }
        }
    }

    protected void registerBaseActivityReceiver() {
        registerReceiver(baseActivityReceiver, Util.INTENT_FILTER);
    }

    protected void unRegisterBaseActivityReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this call must pair with the single registration made in onCreate.
        unregisterReceiver(baseActivityReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();

    }

    /**
     * Sends the scanned code, location area and current coordinates to the pick-up service. The
     * WSPickUp object holds the reply, which is read back on the UI thread in onPostExecute.
     */
    private class PickUpTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        private WSPickUp wsPickUp;
        Context context;

        public PickUpTask(Context context) {
            this.context = context;

            wsPickUp = new WSPickUp(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is indeterminate and cancelable with back; touching outside is blocked,
            // so back is the only way to cancel.
            progressDialog = ProgressDialog.show(context, "", getString(R.string.please_wait), true, true);
            progressDialog.setCanceledOnTouchOutside(false);

            //sets the listener to be called when this dialog is cancelled.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {

                    // cancel(true) may interrupt the background call; AsyncTask then skips
                    // onPostExecute and runs onCancelled instead.
                    PickUpTask.this.cancel(true);
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {
            wsPickUp.executeWebservice(equip_id, getLocationArea() + "", nkltApplication.getLatitude(),
                    nkltApplication.getLongitude());
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cancelling the request closes the whole dashboard activity, not just the dialog.
            finish();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Checks run in order: success, then the forced-logout flag, then anything else.
            // Success and failure both show the server message in the same plain dialog.
            if (wsPickUp.getSuccess() == 1) {
                Util.displayDialog(DeskboardNewActivity.this, wsPickUp.getMessage(), false);

            } else if (wsPickUp.getIsLogout() == 1) {
                Util.displayLogoutDialog(context, wsPickUp.getMessage(), true);
            } else {
                Util.displayDialog(DeskboardNewActivity.this, wsPickUp.getMessage(), false);

            }
        }
    }

    /**
     * Follows the same flow as PickUpTask against the place service, with one extra branch: a
     * status of 1, once success and logout are ruled out, opens the reserve-notify dialog with the
     * returned phone number and the scanned code.
     */
    private class PlaceTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        private WSPlace wsPlace;
        Activity context;

        public PlaceTask(Activity context) {
            this.context = context;
            wsPlace = new WSPlace(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "", getString(R.string.please_wait), true, true);
            progressDialog.setCanceledOnTouchOutside(false);
            // Sets the listener to be called when this dialog is cancelled.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {

                    PlaceTask.this.cancel(true);
                }
            });

        }

        @Override
        protected Void doInBackground(Void... params) {
            wsPlace.executeWebservice(equip_id, getLocationArea() + "", nkltApplication.getLatitude(),
                    nkltApplication.getLongitude());
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            finish();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (wsPlace.getSuccess() == 1) {

                Util.displayDialog(DeskboardNewActivity.this, wsPlace.getMessage(), false);

            } else if (wsPlace.getIsLogout() == 1) {
                Util.displayLogoutDialog(context, wsPlace.getMessage(), true);
            } else if (wsPlace.getStatus() == 1) {
                Util.alertCallReserveNotifyDialog(context, wsPlace.getMessage(), String.valueOf(wsPlace.getPhone()),
                        equip_id, false);
            } else {
                Util.displayDialog(DeskboardNewActivity.this, wsPlace.getMessage(), false);
            }
        }
    }

    /**
     * Follows the same flow as PickUpTask against the change-user service; any reply that is
     * neither success nor logout shows the plain message dialog.
     */
    private class ChangeUserTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        private WSChangeUser wsChangeUser;
        Context context;

        public ChangeUserTask(Context context) {
            this.context = context;
            wsChangeUser = new WSChangeUser(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "", getString(R.string.please_wait), true, true);
            progressDialog.setCanceledOnTouchOutside(false);
            // Sets the listener to be called when this dialog is cancelled.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {

                    ChangeUserTask.this.cancel(true);
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {
            wsChangeUser.executeWebservice(equip_id,getLocationArea() + "", nkltApplication.getLatitude(),
                    nkltApplication.getLongitude());
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            finish();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (wsChangeUser.getSuccess() == 1) {

                Util.displayDialog(DeskboardNewActivity.this, wsChangeUser.getMessage(), false);
            } else if (wsChangeUser.getIsLogout() == 1) {
                Util.displayLogoutDialog(context, wsChangeUser.getMessage(), true);

            } else {
                Util.displayDialog(DeskboardNewActivity.this, wsChangeUser.getMessage(), false);

            }
        }

    }

    /**
     * Follows the same flow as ChangeUserTask against the delivery service; doInBackground passes
     * a fixed trailing 0 that this class never varies.
     */
    private class DeliveryTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        private WSDelivery wsDelivery;
        Context context;

        public DeliveryTask(Context context) {
            this.context = context;
            wsDelivery = new WSDelivery(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "", getString(R.string.please_wait), true, true);
            progressDialog.setCanceledOnTouchOutside(false);
            //sets the listener to be called when this dialog is cancelled.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {

                    DeliveryTask.this.cancel(true);
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {
            wsDelivery.executeWebservice(equip_id, getLocationArea() + "", nkltApplication.getLatitude(),
                    nkltApplication.getLongitude(), 0);
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            finish();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();

            }

            if (wsDelivery.getSuccess() == 1) {

                Util.displayDialog(DeskboardNewActivity.this, wsDelivery.getMessage(), false);

            } else if (wsDelivery.getIsLogout() == 1) {
                Util.displayLogoutDialog(context, wsDelivery.getMessage(), true);

            } else {
                Util.displayDialog(DeskboardNewActivity.this, wsDelivery.getMessage(), false);

            }
        }
    }

    /**
     * The only task whose background call returns a value: an EquipmentIdModel that success
     * appends to modelEquipmentId for the list screen.
     */
    private class TakeAwayTask extends AsyncTask<Void, Void, EquipmentIdModel> {

        private ProgressDialog progressDialog;
        private WSTakeAway wsTakeAway;
        Activity context;

        public TakeAwayTask(Activity context) {
            this.context = context;
            wsTakeAway = new WSTakeAway(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "", getString(R.string.please_wait), true, true);
            progressDialog.setCanceledOnTouchOutside(false);
            // sets the listener to be called when this dialog is cancelled.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {

                    TakeAwayTask.this.cancel(true);
                }
            });
        }

        /**
         * The two calls differ only in the final argument, chosen by isFromBatch; equip_id,
         * location and coordinates are read when the background call runs.
         */
        @Override
        protected EquipmentIdModel doInBackground(Void... params) {
            // last argument: 1 for batch scan, 0 for single scan
            return isFromBatch ? wsTakeAway.executeWebservice(equip_id, getLocationArea() + "",
                    nkltApplication.getLatitude(), nkltApplication.getLongitude(), 2, 1) : wsTakeAway.executeWebservice(
                    equip_id, getLocationArea() + "", nkltApplication.getLatitude(), nkltApplication.getLongitude(), 2,
                    0);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            finish();
        }

        @Override
        protected void onPostExecute(EquipmentIdModel result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // The result is appended in single mode as well; only batch mode turns success into
            // the done-or-continue dialog.
            if (wsTakeAway.getSuccess() == 1) {
                modelEquipmentId.add(result);
                Log.e("modelEquipmentId ", "modelEquipmentId  SIZE ==" + modelEquipmentId.size());
                messageSucessOrFail = wsTakeAway.getMessage();
                if (isFromBatch) {
                    alertForDoneOrContinue(messageSucessOrFail);

                } else {
                    Util.displayDialog(DeskboardNewActivity.this, wsTakeAway.getMessage(), false);
                }

            } else if (wsTakeAway.getIsLogout() == 1) {
                Util.displayLogoutDialog(context, wsTakeAway.getMessage(), true);
            } else if (wsTakeAway.getStatus() == 1) {
                // This case for already allocated equipment
                if (isFromBatch) {
                    // Batch mode uses the batch variant of the reserve-notify dialog, which takes
                    // no trailing flag.
                    Util.alertCallReserveNotifyDialogBatch(context, wsTakeAway.getMessage(),
                            String.valueOf(wsTakeAway.getPhone()), equip_id);
                } else {
                    Util.alertCallReserveNotifyDialog(context, wsTakeAway.getMessage(),
                            String.valueOf(wsTakeAway.getPhone()), equip_id, false);
                }

            } else {

                // In batch mode, a failure still offers Done or Continue, so one bad scan does not
                // end the session; nothing is added to the list.
                messageSucessOrFail = wsTakeAway.getMessage();
                if (isFromBatch) {
                    alertForDoneOrContinue(messageSucessOrFail);

                } else {
                    Util.displayDialog(DeskboardNewActivity.this, wsTakeAway.getMessage(), false);
                }
            }
        }
    }

}
