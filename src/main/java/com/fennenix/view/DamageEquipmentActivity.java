/*
 * Screen for reporting damage to one piece of equipment, whose id comes in the starting intent. On
 * creation, DamageEquipmentTask calls WSReportDamage.uploadImage with that id and empty image
 * fields. A successful reply shows the equipment id and name and sets the static flag hasEquipId,
 * which gates the camera and gallery buttons. A photo taken with the camera or picked from the
 * gallery is then handed to ReportDamageActivity with the equipment id and a marker for its
 * source. The screen also makes sure a storage folder exists, counts toward the shared rate
 * reminder, applies the saved theme, and closes on the finish-all broadcast.
 */
package com.fennenix.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.util.Util;
import com.fennenix.webservice.WSReportDamage;
import com.fennenix.webservice.WebService;
import com.flurry.android.FlurryAgent;

import java.io.File;

public class DamageEquipmentActivity extends Activity {

	private LinearLayout linearEquipmentId, linearEquipmentName, linearMainBG;
	private TextView txtEquipmentId, txtEquipmentName, txtEquipmentIdLabel,
			txtEquipmentNameLabel;
	/**
	 * Static, so it is shared by every instance of this screen and outlives each one. onCreate
	 * resets it to false, and only a successful task reply sets it true. Until that reply arrives,
	 * both photo buttons show the scan prompt.
	 */
	public static boolean hasEquipId = false;
	/**
	 * Folder named NKLTUstyr at the root of external storage, created by createFolder.
	 */
	private final String FOLDER_PATH = Environment.getExternalStorageDirectory()
			+ File.separator + "NKLTUstyr";
	/**
	 * TAKE_PICTURE and CHOOSE_FROM_GALLERY are handled here. CAPTURE_SNAP and ADD_FROM_LIBRARY are
	 * sent on to ReportDamageActivity.
	 */
	private final int SCAN_QR_CODE = 0, CAPTURE_SNAP = 1, ADD_FROM_LIBRARY = 2, TAKE_PICTURE = 3,
			CHOOSE_FROM_GALLERY = 4;
	/**
	 * Starts empty, but onCreate replaces it with the intent extra, which is null when the extra
	 * is absent.
	 */
	private String equip_id = "";
	private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.damageequipment_activity);
		// Asks the media scanner to rescan external storage, so that recently saved images appear
		// in the gallery picker.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		linearEquipmentId = (LinearLayout) findViewById(R.id.damageequipment_activity_li_EquipmentId);
		linearEquipmentName = (LinearLayout) findViewById(R.id.damageequipment_activity_li_EquipmentName);
		linearMainBG = (LinearLayout) findViewById(R.id.damageequipment_activity_scroll);
		txtEquipmentId = (TextView) findViewById(R.id.damageequipment_activity_txt_EquipmentId);
		txtEquipmentName = (TextView) findViewById(R.id.damageequipment_activity_txt_EquipmentName);
		txtEquipmentIdLabel = (TextView) findViewById(R.id.damageequipment_activity_txt_EquipmentIdLabel);
		txtEquipmentNameLabel = (TextView) findViewById(R.id.damageequipment_activity_txt_EquipmentNameLabel);

		Util.setLanguage(DamageEquipmentActivity.this);

		// The lookup starts on every creation. Without a network, a dialog is shown instead and
		// hasEquipId stays false.
		if (getIntent() != null) {
			equip_id = getIntent().getStringExtra(getString(R.string.param_equip_id));

			if (WebService.isNetworkAvailable(this)) {
				new DamageEquipmentTask(DamageEquipmentActivity.this).execute();
			} else {
				Util.displayDialog(DamageEquipmentActivity.this, getString(R.string.val_internet_connection), true);
			}
		}
		
		NKLTApplication nkltApplication = (NKLTApplication) getApplicationContext();
		// Shares the application-wide counter with AddNewEquipmentActivity. The dialog appears
		// only when the count equals reminderCount exactly.
		nkltApplication.rateCount += 1;
		if (nkltApplication.rateCount == nkltApplication.reminderCount) {
			Util.displayRateDialog(this, getString(R.string.rate_now));
		}
		// This reset runs before the task's onPostExecute can run, because both use the main
		// thread. A success therefore sets the flag after this line, not before it.
		hasEquipId = false;
		createFolder();
		registerBaseActivityReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTheme();
		Util.setLanguage(DamageEquipmentActivity.this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Only "0", with case ignored, gives white. Anything else, including the empty default, gives
	 * black.
	 */
	private void setTheme() {
		NKLTApplication nkltApplication = (NKLTApplication) getApplicationContext();
		String theme = nkltApplication.getPreferences().getString(
				getString(R.string.pref_key_theme), "");
		if (theme.equalsIgnoreCase("0")) {
			linearMainBG.setBackgroundColor(getResources()
					.getColor(R.color.white));
		} else {
			linearMainBG.setBackgroundColor(getResources()
					.getColor(R.color.black));
		}
	}

	public void onButtonClicked(View v) {
		Intent intent = null;
		if (v.getId() == R.id.damageequipment_activity_ll_CaptureSnap) {
			// Without a confirmed equipment id, both photo buttons show the scan prompt instead of
			// opening the camera or the gallery.
			if (hasEquipId){
				FlurryAgent.logEvent("Capture_snap_button_clicked_at_Report_Damage");
				// The camera writes to the path from Util.getImagePath, and onActivityResult reads
				// that path again. Both calls must return the same file for the photo to be found.
				File file = new File(Util.getImagePath(this));
				Uri outputFileUri = Uri.fromFile(file);
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
				startActivityForResult(intent, TAKE_PICTURE);
			} else {
				Util.displayDialog(this,
						getString(R.string.scan_qr_on_equipment), false);
			}
		} else if (v.getId() == R.id.damageequipment_activity_ll_Photo) {
			if (hasEquipId){
				FlurryAgent.logEvent("Add_from_library_button_clicked_at_Report_Damage");
				intent = new Intent();
				intent.setAction(Intent.ACTION_GET_CONTENT);
				Uri data = Uri
						.fromFile(Environment.getExternalStorageDirectory());
				// Limits the picker to images. The chosen item comes back as a Uri in
				// onActivityResult.
				intent.setDataAndType(data, "image/*");
				intent.getDataString();
				startActivityForResult(intent, CHOOSE_FROM_GALLERY);
			} else {
				Util.displayDialog(this,
						getString(R.string.scan_qr_on_equipment), false);
			}
		} else if (v.getId() == R.id.damageequipment_activity_btn_Back) {
			FlurryAgent.logEvent("Back_button_clicked_at_Report_Damage");
			DamageEquipmentActivity.this.finish();
		}
	}

	/**
	 * mkdir creates only the last folder, and its result is not checked. If it fails, the screen
	 * carries on without the folder.
	 */
	private void createFolder() {
		File file = new File(FOLDER_PATH);
		if (!file.exists()) {
			file.mkdir();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results do nothing. Both branches pass the image path under the same key,
		// CHOOSE_FROM_GALLERY_IMAGE_PATH. ReportDamageActivity tells the sources apart by which
		// marker extra is present: CAPTURE_SNAP (1) for the camera or ADD_FROM_LIBRARY (2) for the
		// gallery.
		if (resultCode == RESULT_OK) {
			if (requestCode == TAKE_PICTURE) {
				Intent intent = new Intent(this, ReportDamageActivity.class);
				intent.putExtra(
						"CHOOSE_FROM_GALLERY_IMAGE_PATH",
						Util.getImagePath(this));
				intent.putExtra("EQUIPMENT_ID", equip_id);
				intent.putExtra("CAPTURE_SNAP", CAPTURE_SNAP);
				startActivity(intent);
			} else if (requestCode == CHOOSE_FROM_GALLERY) {
				if (data.getData() != null) {
					Uri uri = data.getData();
					if (uri != null) {
						// Util.getPath maps the picked Uri to the path string passed on to the
						// report screen.
						String imageFilePath = Util.getPath(DamageEquipmentActivity.this, uri);

						Intent intent = new Intent(this, ReportDamageActivity.class);
						intent.putExtra("CHOOSE_FROM_GALLERY_IMAGE_PATH",
								imageFilePath);
						intent.putExtra("EQUIPMENT_ID", equip_id);
						intent.putExtra("ADD_FROM_LIBRARY", ADD_FROM_LIBRARY);
						startActivity(intent);
					}

				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The Flurry session opens in onStart and closes in onStop, matching the time the screen
		// is visible.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	protected void registerBaseActivityReceiver() {

		// Called once from onCreate and paired with the unregister call in onDestroy.
		registerReceiver(baseActivityReceiver, Util.INTENT_FILTER);

	}

	protected void unRegisterBaseActivityReceiver() {

		unregisterReceiver(baseActivityReceiver);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBaseActivityReceiver();
	}
	
	public class BaseActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Only this exact action finishes the screen. Any other broadcast that gets through
			// Util.INTENT_FILTER is ignored.
			if (intent.getAction().equals("com.nkltutstyr.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION")) {
				finish();
			}
		}
	}

	// ==============Report Damage Task=====================================
	private class DamageEquipmentTask extends AsyncTask<Void, Void, Void> {

		private Context context;
		private ProgressDialog progressDialog;
		private WSReportDamage wsReportDamage;

		/**
		 * Builds the WSReportDamage on the calling thread. The task is started once per creation
		 * of the screen.
		 */
		public DamageEquipmentTask(Context context) {
			this.context = context;
			wsReportDamage = new WSReportDamage(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelable with the back key but not by touching outside. Cancelling it cancels the
			// task.
			progressDialog = ProgressDialog.show(context, "",
					getString(R.string.please_wait), true, true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							DamageEquipmentTask.this.cancel(true);
						}
					});
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Cancelling the wait closes the screen, because the photo buttons stay blocked
			// without the equipment reply.
			finish();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// This screen does not extend BaseActivity, so GCM registration happens here, on the
			// worker thread, before the request.
			Util.registerGCM(DamageEquipmentActivity.this);
			// The empty strings and false are sent as they stand. The reply's equipment id and
			// name are read from wsReportDamage in onPostExecute.
			wsReportDamage.uploadImage(equip_id, "", "", false);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Success reveals the id and name rows and sets the flag. A logout reply shows the
			// logout dialog and leaves the flag at the false set in onCreate. Any other failure
			// clears the flag and shows the server message.
			if (wsReportDamage.getSuccess() == 1) {
				DamageEquipmentActivity.hasEquipId = true;
				linearEquipmentId.setVisibility(View.VISIBLE);
				linearEquipmentName.setVisibility(View.VISIBLE);
				txtEquipmentId.setText(wsReportDamage.getEquipId());
				txtEquipmentName.setText(wsReportDamage.getName());
			} else {
				if (wsReportDamage.getIsLogout() == 1) {
					Util.displayLogoutDialog(context,
							wsReportDamage.getMessage(), true);
				} else {
					DamageEquipmentActivity.hasEquipId = false;
					Util.displayDialog(DamageEquipmentActivity.this,
							wsReportDamage.getMessage(), true);
				}
			}

		}

	}

}
