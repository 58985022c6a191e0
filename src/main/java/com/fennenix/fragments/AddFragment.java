/*
 * Runs a form screen that registers one piece of equipment with a server in two steps. Scanning a
 * QR code fills the equipment id and at once sends a first request without a picture. The Done
 * button then sends the name, serial number, description, reverse-geocoded place, coordinates and
 * an optional picture. The picture comes from the camera, a gallery app, or a remote address
 * downloaded by a background task, and one shared path field links the preview, upload and delete
 * logic. Two flags, shared by click handlers, activity results and the upload task's completion,
 * decide which request variant is sent and which prompts appear, while a receiver registered in
 * onCreateView and removed in onDestroy closes the host activity on a finish-all broadcast.
 */
package com.fennenix.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenix.R;
import com.fennenix.common.BitmapWork;
import com.fennenix.common.NKLTApplication;
import com.fennenix.util.NKLTButton;
import com.fennenix.util.Util;
import com.fennenix.view.BaseActivity;
import com.fennenix.webservice.WSAddEquipment;
import com.fennenix.webservice.WebService;
import com.flurry.android.FlurryAgent;
import com.google.zxing.client.android.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class AddFragment extends Fragment implements View.OnClickListener {

	private TextView txtEquipmentIdValue, txtDescription, txtEquipmentId,
			txtEquipmentName, txtSeialNumber;
	private EditText edEquipmentName, edSerialNumber, edDescription;
	private ImageView ivEquipmentImage, deleteImages;
	private NKLTButton btnDone, btnBack;
	private LinearLayout linCaptureImage, linAddFromLibrary;
	private NKLTApplication nkltApplication;
	/**
	 * Equipment id sent with both requests. It is taken from the host activity's intent extras
	 * when present and replaced by each successful QR scan; without extras and before any scan it
	 * stays null.
	 */
	private String equip_id;
	/**
	 * Path of the picture to upload; an empty string means no picture. It holds the camera file
	 * path, a resolved gallery file path, or the camera path reused for a downloaded bitmap, and
	 * the upload task passes it unchanged.
	 */
	private String equipment_imagePath = "";
	/**
	 * Set true when the scanner is launched or returns a code, and after a failed upload that is
	 * not a logout. Set false by a cancelled scan and just before Done starts an upload. While
	 * true, camera and library are allowed, Back asks before leaving, and the upload task sends
	 * the picture-less variant.
	 */
	private boolean isQRCodeOpen = false;
	/**
	 * True only after an upload sent with isQRCodeOpen false succeeds. displayDialog reads it when
	 * its Ok is pressed to decide whether to offer adding another item.
	 */
	private boolean addNewEquipment = false;
	/**
	 * Request codes for startActivityForResult. The scanner uses 0, so these must stay different
	 * from 0 and from each other for onActivityResult to route results correctly.
	 */
	private final int TAKE_PICTURE = 3;
	private final int CHOOSE_FROM_GALLERY = 4;
	/**
	 * Never used as a request code here. It is passed to displayImage only as a type tag, so it
	 * takes the branch that shows an already decoded bitmap.
	 */
	private final int GALLERY_KITKAT_INTENT_CALLED = 5;
	private BitmapWork mBitmapWork;
	/**
	 * Target width and height in dp for the preview decode, converted to pixels for the screen
	 * density before each decode.
	 */
	private final int imageSize = 200;
	private RelativeLayout relativeScanQRCode, relativeEquipmentId,
			relativeMainBG;
	BaseActivity activity;
	/**
	 * Registration in onCreateView must stay paired with the unregister in onDestroy, since
	 * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered.
	 */
	private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.addequipmentinfo_activity,
				null);
		Util.setLanguage(getActivity());
		initComponents(view);
		registerBaseActivityReceiver();
		return view;
	}

	/**
	 * initalize controls
	 * 
	 * @param view
	 */
	private void initComponents(View view) {
		// Binds the views, routes each clickable view to onClick, counts visits for the rate
		// prompt and preloads the id from the intent. It must run before onResume, which reads
		// relativeMainBG and nkltApplication.
		nkltApplication = (NKLTApplication) getActivity()
				.getApplicationContext();
		txtEquipmentIdValue = (TextView) view
				.findViewById(R.id.addequipmentinfo_activity_txt_EquipmentIdValue);
		edEquipmentName = (EditText) view
				.findViewById(R.id.addequipmentinfo_activity_ed_EquipmentName);
		edSerialNumber = (EditText) view
				.findViewById(R.id.addequipmentinfo_activity_ed_SerialNumber);
		edDescription = (EditText) view
				.findViewById(R.id.addequipmentinfo_activity_ed_Description);

		txtDescription = (TextView) view
				.findViewById(R.id.addequipmentinfo_activity_txt_Description);
		txtEquipmentId = (TextView) view
				.findViewById(R.id.addequipmentinfo_activity_txt_EquipmentId);
		txtEquipmentName = (TextView) view
				.findViewById(R.id.addequipmentinfo_activity_txt_EquipmentName);
		txtSeialNumber = (TextView) view
				.findViewById(R.id.addequipmentinfo_activity_txt_SerialNumber);

		relativeMainBG = (RelativeLayout) view
				.findViewById(R.id.add_equipment_info_relMainBG);

		relativeScanQRCode = (RelativeLayout) view
				.findViewById(R.id.addequipmentinfo_activity_rel_ScanQRCode);
		relativeEquipmentId = (RelativeLayout) view
				.findViewById(R.id.addequipmentinfo_activity_rel_EquipmentId);

		linCaptureImage = (LinearLayout) view
				.findViewById(R.id.addequipmentinfo_activity_ll_CaptureSnap);
		linAddFromLibrary = (LinearLayout) view
				.findViewById(R.id.addequipmentinfo_activity_ll_Photo);
		ivEquipmentImage = (ImageView) view
				.findViewById(R.id.addequipmentinfo_img_equipment);
		deleteImages = (ImageView) view
				.findViewById(R.id.add_equipmentinfo_img_delete);

		btnDone = (NKLTButton) view
				.findViewById(R.id.addequipmentinfo_activity_btn_Done);
		btnBack = (NKLTButton) view
				.findViewById(R.id.addequipmentinfo_activity_btn_Back);

		linCaptureImage.setOnClickListener(this);
		linAddFromLibrary.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		relativeScanQRCode.setOnClickListener(this);
		ivEquipmentImage.setOnClickListener(this);
		deleteImages.setOnClickListener(this);
		nkltApplication = (NKLTApplication) getActivity()
				.getApplicationContext();
		// Counts each creation of this view in the shared application object. The rate dialog
		// appears only when the incremented count equals reminderCount exactly: with reminderCount
		// 5 it appears on the fifth creation, and the fourth or sixth show nothing.
		nkltApplication.rateCount++;
		if (nkltApplication.rateCount == nkltApplication.reminderCount) {
			Util.displayRateDialog(getActivity(),
					getString(R.string.rate_now));
		}
		mBitmapWork = new BitmapWork();
		// Without extras, equip_id stays null and the id label keeps its layout text until a scan
		// fills it.
		if (getActivity().getIntent().getExtras() != null) {
			equip_id = getActivity().getIntent().getExtras()
					.getString(getString(R.string.param_equip_id));
			txtEquipmentIdValue.setText(equip_id);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setTheme();
		Util.setLanguage(getActivity());
	}

	/**
	 * A theme preference of "0" gives a white background. Any other value, including the empty
	 * default when the key is unset, gives black. It is called from onResume so a changed
	 * preference applies when the screen returns.
	 */
	private void setTheme() {
		if (nkltApplication.getPreferences()
				.getString(getString(R.string.pref_key_theme), "")
				.equalsIgnoreCase("0")) {
			relativeMainBG.setBackgroundColor(getResources()
					.getColor(R.color.white));
		} else {
			relativeMainBG.setBackgroundColor(getResources().getColor(
					R.color.black));
		}
	}

	/**
	 * check validations for add equipment
	 * 
	 * @return
	 */
	private boolean isValidInfo() {
		// Id, name, serial and description must each contain a non-whitespace character, and the
		// first empty one returns false. After trimming, a value of only spaces counts as empty.
		if (txtEquipmentIdValue.getText().toString().trim().length() == 0) {
			return false;
		} else if (edEquipmentName.getText().toString().trim().length() == 0) {
			return false;
		} else if (edSerialNumber.getText().toString().trim().length() == 0) {
			return false;
		} else if (edDescription.getText().toString().trim().length() == 0) {
			return false;
		} else if (txtEquipmentIdValue.getText().toString().trim().length() == 0
				&& edEquipmentName.getText().toString().trim().length() == 0
				&& edSerialNumber.getText().toString().trim().length() == 0
				&& edDescription.getText().toString().trim().length() == 0) {
			return false;
		}
		return true;
	}

	public void onButtonClicked(View view) {
	}

	/**
	 * save the equipment info
	 */
	public void saveEquipmentDtl() {
		// The network check comes first, so an offline user sees the connection message even when
		// the form is incomplete.
		if (WebService.isNetworkAvailable(getActivity())) {
			if (isValidInfo()) {
				// Clearing the flag before starting makes the task send the full record with
				// equipment_imagePath. It also lets the task's success path set addNewEquipment
				// and offer adding another item.
				isQRCodeOpen = false;
				new AddEquipmentTask(getActivity()).execute();
			} else {
				// The flag stays false until a scan is started, so an invalid form without one
				// asks for a scan; after a scan it asks for the required fields instead.
				if (!isQRCodeOpen) {
					Util.displayDialog(getActivity(),
							getString(R.string.scan_qr_on_equipment), false);
				} else {
					Util.displayDialog(getActivity(),
							getString(R.string.val_required_fields), false);
				}
			}
		} else {
			Util.displayDialog(getActivity(),
					getString(R.string.val_internet_connection), false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("TAG", "inside...on acriviry result");
		// Request 0 is the QR scanner started by openQRCodeScanner. A successful scan stores the
		// code as equip_id and immediately sends the picture-less request. That request's success
		// swaps the scan panel for the id panel and clears the text fields.
		if (requestCode == 0) {
			Log.e("TAG", "inside...on acriviry result request code");
			if (resultCode == Activity.RESULT_OK) {
				String contents = data.getStringExtra("SCAN_RESULT");
				equip_id = contents;
				Log.e("TAG", "inside..." + equip_id);
				txtEquipmentIdValue.setText(equip_id);
				isQRCodeOpen = true;
				new AddEquipmentTask(getActivity()).execute();
			} else {
				// A cancelled scan clears both flags and shows the scan panel again, which also
				// puts the camera and library buttons back behind their scan-first prompt.
				addNewEquipment = false;
				isQRCodeOpen = false;
				relativeScanQRCode.setVisibility(View.VISIBLE);
				relativeEquipmentId.setVisibility(View.GONE);
			}
		} else if (requestCode == TAKE_PICTURE) {
			// The camera wrote into the file prepared in onClick, whose path is already in
			// equipment_imagePath, so no intent data is read here.
			if (resultCode == Activity.RESULT_OK) {
				displayImage(TAKE_PICTURE, null);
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
						if(uri != null){
							// Util.getPath resolves the returned uri to a file path. A uri whose
							// text contains "http" counts as remote and is fetched by
							// GetImageTask, which later overwrites equipment_imagePath with the
							// camera file path.
							equipment_imagePath = Util.getPath(getActivity(), uri);
							Log.v("PATH", "" + uri);
							if (!uri.toString().contains("http") && !uri.toString().contains(
									"https")) {
								Log.v("PATH" + equipment_imagePath, ""
										+ equipment_imagePath);
								displayImage(CHOOSE_FROM_GALLERY, null);
							} else {
								// Load the image from its remote uri.
								new GetImageTask(getActivity(), uri).execute();
							}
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
	 * Shows a non-cancelable message dialog. Pressing Ok chains into addNewEquipmentDialog only
	 * when addNewEquipment is true at that moment, which AddEquipmentTask sets before calling this
	 * after a successful full upload.
	 */
	public void displayDialog(final Context context, String message,
			boolean isFinish) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(context.getString(R.string.app_name));
		dialog.setMessage(message);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setCancelable(false);
		dialog.setPositiveButton("Ok", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int i) {
				dialoginterface.dismiss();
				Log.e("TAG", "inside equipment dialog");
				if(isAddNewEquipment()){
					Log.e("TAG","inside isaddNewEquipment..." + isAddNewEquipment());
				addNewEquipmentDialog(context);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Switches the image area from picker controls to the preview plus delete icon, then fills the
	 * preview by type. TAKE_PICTURE passes Util.checkExIfInfo's result for the file to
	 * mBitmapWork.rotateImage. CHOOSE_FROM_GALLERY decodes the file with 200 dp in pixels as both
	 * bounds. Any other type shows mBitmap as given. Any exception restores the picker controls,
	 * so a failed decode does not leave an empty preview.
	 */
	private void displayImage(int type, Bitmap mBitmap) {
		try {
			linCaptureImage.setVisibility(View.GONE);
			linAddFromLibrary.setVisibility(View.GONE);
			deleteImages.setVisibility(View.VISIBLE);
			deleteImages.setClickable(true);
			deleteImages.setFocusable(true);
			ivEquipmentImage.setVisibility(View.VISIBLE);
			if (TAKE_PICTURE == type) {
				ivEquipmentImage.setImageBitmap(mBitmapWork.rotateImage(
						Util.checkExIfInfo(equipment_imagePath),
						equipment_imagePath,
						Util.convertDpToPixels(imageSize, getActivity()),
						Util.convertDpToPixels(imageSize, getActivity())));
			} else if (CHOOSE_FROM_GALLERY == type) {
				ivEquipmentImage.setImageBitmap(mBitmapWork
						.decodeSampledBitmapFromResource(equipment_imagePath,
								Util.convertDpToPixels(imageSize, getActivity()),
								Util.convertDpToPixels(imageSize, getActivity())));
			} else {
				ivEquipmentImage.setImageBitmap(mBitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
			linCaptureImage.setVisibility(View.VISIBLE);
			linAddFromLibrary.setVisibility(View.VISIBLE);
			deleteImages.setVisibility(View.GONE);
			ivEquipmentImage.setVisibility(View.GONE);
		}

	}

	public boolean isAddNewEquipment() {
		return addNewEquipment;
	}

	/**
	 * Yes resets the form to the scan prompt, and No leaves the screen. Both delete the file at
	 * equipment_imagePath if it exists and is the camera's own; a library picture stays.
	 */
	public void addNewEquipmentDialog(final Context context) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(context.getString(R.string.app_name));
		dialog.setMessage(getString(R.string.add_equipment_anothor));
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setCancelable(false);
		dialog.setPositiveButton(getString(R.string.logout_yes),
				new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						dialoginterface.dismiss();
						relativeScanQRCode.setVisibility(View.VISIBLE);
						relativeEquipmentId.setVisibility(View.GONE);
						// Clearing the id label makes isValidInfo fail until a new scan.
						// isQRCodeOpen is still false from the successful upload, so Done now asks
						// for a scan.
						txtEquipmentIdValue.setText("");
						edEquipmentName.setText("");
						edSerialNumber.setText("");
						edDescription.setText("");
						linCaptureImage.setVisibility(View.VISIBLE);
						linAddFromLibrary.setVisibility(View.VISIBLE);
						ivEquipmentImage.setVisibility(View.GONE);
						deleteImages.setVisibility(View.GONE);
						File imagePath = new File(equipment_imagePath);
						if (imagePath.exists()
								&& equipment_imagePath.equals(Util.getImagePath(getActivity()))) {
							imagePath.delete();
						}
						// Emptying the path keeps the next upload from sending the previous
						// picture.
						equipment_imagePath = "";
					}
				});
		dialog.setNegativeButton(getString(R.string.logout_no),
				new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						dialoginterface.dismiss();
						File imagePath = new File(equipment_imagePath);
						if (imagePath.exists()
								&& equipment_imagePath.equals(Util.getImagePath(getActivity()))) {
							imagePath.delete();
						}
						// No pops this fragment off the back stack without clearing the form
						// fields.
						getFragmentManager().popBackStack();
					}
				});
		dialog.show();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The analytics session opened here is closed in onStop, so starts and ends stay paired
		// for each visible period.
		FlurryAgent.onStartSession(getActivity(),
				getString(R.string.flurry_key));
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
	public void onDestroy() {
		super.onDestroy();
		unRegisterBaseActivityReceiver();
	}

	private class AddEquipmentTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;
		private Context context;
		private WSAddEquipment wsAddEquipment;

		/**
		 * The context is the host activity, used for the progress dialog and the logout dialog.
		 */
		public AddEquipmentTask(Context context) {
			this.context = context;
			wsAddEquipment = new WSAddEquipment(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog can be cancelled with Back but not by touching outside.
			// Cancelling calls cancel(true), which sends completion to onCancelled instead of
			// onPostExecute and finishes the whole host activity.
			progressDialog = ProgressDialog.show(context, "",
					getString(R.string.please_wait), true, true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							cancel(true);
						}
					});
		}

		@Override
		protected Void doInBackground(Void... params) {
			// This runs off the main thread, which also keeps the blocking Geocoder lookup in
			// getLocationArea off it. isQRCodeOpen is true only for the request sent straight from
			// a scan result, which goes with an empty picture path and false. A Done request
			// carries equipment_imagePath and true.
			FlurryAgent.logEvent("Add_Equipment_to_server_button_clicked");
			// Add the equipment record to server.
			if (isQRCodeOpen) {
				wsAddEquipment.uploadImage(equip_id, edEquipmentName.getText()
						.toString().trim(), edSerialNumber.getText().toString()
						.trim(), edDescription.getText().toString().trim(),
						getLocationArea(), String.valueOf(nkltApplication
								.getLatitude()), String.valueOf(nkltApplication
								.getLongitude()), "", false);
			} else if (!isQRCodeOpen) {
				wsAddEquipment.uploadImage(equip_id, edEquipmentName.getText()
						.toString().trim(), edSerialNumber.getText().toString()
						.trim(), edDescription.getText().toString().trim(),
						getLocationArea(), String.valueOf(nkltApplication
								.getLatitude()), String.valueOf(nkltApplication
								.getLongitude()), equipment_imagePath, true);
			}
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
			// Dismiss the progress dialog.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// A getSuccess() of 1 means success. After the post-scan request, the form shows the
			// id panel with empty fields. After a Done request, addNewEquipment becomes true, so
			// Ok on the server message leads to the add-another dialog.
			if (wsAddEquipment.getSuccess() == 1) {
				if (isQRCodeOpen) {
					addNewEquipment = false;
					txtEquipmentIdValue.setText(equip_id);
					relativeScanQRCode.setVisibility(View.GONE);
					relativeEquipmentId.setVisibility(View.VISIBLE);
					edEquipmentName.setText("");
					edSerialNumber.setText("");
					edDescription.setText("");
				} else if (!isQRCodeOpen) {
					addNewEquipment = true;
					isQRCodeOpen = false;
					displayDialog(getActivity(), wsAddEquipment.getMessage(),
							false);
					Log.v("TAG", "Message : " + wsAddEquipment.getMessage()
							+ isQRCodeOpen);
				}
			} else {
				// A logout code of 1 hands over to Util.displayLogoutDialog. Any other failure
				// shows the message without the add-another step and sets isQRCodeOpen true, so
				// camera, library and the Back confirmation stay enabled for a retry.
				if (wsAddEquipment.getIsLogout() == 1) {
					Util.displayLogoutDialog(context,
							wsAddEquipment.getMessage(), true);
				} else {
					addNewEquipment = false;
					displayDialog(getActivity(), wsAddEquipment.getMessage(),
							false);
					isQRCodeOpen = true;
					Log.v("TAG", "Message : " + wsAddEquipment.getMessage()
							+ isQRCodeOpen);
				}
			}
		}
	}

	/**
	 * An asynchronous task(Thread) that loads the image from a remote uri.
	 * 
	 */
	private class GetImageTask extends AsyncTask<Void, Void, Bitmap> {
		private ProgressDialog progressDialog;
		private Context context;
		private Uri imageUri;

		public GetImageTask(Context context, Uri data) {
			this.context = context;
			imageUri = data;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(context, "",
					getString(R.string.please_wait), true, true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							cancel(true);
						}
					});
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Log.e("IMAGE", "image uri..." + imageUri.toString());
			// Replaces the three listed percent escapes with the fixed characters given, then
			// strips the fixed photos content-provider prefix. The rest of the string is the
			// address handed to Util.GetBitmapfromUrl.
			String imageUriFinal = imageUri.toString().replace("%2F", "/")
					.replace("%3A", ":").replace("%3D", "?");
			if (imageUriFinal
					.contains("content://com.google.android.apps.photos.content/0/")) {
				imageUriFinal = imageUriFinal.replace(
						"content://com.google.android.apps.photos.content/0/",
						"");
			}
			Log.e("IMAGE", "image uri..." + imageUriFinal);
			Bitmap bitmap = Util.GetBitmapfromUrl(imageUriFinal);

			return bitmap;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Cancelling the download from the progress dialog finishes the host activity, as
			// AddEquipmentTask does.
			getActivity().finish();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// A null bitmap clears the path, so the next upload does not send a stale picture.
			if (result == null) {
				equipment_imagePath = "";
				displayDialog(context, "Please select another image", false);
			} else {
				// The remote picture has no file of its own. It is kept in the camera's file, which
				// Done sends and remove deletes.
				equipment_imagePath = Util.getImagePath(context);
				// An IOException while writing is only logged, and the preview still appears from
				// the in-memory bitmap.
				try {
					FileOutputStream out = new FileOutputStream(equipment_imagePath);
					result.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Type 5 selects the displayImage branch that shows the given bitmap instead of
				// decoding a file.
				displayImage(GALLERY_KITKAT_INTENT_CALLED, result);
			}
		}
	}

	/**
	 * Called then user select remove the image from choose from library method,
	 * it displays dailog for remove the image
	 */
	private void callRemoveImageProcess(final boolean isdelete) {
		// isdelete is true from the delete icon, which keeps the screen open; when false, either
		// answer also pops the back stack. Yes detaches the image and brings back the picker
		// controls.
		// Only the camera's own file is deleted; a library picture stays.
		AlertDialog.Builder alertialog = new AlertDialog.Builder(getActivity());
		alertialog.setTitle(getString(R.string.app_name));
		alertialog.setMessage(R.string.remove_img_msg);
		alertialog.setIcon(android.R.drawable.ic_dialog_alert);
		// Unlike the other dialogs here, this one is cancelable. Dismissing it with Back leaves
		// the image and the back stack untouched.
		alertialog.setCancelable(true);
		alertialog.setPositiveButton(R.string.logout_yes,
				new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						dialoginterface.dismiss();
						linCaptureImage.setVisibility(View.VISIBLE);
						linAddFromLibrary.setVisibility(View.VISIBLE);
						ivEquipmentImage.setVisibility(View.GONE);
						deleteImages.setVisibility(View.GONE);
						
						File imagePath = new File(equipment_imagePath);
						if (imagePath.exists()
								&& equipment_imagePath.equals(Util.getImagePath(getActivity()))) {
							imagePath.delete();
						}
						equipment_imagePath = "";
						if(!isdelete){
							getFragmentManager().popBackStack();
						}
					}
				});
		alertialog.setNegativeButton(R.string.logout_no,
				new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						dialoginterface.dismiss();
						if(!isdelete){
							getFragmentManager().popBackStack();
						}
					}
				});
		alertialog.show();
	}

	/**
	 * get the location
	 * 
	 * @return
	 */
	public String getLocationArea() {

		// Reverse-geocodes the application's stored latitude and longitude to at most one address
		// and returns "locality,country", for example "Oslo,Norway". With no match or an
		// IOException, it returns an empty string. Geocoder.getFromLocation blocks, so it is
		// called from the upload task's doInBackground.
		Geocoder gc = new Geocoder(getActivity());
		StringBuffer locationArea = new StringBuffer();
		try {
			Log.v("TAG", "Latitude : " + nkltApplication.getLatitude()
					+ "\nLongitude : " + nkltApplication.getLongitude());
			List<Address> list = gc.getFromLocation(
					nkltApplication.getLatitude(),
					nkltApplication.getLongitude(), 1);
			if (list != null && list.size() > 0) {
				Address add = list.get(0);
				Log.v("TAG", "City : " + add.getLocality());
				Log.v("TAG", "Country : " + add.getCountryName());
				locationArea.append(add.getLocality() + ",");
				locationArea.append(add.getCountryName());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return locationArea.toString();
	}

	protected void registerBaseActivityReceiver() {
		getActivity().registerReceiver(baseActivityReceiver,
				Util.INTENT_FILTER);
	}

	protected void unRegisterBaseActivityReceiver() {
		getActivity().unregisterReceiver(baseActivityReceiver);
	}

	/**
	 * A Broadcast reciever to finish the activity when all activities are
	 * asked to finish.
	 * 
	 */
	public class BaseActivityReceiver extends BroadcastReceiver {

		/**
		 * Only the finish-all action does anything. The host activity is finished and one pop is
		 * queued per back stack entry. popBackStack is asynchronous, so the count in the loop
		 * condition does not shrink while pops are queued: 3 entries queue 3 pops.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Check action just to be on the safe side.
			if (intent
					.getAction()
					.equals("com.nkltutstyr.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION")) {
				// Finish current activity.
				getActivity().finish();
				FragmentManager fm = getActivity().getSupportFragmentManager();
				for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
				    fm.popBackStack();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		Log.e("TAG", "inside on clicked" + (v.getId() == R.id.add_equipmentinfo_img_delete)+"..."+v.getId());
		if (v.getId() == R.id.addequipmentinfo_activity_btn_Done) {
			// Call save equipment detail method
			saveEquipmentDtl();
		} else if (v.getId() == R.id.addequipmentinfo_activity_btn_Back) {
			// Display confirmation dialog to move the add equipment part
			// screen or not
			if (isQRCodeOpen)
				displaySaveDialog(getActivity(),
						getString(R.string.val_want_to_back));
			else
				getFragmentManager().popBackStack();
		} else if (v.getId() == R.id.addequipmentinfo_activity_rel_ScanQRCode) {
			// Call open QR Code Scanner
			isQRCodeOpen = true;
			// The flag is set before the scanner opens, so camera and library already pass their
			// guard until the result arrives. A cancelled scan clears the flag again in
			// onActivityResult.
			openQRCodeScanner(getActivity());
		} else if (v.getId() == R.id.addequipmentinfo_activity_ll_CaptureSnap) {
			// Click on Caoture Image from Add External Equipment.
			if (isQRCodeOpen) {
				FlurryAgent
						.logEvent("Capture_snap_button_clicked_at_Add_External_Equipment");
				// The camera file at the fixed path is deleted and recreated empty before launch,
				// so the camera app writes a fresh picture there. The path is stored first so
				// onActivityResult can decode it.
				File file = new File(Util.getImagePath(getActivity()));
				equipment_imagePath = file.getAbsolutePath();

				if (file.exists()) {
					file.delete();
				}
				try {
					file.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				Uri outputFileUri = Uri.fromFile(file);

				Intent intent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

				startActivityForResult(intent, TAKE_PICTURE);

			} else {
				Util.displayDialog(getActivity(),
						getString(R.string.scan_qr_on_equipment), false);
			}
		} else if (v.getId() == R.id.addequipmentinfo_activity_ll_Photo) {
			// Click on Choose from library Image from Add External
			// Equipment.
			if (isQRCodeOpen) {
				FlurryAgent
						.logEvent("Add_from_library_button_clicked_at_Add_External_Equipment");

				Intent galleryIntent = new Intent();
				galleryIntent.setType("image/*");
				galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
				// The intent is started only if some resolving activity's package or class name
				// contains "gallery", ignoring case; if none matches, the tap does nothing. The
				// match only decides whether to start the intent, and the intent itself is not
				// restricted to the matched app.
				List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(galleryIntent, 0);
				if (!resInfo.isEmpty()) {
				    for (ResolveInfo info : resInfo) {
				    	Log.e("TAG", "inside..."+info.activityInfo.packageName);
				        if (info.activityInfo.packageName.toLowerCase().contains("gallery") ||    
				                info.activityInfo.name.toLowerCase().contains("gallery") ) {
				            startActivityForResult(galleryIntent, CHOOSE_FROM_GALLERY);
				            break;
				        }
				    }
				}

			} else {
				Util.displayDialog(getActivity(),
						getString(R.string.scan_qr_on_equipment), false);
			}
		} else if (v.getId() == R.id.add_equipmentinfo_img_delete) {
			// Delete the capture or choose from library image.
			callRemoveImageProcess(true);
		}
	}

	/**
	 * This method opens QR Scanner
	 * 
	 * @return void
	 * @param activity
	 *            instance
	 */
	public void openQRCodeScanner(Activity context) {
		// Request code 0 is the one onActivityResult matches, and the scanner's text comes back
		// under the SCAN_RESULT extra.
		FlurryAgent.logEvent("Scan_QR_called");
		Log.e("TAG", "method  open qr scanner");
		Intent intent = new Intent(context, CaptureActivity.class);
		intent.setAction("com.google.zxing.client.android.SCAN");
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		startActivityForResult(intent, 0);
	}

	/**
	 * This dialog is called when user click on back button and if have
	 * unsaved data
	 * 
	 * @param context
	 *            : instance of calling activity
	 * @param message
	 *            : messages which is to be displayed
	 */
	public void displaySaveDialog(final Context context, String message) {
		// Yes reruns saveEquipmentDtl with its network and field checks, so an incomplete form
		// only shows a message and stays open. No leaves without saving.
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.app_name))
				.setMessage(message)
				.setPositiveButton(context.getString(R.string.logout_yes),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								saveEquipmentDtl();
							}
						})
				.setNegativeButton(context.getString(R.string.logout_no),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								getFragmentManager().popBackStack();
								dialog.dismiss();
							}
						}).show();
	}
}
