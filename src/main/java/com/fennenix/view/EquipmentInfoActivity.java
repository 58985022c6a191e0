/*
 * Shows the details of one piece of equipment, looked up by an id that comes either from the
 * launching intent's extra or from a scan result delivered to onActivityResult. Both paths store
 * the id in equip_id and start EquipmentInfoTask. The task calls WSEquipmentInfo off the main
 * thread and also downloads the image at the model's image URL into a Drawable. Back on the main
 * thread it fills the text views, the photo, the status icon and a generated list of document
 * rows. Values the task stores (myUrl, phonenumber, latitude, longitude, equipmentName) are read
 * later by onButtonClicked to open the full image, the map or a phone call. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, finishes the screen when the finish-all
 * action arrives.
 */
package com.fennenix.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.model.EquipmentInfoModel;
import com.fennenix.util.Util;
import com.fennenix.webservice.WSEquipmentInfo;
import com.fennenix.webservice.WebService;
import com.flurry.android.FlurryAgent;

import java.io.InputStream;
import java.net.URL;

/**
 * This activity shows detais of selected equipment.
 */
public class EquipmentInfoActivity extends Activity {

	private ImageView imageIcon, imageViewPhoto;
	private RelativeLayout relativeEquipmentId, relativeEquipmentPhoto, relativeScanQRCode, relativeMainBG;
	private TextView txtEquipmentIdValue, txtEquipmentNameValue, txtSeialNumberValue, txtDescriptionValue, txtEquipmentManufacturerValue,
			txtEquipmentStatusValue, txtEquipmentTypeValue, txtEquipmentWarrantyValue, txtEquipmentDocumentLabel,txtEquipmentSupply,txtEquipmentPrice;
	public LinearLayout linearEquipmentdocs;
	/**
	 * equip_id is the id sent to the web service, while phonenumber and equipmentName are copied
	 * from the result in onPostExecute and read by the status action.
	 */
	private String equip_id, phonenumber, equipmentName, equipmentId;
	/**
	 * Location of the equipment, copied from the result only when its status is free; otherwise it
	 * keeps its earlier value, 0.0 at first.
	 */
	private double latitude, longitude;
	/**
	 * Set on the background thread from the model's image URL; once it is non-null, a photo tap
	 * passes its string form to EquipmentInfoImageActivity.
	 */
	public URL myUrl;
	private NKLTApplication nkltApplication;
	/**
	 * Created with the activity so that the same instance can be both registered and unregistered.
	 */
	private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initConmponents, because findViewById only finds views in
		// the content that is already set.
		setContentView(R.layout.copy_of_equipmentinfo_activity);
		initConmponents();
		Intent intent = getIntent();
		// The lookup runs only when the id extra is present; without it, no request is made from
		// here.
		if (intent.getExtras() != null && intent.hasExtra(getString(R.string.param_equip_id))) {
			equip_id = intent.getExtras().getString(getString(R.string.param_equip_id));
			txtEquipmentIdValue.setText(equip_id);
			relativeEquipmentId.setVisibility(View.VISIBLE);
			// Connectivity is checked first; when offline, a dialog is shown instead of starting
			// the task.
			if (WebService.isNetworkAvailable(this))
				new EquipmentInfoTask(this).execute();
			else
				Util.displayDialog(this, getString(R.string.val_internet_connection), true);
		}
		// Registered here and unregistered in onDestroy, so the receiver spans the whole life of
		// the activity.
		registerBaseActivityReceiver();
	}

	/** applies theme and language to activity */
	@Override
	protected void onResume() {
		super.onResume();
		// The theme is reapplied on each resume, so a theme preference changed on another screen
		// shows when the user returns here.
		setTheme();
		Util.setLanguage(this);
	}

	/** applies theme to activity */
	private void setTheme() {
		NKLTApplication nkltApplication = (NKLTApplication) getApplicationContext();
		// A theme value of "0" (compared ignoring case) selects a white background with black
		// text. Any other value, including a missing preference read as "", selects a black
		// background with the value style.
		if (nkltApplication.getPreferences().getString(getString(R.string.pref_key_theme), "").equalsIgnoreCase("0")) {
			relativeMainBG.setBackgroundColor(getResources().getColor(R.color.white));
			txtDescriptionValue.setTextAppearance(this, R.style.AppTextSize_Normal_black);
			txtEquipmentIdValue.setTextAppearance(this, R.style.AppTextSize_Normal_black);
			txtEquipmentNameValue.setTextAppearance(this, R.style.AppTextSize_Normal_black);
			txtSeialNumberValue.setTextAppearance(this, R.style.AppTextSize_Normal_black);
			txtEquipmentManufacturerValue.setTextAppearance(this, R.style.AppTextSize_Normal_black);
			txtEquipmentStatusValue.setTextAppearance(this, R.style.AppTextSize_Normal_black);
			txtEquipmentTypeValue.setTextAppearance(this, R.style.AppTextSize_Normal_black);
			txtEquipmentWarrantyValue.setTextAppearance(this, R.style.AppTextSize_Normal_black);
			txtEquipmentSupply.setTextAppearance(this, R.style.AppTextSize_Normal_black);
			txtEquipmentPrice.setTextAppearance(this, R.style.AppTextSize_Normal_black);
		} else {
			relativeMainBG.setBackgroundColor(getResources().getColor(R.color.black));
			txtDescriptionValue.setTextAppearance(this, R.style.info_AppTextSize_value);
			txtEquipmentIdValue.setTextAppearance(this, R.style.info_AppTextSize_value);
			txtEquipmentNameValue.setTextAppearance(this, R.style.info_AppTextSize_value);
			txtSeialNumberValue.setTextAppearance(this, R.style.info_AppTextSize_value);
			txtEquipmentManufacturerValue.setTextAppearance(this, R.style.info_AppTextSize_value);
			txtEquipmentStatusValue.setTextAppearance(this, R.style.info_AppTextSize_value);
			txtEquipmentTypeValue.setTextAppearance(this, R.style.info_AppTextSize_value);
			txtEquipmentWarrantyValue.setTextAppearance(this, R.style.info_AppTextSize_value);
			txtEquipmentSupply.setTextAppearance(this, R.style.info_AppTextSize_value);
			txtEquipmentPrice.setTextAppearance(this, R.style.info_AppTextSize_value);
		}

	}

	/** Init components of layout */
	private void initConmponents() {
		txtDescriptionValue = (TextView) findViewById(R.id.equipmentinfo_activity_txt_DescriptionValue);
		txtEquipmentIdValue = (TextView) findViewById(R.id.equipmentinfo_activity_txt_EquipmentIdValue);
		txtEquipmentManufacturerValue = (TextView) findViewById(R.id.equipmentinfo_activity_txt_ManufacturerValue);
		txtEquipmentNameValue = (TextView) findViewById(R.id.equipmentinfo_activity_txt_EquipmentNameValue);
		txtEquipmentStatusValue = (TextView) findViewById(R.id.equipmentinfo_activity_txt_StatusValue);
		txtEquipmentTypeValue = (TextView) findViewById(R.id.equipmentinfo_activity_txt_EquipmentTypeValue);
		txtEquipmentWarrantyValue = (TextView) findViewById(R.id.equipmentinfo_activity_txt_WarrantyPeriodValue);
		txtSeialNumberValue = (TextView) findViewById(R.id.equipmentinfo_activity_txt_SerialNumberValue);
		txtEquipmentSupply = (TextView) findViewById(R.id.equipmentinfo_activity_txt_SupplyValue);
		txtEquipmentPrice = (TextView) findViewById(R.id.equipmentinfo_activity_txt_PriceValue);
		linearEquipmentdocs = (LinearLayout) findViewById(R.id.equipmentinfo_activity_linear_documentlist);
		txtEquipmentDocumentLabel = (TextView) findViewById(R.id.equipmentinfo_activity_txt_DocumentsLabel);
		imageIcon = (ImageView) findViewById(R.id.equipmentinfo_activity_image_mapicon);
		imageViewPhoto = (ImageView) findViewById(R.id.equipmentinfo_activity_imgView_Photo);
		relativeMainBG = (RelativeLayout) findViewById(R.id.equipmentinfo_info_relMainBG);
		relativeEquipmentId = (RelativeLayout) findViewById(R.id.equipmentinfo_activity_rel_EquipmentId);
		relativeEquipmentPhoto = (RelativeLayout) findViewById(R.id.equipmentinfo_activity_rel_bottom);
		// Each creation of this screen counts toward the rating prompt. The counter lives on the
		// application object, so it persists across screens for the life of the process.
		nkltApplication = (NKLTApplication) getApplicationContext();
		nkltApplication.rateCount = nkltApplication.rateCount + 1;

		// The prompt fires only when the counter equals reminderCount exactly: with reminderCount
		// 5, only the fifth opening shows it, and later openings pass it by.
		if (nkltApplication.rateCount == nkltApplication.reminderCount) {
			Util.displayRateDialog(this, getString(R.string.rate_now));
		}
	}

	/** Click listener of all buttons */
	public void onButtonClicked(View v) {
		// Dispatches on the clicked view's id; clicks on any other view do nothing.
		if (v.getId() == R.id.equipmentinfo_activity_btn_Back) {
			finish();
		} else if(v.getId() == R.id.equipmentinfo_activity_imgView_Photo) {
			// myUrl stays null until the task has parsed an image URL, so photo taps before that
			// do nothing.
			if(myUrl!= null){
				Intent intentInfoImage = new Intent(EquipmentInfoActivity.this, EquipmentInfoImageActivity.class);
				intentInfoImage.putExtra("myUrl", myUrl.toString());
				startActivity(intentInfoImage);
			}
	} else if (v.getId() == R.id.equipmentinfo_activity_txt_user_status_action) {
			// The status text set by the task decides the action. "free" in any case opens the map
			// at the stored location; any other text, including an empty status before loading,
			// dials phonenumber.
			if (txtEquipmentStatusValue.getText().toString().equalsIgnoreCase("free")) {
				Intent intentMap = new Intent(EquipmentInfoActivity.this, MapEquipmentActivity.class);
				intentMap.putExtra(getString(R.string.intent_lat), latitude);
				intentMap.putExtra(getString(R.string.intent_lon), longitude);
				intentMap.putExtra(getString(R.string.intent_id), equipmentId);
				intentMap.putExtra(getString(R.string.intent_name), equipmentName);
				startActivity(intentMap);
			} else {
				Util.call(this, phonenumber);
			}
		}
	}

	/** Result of QR code scan */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 0 is the only one handled. A scan that does not return RESULT_OK hides the
		// id row.
		case 0:
			if (resultCode == RESULT_OK) {
				String contents = data.getStringExtra("SCAN_RESULT");
				// Handle successful scan
				equip_id = contents;
				Log.e("TAG", "Content : " + equip_id);
				txtEquipmentIdValue.setText(equip_id);
				relativeEquipmentId.setVisibility(View.VISIBLE);
				// The scanned id goes straight into a new lookup, which reads equip_id when it
				// runs.
				new EquipmentInfoTask(EquipmentInfoActivity.this).execute();
			} else relativeEquipmentId.setVisibility(View.GONE);
		}
	}

	/** Getting equipment info */
	private class EquipmentInfoTask extends AsyncTask<Void, Void, EquipmentInfoModel> {

		private ProgressDialog progressDialog;
		private Context context;
		private WSEquipmentInfo wsEquipmentInfo;
		/**
		 * Decoded image, written in doInBackground and read in onPostExecute; it stays null when
		 * the URL, the download or the decoding fails.
		 */
		private Drawable drawable;
		/**
		 * Overwritten with each document's file inside the loop; the click handlers read their own
		 * view's tag instead.
		 */
		String file;

		public EquipmentInfoTask(Context context) {
			this.context = context;
			// The service object is kept for the life of the task so that onPostExecute can read
			// its success flag, logout flag and message after executeWebservice.
			wsEquipmentInfo = new WSEquipmentInfo(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A cancelable dialog, so a back press cancels it, which cancels the task and, through
			// onCancelled, closes the activity.
			progressDialog = ProgressDialog.show(context, "", getString(R.string.please_wait), true, true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					EquipmentInfoTask.this.cancel(true);
				}
			});
		}

		@Override
		protected EquipmentInfoModel doInBackground(Void... params) {
			Util.registerGCM(EquipmentInfoActivity.this);
			// A blocking call with the current equip_id; its outcome flags are kept in
			// wsEquipmentInfo rather than in the returned model.
			EquipmentInfoModel mEquipmentInfoModel = wsEquipmentInfo.executeWebservice(equip_id);
			if (mEquipmentInfoModel != null) {
				// Any image failure, such as a malformed URL or a network error, is caught and
				// logged. drawable then stays null, while the model is still returned so the text
				// fields are filled.
				try {
					Log.e("TAG", "Image URL : " + mEquipmentInfoModel.getImageUrl());
					myUrl = new URL(mEquipmentInfoModel.getImageUrl());
					if (myUrl != null) {
						InputStream inputStream = (InputStream) myUrl.getContent();
						drawable = Drawable.createFromStream(inputStream, null);
						inputStream.close();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return mEquipmentInfoModel;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancellation, which comes from a back press on the dialog, closes the screen
			// rather than leaving it half loaded.
			EquipmentInfoActivity.this.finish();
		}

		@Override
		protected void onPostExecute(EquipmentInfoModel result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// A success flag of 1 fills the screen. Otherwise a logout flag of 1 shows the logout
			// dialog, and any other outcome shows the service's message.
			if (wsEquipmentInfo.getSuccess() == 1) {
				txtEquipmentNameValue.setText(result.getName());
				txtSeialNumberValue.setText(result.getSerialNumber());
				txtDescriptionValue.setText(result.getDescription());
				txtEquipmentStatusValue.setText(result.getStatus());
				txtEquipmentWarrantyValue.setText(result.getWarrentyPeriod());
				txtEquipmentManufacturerValue.setText(result.getManufacturer());
				txtEquipmentTypeValue.setText(result.getEquipmentType());
				txtEquipmentPrice.setText(result.getEquipmentPrice());
				txtEquipmentSupply.setText(result.getEquipmentSupply());
				phonenumber = result.getPhoneNo();
				// The photo row is made visible only when an image was decoded.
				if(drawable != null){
					relativeEquipmentPhoto.setVisibility(View.VISIBLE);
					imageViewPhoto.setBackgroundDrawable(drawable);
				}
				equipmentName = result.getName();
				// The status decides the icon. "free" shows the map icon and stores the
				// coordinates. For "in use", "placed" or any other status, the icon is hidden when
				// the record's username matches the stored user name (ignoring case); otherwise
				// the call icon is shown.
				if (result.getStatus().equalsIgnoreCase("free")) {
					imageIcon.setVisibility(View.VISIBLE);
					imageIcon.setImageDrawable(getResources().getDrawable(R.drawable.map_icon));
					latitude = result.getLatitude();
					longitude = result.getLongitude();
				} else if (result.getStatus().equalsIgnoreCase("in use")) {
					if (result.getUsername().equalsIgnoreCase(nkltApplication.getString(EquipmentInfoActivity.this, getString(R.string.pref_key_user_name)))) {
						imageIcon.setVisibility(View.GONE);
					} else {
						imageIcon.setVisibility(View.VISIBLE);
						imageIcon.setImageDrawable(getResources().getDrawable(R.drawable.call_icon));
					}
				} else if (result.getStatus().equalsIgnoreCase("placed")) {
					if (result.getUsername().equalsIgnoreCase(nkltApplication.getString(EquipmentInfoActivity.this, getString(R.string.pref_key_user_name)))) {
						imageIcon.setVisibility(View.GONE);
					} else {
						imageIcon.setVisibility(View.VISIBLE);
						imageIcon.setImageDrawable(getResources().getDrawable(R.drawable.call_icon));
					}
				} else {
					if (result.getUsername().equalsIgnoreCase(nkltApplication.getString(EquipmentInfoActivity.this, getString(R.string.pref_key_user_name)))) {
						imageIcon.setVisibility(View.GONE);
					} else {
						imageIcon.setVisibility(View.VISIBLE);
						imageIcon.setImageDrawable(getResources().getDrawable(R.drawable.call_icon));
					}
				}

				// The documents label is shown only when there is at least one document.
				if (result.getDocsList().size() > 0) txtEquipmentDocumentLabel.setVisibility(View.VISIBLE);
				else txtEquipmentDocumentLabel.setVisibility(View.GONE);
				// Each document adds a text row followed by a one-pixel grey divider to
				// linearEquipmentdocs, so three documents add six child views.
				for (int i = 0; i < result.getDocsList().size(); i++) {
					final TextView textFileName = new TextView(EquipmentInfoActivity.this);
					// The view id is set to the list index, which runs from 0 to the number of
					// documents minus one.
					textFileName.setId(i);
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					textFileName.setLayoutParams(params);
					textFileName.setPadding(0, 5, 0, 5);
					LinearLayout myLinear = new LinearLayout(EquipmentInfoActivity.this);
					myLinear.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
					myLinear.setBackgroundColor(getResources().getColor(R.color.color_grey));
					// Uses the same theme test as setTheme, since these generated rows did not
					// exist when setTheme last ran.
					if (nkltApplication.getPreferences().getString(getString(R.string.pref_key_theme), "").equalsIgnoreCase("0"))
						textFileName.setTextAppearance(EquipmentInfoActivity.this, R.style.AppTextSize_Normal_black);
					else textFileName.setTextAppearance(EquipmentInfoActivity.this, R.style.info_AppTextSize_value);
					textFileName.setText(result.getDocsList().get(i).getFileName());
					// The file reference is kept in the tag, so each click handler builds its URL
					// from its own row.
					textFileName.setTag(result.getDocsList().get(i).getFile());
					file = result.getDocsList().get(i).getFile();
					textFileName.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.e("TAG", "clicked..." + textFileName.getText().toString());
							try {
								// Opens a viewer web page, passing the configured docs base URL
								// plus the URL-encoded file reference as its url parameter. If no
								// app can handle the intent, the exception is logged and nothing
								// opens.
								Intent myIntent = new Intent(Intent.ACTION_VIEW,
										Uri.parse("https://docs.google.com/a/vendor.example/gview?embedded=true&url=" + getString(R.string.url_docs)
												+ Uri.encode(textFileName.getTag().toString())));
								startActivity(myIntent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
					});
					// The row is added before its divider, so the dividers fall between the rows
					// and after the last one.
					linearEquipmentdocs.addView(textFileName);
					linearEquipmentdocs.addView(myLinear);
				}
			} else if (wsEquipmentInfo.getIsLogout() == 1) {
				Util.displayLogoutDialog(context, wsEquipmentInfo.getMessage(), true);
			} else {
				Util.displayDialog(EquipmentInfoActivity.this, wsEquipmentInfo.getMessage(), true);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session is opened here and closed in onStop, so it covers the time the
		// screen is visible.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/** Register broadcast receiver */
	protected void registerBaseActivityReceiver() {
		registerReceiver(baseActivityReceiver, Util.INTENT_FILTER);
	}

	/** Unregister broadcast receiver */
	protected void unRegisterBaseActivityReceiver() {
		unregisterReceiver(baseActivityReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBaseActivityReceiver();
	}

	/**
	 * Broadcast receiver
	 */
	public class BaseActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Any other action reaching this receiver is ignored.
			if (intent.getAction().equals("com.nkltutstyr.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION")) {
				EquipmentInfoActivity.this.finish();
			}
		}
	}
}
