/*
 * Shows a list of equipment records passed in the starting Intent, then either forwards them to
 * the next external-equipment screen or submits them in one batch request. initComponents reads
 * the isFromBatch and isExternal flags and the modelEquipmentId list from the extras. When
 * isExternal is set, the Next button sends all three on to AddExternalEquipmentActivityFirst;
 * otherwise it starts TakeAwayExternalTaskBatch. That task joins the records' equipment log ids
 * with commas, uploads them with the stored signature path and the application's location, and
 * reports the outcome in a dialog. A receiver registered in onCreate and removed in onDestroy
 * closes the screen on the finish-all broadcast.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fennenix.R;
import com.fennenix.adapter.EquipmentAdapter;
import com.fennenix.common.NKLTApplication;
import com.fennenix.model.EquipmentIdModel;
import com.fennenix.util.Util;
import com.fennenix.webservice.WSTakeAwayBatch;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class ExternalEquipmentListActvity extends BaseActivity {

	private ListView listEquipmentIdList;
	private EquipmentAdapter adapterEquipmentId;
	private RelativeLayout relativeMainBG;
	private LinearLayout linerList;
	private View viewLine;
	private NKLTApplication nkltApplication;
	/**
	 * Created with the activity, so onDestroy unregisters the same instance that onCreate
	 * registered.
	 */
	private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();
	private ArrayList<EquipmentIdModel> arrEquipmentId = null;
	/**
	 * Both flags stay false when the extras are missing or lack these keys.
	 */
	private boolean isFromBatch = false,isExternal = false;

	// Equipment log id
	private String equipmentLogIds;
	/**
	 * Rebuilt from the list on every task run, so ids from an earlier run never carry over.
	 */
	private StringBuilder strEquipmentId;
	private final int TAKE_SIGNATURE = 5;
	/**
	 * Empty until a TAKE_SIGNATURE result arrives; a batch started from Next sends whatever path
	 * is held at that moment.
	 */
	private String signaturePath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.external_equipment_list_display);
		Util.setLanguage(ExternalEquipmentListActvity.this);
		initComponents();

		// register Finish All Activities Receiver
		registerBaseActivityReceiver();
	}

	/**
	 * Method To Initialize Components
	 * */
	private void initComponents() {
		listEquipmentIdList = (ListView) findViewById(R.id.external_activity_list_eq_id);
		relativeMainBG = (RelativeLayout) findViewById(R.id.external_activity_rel_main);
		linerList = (LinearLayout) findViewById(R.id.external_activity_list_layout);
		viewLine = (View) findViewById(R.id.external_activity_list_view);
		nkltApplication = (NKLTApplication) getApplicationContext();
		// rate this app
		nkltApplication.rateCount++;
		// The shared count rises each time such a screen is created. The rating prompt appears
		// only on the creation that brings it exactly to reminderCount.
		if (nkltApplication.rateCount == nkltApplication.reminderCount) {
			Util.displayRateDialog(ExternalEquipmentListActvity.this,getString(R.string.rate_now));
		}

		// get intent data
		if (getIntent().getExtras() != null) {
			isFromBatch = getIntent().getExtras().getBoolean(
					"isFromBatch", false);
			
			isExternal = getIntent().getExtras().getBoolean(
					"isExternal", false);

			arrEquipmentId = new ArrayList<EquipmentIdModel>();
			// Get all equipment log id
			arrEquipmentId = getIntent()
					.getExtras().getParcelableArrayList("modelEquipmentId");
			adapterEquipmentId = new EquipmentAdapter(this, arrEquipmentId);
			listEquipmentIdList.setAdapter(adapterEquipmentId);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set Theme
		setTheme();
		Util.setLanguage(ExternalEquipmentListActvity.this);
	}

	/** Set Activty Theme */
	private void setTheme() {
		// "0", in any letter case, gives white backgrounds with a black divider line. Anything
		// else, including no stored value, gives black backgrounds with a white line.
		if (nkltApplication.getPreferences()
				.getString(getString(R.string.pref_key_theme), "")
				.equalsIgnoreCase("0")) {
			relativeMainBG.setBackgroundColor(getResources().getColor(
					R.color.white));
			linerList.setBackgroundColor(getResources()
					.getColor(R.color.white));
			viewLine.setBackgroundColor(getResources().getColor(R.color.black));
		} else {
			relativeMainBG.setBackgroundColor(getResources().getColor(
					R.color.black));
			linerList.setBackgroundColor(getResources()
					.getColor(R.color.black));
			viewLine.setBackgroundColor(getResources().getColor(R.color.white));
		}
	}

	// Register base activity receiver
	protected void registerBaseActivityReceiver() {
		registerReceiver(baseActivityReceiver, Util.INTENT_FILTER);
	}

	// Un-register base activity receiver
	protected void unRegisterBaseActivityReceiver() {
		// Must be paired with the registration in onCreate; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(baseActivityReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Un-register base activity receiver
		unRegisterBaseActivityReceiver();
	}

	/**
	 * Method To Handle OnClicks
	 * */
	public void onButtonClicked(View v) {
		if (v.getId() == R.id.external_activity_btn_Back) {
			finish();
		} else if (v.getId() == R.id.external_activity_btn_Next) {
			// isExternal chooses between handing the unchanged list and isFromBatch to the next
			// screen and submitting the batch from here.
			if (isExternal) {
				Intent externalIntent = new Intent(this,
						AddExternalEquipmentActivityFirst.class);
				externalIntent.putExtra("isFromBatch", isFromBatch);
				externalIntent.putParcelableArrayListExtra("modelEquipmentId",
						arrEquipmentId);
				startActivity(externalIntent);
			} else {
				new TakeAwayExternalTaskBatch(ExternalEquipmentListActvity.this)
				.execute();
			}
		} else if (v.getId() == R.id.external_activity_btn_cancel_all) {
			// Ends the screen with RESULT_OK, the same code a successful upload returns.
			setResult(RESULT_OK);
			finish();
		}
	}

	/** Handled Device Back Button **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Alert asking to confirm cancelling */
	public void alertForOkCancel() {
		// The dialog cannot be cancelled, so the user must choose. OK closes the screen; the
		// negative button only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(R.string.alert_cancel);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.setNegativeButton(R.string.damage_equip_btn_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs the batch only when the signature screen returned OK with data. The path is stored
		// first so the task sends it.
		if (requestCode == TAKE_SIGNATURE && data != null
				&& resultCode == RESULT_OK) {
			signaturePath = data.getStringExtra(getString(R.string.signature_path_intent_key));

			new TakeAwayExternalTaskBatch(ExternalEquipmentListActvity.this)
					.execute();
		}
	}

	/** Class for submit external Equipment */
	private class TakeAwayExternalTaskBatch extends
			AsyncTask<Void, Void, Void> {

		private Context context;
		private ProgressDialog progressDialog;
		private WSTakeAwayBatch wsTakeAwayBatch;

		public TakeAwayExternalTaskBatch(Context context) {
			this.context = context;
			wsTakeAwayBatch = new WSTakeAwayBatch(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The wait dialog can be cancelled with Back but not by touching outside it.
			// Cancelling it cancels the task, and onCancelled then closes the screen.
			progressDialog = ProgressDialog.show(context, "",
					getString(R.string.please_wait), true, true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {
			FlurryAgent.logEvent("Take_out_at_Add_External_Equipment");
			strEquipmentId = new StringBuilder();
			// Joins the log ids with commas and no trailing separator; for example, ids 12, 15 and
			// 20 give "12,15,20".
			for (int i = 0; i < arrEquipmentId.size(); i++) {
				equipmentLogIds = arrEquipmentId.get(i).getEquipmentLogID();
				if (strEquipmentId.length() != 0) {
					strEquipmentId.append(",");
				}
				strEquipmentId.append(equipmentLogIds);
			}
			
			// The request gets the joined ids, five empty string fields, the signature path and
			// the application's latitude, longitude and location area. onPostExecute reads the
			// results back from wsTakeAwayBatch.
			wsTakeAwayBatch.uploadImage(
					0,
					strEquipmentId.toString(),
					"",
					"",
					"",
					"",
					"",
					signaturePath,
					nkltApplication.getLatitude(),
					nkltApplication.getLongitude(),
					"" + getLocationArea());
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
			// Success is checked before the logout flag, so a response with both set shows the
			// success dialog. Every branch passes true.
			if (wsTakeAwayBatch.getSuccess() == 1) {
				displayDialog(ExternalEquipmentListActvity.this, wsTakeAwayBatch.getMessage(),
						true);
			} else if(wsTakeAwayBatch.getIsLogout() ==1 ){
				Util.displayLogoutDialog(context, wsTakeAwayBatch.getMessage(),true);
			} else {
				Util.displayDialog(ExternalEquipmentListActvity.this,wsTakeAwayBatch.getMessage(),true);
			}
		}
	}

	/**
	 * Method to display alert
	 * 
	 * @param context
	 *            context of Activity
	 * @param message
	 *            alert message
	 * @param isFinish
	 *            true to finish Current Activity otherwise false.
	 */
	private void displayDialog(final Context context, String message, final boolean isFinish) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.app_name));
		builder.setMessage(message);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setCancelable(false);
		// Only OK with isFinish set returns RESULT_OK and closes the screen. context must be an
		// Activity for the cast to succeed.
		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (isFinish) {
							setResult(RESULT_OK);
							((Activity) context).finish();
						}
					}
				});
		builder.show();
	}

	/** Receives the broadcast that has been fired */
	public class BaseActivityReceiver extends BroadcastReceiver {

		public BaseActivityReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other action delivered to this receiver is ignored.
			if (intent.getAction().equals("com.nkltutstyr.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION")) {
				finish();
			}
		}
	}

}
