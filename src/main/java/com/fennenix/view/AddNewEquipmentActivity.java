/*
 * Shows a menu screen with three actions: adding equipment, delivering equipment by scanning a QR
 * code, and opening the admin actions screen. Delivery runs in steps. onButtonClicked calls
 * Util.openQRCodeScanner, and onActivityResult with request code 0 stores the scanned text in
 * equip_id. DeliveryTask then sends that id, the place name and the coordinates from the shared
 * NKLTApplication to WSDelivery off the main thread. The screen also counts each creation toward
 * the rate reminder, reapplies title and theme on resume, and closes when the finish-all broadcast
 * arrives.
 */
package com.fennenix.view;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.util.LogoutTask;
import com.fennenix.util.NKLTButton;
import com.fennenix.util.Util;
import com.fennenix.webservice.WSDelivery;
import com.fennenix.webservice.WebService;
import com.flurry.android.FlurryAgent;

public class AddNewEquipmentActivity extends BaseActivity {

	private TextView txtTitle;
	private RelativeLayout relativeMainBG;
	private NKLTButton btnAddEqui, btnDeliverEqui, btnUse;
	/**
	 * Set from the scan result in onActivityResult and read by DeliveryTask on a worker thread. It
	 * stays null until a scan succeeds.
	 */
	private String equip_id;
	private NKLTApplication nkltApplication;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
	 * the activity, not only while the screen is visible.
	 */
	private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addnewequipment_activity);

		relativeMainBG = (RelativeLayout) findViewById(R.id.add_new_equipment_activity_rel_mainBG);

		btnAddEqui = (NKLTButton) findViewById(R.id.addnewequipment_activity_btn_AddEquipment);
		btnDeliverEqui = (NKLTButton) findViewById(R.id.addnewequipment_activity_btn_DeliverEquipment);
		btnUse = (NKLTButton) findViewById(R.id.addnewequipment_activity_btn_Actions);

		nkltApplication = (NKLTApplication) getApplicationContext();

		nkltApplication = (NKLTApplication) getApplicationContext();
		// rateCount lives in the application object, so DamageEquipmentActivity adds to the same
		// counter. The dialog shows only when the count lands exactly on reminderCount. For
		// example, with reminderCount 5 it shows on the fifth counted creation, and later
		// increments here do not match it again.
		nkltApplication.rateCount += 1;
		if (nkltApplication.rateCount == nkltApplication.reminderCount) {
			Util.displayRateDialog(this, getString(R.string.rate_now));
		}

		txtTitle = (TextView) findViewById(R.id.addnewequipment_activity_txt_Title);
		registerBaseActivityReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// These are set on every resume, so a company name, theme or language changed on another
		// screen shows up when the user returns here.
		txtTitle.setText(nkltApplication.getPreferences()
				.getString(getString(R.string.pref_key_company_name), ""));
		btnAddEqui.setText(getString(R.string.title_add_equipment));
		btnDeliverEqui.setText(getString(R.string.title_deliver_equipment));
		btnUse.setText(getString(R.string.title_admin_actions));
		setTheme();

		Util.setLanguage(AddNewEquipmentActivity.this);
	}

	/**
	 * Only the value "0", with case ignored, selects white. Any other value gives black, including
	 * the empty default when no theme was saved.
	 */
	private void setTheme() {
		String theme = nkltApplication.getPreferences().getString(
				getString(R.string.pref_key_theme), "");
		if (theme.equalsIgnoreCase("0")) {
			relativeMainBG.setBackgroundColor(getResources().getColor(
					R.color.white));
		} else {
			relativeMainBG.setBackgroundColor(getResources().getColor(
					R.color.black));
		}
	}

	/**
	 * Dispatches on the clicked view's id. Any id that matches no branch does nothing.
	 */
	public void onButtonClicked(View v) {
		Intent intent = null;
		if (v.getId() == R.id.addnewequipment_activity_btn_AddEquipment) {
			FlurryAgent.logEvent("Add_Equipment_button_clicked");
			intent = new Intent(this, AddEquipmentInfoActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.addnewequipment_activity_btn_Logout) {
			// Logout needs the network. Without it a dialog is shown and the logout process is not
			// started.
			if (WebService.isNetworkAvailable(AddNewEquipmentActivity.this)) {
				new LogoutTask(AddNewEquipmentActivity.this).callLogoutProcess();
			} else {
				Util.displayDialog(AddNewEquipmentActivity.this,
						getString(R.string.val_internet_connection), false);
			}
		} else if (v.getId() == R.id.addnewequipment_activity_btn_Settings) {
			// The settings button has no action on this screen
		} else if (v.getId() == R.id.addnewequipment_activity_btn_DeliverEquipment) {
			FlurryAgent.logEvent("Deliver_Equipment_button_clicked");
			// The scanner's answer comes back through onActivityResult, which starts the delivery.
			Util.openQRCodeScanner(AddNewEquipmentActivity.this);
		} else if (v.getId() == R.id.addnewequipment_activity_btn_Actions) {
			FlurryAgent.logEvent("Actions_button_clicked");
			// The dashboard of MainActivity is the full form of DeskboardNewActivity's empty grid.
			intent = new Intent(this, MainActivity.class).putExtra("from", "");
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 is handled. Any other result goes straight on to the language call
		// below.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String contents = data.getStringExtra("SCAN_RESULT");
				equip_id = contents;
				Log.e("TAG", "Content : " + contents);

				if (WebService.isNetworkAvailable(AddNewEquipmentActivity.this)) {
					// The task reads equip_id from this activity, so the field must be set before
					// execute.
					new DeliveryTask(AddNewEquipmentActivity.this).execute();
				} else {
					Util.displayDialog(AddNewEquipmentActivity.this, getString(R.string.val_internet_connection), false);
				}

			}

		}
		// Reapplied after every returned result, whether or not it was a successful scan.
		Util.setLanguage(AddNewEquipmentActivity.this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The Flurry session opens in onStart and closes in onStop, so it covers only the time the
		// screen is visible.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBaseActivityReceiver();
	}
	
	protected void registerBaseActivityReceiver() {

		registerReceiver(baseActivityReceiver, Util.INTENT_FILTER);

	}

	protected void unRegisterBaseActivityReceiver() {

		unregisterReceiver(baseActivityReceiver);

	}

	public class BaseActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Only this exact action closes the screen. Util.INTENT_FILTER decides which
			// broadcasts reach the receiver at all.
			if (intent.getAction().equals("com.nkltutstyr.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION")) {
				finish();
			}
		}
	}

	// ============Delivery Task=======================
	private class DeliveryTask extends AsyncTask<Void, Void, Void> {

		private Context context;
		private ProgressDialog progressDialog;
		private WSDelivery wsDelivery;

		/**
		 * Creates its WSDelivery on the calling thread. Each instance can run only once, as with
		 * any AsyncTask, so a new task is built for every scan.
		 */
		public DeliveryTask(Context context) {
			this.context = context;
			wsDelivery = new WSDelivery(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The last argument makes the dialog cancelable, but not by touching outside it, so
			// the back key is what cancels it. Cancelling the dialog cancels the task.
			progressDialog = ProgressDialog.show(context, "",
					getString(R.string.please_wait), true, true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							DeliveryTask.this.cancel(true);
						}
					});
		}

		@Override
		protected Void doInBackground(Void... params) {
			// getLocationArea is called here, on the worker thread, because its Geocoder lookup
			// may block. The trailing 1 is passed to WSDelivery as is.
			wsDelivery.executeWebservice(equip_id, getLocationArea() + "",
					nkltApplication.getLatitude(), nkltApplication
							.getLongitude(), 1);
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancel from the progress dialog closes the whole screen, not just the task.
			finish();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// On success the server message is shown. On failure, a getIsLogout value of 1 brings
			// up the logout dialog instead; any other failure shows the message the same way
			// success does.
			if (wsDelivery.getSuccess() == 1) {
				Util.displayDialog(AddNewEquipmentActivity.this,
						wsDelivery.getMessage(), false);
			} else {

				if (wsDelivery.getIsLogout() == 1) {
					Util.displayLogoutDialog(context, wsDelivery.getMessage(),
							true);
				} else {
					Util.displayDialog(AddNewEquipmentActivity.this,
							wsDelivery.getMessage(), false);
				}
			}
		}
	}
}
