/*
 * First step of adding external equipment: the screen holds an equipment id, either passed in
 * through the launching intent or taken from a QR scan that a background web service call checks,
 * plus an optional photo from the camera or gallery. Next then hands the id, the image path and
 * the incoming log id on to AddExternalEquipmentActivitySecond. The fields hasEquipId, equip_id
 * and equipment_imagePath are shared between the click handler, onActivityResult, the image
 * display and the background task. In batch mode the id section is hidden and the incoming
 * parcelable list is forwarded instead of a single id. A receiver registered in onCreate and
 * unregistered in onDestroy closes the screen on a finish-all broadcast.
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
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenix.R;
import com.fennenix.common.BitmapWork;
import com.fennenix.common.NKLTApplication;
import com.fennenix.model.EquipmentIdModel;
import com.fennenix.util.Util;
import com.fennenix.webservice.WSTakeAway;
import com.fennenix.webservice.WebService;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.ArrayList;

public class AddExternalEquipmentActivityFirst extends Activity {

	/**
	 * Request code for the camera; onActivityResult and displayImage both branch on it.
	 */
	private final int TAKE_PICTURE = 3;
	private final int CHOOSE_FROM_GALLERY = 4;
	/**
	 * onActivityResult reads request code 0 as a QR scan result, so the scanner opened by
	 * Util.openQRCodeScanner must report under this code.
	 */
	private final int SCAN_QR_CODE = 0;
	private TextView txtEquipmentIdValue, txtEquipmentId;
	private LinearLayout llImagesButtons, relativeScanQRCode;
	private ImageView ivEquipmentImage;
	private RelativeLayout relativeEquipmentId, relativeMainBG, rlImages;
	/**
	 * Starts true, so outside batch mode Next and the photo buttons work before any scan; it
	 * becomes false only when a scan is cancelled or fails, and true again after the web service
	 * accepts a scanned id.
	 */
	private boolean hasEquipId = true;
	private String equip_id = "", equipment_imagePath = "";
	private final int imageSize = 200;
	private NKLTApplication nkltApplication;
	private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();
	private boolean isFromBatch = false;
	private ArrayList<EquipmentIdModel> arrEquipmentId = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.setLanguage(this);
		setContentView(R.layout.external_form_1);
		initComponents();
		setTheme();
		registerBaseActivityReceiver();
	}

	private void initComponents() {
		// Requests a media scan of the external storage root before the views are looked up.
		sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://"
						+ Environment.getExternalStorageDirectory())));
		ivEquipmentImage = (ImageView) findViewById(R.id.external_activity_ivImage);
		llImagesButtons = (LinearLayout) findViewById(R.id.external_activity_llCaptureButtons);
		txtEquipmentIdValue = (TextView) findViewById(R.id.external_activity_txt_EquipmentIdValue);
		relativeScanQRCode = (LinearLayout) findViewById(R.id.external_activity_ll_ScanQRCode);
		relativeEquipmentId = (RelativeLayout) findViewById(R.id.external_activity_rel_EquipmentId);
		rlImages = (RelativeLayout) findViewById(R.id.external_activity_rlEquipmentImages);
		relativeMainBG = (RelativeLayout) findViewById(R.id.external_relativeMainBG);
		txtEquipmentId = (TextView) findViewById(R.id.external_activity_txt_EquipmentId);

		nkltApplication = (NKLTApplication) getApplicationContext();
		// Added for to display the rate dialog
		nkltApplication.rateCount++;
		if (nkltApplication.rateCount == nkltApplication.reminderCount) {
			Util.displayRateDialog(this,
					getString(R.string.rate_now));
		}

		// Only the text view gets the passed id, not equip_id; the non-batch Next branch reads the
		// text view, so a prefilled id still goes forward.
		if (getIntent().getExtras() != null) {
			isFromBatch = getIntent().getExtras().getBoolean("isFromBatch",
					false);
			txtEquipmentIdValue.setText(getIntent().getExtras().getString(
					"equip_id"));
			Log.e("Array", "bollean" + isFromBatch);
		}

		Log.e("Array", "bollean" + isFromBatch);

		// Batch mode hides both the id row and the scan row; otherwise the id row shows and the
		// scan row stays hidden until a scan is cancelled.
		if (isFromBatch) {
			relativeEquipmentId.setVisibility(View.GONE);
			relativeScanQRCode.setVisibility(View.GONE);
		} else {
			relativeEquipmentId.setVisibility(View.VISIBLE);
			relativeScanQRCode.setVisibility(View.GONE);
		}
	}
	
	@Override
    protected void onResume(){
        super.onResume();
        // Language is set again on each return to the screen, not only at creation.
        Util.setLanguage(this);
    }

	private void setTheme() {
		// check which theme do user selected
		if (nkltApplication
				.getPreferences()
				.getString(getString(R.string.pref_key_theme), "")
				.equalsIgnoreCase("0")) {
			relativeMainBG.setBackgroundColor(getResources().getColor(
					R.color.white));
			txtEquipmentId.setTextAppearance(this,
					R.style.AppTextSize_Normal_black);
			txtEquipmentIdValue.setTextAppearance(this,
					R.style.AppTextSize_Normal_black);
		} else {
			relativeMainBG.setBackgroundColor(getResources().getColor(
					R.color.black));
			txtEquipmentId.setTextAppearance(this,
					R.style.AppTextSize_Normal_white);
			txtEquipmentIdValue.setTextAppearance(this,
					R.style.info_AppTextSize_value);
		}

	}

	public void onButtonClicked(final View v) {
		if (v.getId() == R.id.external_activity_btn_Next) {
			Log.e("is from batch", "is from batch" + isFromBatch);
			// Batch mode skips the hasEquipId check and sends no single equipment id, only the
			// list taken from the incoming extras.
			if (isFromBatch) {

				Log.e("is from batch", "is from batch" + isFromBatch);
				arrEquipmentId = new ArrayList<>();

				arrEquipmentId = getIntent().getExtras().getParcelableArrayList(
						"modelEquipmentId");

				Log.e("array EquId", "array" + arrEquipmentId);
				Intent iExternalActivitysecond = new Intent(this,
						AddExternalEquipmentActivitySecond.class);

				iExternalActivitysecond.putExtra("isFromBatch", isFromBatch);
				iExternalActivitysecond.putParcelableArrayListExtra(
						"modelEquipmentId", arrEquipmentId);

				iExternalActivitysecond.putExtra(
						getString(R.string.image_path_intent_key),
						equipment_imagePath);
				iExternalActivitysecond.putExtra(
						getString(R.string.param_equipment_log_ids),
						getIntent().getExtras().getString("equipment_log_id"));

				startActivity(iExternalActivitysecond);
			} else {

				// Flurry Analytics for Add external Equipment
				FlurryAgent.logEvent("next_button_clicked_at_Add_External_Equipment");
				// Without an accepted id the user is asked to scan the equipment's QR code instead
				// of moving on.
				if (hasEquipId) {
					final Intent iExternalActivitysecond = new Intent(this,
							AddExternalEquipmentActivitySecond.class);
					iExternalActivitysecond.putExtra(
							getString(R.string.equipment_id_intent_key),
							txtEquipmentIdValue.getText().toString());
					iExternalActivitysecond.putExtra(
							getString(R.string.image_path_intent_key),
							equipment_imagePath);
					iExternalActivitysecond
							.putExtra(
									getString(R.string.param_equipment_log_ids),
									getIntent().getStringExtra(
											"equipment_log_id"));
					startActivity(iExternalActivitysecond);
				} else {
					Util.displayDialog(this,
							getString(R.string.scan_qr_on_equipment), false);
				}
			}
		} else if (v.getId() == R.id.external_activity_btn_Back) {
			finish();
		} else if (v.getId() == R.id.external_activity_ll_ScanQRCode) {
			Util.openQRCodeScanner(this);
		} else if (v.getId() == R.id.external_activity_ll_CaptureSnap) {
			// The photo buttons share the Next rule: outside batch mode an id is needed first.
			if (!hasEquipId && !isFromBatch) {
				Util.displayDialog(this,
						getString(R.string.scan_qr_on_equipment), false);
			} else {
				// Flurry Analytics for Add external Equipment
				FlurryAgent
						.logEvent("Capture_snap_button_clicked_at_Add_External_Equipment");
				// The camera writes to Util.getImagePath through EXTRA_OUTPUT, and the
				// TAKE_PICTURE result reads the same path back, so both calls must yield the same
				// file.
				final File file = new File(Util.getImagePath(this));

				final Uri outputFileUri = Uri.fromFile(file);
				final Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
				startActivityForResult(intent, TAKE_PICTURE);
			}
		} else if (v.getId() == R.id.external_activity_ll_Photo) {
			if (!hasEquipId && !isFromBatch) {
				Util.displayDialog(this,
						getString(R.string.scan_qr_on_equipment), false);
			} else {
				// Flurry Analytics for Add external Equipment
				FlurryAgent
						.logEvent("Add_from_library_button_clicked_at_Add_External_Equipment");
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_GET_CONTENT);
				Uri uri = Uri.fromFile(Environment
						.getExternalStorageDirectory());
				intent.setDataAndType(uri, "image/*");
				intent.getDataString();
				startActivityForResult(intent, CHOOSE_FROM_GALLERY);
			}
		} else if (v.getId() == R.id.external_activity_ivDelete) {
			callRemoveImageProcess();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SCAN_QR_CODE) {
			if (resultCode == RESULT_OK) {
				final String contents = data.getStringExtra("SCAN_RESULT");
				equip_id = contents;
				// The scanned id is only held in equip_id here; it is shown and accepted only
				// after TakeAwayTask reports success.
				if (WebService.isNetworkAvailable(AddExternalEquipmentActivityFirst.this)) {
					new TakeAwayTask(this).execute();
				} else {
					Util.displayDialog(AddExternalEquipmentActivityFirst.this,
							getString(R.string.val_internet_connection), false);
				}
			} else {
				// A cancelled or failed scan blocks Next and the photo buttons and swaps the id
				// row for the scan row so the user can try again.
				hasEquipId = false;
				relativeScanQRCode.setVisibility(View.VISIBLE);
				relativeEquipmentId.setVisibility(View.GONE);
			}
		} else if (requestCode == TAKE_PICTURE) {
			if (resultCode == RESULT_OK) {
				equipment_imagePath = Util.getImagePath(this);
				displayImage(TAKE_PICTURE);
			} else {
				llImagesButtons.setVisibility(View.VISIBLE);
				rlImages.setVisibility(View.GONE);
			}
		} else if (requestCode == CHOOSE_FROM_GALLERY) {
			if (resultCode == RESULT_OK) {
				if (data.getData() != null) {
					final Uri data1 = data.getData();
					if (data1 != null) {
						// Util.getPath turns the returned content URI into a file path, which
						// displayImage then decodes.
						equipment_imagePath = Util.getPath(this, data1);
						displayImage(CHOOSE_FROM_GALLERY);
					} else {
						llImagesButtons.setVisibility(View.VISIBLE);
						rlImages.setVisibility(View.GONE);
					}
				}
			} else {
				llImagesButtons.setVisibility(View.VISIBLE);
				rlImages.setVisibility(View.GONE);
			}
		}
	}

	private void displayImage(final int reqCode) {
		try {

			llImagesButtons.setVisibility(View.GONE);
			rlImages.setVisibility(View.VISIBLE);
			final BitmapWork mBitmapWork = new BitmapWork();
			// Camera shots go through rotateImage with the EXIF info so the saved orientation is
			// applied; gallery picks are only down-sampled. Both target 200 dp turned into pixels
			// for the current screen.
			if (TAKE_PICTURE == reqCode) {
				ivEquipmentImage.setImageBitmap(mBitmapWork.rotateImage(
						Util.checkExIfInfo(equipment_imagePath),
						equipment_imagePath,
						Util.convertDpToPixels(imageSize, this),
						Util.convertDpToPixels(imageSize, this)));
			} else {
				ivEquipmentImage
						.setImageBitmap(mBitmapWork
								.decodeSampledBitmapFromResource(
										equipment_imagePath,
										Util.convertDpToPixels(imageSize, this),
										Util.convertDpToPixels(imageSize, this)));
			}

		} catch (final Exception e) {
			llImagesButtons.setVisibility(View.VISIBLE);
			rlImages.setVisibility(View.GONE);

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this,
				getString(R.string.flurry_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Checks a scanned id against the web service with a blocking progress dialog; it reads
	 * equip_id and, on success, writes hasEquipId and the id views of the enclosing activity.
	 */
	private class TakeAwayTask extends AsyncTask<Void, Void, Void> {

		private WSTakeAway wsTakeAway;
		private Activity context;
		private ProgressDialog progressDialog;

		public TakeAwayTask(final Activity _context) {
			context = _context;
			wsTakeAway = new WSTakeAway(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog can be cancelled with back but not by touching outside; cancelling
			// cancels the task, and onCancelled then closes the whole screen.
			progressDialog = ProgressDialog
					.show(context,
							"",
							AddExternalEquipmentActivityFirst.this
									.getString(R.string.please_wait), true,
							true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

					TakeAwayTask.this.cancel(true);
				}
			});
		}

		@Override
		protected Void doInBackground(final Void... params) {
			Util.registerGCM(AddExternalEquipmentActivityFirst.this);
			// Only the scanned id varies here; the remaining arguments are fixed for this lookup.
			wsTakeAway.executeWebservice(equip_id, "", 0.0, 0.0, 1, 0);
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			AddExternalEquipmentActivityFirst.this.finish();
		}

		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// The checks run in order: success first, then a forced logout, then the status case
			// with a reserve/notify dialog, and anything else shows the service message as a plain
			// dialog.
			if (wsTakeAway.getSuccess() == 1) {
				hasEquipId = true;
				txtEquipmentIdValue.setText(equip_id);
				relativeScanQRCode.setVisibility(View.GONE);
				relativeEquipmentId.setVisibility(View.VISIBLE);
			} 
			else if(wsTakeAway.getIsLogout() == 1) {
				Util.displayLogoutDialog(context, wsTakeAway.getMessage(), true);
			}
			else if (wsTakeAway.getStatus() == 1) {
				Log.v("ID", ""+equip_id);
				Log.v("ID", ""+equip_id);
				Log.v("ID", ""+equip_id);
				Log.v("ID", ""+equip_id);
				Log.v("ID", ""+equip_id);
				Log.v("ID", ""+equip_id);
				Log.v("ID", ""+equip_id);
				// The last flag passed to the reserve/notify dialog is false when the phone value
				// is blank after trimming and true otherwise.
				if (String.valueOf(wsTakeAway.getPhone()).trim()
						.equalsIgnoreCase("")) {
					Util.alertCallReserveNotifyDialog(
							context,
							wsTakeAway.getMessage(),
							String.valueOf(wsTakeAway.getPhone()),
							equip_id,
							false);
				} else {
					Util.alertCallReserveNotifyDialog(
							context,
							wsTakeAway.getMessage(),
							String.valueOf(wsTakeAway.getPhone()),
							equip_id,
							true);
				}
			}

			else {
				Util.displayDialog(context, wsTakeAway.getMessage(), false);
			}
		}

	}

	/**
	 * Asks before removing the photo. On yes the file at equipment_imagePath is deleted if it
	 * exists and the camera made it, and the path is cleared.
	 */
	public void callRemoveImageProcess() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(R.string.remove_img_msg);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.logout_yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog,
							final int id) {
						dialog.dismiss();
						ivEquipmentImage.setBackgroundResource(R.drawable.checkd_icon);
						llImagesButtons.setVisibility(View.VISIBLE);
						rlImages.setVisibility(View.GONE);
						final File imageFile = new File(equipment_imagePath);
						// The path check means only the camera's own output file is deleted; a
						// gallery pick resolves to its own path and is left on storage, though the
						// path is cleared either way.
						if (imageFile.exists() && equipment_imagePath.equals(
								Util.getImagePath(AddExternalEquipmentActivityFirst.this))) {
							imageFile.delete();
						}
						equipment_imagePath = "";
					}
				});
		builder.setNegativeButton(R.string.logout_no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int id) {
						dialog.dismiss();
					}
				});

		builder.show();

	}

	protected void registerBaseActivityReceiver() {
		// Paired with the unregister in onDestroy; registering a second time without unregistering
		// would leak the receiver.
		registerReceiver(baseActivityReceiver, Util.INTENT_FILTER);
	}

	public class BaseActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Any activity sending this action through the shared filter closes this screen along
			// with the others.
			if (intent.getAction().equals(
					"com.nkltutstyr.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION")) {
				AddExternalEquipmentActivityFirst.this.finish();
			}
		}
	}

	protected void unRegisterBaseActivityReceiver() {
		unregisterReceiver(baseActivityReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here matches the single register in onCreate, so the receiver is active
		// for the activity's whole life.
		unRegisterBaseActivityReceiver();
	}

}
