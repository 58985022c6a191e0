/*
 * Collects an equipment record in two steps: a QR scan supplies the equipment id, which is sent
 * alone to the server through WSAddEquipment, and then the user fills in name, serial number,
 * description and an optional camera or gallery photo before a second, full upload with location.
 * The boolean isQRCodeOpen carries the step between onButtonClicked, onActivityResult,
 * saveEquipmentDtl and AddEquipmentTask, which reads it to choose both the upload and its
 * reaction. The equipment_imagePath field is shared by the photo handlers, the full upload and the
 * dialogs that delete the camera file. After a successful full upload, addNewEquipment makes the
 * message dialog's Ok button offer another record or closing the screen. A broadcast receiver
 * registered in onCreate and removed in onDestroy closes the screen on a finish-all action.
 */
package com.fennenix.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenix.R;
import com.fennenix.common.BitmapWork;
import com.fennenix.common.NKLTApplication;
import com.fennenix.util.Util;
import com.fennenix.webservice.WSAddEquipment;
import com.fennenix.webservice.WebService;
import com.flurry.android.FlurryAgent;
import com.google.zxing.client.android.CaptureActivity;

import java.io.File;
import java.io.IOException;

public class AddEquipmentInfoActivity extends BaseActivity {

	private RelativeLayout relativeMainBG, relativeScanQRCode,relativeEquipmentId;
	private TextView txtEquipmentIdValue,txtDescription,txtEquipmentId,txtEquipmentName,txtSeialNumber;
	private EditText edEquipmentName, edSerialNumber, edDescription;
	private ImageView deleteImages,ivEquipmentImage;
	private LinearLayout linCaptureImage,linAddFromLibrary;

