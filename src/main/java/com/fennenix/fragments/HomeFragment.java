/*
 * Runs the home dashboard: shows a grid of menu tiles built from lists held on the application
 * object, and fetches those lists from the server when they are empty. It also drives a QR-scan
 * workflow. The selection dialogs set isFromBatch and isExternal and then open the scanner with
 * request code 0. onActivityResult stores the scanned text in equip_id and picks a background task
 * by the application's activityString. Each equipment task calls a web-service wrapper off the
 * main thread with that id, the reverse-geocoded place and the coordinates, then shows a message,
 * shows a logout dialog or starts another screen. Take-away results build up in modelEquipmentId,
 * which is handed to the equipment list screen with request code 700.
 */
package com.fennenix.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenix.R;
import com.fennenix.adapter.DeskboardViewAdapter;
import com.fennenix.common.NKLTApplication;
import com.fennenix.model.EquipmentIdModel;
import com.fennenix.util.NotificationListTask;
import com.fennenix.util.Util;
import com.fennenix.view.AddExternalEquipmentActivityFirst;
import com.fennenix.view.BaseActivity;
import com.fennenix.view.DamageEquipmentActivity;
import com.fennenix.view.EquipmentInfoActivity;
import com.fennenix.view.ExternalEquipmentListActvity;
import com.fennenix.view.MainActivity;
import com.fennenix.view.ProjectListActivity;
import com.fennenix.webservice.WSChangeUser;
import com.fennenix.webservice.WSDelivery;
import com.fennenix.webservice.WSGetDeskboard;
import com.fennenix.webservice.WSPickUp;
import com.fennenix.webservice.WSPlace;
import com.fennenix.webservice.WSTakeAway;
import com.fennenix.webservice.WebService;
import com.flurry.android.FlurryAgent;
import com.google.zxing.client.android.CaptureActivity;
import com.slidingmenu.lib.SlidingMenu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

    /**
     * Last scanned QR text, written in onActivityResult before any task starts; every equipment
     * task reads this field in doInBackground rather than taking the id as a parameter, so a new
     * scan replaces it for later tasks.
     */
    private String equip_id;
    /**
     * Public so code outside this class can reach the action-bar notification text; it is bound in
     * initComponents.
     */
    public TextView txtNotification;
    private SharedPreferences sharedPreferences;
    private NKLTApplication nkltApplication;
    /**
     * Holds the server message last passed to alertForDoneOrContinue by the take-away and
     * check-status tasks.
     */
    private String messageSucessOrFail;
    /**
     * Static handle to the most recently created instance, assigned in onCreateView and reachable
     * from any class.
     */
    public static HomeFragment HomeContext;
    BaseActivity activity;
    private Animation animRightIn;
    private GridView mDynamicGridView;
    private RelativeLayout relativeMainBG;
    /**
     * Created once with the fragment; it is registered in onCreateView and unregistered in
     * onDestroy, and those two calls must stay paired.
     */
    private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();
    /**
     * True after the Batch button in alertForSelection, false after Single. It decides whether
     * results prompt Done/Continue, and whether a non-OK result for request code 500 or 700
     * reopens the scanner.
     */
    public boolean isFromBatch = false;
    /**
     * Set only by the External/Internal buttons in alertForCompanyExternal. For take-away scans,
     * true sends the id to CheckStatusTask instead of TakeAwayTask, and the flag is passed on to
     * the list screen.
     */
    private boolean isExternal = false;
    /**
     * Collects one model per successful take-away or check-status call. alertForSelection clears
     * it at the start of each selection, and it is sent as a parcelable list extra under the key
     * "modelEquipmentId".
     */
    private ArrayList<EquipmentIdModel> modelEquipmentId = new ArrayList<EquipmentIdModel>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("NAV", "inside user Home Fragment oncreate");
        // Locks the host activity to portrait each time this fragment is created.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void onback() {
        getFragmentManager().popBackStack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_ attributes are not applied against
        // the container and the view is not attached here; the framework attaches the returned
        // view.
        View view = inflater.inflate(R.layout.deskboard_new_activity, null);
        // initComponents also increments the visit counter, so each view creation counts as one
        // visit toward the rate dialog.
        initComponents(view);
        Util.setLanguage(getActivity());
        activity = new BaseActivity();
        Log.e("NAV", "inside user Home Fragment oncreateView");
        // Overwritten each time a view is created, so it always points at the latest instance.
        HomeContext = this;
        animRightIn = AnimationUtils.loadAnimation(getActivity(), R.anim.right_in);
        // Registered here rather than in onCreate; unregistration happens in onDestroy.
        registerBaseActivityReceiver();
        return view;
    }

    /**
     * Passes the five menu lists from the application object, plus the constant 2 and this
     * fragment, to a new adapter. It is called from onResume when the lists are already filled,
     * and from DeskBoardTask after a successful fetch.
     */
    private void setHomeScreenData() {
        mDynamicGridView.setAdapter(new DeskboardViewAdapter(getActivity(), nkltApplication.menuName, nkltApplication.menuImage, nkltApplication.menuActivity, nkltApplication.menuColor, nkltApplication.menuTextColor, 2, this));
    }

    //Initialize variable
    private void initComponents(View v) {
        // The cast throws ClassCastException unless the application class is NKLTApplication; the
        // same object is shared with DeskBoardTask and the rest of the app.
        nkltApplication = (NKLTApplication) getActivity().getApplicationContext();

        mDynamicGridView = (GridView) v.findViewById(R.id.desboard_gridview_activity);
        relativeMainBG = (RelativeLayout) v.findViewById(R.id.deskboard_activity_rel_BG);
        View customaction = v.findViewById(R.id.custom_action);
        FrameLayout frame = (FrameLayout) customaction.findViewById(R.id.frame_notification);
        txtNotification = (TextView) customaction.findViewById(R.id.actionbar_notification_text);
        // Tapping the notification area disables sliding-menu touch and opens NotificationFragment
        // with the argument onBack set to "home"; onHiddenChanged restores the touch mode when
        // this fragment is shown again.
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).getMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                NotificationFragment fragment = new NotificationFragment();
                Bundle bundle = new Bundle();
                bundle.putString("onBack", "home");
                fragment.setArguments(bundle);
                // add plus hide, instead of replace, keeps this fragment's view alive. Popping the
                // back-stack entry shows it again, which calls onHiddenChanged(false).
                getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out)
                        .add(R.id.content_frame, fragment, NotificationFragment.class.getSimpleName()).hide(HomeFragment.this)
                        .addToBackStack(NotificationFragment.class.getSimpleName()).commit();
            }
        });

        //Count visits to decide when to show the rate dialog
        nkltApplication.rateCount = nkltApplication.rateCount + 1;
        // Equality rather than >= shows the dialog once per count. Example: with reminderCount 5,
        // the fifth view creation shows it and the sixth does not.
        if (nkltApplication.rateCount == nkltApplication.reminderCount) {
            Util.displayRateDialog(getActivity(), getString(R.string.rate_now));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume so a theme change saved elsewhere takes effect when the user
        // returns.
        setTheme();
        Log.e("NAV", "inside user Home Fragment onresume");
        // A filled menu list is reused and only notifications are refreshed. Otherwise, with
        // network, all six lists are emptied and DeskBoardTask fetches them. With no network
        // nothing is fetched and the grid stays empty until a later resume.
        if (nkltApplication.menuName != null && !nkltApplication.menuName.isEmpty()) {
            setHomeScreenData();
            // On the fetch path, DeskBoardTask.onPostExecute starts the notification task instead.
            new NotificationListTask(getActivity()).execute();
        } else {
            Log.e("NAV", "inside user Home Fragment onreume...size<0");
            if (WebService.isNetworkAvailable(getActivity().getApplicationContext())) {
                Log.e("NAV", "inside user Home Fragment onreume..getdeskboard");
                // All six lists, including menuWSColor, which the adapter does not receive, are
                // emptied so the fetch starts from nothing.
                nkltApplication.menuActivity.clear();
                nkltApplication.menuColor.clear();
                nkltApplication.menuName.clear();
                nkltApplication.menuImage.clear();
                nkltApplication.menuTextColor.clear();
                nkltApplication.menuWSColor.clear();
                new DeskBoardTask(getActivity()).execute();
            }
        }

        Util.setLanguage(getActivity());
    }

    //Set theme using saved theme preferences
    private void setTheme() {
        // Only the stored value "0" gives white. Any other value, including the "" default when
        // the preference is unset, gives black.
        if (nkltApplication.getPreferences().getString(getString(R.string.pref_key_theme), "").equalsIgnoreCase("0")) {
            relativeMainBG.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            relativeMainBG.setBackgroundColor(getResources().getColor(R.color.black));
        }
    }

    //Called when batch is selected in selection for equipment
    public void alertForDoneOrContinue(String messageSuccessOrfail) {
        // Non-cancelable, so the user must press Done or Continue. Continue reopens the scanner,
        // which continues the batch loop.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(messageSuccessOrfail);

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);

        builder.setNeutralButton(R.string.settings_done, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Done with no collected models just closes the dialog. With one or more, the list
                // screen opens with request code 700, whose result comes back to onActivityResult.
                if (modelEquipmentId.size() > 0) {
                    Intent intent = new Intent(getActivity(), ExternalEquipmentListActvity.class);
                    intent.putParcelableArrayListExtra("modelEquipmentId", modelEquipmentId);
                    intent.putExtra("isFromBatch", isFromBatch);
                    intent.putExtra("isExternal", isExternal);
                    startActivityForResult(intent, 700);
                }
            }
        });
        builder.setPositiveButton(R.string.deskboard_continue, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openQRCodeScanner(getActivity());
            }
        });
        builder.show();
    }


    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    public void onStop() {
        FlurryAgent.onEndSession(getActivity());
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(getActivity(), getString(R.string.flurry_key));
    }

    /**
     * The No button only dismisses, so no scan starts and isExternal keeps whatever value an
     * earlier choice left.
     */
    public void alertForCompanyExternal() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(R.string.external_alert_msg);

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);

        //Called when external is selected else internal(Neutral positive negative)
        builder.setNeutralButton(R.string.external_title, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Both External and Internal set isExternal before scanning, because
                // onActivityResult reads it once the scan returns.
                isExternal = true;
                if (isFromBatch) {
                    openQRCodeScanner(getActivity());
                } else {
                    openQRCodeScanner(getActivity());
                }
            }
        });
        builder.setPositiveButton(R.string.internal_title, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                isExternal = false;
                openQRCodeScanner(getActivity());
            }
        });
        builder.setNegativeButton(R.string.logout_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Starts a fresh selection. The batch list is cleared first, even if the user then cancels.
     * Batch or Single sets isFromBatch. When the isexternal preference is "1", the
     * External/Internal question follows; otherwise the scanner opens at once and isExternal is
     * left unchanged.
     */
    public void alertForSelection() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        modelEquipmentId.clear();
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(R.string.external_alert_msg);

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);

        //Called when batch is selected else single in selection
        builder.setNeutralButton(R.string.deskboard_batch, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                isFromBatch = true;
                // Reads the preference with default "0", so an unset value scans directly.
                if (nkltApplication.getPreferences().getString(getString(R.string.pref_key_isexternal), "0").equalsIgnoreCase("1")) {
                    alertForCompanyExternal();
                } else {
                    openQRCodeScanner(getActivity());
                }
            }
        });
        builder.setPositiveButton(R.string.deskboard_single, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                isFromBatch = false;
                // Net effect matches the Batch button. Example: "" scans, "0" scans, "1" asks
                // External/Internal first.
                if (!TextUtils.isEmpty(nkltApplication.getPreferences().getString(getString(R.string.pref_key_isexternal), ""))) {
                    if (nkltApplication.getPreferences().getString(getString(R.string.pref_key_isexternal), "0").equalsIgnoreCase("1")) {
                        alertForCompanyExternal();
                    } else {
                        openQRCodeScanner(getActivity());
                    }
                } else {
                    openQRCodeScanner(getActivity());
                }

            }
        });
        builder.setNegativeButton(R.string.damage_equip_btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Inside", "Content : " + requestCode);

        // Request code 0 comes from openQRCodeScanner.
        if (requestCode == 0) {

            Util.setLanguage(getActivity());
            // RESULT_OK is a static constant reached through the activity instance; any other
            // code, such as backing out of the scanner, goes to the else branch.
            if (resultCode == getActivity().RESULT_OK) {
                //get the extras that are returned from the intent
                String contents = data.getStringExtra("SCAN_RESULT");
                // The tasks read the id from the field, so it must be stored before any task is
                // executed.
                equip_id = contents;
                Log.e("Inside", "Content : " + contents);
                // activityString is compared case-insensitively with localized labels in this
                // order; the first match wins, and a value matching none of them does nothing with
                // the scan.
                if (nkltApplication.activityString.equalsIgnoreCase(getString(R.string.deskboard_take_away))) {
                    // External take-away first checks status through CheckStatusTask; internal
                    // take-away goes straight to TakeAwayTask. Both need network, and without it
                    // an error dialog is shown instead.
                    if (isExternal) {
                        if (Util.isNetworkAvailable(getActivity())) {
                            new CheckStatusTask(getActivity()).execute();
                        } else {
                            Util.displayDialog(getActivity(), getString(R.string.val_internet_connection), false);
                        }
                    } else {
                        if (WebService.isNetworkAvailable(getActivity())) {
                            new TakeAwayTask(getActivity()).execute();
                        } else {
                            Util.displayDialog(getActivity(), getString(R.string.val_internet_connection), false);
                        }

                    }
                } else if (nkltApplication.activityString.equalsIgnoreCase(getString(R.string.deskboard_delivery))) {
                    if (WebService.isNetworkAvailable(getActivity())) {
                        new DeliveryTask(getActivity()).execute();
                    } else {
                        Util.displayDialog(getActivity(), getString(R.string.val_internet_connection), false);
                    }

                } else if (nkltApplication.activityString.equalsIgnoreCase(getString(R.string.deskboard_change_user))) {
                    if (WebService.isNetworkAvailable(getActivity())) {
                        new ChangeUserTask(getActivity()).execute();
                    } else {
                        Util.displayDialog(getActivity(), getString(R.string.val_internet_connection), false);
                    }

                } else if (nkltApplication.activityString.equalsIgnoreCase(getString(R.string.deskboard_place))) {
                    if (WebService.isNetworkAvailable(getActivity())) {
                        new PlaceTask(getActivity()).execute();
                    } else {
                        Util.displayDialog(getActivity(), getString(R.string.val_internet_connection), false);
                    }

                } else if (nkltApplication.activityString.equalsIgnoreCase(getString(R.string.deskboard_pickup))) {
                    if (WebService.isNetworkAvailable(getActivity())) {
                        new PickUpTask(getActivity()).execute();
                    } else {
                        Util.displayDialog(getActivity(), getString(R.string.val_internet_connection), false);
                    }

                } else if (nkltApplication.activityString.equalsIgnoreCase(getString(R.string.deskboard_report_damage))) {

                    // Damage and info need no network check here; the scanned text is passed on
                    // under the key held in the param_equip_id string resource.
                    Intent intent = new Intent(getActivity().getApplicationContext(), DamageEquipmentActivity.class);
                    intent.putExtra(getString(R.string.param_equip_id), contents);

                    Log.e("Inside", "Content : " + contents);
                    startActivity(intent);
                } else if (nkltApplication.activityString.equalsIgnoreCase(getString(R.string.deskboard_info))) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), EquipmentInfoActivity.class);
                    intent.putExtra(getString(R.string.param_equip_id), contents);
                    startActivity(intent);
                }

            } else {
                // A cancelled take-away scan that already has collected models opens the list
                // screen (code 700), so a batch can be ended by backing out of the scanner.
                if (nkltApplication.activityString.equalsIgnoreCase(getString(R.string.deskboard_take_away))) {
                    if (modelEquipmentId.size() > 0) {
                        Intent intent = new Intent(getActivity(), ExternalEquipmentListActvity.class);
                        intent.putParcelableArrayListExtra("modelEquipmentId", modelEquipmentId);
                        intent.putExtra("isFromBatch", isFromBatch);
                        intent.putExtra("isExternal", isExternal);
                        startActivityForResult(intent, 700);
                    }
                }
                Log.e("Unsucess", "called");
            }
        } else if (requestCode == 500 || requestCode == 700) {
            // In batch mode, any non-OK result from these screens reopens the scanner, while
            // RESULT_OK ends the loop. Example: cancelling the list screen (code 700) starts
            // another scan.
            if (isFromBatch && resultCode != getActivity().RESULT_OK) {
                openQRCodeScanner(getActivity());
            }
        } else if (requestCode == 600) {
            // Code 600 opens the list screen in batch mode whatever the resultCode, even with an
            // empty model list.
            if (isFromBatch) {
                Intent intent = new Intent(getActivity(), ExternalEquipmentListActvity.class);
                intent.putParcelableArrayListExtra("modelEquipmentId", modelEquipmentId);
                intent.putExtra("isFromBatch", isFromBatch);
                intent.putExtra("isExternal", isExternal);
                startActivityForResult(intent, 700);
            }
        }
    }

    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        Log.e("Inside", "inside onclick in fragment");

    }

    /**
     * Request code 0 routes the result to the first branch of onActivityResult. A Flurry event is
     * logged on every call, and the Activity argument does not affect the intent.
     */
    public void openQRCodeScanner(Activity activity) {
        Log.e("Inside", "inside qr code....");
        FlurryAgent.logEvent("Scan_QR_called");
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        intent.setAction("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        startActivityForResult(intent, 0);
    }

    //Get city, country using lat long
    public String getLocationArea() {
        // Blocking geocoder lookup, called from the tasks' doInBackground. It returns
        // "City,Country" from the first address, or "" when there is no address or on IOException.
        // A null locality yields "null,Country" through string concatenation.
        Geocoder gc = new Geocoder(getActivity());
        StringBuffer str = new StringBuffer();
        try {
            Log.v("TAG", "Latitude : " + nkltApplication.getLatitude() + "\nLongitude : " + nkltApplication.getLongitude());
            List<Address> list = gc.getFromLocation(nkltApplication.getLatitude(), nkltApplication.getLongitude(), 1);
            if (list.size() > 0) {
                Address address = list.get(0);

                Log.v("TAG", "City : " + address.getLocality());
                Log.v("TAG", "Country : " + address.getCountryName());
                str.append(address.getLocality() + ",");
                str.append(address.getCountryName());
            }
        } catch (IOException e) {
            e.printStackTrace();

        }
        return str.toString();
    }


    /**
     * Receives whichever actions Util.INTENT_FILTER matches; onReceive then checks for the
     * finish-all action.
     */
    protected void registerBaseActivityReceiver() {
        getActivity().registerReceiver(baseActivityReceiver, Util.INTENT_FILTER);

    }

    protected void unRegisterBaseActivityReceiver() {
        getActivity().unregisterReceiver(baseActivityReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy(), while getActivity() is still available to this
        // fragment.
        unRegisterBaseActivityReceiver();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when the fragment is unhidden after a pop and restores full-screen touch.
        if (!hidden) {
            ((MainActivity) getActivity()).getMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        }
    }

    /**
     * On the finish-all broadcast it finishes the host activity and queues pops of the back stack.
     */
    public class BaseActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.nkltutstyr.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION")) {
                getActivity().finish();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // popBackStack only queues a pop, so the count does not drop inside the loop.
                // Example: with 3 entries, the loop runs 3 times and queues 3 pops.
                for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                    fm.popBackStack();
                }
            }
        }
    }

    //AsyncTask for take away server request
    private class TakeAwayTask extends AsyncTask<Void, Void, EquipmentIdModel> {
        /**
         * A fresh wrapper per task; after the call it holds the success, logout, status, phone and
         * message values that onPostExecute reads.
         */
        private WSTakeAway wsTakeAway;
        private Activity context;
        private ProgressDialog progressDialog;

        public TakeAwayTask(Activity context) {
            this.context = context;
            wsTakeAway = new WSTakeAway(context);
        }

        @Override
        protected void onPreExecute() {
            // Before executing
            super.onPreExecute();
            // The dialog is cancelable but not by outside touch. Back cancels the task, so
            // onCancelled runs instead of onPostExecute and finishes the host activity.
            progressDialog = ProgressDialog.show(context, "", getString(R.string.please_wait), true, true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    TakeAwayTask.this.cancel(true);
                }
            });
        }

        @Override
        protected EquipmentIdModel doInBackground(Void... params) {

            // Only the last argument differs: 1 in batch mode, 0 for single; the 2 before it
            // differs from the 1 used by CheckStatusTask. Geocoding runs here, off the main
            // thread.
            return isFromBatch ? wsTakeAway.executeWebservice(equip_id, "" + getLocationArea(), nkltApplication.getLatitude(),
                    nkltApplication.getLongitude(), 2, 1) : wsTakeAway.executeWebservice(equip_id, "" + getLocationArea(), nkltApplication.getLatitude(),
                    nkltApplication.getLongitude(), 2, 0);

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cancelling from the progress dialog closes the whole host activity, not just this
            // screen.
            getActivity().finish();
        }

        @Override
        protected void onPostExecute(EquipmentIdModel result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // On success the returned model joins the batch list. Batch mode asks Done/Continue,
            // and single mode only shows the message.
            if (wsTakeAway.getSuccess() == 1) {
                modelEquipmentId.add(result);
                Log.e("modelEquipmentId ","modelEquipmentId  SIZE =="+modelEquipmentId.size());
                messageSucessOrFail = wsTakeAway.getMessage();
                if (isFromBatch) {
                    alertForDoneOrContinue(messageSucessOrFail);
                } else {
                    Util.displayDialog(getActivity(), wsTakeAway.getMessage(), false);
                }
            } else {

                // Failures are checked in order: a logout flag, then status 1, then everything
                // else. Status 1 in batch mode always uses the batch reserve dialog, with the
                // phone run through String.valueOf.
                if (wsTakeAway.getIsLogout() == 1) {
                    Util.displayLogoutDialog(context, wsTakeAway.getMessage(), true);
                } else if (wsTakeAway.getStatus() == 1) {
                    if (isFromBatch) {
                        Util.alertCallReserveNotifyDialogBatch(context, wsTakeAway.getMessage(), String.valueOf(wsTakeAway.getPhone()), equip_id);
                    } else {
                        // Single mode with status 1: a phone other than "" or "null" and the
                        // status "In use" give the reserve dialog with true; a phone with any
                        // other status gives a plain message; a missing phone gives the reserve
                        // dialog with false.
                        if (!wsTakeAway.getPhone().equalsIgnoreCase("") && !wsTakeAway.getPhone().equalsIgnoreCase("null")) {
                            if (wsTakeAway.getCurrentStatus().equalsIgnoreCase("In use")) {
                                Util.alertCallReserveNotifyDialog(context, wsTakeAway.getMessage(), wsTakeAway.getPhone(), equip_id, true);
                            } else
                                Util.displayDialog(context, wsTakeAway.getMessage(), false);
                        } else {
                            Util.alertCallReserveNotifyDialog(context, wsTakeAway.getMessage(), wsTakeAway.getPhone(), equip_id, false);
                        }
                    }
                } else {
                    // Other failures are shown the same way as success, but nothing is added to
                    // the batch list.
                    messageSucessOrFail = wsTakeAway.getMessage();
                    if (isFromBatch) {
                        alertForDoneOrContinue(messageSucessOrFail);
                    } else {
                        Util.displayDialog(getActivity(), wsTakeAway.getMessage(), false);
                    }
                }

            }
        }
    }

    //AsyncTask for external checkedequipment server request
    private class CheckStatusTask extends AsyncTask<Void, Void, EquipmentIdModel> {
        /**
         * Uses the take-away wrapper with different arguments. This class does not override
         * onCancelled, so cancelling only skips onPostExecute and leaves the host activity open.
         */
        private WSTakeAway wsTakeAway;
        private Activity context;
        private ProgressDialog progressDialog;


        public CheckStatusTask(Activity context) {
            this.context = context;
            wsTakeAway = new WSTakeAway(context);
        }

        @Override
        protected void onPreExecute() {
            // Before executing
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "", getString(R.string.please_wait), true, true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    CheckStatusTask.this.cancel(true);
                }
            });
        }

        @Override
        protected EquipmentIdModel doInBackground(Void... params) {

            // Arguments are fixed at 1 and 0, whether or not batch mode is on.
            return wsTakeAway.executeWebservice(equip_id, "" + getLocationArea(), nkltApplication.getLatitude(),
                    nkltApplication.getLongitude(), 1, 0);

        }

        @Override
        protected void onPostExecute(EquipmentIdModel result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (wsTakeAway.getSuccess() == 1) {
                // On success the model is collected. Batch mode asks Done/Continue; single mode
                // opens the add-external screen with the list, the scanned id and the result's log
                // id, not for a result.
                modelEquipmentId.add(result);
                messageSucessOrFail = wsTakeAway.getMessage();
                if (isFromBatch) {
                    alertForDoneOrContinue(messageSucessOrFail);
                } else {

                    Intent intent = new Intent(getActivity(), AddExternalEquipmentActivityFirst.class);
                    intent.putExtra("isFromBatch", isFromBatch);
                    intent.putParcelableArrayListExtra("modelEquipmentId", modelEquipmentId);
                    intent.putExtra("equip_id", equip_id);
                    intent.putExtra("equipment_log_id", result.getEquipmentLogID());
                    startActivity(intent);
                }
            } else {
                if (wsTakeAway.getIsLogout() == 1) {
                    Util.displayLogoutDialog(context, wsTakeAway.getMessage(), true);
                } else if (wsTakeAway.getStatus() == 1) {
                    // A null phone, which String.valueOf turns into "null", counts as missing like
                    // a blank one.
                    if (String.valueOf(wsTakeAway.getPhone()).trim().equalsIgnoreCase("")
                            || String.valueOf(wsTakeAway.getPhone()).equalsIgnoreCase("null"))
                        Util.alertCallReserveNotifyDialog(context, wsTakeAway.getMessage(), String.valueOf(wsTakeAway.getPhone()), equip_id, false);
                    else if ((wsTakeAway.getCurrentStatus()).equalsIgnoreCase("In use")) {
                        // A phone is present and the current status is "In use", so the reserve
                        // dialog is offered with true; any other status only shows the message.
                        Util.alertCallReserveNotifyDialog(context, wsTakeAway.getMessage(), wsTakeAway.getPhone(), equip_id, true);
                    } else {
                        Util.displayDialog(context, wsTakeAway.getMessage(), false);
                    }

                } else {
                    // Other failures are shown like take-away failures, and nothing is added to
                    // the batch list.
                    messageSucessOrFail = wsTakeAway.getMessage();
                    if (isFromBatch) {
                        alertForDoneOrContinue(messageSucessOrFail);
                    } else {
                        Util.displayDialog(getActivity(), wsTakeAway.getMessage(), false);
                    }
                }
            }
        }
    }

    /**
     * Returns Void; the outcome is read from the wrapper's getters after executeWebservice runs,
     * and the last argument is 0.
     */
    private class DeliveryTask extends AsyncTask<Void, Void, Void> {

        private WSDelivery wsDelivery;
        private Context context;

        private ProgressDialog progressDialog;

        public DeliveryTask(Context context) {
            this.context = context;
            wsDelivery = new WSDelivery(context);
        }

        @Override
        protected void onPreExecute() {
            // Before executing
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "", getString(R.string.please_wait), true, true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    DeliveryTask.this.cancel(true);
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {
            wsDelivery.executeWebservice(equip_id, "" + getLocationArea(), nkltApplication.getLatitude(),
                    nkltApplication.getLongitude(), 0);

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cancelling from the progress dialog finishes the host activity.
            getActivity().finish();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Success and ordinary failure both show the server message; only the logout flag
            // changes the dialog shown.
            if (wsDelivery.getSuccess() == 1) {
                Util.displayDialog(getActivity(), wsDelivery.getMessage(), false);
            } else {
                if (wsDelivery.getIsLogout() == 1) {
                    Util.displayLogoutDialog(context, wsDelivery.getMessage(), true);
                } else {
                    Util.displayDialog(getActivity(), wsDelivery.getMessage(), false);
                }
            }
        }
    }


    private class PickUpTask extends AsyncTask<Void, Void, Void> {

        private WSPickUp wsPickUp;
        private Context context;

        private ProgressDialog progressDialog;

        public PickUpTask(Context context) {
            this.context = context;
            wsPickUp = new WSPickUp(context);
        }

        @Override
        protected void onPreExecute() {
            // Before executing
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "", getString(R.string.please_wait), true, true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    PickUpTask.this.cancel(true);
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The same id, place and coordinates are sent as for delivery, without the trailing
            // flag.
            wsPickUp.executeWebservice(equip_id, "" + getLocationArea(), nkltApplication.getLatitude(),
                    nkltApplication.getLongitude());

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            getActivity().finish();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Same handling as delivery: a message in each case, or the logout dialog when the
            // flag is set.
            if (wsPickUp.getSuccess() == 1) {
                Util.displayDialog(getActivity(), wsPickUp.getMessage(), false);
            } else {
                if (wsPickUp.getIsLogout() == 1) {
                    Util.displayLogoutDialog(context, wsPickUp.getMessage(), true);
                } else {
                    Util.displayDialog(getActivity(), wsPickUp.getMessage(), false);
                }
            }
        }
    }


    private class PlaceTask extends AsyncTask<Void, Void, Void> {

        private WSPlace wsPlace;
        private Activity context;

        private ProgressDialog progressDialog;

        public PlaceTask(Activity context) {
            this.context = context;
            wsPlace = new WSPlace(context);
        }

        @Override
        protected void onPreExecute() {
            // Before executing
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
            // Geocoding and the request run off the main thread; the results stay in wsPlace.
            wsPlace.executeWebservice(equip_id, "" + getLocationArea(), nkltApplication.getLatitude(),
                    nkltApplication.getLongitude());

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            getActivity().finish();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // A successful call with zero projects only shows the message. Otherwise the project
            // list screen opens with the projects data, the scanned id and the message.
            if (wsPlace.getSuccess() == 1) {
                if (wsPlace.getTotalProjects() == 0) {
                    Util.displayDialog(getActivity(), wsPlace.getMessage(), false);
                } else {
                    Intent intent = new Intent(getActivity().getApplicationContext(),
                            ProjectListActivity.class);

                    intent.putExtra("projectList", wsPlace.getProjectsData());
                    intent.putExtra("equip_id", equip_id);

                    intent.putExtra("message", wsPlace.getMessage());

                    startActivity(intent);

                }
            } else {
                if (wsPlace.getIsLogout() == 1) {
                    Util.displayLogoutDialog(context, wsPlace.getMessage(), true);
                } else if (wsPlace.getStatus() == 1) {
                    // For status 1 the order is the reverse of take-away: a present phone shows a
                    // plain message, and a blank or "null" phone offers the reserve dialog with
                    // false.
                    if (!String.valueOf(wsPlace.getPhone()).equalsIgnoreCase("") && !String.valueOf(wsPlace.getPhone()).equalsIgnoreCase("null")) {
                        Util.displayDialog(context, wsPlace.getMessage(), false);

                    } else {
                        Util.alertCallReserveNotifyDialog(context, wsPlace.getMessage(), wsPlace.getPhone(), equip_id, false);
                    }
                } else {
                    Util.displayDialog(getActivity(), wsPlace.getMessage(), false);
                }
            }
        }
    }

    private class ChangeUserTask extends AsyncTask<Void, Void, Void> {

        private WSChangeUser wsChangeUser;
        private Context context;

        private ProgressDialog progressDialog;

        public ChangeUserTask(Context context) {
            this.context = context;
            wsChangeUser = new WSChangeUser(context);
        }

        @Override
        protected void onPreExecute() {
            // Before executing
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "", getString(R.string.please_wait), true, true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    ChangeUserTask.this.cancel(true);
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Sends the scanned id, place and coordinates; the result is read from wsChangeUser in
            // onPostExecute.
            wsChangeUser.executeWebservice(equip_id, "" + getLocationArea(), nkltApplication.getLatitude(),
                    nkltApplication.getLongitude());

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            getActivity().finish();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Same handling as delivery and pick-up: a message, or the logout dialog when the flag
            // is set.
            if (wsChangeUser.getSuccess() == 1) {
                Util.displayDialog(getActivity(), wsChangeUser.getMessage(), false);
            } else {
                if (wsChangeUser.getIsLogout() == 1) {
                    Util.displayLogoutDialog(context, wsChangeUser.getMessage(), true);
                } else {
                    Util.displayDialog(getActivity(), wsChangeUser.getMessage(), false);
                }
            }
        }
    }


    private class DeskBoardTask extends AsyncTask<Void, Void, Void> {

        private WSGetDeskboard wsGetDeskboard;
        private Activity context;
        /**
         * Shadows the fragment's field of the same name; both are taken from the same application
         * context.
         */
        private NKLTApplication nkltApplication;
        private ProgressDialog progressDialog;

        public DeskBoardTask(Activity context) {
            this.context = context;
            wsGetDeskboard = new WSGetDeskboard(context);
            nkltApplication = (NKLTApplication) context.getApplicationContext();
        }

        @Override
        protected void onPreExecute() {
            // Before executing
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "", getString(R.string.please_wait), true, true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    DeskBoardTask.this.cancel(true);
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {
            // setHomeScreenData reads the application's menu lists after this call, so the grid
            // shows whatever those lists hold at that point.
            wsGetDeskboard.executeWebservice();

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Unlike the equipment tasks, cancelling here pops the back stack instead of finishing
            // the host activity.
            getFragmentManager().popBackStack();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // The language is reapplied before the grid is rebuilt; failure leaves the grid
            // unchanged and shows the server message.
            if (wsGetDeskboard.getSuccess() == 1) {
                Util.setLanguage(getActivity());
                setHomeScreenData();
            } else {
                Util.displayDialog(getActivity(), wsGetDeskboard.getMessage(), false);
            }

            // Runs after success and after failure, so notifications refresh either way.
            new NotificationListTask(getActivity()).execute();

        }
    }
}
