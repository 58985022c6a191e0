/*
 * Collects the details of someone taking external equipment out (name, phone, email, comments and
 * a signature) and submits them to a web service. It handles either one equipment id or a batch of
 * equipment log ids passed in by the launching intent. initComponents reads the intent extras and,
 * in batch mode, joins the log ids into one comma-separated string. onButtonClicked checks the
 * network, validates the form, then starts one of two AsyncTasks that upload on a background
 * thread and show the server's message in a dialog. The signature comes back from
 * TakeSignatureActivity as a file path held in signaturePath, which validation and upload both
 * read and the delete dialog clears. A broadcast receiver is registered in onCreate and
 * unregistered in onDestroy, and it closes the screen when the shared finish action arrives.
 */
package com.fennenix.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.model.EquipmentIdModel;
import com.fennenix.util.Util;
import com.fennenix.webservice.WSTakeAwayBatch;
import com.fennenix.webservice.WSTakeAwayExternal;
import com.fennenix.webservice.WebService;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.ArrayList;

public class AddExternalEquipmentActivitySecond extends BaseActivity {

	private EditText edEquipmentName, edPhoneNumber, edComments, edEmail;
	private NKLTApplication nkltApplication;
	private TextView txtEquipmentIdValue;
	/**
	 * Request code that onActivityResult matches to recognise the result coming back from the
	 * signature screen.
	 */
	private final int TAKE_SIGNATURE = 5;
	private ImageView ivSignature;
	private RelativeLayout rlSignatureImages, rlSignatureButton;
	/**
	 * These start as empty strings so the isEmpty and equalsIgnoreCase checks work before any
	 * extra or signature arrives. signaturePath stays empty until a signature result is received
	 * and goes back to empty when the file is deleted.
	 */
	private String equip_id = "", equipment_imagePath = "", signaturePath = "";
	private TextView txtEquipmentId, txtEquipmentAsterik, txtEquipmentName,
			txtPhoneNumber, txtComments, txtEmail;

	private RelativeLayout relativeMainBG;