	/**
	 * Equipment id from the launching intent's extras or from the last QR scan; both uploadImage
	 * calls pass it as their first argument.
	 */
	private String equip_id;
	/**
	 * Absolute path of the captured or picked photo; empty means no image, and the remove and
	 * add-another dialogs reset it to empty.
	 */
	private String equipment_imagePath = "";
	private NKLTApplication nkltApplication;
	/**
	 * Step flag shared with AddEquipmentTask: set when the scanner opens and after a scan, cleared
	 * by a cancelled scan and just before the full upload. The photo buttons only act while it is
	 * true, and Back asks before leaving.
	 */
	private boolean isQRCodeOpen = false;
	/**
	 * Set only by a successful full upload, so the Ok button of displayDialog then opens
	 * addNewEquipmentDialog; a cancelled scan, an id-only success and any failure clear it.
	 */
	private boolean addNewEquipment = false;
	/**
	 * Request codes matched in onActivityResult; the scanner uses 0, so these must stay distinct
	 * from it.
	 */
	private final int TAKE_PICTURE = 3;
	private final int CHOOSE_FROM_GALLERY = 4;
	private final int GALLERY_KITKAT_INTENT_CALLED = 5;
	private BitmapWork mBitmapWork;
	/**
	 * Preview width and height in dp; displayImage converts it to pixels for the current screen.
	 */
	private final int imageSize = 200;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addequipmentinfo_activity);

		Util.setLanguage(this);
		initComponents();

		// Registered here and removed in onDestroy so the pairing matches the activity's life;
		// unregisterReceiver throws for a receiver that was never registered.
		registerBaseActivityReceiver();
	}

	/** This method initialize controls */
	private void initComponents() {
		nkltApplication = (NKLTApplication) getApplicationContext();

		txtEquipmentIdValue = (TextView) findViewById(R.id.addequipmentinfo_activity_txt_EquipmentIdValue);

		edEquipmentName = (EditText) findViewById(R.id.addequipmentinfo_activity_ed_EquipmentName);
		edSerialNumber = (EditText) findViewById(R.id.addequipmentinfo_activity_ed_SerialNumber);
		edDescription = (EditText) findViewById(R.id.addequipmentinfo_activity_ed_Description);
		
		txtDescription = (TextView) findViewById(R.id.addequipmentinfo_activity_txt_Description);
		txtEquipmentId = (TextView) findViewById(R.id.addequipmentinfo_activity_txt_EquipmentId);
		txtEquipmentName = (TextView) findViewById(R.id.addequipmentinfo_activity_txt_EquipmentName);
		txtSeialNumber = (TextView) findViewById(R.id.addequipmentinfo_activity_txt_SerialNumber);

		relativeMainBG = (RelativeLayout) findViewById(R.id.add_equipment_info_relMainBG);
		relativeScanQRCode = (RelativeLayout) findViewById(R.id.addequipmentinfo_activity_rel_ScanQRCode);
		relativeEquipmentId = (RelativeLayout) findViewById(R.id.addequipmentinfo_activity_rel_EquipmentId);
		linCaptureImage = (LinearLayout)findViewById(R.id.addequipmentinfo_activity_ll_CaptureSnap);
		linAddFromLibrary = (LinearLayout)findViewById(R.id.addequipmentinfo_activity_ll_Photo);
		ivEquipmentImage = (ImageView)findViewById(R.id.addequipmentinfo_img_equipment);
		deleteImages = (ImageView)findViewById(R.id.add_equipmentinfo_img_delete);

		nkltApplication = (NKLTApplication) getApplicationContext();
		// The rate dialog fires only on the opening where the shared count equals reminderCount
		// exactly, not on every later one.
		nkltApplication.rateCount++;
		if (nkltApplication.rateCount == nkltApplication.reminderCount) {
			Util.displayRateDialog(this, getString(R.string.rate_now));
		}

		mBitmapWork = new BitmapWork();
		// Without extras equip_id stays null until a scan fills it.
		if (getIntent().getExtras() != null) {
			equip_id = getIntent().getExtras().getString(getString(R.string.param_equip_id));
			txtEquipmentIdValue.setText(equip_id);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTheme();
		Util.setLanguage(this);
	}

	// this method used to set theme
	private void setTheme() {

		// Preference "0" selects the light scheme; any other value, including the missing-key
		// default "", selects the dark one. Run from onResume so a changed theme applies when the
		// user returns.
		if (nkltApplication.getPreferences().getString(getString(R.string.pref_key_theme), "").equalsIgnoreCase("0")) {
			relativeMainBG.setBackgroundColor(getResources().getColor(R.color.white));
			txtDescription.setTextAppearance(AddEquipmentInfoActivity.this, R.style.AppTextSize_Normal_black);
			txtEquipmentId.setTextAppearance(AddEquipmentInfoActivity.this, R.style.AppTextSize_Normal_black);
			txtEquipmentName.setTextAppearance(AddEquipmentInfoActivity.this, R.style.AppTextSize_Normal_black);
			txtSeialNumber.setTextAppearance(AddEquipmentInfoActivity.this, R.style.AppTextSize_Normal_black);
			txtEquipmentIdValue.setTextAppearance(AddEquipmentInfoActivity.this, R.style.AppTextSize_Normal_black);

		} else {
			relativeMainBG.setBackgroundColor(getResources().getColor(R.color.black));
			txtDescription.setTextAppearance(AddEquipmentInfoActivity.this, R.style.AppTextSize_Normal_white);
			txtEquipmentId.setTextAppearance(AddEquipmentInfoActivity.this, R.style.AppTextSize_Normal_white);
			txtEquipmentName.setTextAppearance(AddEquipmentInfoActivity.this, R.style.AppTextSize_Normal_white);
			txtSeialNumber.setTextAppearance(AddEquipmentInfoActivity.this, R.style.AppTextSize_Normal_white);
			txtEquipmentIdValue.setTextAppearance(AddEquipmentInfoActivity.this, R.style.info_AppTextSize_value);
		}
	}

	/**
	 * used to validate input information
	 * 
	 */
	private boolean isValidInfo() {
		// Fails on the first blank field in the order id label, name, serial, description;
		// trimming makes whitespace-only input count as blank.
		if (txtEquipmentIdValue.getText().toString().trim().length() == 0) {
			return false;
		} else if (edEquipmentName.getText().toString().trim().length() == 0) {
			return false;
		} else if (edSerialNumber.getText().toString().trim().length() == 0) {
			return false;
		} else if (edDescription.getText().toString().trim().length() == 0) {
			return false;
		} else if ((txtEquipmentIdValue.getText().toString().trim().length() == 0)
				&& (edEquipmentName.getText().toString().trim().length() == 0)
				&& (edSerialNumber.getText().toString().trim().length() == 0)
				&& (edDescription.getText().toString().trim().length() == 0)) {
			return false;
		}
		return true;
	}

	/**
	 * handles button click events.
	 * 
	 * @param view -
	 *            object of view.
	 */
	public void onButtonClicked(View view) {

		switch (view.getId()) {

		case R.id.addequipmentinfo_activity_btn_Done:
			saveEquipmentDtl();
			break;

		case R.id.addequipmentinfo_activity_btn_Back:
			
			// While a scan is under way or its id has been sent, Back asks through
			// Util.displaySaveDialog instead of leaving at once.
			if (isQRCodeOpen) {
				Util.displaySaveDialog(AddEquipmentInfoActivity.this, getString(R.string.val_want_to_back));
			} else {
				finish();
			}
			break;

		case R.id.addequipmentinfo_activity_rel_ScanQRCode:
			Log.e("TAG","inside open qr scanner");
			// Set before the scanner starts; a cancelled scan clears it again in onActivityResult.
			isQRCodeOpen = true;
			openQRCodeScanner(AddEquipmentInfoActivity.this);
			break;

		case R.id.addequipmentinfo_activity_ll_CaptureSnap:
			if (isQRCodeOpen) {
				FlurryAgent.logEvent("Capture_snap_button_clicked_at_Add_External_Equipment");
				// The camera writes into this file through EXTRA_OUTPUT, so any old file at the
				// path is removed and an empty one created first; the path is stored now because
				// onActivityResult reads the photo from it, not from the returned intent.
				File file = new File(Util.getImagePath(AddEquipmentInfoActivity.this));
				equipment_imagePath = file.getAbsolutePath();
				if (file.exists())
					file.delete();
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Uri outputFileUri = Uri.fromFile(file);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

				startActivityForResult(intent, TAKE_PICTURE);
			} else {
				displayDialog(AddEquipmentInfoActivity.this, getString(R.string.scan_qr_on_equipment), false);
			}
			break;
		case R.id.addequipmentinfo_activity_ll_Photo:
			if (isQRCodeOpen) {
				FlurryAgent.logEvent("Add_from_library_button_clicked_at_Add_External_Equipment");
				Intent galleryIntent = new Intent();
				galleryIntent.setType("image/*");
				galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
				galleryIntent.getDataString();
				startActivityForResult(galleryIntent, CHOOSE_FROM_GALLERY);
			} else {
				displayDialog(AddEquipmentInfoActivity.this, getString(R.string.scan_qr_on_equipment), false);
			}
			break;
		case R.id.add_equipmentinfo_img_delete:
			callRemoveImageProcess();
			break;
		}
	}

	/**
	 * Checks the network before the fields. A valid form clears isQRCodeOpen before the task
	 * starts, so doInBackground takes the full-upload branch; with an invalid form a false flag
	 * means no id was scanned yet, so it asks for a scan, otherwise it asks for the required
	 * fields.
	 */
	public void saveEquipmentDtl() {
		if (WebService.isNetworkAvailable(AddEquipmentInfoActivity.this)) {
			if (isValidInfo()) {
				isQRCodeOpen = false;
				new AddEquipmentTask(AddEquipmentInfoActivity.this).execute();
			} else {
				if (!isQRCodeOpen) {
					displayDialog(AddEquipmentInfoActivity.this, getString(R.string.scan_qr_on_equipment), false);
				} else {
					displayDialog(AddEquipmentInfoActivity.this, getString(R.string.val_required_fields), false);
				}
			}
		} else {
			displayDialog(AddEquipmentInfoActivity.this, getString(R.string.val_internet_connection), false);
		}
	}

	/**
	 * Request code 0 routes the result to the scan branch of onActivityResult; QR_CODE_MODE
	 * restricts the zxing scanner to QR codes.
	 */
	public void openQRCodeScanner(Activity activity) {
		FlurryAgent.logEvent("Scan_QR_called");
		Log.e("TAG", "method  open qr scanner");
		Intent intent = new Intent(activity, CaptureActivity.class);
		intent.setAction("com.google.zxing.client.android.SCAN");
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		startActivityForResult(intent, 0);
	}

	/**
	 * Not cancelable, so Ok is the only way out; its handler checks addNewEquipment after
	 * dismissal, which is how a successful full upload leads to the add-another question.
	 */
	public void displayDialog(final Context context, String msg, final boolean isFinish) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.app_name));
		builder.setMessage(msg);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setCancelable(false);

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Log.e("TAG", "inside equipment dialog");
				if (isAddNewEquipment()) {
					Log.e("TAG", "inside isaddNewEquipment..." + isAddNewEquipment());
					addNewEquipmentDialog(context);
				} 

			}
		});

		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("TAG", "inside on result");

		// A returned id is shown and sent at once with isQRCodeOpen true, which makes the task do
		// the id-only upload; a cancel puts the form back at its scan state.
		if (requestCode == 0) {

			if (resultCode == RESULT_OK) {
				Log.e("TAG", "inside on result");
				String contents = data.getStringExtra("SCAN_RESULT");
				equip_id = contents;
				txtEquipmentIdValue.setText(equip_id);
				isQRCodeOpen = true;
				new AddEquipmentTask(AddEquipmentInfoActivity.this).execute();
			} else {
				addNewEquipment = false;
				isQRCodeOpen = false;
				relativeScanQRCode.setVisibility(View.VISIBLE);
				relativeEquipmentId.setVisibility(View.GONE);
			}
		} else if (requestCode == TAKE_PICTURE) {
			// A cancelled capture only restores the capture buttons and hides the preview.
			if (resultCode == RESULT_OK) {
				displayImage(TAKE_PICTURE);
			} else {

				linCaptureImage.setVisibility(View.VISIBLE);
				linAddFromLibrary.setVisibility(View.VISIBLE);
				deleteImages.setVisibility(View.GONE);
				ivEquipmentImage.setVisibility(View.GONE);

			}
		} else if (requestCode == CHOOSE_FROM_GALLERY) {
			if (resultCode == Activity.RESULT_OK) {

				if (data.getData() != null) {
					Uri uri = data.getData();
					if (uri != null) {
						// Util.getPath resolves the content Uri to the file path that displayImage
						// and the full upload read.
						equipment_imagePath = Util.getPath(AddEquipmentInfoActivity.this, uri);

						Log.v("PATH" + uri, "" + uri);
						Log.v("PATH" + equipment_imagePath, "" + equipment_imagePath);
						displayImage(CHOOSE_FROM_GALLERY);
					} else {
						linCaptureImage.setVisibility(View.VISIBLE);
						linAddFromLibrary.setVisibility(View.VISIBLE);
						deleteImages.setVisibility(View.GONE);
						ivEquipmentImage.setVisibility(View.GONE);
					}
				}

			} else {
				linCaptureImage.setVisibility(View.VISIBLE);
				linAddFromLibrary.setVisibility(View.VISIBLE);
				deleteImages.setVisibility(View.GONE);
				ivEquipmentImage.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Swaps the capture buttons for the preview and delete icon before decoding, so an exception
	 * in either decode lands in the catch, which swaps them back. Camera photos go through
	 * rotateImage with Util.checkExIfInfo for the file, gallery ones through
	 * decodeSampledBitmapFromResource, both sized to imageSize converted to pixels.
	 */
	private void displayImage(int type) {
		try {

			linCaptureImage.setVisibility(View.GONE);
			linAddFromLibrary.setVisibility(View.GONE);
			deleteImages.setVisibility(View.VISIBLE);
			ivEquipmentImage.setVisibility(View.VISIBLE);

			if (TAKE_PICTURE == type) {
				ivEquipmentImage.setImageBitmap(mBitmapWork.rotateImage(Util.checkExIfInfo(equipment_imagePath), equipment_imagePath,
						Util.convertDpToPixels(imageSize, AddEquipmentInfoActivity.this), Util.convertDpToPixels(imageSize, AddEquipmentInfoActivity.this)));
			} else {
				ivEquipmentImage.setImageBitmap(mBitmapWork.decodeSampledBitmapFromResource(equipment_imagePath, Util.convertDpToPixels(imageSize, AddEquipmentInfoActivity.this), Util.convertDpToPixels(imageSize, AddEquipmentInfoActivity.this)));
			}

		} catch (Exception e) {
			e.printStackTrace();
			linCaptureImage.setVisibility(View.VISIBLE);
			linAddFromLibrary.setVisibility(View.VISIBLE);
			deleteImages.setVisibility(View.GONE);
			ivEquipmentImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs one WSAddEquipment upload off the main thread, then reacts on the main thread to its
	 * success, logout and message values; isQRCodeOpen is read in doInBackground and again in
	 * onPostExecute.
	 */
	private class AddEquipmentTask extends AsyncTask<Void, Void, Void> {

		private WSAddEquipment wsAddEquipment;
		private ProgressDialog progressDialog;
		private Context context;

		public AddEquipmentTask(Context context) {
			this.context = context;
			wsAddEquipment = new WSAddEquipment(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Back can cancel the dialog but an outside touch cannot; cancelling cancels the task,
			// after which AsyncTask calls onCancelled instead of onPostExecute and the screen
			// closes.
			progressDialog = ProgressDialog.show(context, "", getString(R.string.please_wait), true, true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					AddEquipmentTask.this.cancel(true);
				}
			});
		};

		@Override
		protected Void doInBackground(Void... params) {
			FlurryAgent.logEvent("Add_Equipment_to_server_button_clicked");
			// Id-only upload after a scan: every other text argument is empty and the last flag
			// false. Otherwise the full record goes up with the trimmed fields, location area, the
			// application's latitude and longitude as strings and the image path, with the flag
			// true.
			if (isQRCodeOpen) {
				wsAddEquipment.uploadImage(equip_id, "", "", "", "", "", "", "", false);
			} else if (!isQRCodeOpen) {
				wsAddEquipment.uploadImage(equip_id, edEquipmentName.getText().toString().trim(), edSerialNumber.getText().toString().trim(), edDescription.getText().toString().trim(), ""+ getLocationArea(),
						String.valueOf(nkltApplication.getLatitude()), String.valueOf(nkltApplication.getLongitude()), equipment_imagePath, true);
			}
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

			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			// Success with the flag true means the scanned id was accepted, so the id panel
			// replaces the scan button and the fields are cleared. Success with the flag false
			// ends a full record, so addNewEquipment is set before the message dialog whose Ok
			// then offers another record.
			if (wsAddEquipment.getSuccess() == 1) {
				Log.e("ADD", "inside success");
				if (isQRCodeOpen) {
					Log.e("ADD", "inside is qr open");
					addNewEquipment = false;
					txtEquipmentIdValue.setText(equip_id);
					relativeScanQRCode.setVisibility(View.GONE);
					relativeEquipmentId.setVisibility(View.VISIBLE);
					edEquipmentName.setText("");
					edSerialNumber.setText("");
					edDescription.setText("");
					
				} else if (!isQRCodeOpen) {
					Log.e("ADD", "inside is qr not open");
					addNewEquipment = true;
					isQRCodeOpen = false;
					displayDialog(AddEquipmentInfoActivity.this, wsAddEquipment.getMessage(), false);
					Log.v("TAG", "Message : " + wsAddEquipment.getMessage() + isQRCodeOpen);
				}

			} else if (wsAddEquipment.getIsLogout() == 1) {
				Log.e("ADD", "inside is logout");
				Util.displayLogoutDialog(context, wsAddEquipment.getMessage(), true);
			} else {
				Log.e("ADD", "inside failur is ");
				// Any other result shows the server message and sets isQRCodeOpen true, which
				// keeps the photo buttons usable and lets a later Done run the full upload again.
				addNewEquipment = false;
				displayDialog(AddEquipmentInfoActivity.this, wsAddEquipment.getMessage(), false);
				isQRCodeOpen = true;
				Log.v("TAG", "Message : " + wsAddEquipment.getMessage() + isQRCodeOpen);
			}

		}
	}

	public boolean isAddNewEquipment() {
		return addNewEquipment;
	}

	/**
	 * Reached from displayDialog's Ok after a successful full upload; not cancelable, so one of
	 * its two buttons decides between another record and leaving.
	 */
	public void addNewEquipmentDialog(Context context) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.app_name));
		builder.setMessage(getString(R.string.add_equipment_anothor));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setCancelable(false);

		builder.setPositiveButton(getString(R.string.logout_yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Yes resets the form to its scan state and deletes the image file at
				// equipment_imagePath if the camera made it; a library picture stays. isQRCodeOpen
				// is already false from the full save.
				dialog.dismiss();
				relativeScanQRCode.setVisibility(View.VISIBLE);
				relativeEquipmentId.setVisibility(View.GONE);
				txtEquipmentIdValue.setText("");
				edEquipmentName.setText("");
				edSerialNumber.setText("");
				edDescription.setText("");
				linCaptureImage.setVisibility(View.VISIBLE);
				linAddFromLibrary.setVisibility(View.VISIBLE);
				ivEquipmentImage.setVisibility(View.GONE);
				deleteImages.setVisibility(View.GONE);
				File imageFile = new File(equipment_imagePath);
				if (imageFile.exists() && equipment_imagePath.equals(Util.getImagePath(AddEquipmentInfoActivity.this))) {
					imageFile.delete();
				}
				equipment_imagePath = "";
			}
		});

		builder.setNegativeButton(getString(R.string.logout_no), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// No deletes the camera file under the same path test as Yes and then closes the
				// screen.
				File imageFile = new File(equipment_imagePath);
				if (imageFile.exists() && equipment_imagePath.equals(Util.getImagePath(AddEquipmentInfoActivity.this))) {
					imageFile.delete();
				}
				finish();
			}
		});

		builder.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The Flurry session starts in onStart and ends in onStop, covering the time the screen is
		// visible.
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

	/**
	 * Yes restores the capture buttons, deletes the image file at equipment_imagePath if the camera
	 * made it, and clears the path. No only closes the dialog.
	 */
	private void callRemoveImageProcess() {
		AlertDialog.Builder builder = new AlertDialog.Builder(AddEquipmentInfoActivity.this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(R.string.remove_img_msg);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		// Unlike the other dialogs this one can be dismissed with Back, which leaves the image in
		// place.
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.logout_yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) {

				dialog.dismiss();

				linCaptureImage.setVisibility(View.VISIBLE);
				linAddFromLibrary.setVisibility(View.VISIBLE);
				ivEquipmentImage.setVisibility(View.GONE);
				deleteImages.setVisibility(View.GONE);
				File imageFile = new File(equipment_imagePath);
				if (imageFile.exists() && equipment_imagePath.equals(Util.getImagePath(AddEquipmentInfoActivity.this))) {
					imageFile.delete();
				}
				equipment_imagePath = "";
			}
		});

		builder.setNegativeButton(R.string.logout_no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) {

				dialog.dismiss();
			}
		});
		builder.show();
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

	/**
	 * Built by the field initializer before onCreate runs, so it exists when
	 * registerBaseActivityReceiver uses it.
	 */
	private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();

	public class BaseActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes this activity when a broadcast matching Util.INTENT_FILTER carries the
			// finish-all action string, compared here exactly.
			if (intent.getAction().equals("com.nkltutstyr.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION")) {
				finish();
			}
		}
	}
}