	private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();
	/**
	 * Chooses between the single and batch submission paths in onButtonClicked, and in batch mode
	 * hides the equipment id row.
	 */
	private boolean isFromBatch = false;
	private ArrayList<EquipmentIdModel> arrEquipmentId = null;
	/**
	 * Built only in batch mode, as the comma-joined log ids sent to the batch task.
	 */
	private StringBuilder strEquipmentId;
	/**
	 * Holds only the id most recently read by the joining loop.
	 */
	private String equipmentLogIds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.external_form_2);
		Util.setLanguage(this);
		initComponents();
		// Registering here pairs with the unregister call in onDestroy, so the receiver lives as
		// long as the activity.
		registerBaseActivityReceiver();
	}

	private void initComponents() {
		nkltApplication = (NKLTApplication) getApplicationContext();
		txtEquipmentIdValue = (TextView) findViewById(R.id.external_activity_txt_EquipmentIdValue);
		edEquipmentName = (EditText) findViewById(R.id.external_activity_ed_EquipmentName);
		edPhoneNumber = (EditText) findViewById(R.id.external_activity_ed_phoneNumber);
		edComments = (EditText) findViewById(R.id.external_activity_ed_Comments);
		edEmail = (EditText) findViewById(R.id.external_activity_ed_email);

		relativeMainBG = (RelativeLayout) findViewById(R.id.external_activity_relMainBG);
		txtEquipmentId = (TextView) findViewById(R.id.external_activity_txt_EquipmentId);
		txtEquipmentAsterik = (TextView) findViewById(R.id.external_activity_txt_EquipmentId_Asterisk);
		txtEquipmentName = (TextView) findViewById(R.id.external_activity_txt_EquipmentName);
		txtPhoneNumber = (TextView) findViewById(R.id.external_activity_txt_PhoneNumber);
		txtComments = (TextView) findViewById(R.id.external_activity_txt_Comments);
		txtEmail = (TextView) findViewById(R.id.external_activity_txt_email);

		ivSignature = (ImageView) findViewById(R.id.external_activity_ivSignature);
		rlSignatureImages = (RelativeLayout) findViewById(R.id.external_activity_rlImages);
		rlSignatureButton = (RelativeLayout) findViewById(R.id.external_activity_rel_Signature);
		nkltApplication = (NKLTApplication) getApplicationContext();
		// rateCount counts openings of this screen on the application object. The rate dialog
		// appears only when the count exactly equals reminderCount, so with reminderCount 5 it
		// shows on the fifth opening and not after.
		nkltApplication.rateCount += 1;
		if (nkltApplication.rateCount == nkltApplication.reminderCount) {
			Util.displayRateDialog(this, getString(R.string.rate_now));
		}

		if (getIntent().getExtras() != null) {
			equip_id = getIntent().getExtras().getString(
					getString(R.string.equipment_id_intent_key));
			equipment_imagePath = getIntent().getExtras().getString(
					getString(R.string.image_path_intent_key));
			// Shows the scanned equipment id. Both this value and the image path come from the
			// launching screen and are later passed to the single upload.
			txtEquipmentIdValue.setText(equip_id);
		}

		// GET BATCH LOGID.
		if (getIntent().getExtras() != null) {
			// Defaults to false, so a launch without the flag takes the single-equipment path.
			isFromBatch = getIntent().getExtras().getBoolean("isFromBatch",
					false);
			Log.e("Array", "bollean " + isFromBatch);
			arrEquipmentId = new ArrayList<EquipmentIdModel>();
			arrEquipmentId = getIntent().getExtras().getParcelableArrayList(
					"modelEquipmentId");
			// Batch mode has no single id to show, so the id label, asterisk and value are hidden
			// and the log ids are joined instead.
			if (isFromBatch) {
				txtEquipmentAsterik.setVisibility(RelativeLayout.GONE);
				txtEquipmentId.setVisibility(RelativeLayout.GONE);
				txtEquipmentIdValue.setVisibility(RelativeLayout.GONE);
				strEquipmentId = new StringBuilder();
				for (int i = 0; i < arrEquipmentId.size(); i++) {
					equipmentLogIds = arrEquipmentId.get(i).getEquipmentLogID();
					// Adds a comma only before each id after the first, so ids 12, 15 and 20
					// become "12,15,20" with no trailing comma.
					if (strEquipmentId.length() != 0) {
						strEquipmentId.append(",");
					}

					strEquipmentId.append(equipmentLogIds);
				}
				Log.e("Array List", "Array List" + strEquipmentId);

			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Theme and language are reapplied on each resume, so a change made on another screen
		// shows when the user returns here.
		setTheme();
		Util.setLanguage(this);
	}

	private void setTheme() {
		// A stored value of "0" selects the light theme. Any other value, including the "" default
		// when nothing is stored, selects the dark theme.
		if (nkltApplication.getPreferences()
				.getString(getString(R.string.pref_key_theme), "")
				.equalsIgnoreCase("0")) {

			relativeMainBG.setBackgroundColor(getResources().getColor(
					R.color.white));
			txtPhoneNumber.setTextAppearance(this,
					R.style.AppTextSize_Normal_black);
			txtEquipmentId.setTextAppearance(this,
					R.style.AppTextSize_Normal_black);
			txtEquipmentName.setTextAppearance(this,
					R.style.AppTextSize_Normal_black);
			txtComments.setTextAppearance(this,
					R.style.AppTextSize_Normal_black);
			txtEmail.setTextAppearance(this,
					R.style.AppTextSize_Normal_black);
			txtEquipmentIdValue.setTextAppearance(this,
					R.style.AppTextSize_Normal_black);

		} else {
			relativeMainBG.setBackgroundColor(getResources().getColor(
					R.color.black));
			txtPhoneNumber.setTextAppearance(this,
					R.style.AppTextSize_Normal_white);
			txtEquipmentId.setTextAppearance(this,
					R.style.AppTextSize_Normal_white);
			txtEquipmentName.setTextAppearance(this,
					R.style.AppTextSize_Normal_white);
			txtComments.setTextAppearance(this,
					R.style.AppTextSize_Normal_white);
			txtEmail.setTextAppearance(this,
					R.style.AppTextSize_Normal_white);

			// In the dark theme the id value gets its own style rather than the white label style.
			txtEquipmentIdValue.setTextAppearance(this,
					R.style.info_AppTextSize_value);

		}

	}

	/**
	 * Checks run in order and stop at the first failure, so only one dialog shows. The name is
	 * trimmed, so whitespace-only input counts as empty. The signature must both be set and still
	 * exist as a file on disk.
	 */
	private boolean isValidInfo() {
		boolean isValid = true;
		if (TextUtils.isEmpty(edEquipmentName.getText().toString().trim())) {
			isValid = false;
			Util.displayDialog(AddExternalEquipmentActivitySecond.this,
					getString(R.string.val_enter_name), false);

		} else if (TextUtils.isEmpty(signaturePath)
				|| !(new File(signaturePath).exists())) {
			isValid = false;
			Util.displayDialog(AddExternalEquipmentActivitySecond.this,
					getString(R.string.val_enter_signature), false);
		}
		return isValid;
	}

	/**
	 * Dispatches on the clicked view's id. For Done, the network check comes before validation, so
	 * an offline user sees the connection message even when the form is incomplete.
	 */
	public void onButtonClicked(View v) {
		if (v.getId() == R.id.external_activity_btn_Done) {
			if (isFromBatch) {
				if (WebService.isNetworkAvailable(this)) {
					if (isValidInfo()) {
						// The batch task receives the joined log ids as its only parameter.
						new TakeAwayExternalTaskBatch(this)
								.execute(strEquipmentId.toString());
					}
				} else {
					Util.displayDialog(AddExternalEquipmentActivitySecond.this,
							getString(R.string.val_internet_connection), false);
				}

			} else {
				if (WebService.isNetworkAvailable(this)) {
					if (isValidInfo()) {
						new TakeAwayExternalTask(this).execute();
					}
				} else {
					Util.displayDialog(AddExternalEquipmentActivitySecond.this,
							getString(R.string.val_internet_connection), false);
				}
			}

		} else if (v.getId() == R.id.external_activity_btn_Back) {
			finish();
		} else if (v.getId() == R.id.external_activity_ll_ScanQRCode) {
			Util.openQRCodeScanner(this);
		} else if (v.getId() == R.id.external_activity_rel_Signature) {
			// The analytics event is logged on every tap, before checking whether there is
			// anything to sign for.
			FlurryAgent.logEvent("Signature_button_clicked_at_Add_External_Equipment");
			if (isFromBatch) {
				// The signature screen opens only once there is something to sign for: the joined
				// batch ids or the single equipment id. Otherwise the user is asked to scan the
				// equipment's QR code.
				if (!strEquipmentId.toString().equalsIgnoreCase("")) {
					Intent signatureIntent = new Intent(
							AddExternalEquipmentActivitySecond.this,
							TakeSignatureActivity.class);
					startActivityForResult(signatureIntent, TAKE_SIGNATURE);

				} else {
					Util.displayDialog(AddExternalEquipmentActivitySecond.this,
							getString(R.string.scan_qr_on_equipment), false);
				}
			} else {
				if (!(equip_id.equalsIgnoreCase(""))) {
					Intent signatureIntent = new Intent(
							AddExternalEquipmentActivitySecond.this,
							TakeSignatureActivity.class);
					startActivityForResult(signatureIntent, TAKE_SIGNATURE);

				} else {
					Util.displayDialog(AddExternalEquipmentActivitySecond.this,
							getString(R.string.scan_qr_on_equipment), false);
				}
			}
		} else if (v.getId() == R.id.external_activity_ivDelete) {
			callRemoveImageProcess();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result without data is ignored entirely and leaves the layout as it was.
		if (requestCode == TAKE_SIGNATURE && data != null) {
			if (resultCode == RESULT_OK) {
				signaturePath = data.getStringExtra(getString(R.string.signature_path_intent_key));

				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 2 decodes at half width and half height, so an 800x400 file
				// becomes a 400x200 bitmap. This is only the preview; the upload uses the file at
				// signaturePath.
				options.inSampleSize = 2;
				Bitmap signBitmap = BitmapFactory.decodeFile(signaturePath,
						options);
				// Swaps the signature button for the preview image.
				rlSignatureButton.setVisibility(View.GONE);
				rlSignatureImages.setVisibility(View.VISIBLE);
				ivSignature.setImageBitmap(signBitmap);

			} else {
				// A result that is not OK but carries data shows the button again, while
				// signaturePath keeps its earlier value.
				rlSignatureButton.setVisibility(View.VISIBLE);
				rlSignatureImages.setVisibility(View.GONE);

			}

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session is bounded by onStart and onStop.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBaseActivityReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Uploads the single-equipment form. The web-service object is created on the UI thread, the
	 * call runs in doInBackground, and its success, logout flag and message are read in
	 * onPostExecute.
	 */
	private class TakeAwayExternalTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progressDialog;
		private Context context;
		private WSTakeAwayExternal wsTakeAwayExternal;

		public TakeAwayExternalTask(Context context) {
			this.context = context;
			wsTakeAwayExternal = new WSTakeAwayExternal(this.context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(
					context,
					"",
					AddExternalEquipmentActivitySecond.this
							.getString(R.string.please_wait), true, true);
			// The dialog can be cancelled with back but not by touching outside it. Cancelling
			// also cancels the task, which leads to onCancelled.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					TakeAwayExternalTask.this.cancel(true);
				}
			});

		}

		@Override
		protected Void doInBackground(Void... params) {
			FlurryAgent.logEvent("Take_out_at_Add_External_Equipment");
			// Sends the form text, the image and signature paths, the location held on the
			// application object, the location area, and the log ids read from the intent extras
			// under the log-ids parameter key.
			wsTakeAwayExternal.uploadImage(equip_id, edComments.getText()
					.toString(), edPhoneNumber.getText().toString(), edEmail
					.getText().toString(), edEquipmentName.getText().toString(),
					equipment_imagePath, signaturePath, nkltApplication
							.getLatitude(), nkltApplication.getLongitude(), ""
							+ getLocationArea(), getIntent().getExtras()
							.getString(
									getString(R.string.param_equipment_log_ids)));
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled upload closes the whole screen rather than returning to the form,
			// because AsyncTask calls onCancelled instead of onPostExecute.
			finish();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Success is checked first, then the logout flag, and any other outcome shows the
			// server message as an error.
			if (wsTakeAwayExternal.getSuccess() == 1) {

				Util.displayDialog(AddExternalEquipmentActivitySecond.this,
						wsTakeAwayExternal.getMessage(), true);

			} else if (wsTakeAwayExternal.getIsLogout() == 1) {
				Util.displayLogoutDialog(context,
						wsTakeAwayExternal.getMessage(), true);
			} else {
				Util.displayDialog(AddExternalEquipmentActivitySecond.this,
						wsTakeAwayExternal.getMessage(), true);
			}

		}
	}

	/**
	 * Asks for confirmation before discarding the signature. Yes restores the signature button,
	 * deletes the file and clears the path, so isValidInfo rejects the form until a new signature
	 * is taken.
	 */
	public void callRemoveImageProcess() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(R.string.remove_img_msg);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.logout_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ivSignature
								.setBackgroundResource(R.drawable.checkd_icon);
						rlSignatureButton.setVisibility(View.VISIBLE);
						rlSignatureImages.setVisibility(View.GONE);
						File signatureFile = new File(
								signaturePath);
						// The path is cleared only when the file existed, so deletion happens
						// once.
						if (signatureFile.exists()) {
							signatureFile.delete();
							signaturePath = "";
						}
					}
				});

		builder.setNegativeButton(R.string.logout_no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();

	}

	/**
	 * Closes this screen when the shared finish action arrives and ignores any other action.
	 */
	public class BaseActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.nkltutstyr.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION")) {
				finish();
			}
		}
	}

	protected void registerBaseActivityReceiver() {
		// Util.INTENT_FILTER decides which broadcasts reach the receiver.
		registerReceiver(baseActivityReceiver, Util.INTENT_FILTER);
	}

	protected void unRegisterBaseActivityReceiver() {
		unregisterReceiver(baseActivityReceiver);
	}

	/**
	 * Batch counterpart of TakeAwayExternalTask, with the same dialog, cancel and result handling.
	 */
	private class TakeAwayExternalTaskBatch extends AsyncTask<String, Void, Void> {

		private ProgressDialog progressDialog;
		private Context context;
		private WSTakeAwayBatch wsTakeAwayBatch;

		public TakeAwayExternalTaskBatch(Context context) {
			this.context = context;
			wsTakeAwayBatch = new WSTakeAwayBatch(this.context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(context, "", AddExternalEquipmentActivitySecond.this.getString(R.string.please_wait), true, true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					TakeAwayExternalTaskBatch.this.cancel(true);
				}
			});

		}

		@Override
		protected Void doInBackground(String... params) {
			FlurryAgent.logEvent("Take_out_at_Add_External_Equipment");
			Log.e("TAG", "signature path in do in bacvk" + signaturePath);
			// params[0] is the comma-separated log-id string. The location area is passed as
			// returned, not concatenated into a string as in the single task.
			wsTakeAwayBatch.uploadImage(1, params[0], edComments.getText().toString(), 
					edPhoneNumber.getText().toString(),
					edEmail.getText().toString(), edEquipmentName.getText().toString(), 
					equipment_imagePath, signaturePath, nkltApplication.getLatitude(), 
					nkltApplication.getLongitude(), getLocationArea());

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
			// Unlike the single task, the failure branch passes false as the last argument, so the
			// failure dialog differs from the success one in that flag.
			if (wsTakeAwayBatch.getSuccess() == 1) {

				Util.displayDialog(AddExternalEquipmentActivitySecond.this, wsTakeAwayBatch.getMessage(), true);

			} else if (wsTakeAwayBatch.getIsLogout() == 1) {
				Util.displayLogoutDialog(context, wsTakeAwayBatch.getMessage(), true);
			} else {
				Util.displayDialog(AddExternalEquipmentActivitySecond.this, wsTakeAwayBatch.getMessage(), false);
			}

		}
	}
}
