/*
 * Lets the user mark a damage photo with a draggable arrow, write a description and upload both
 * for an equipment id. onCreate shows the photo from the path in the intent extras. A camera shot
 * is decoded through rotateImage with the angle from Util.checkExIfInfo, and a library pick is
 * decoded downsampled. The arrow's touch listener moves it within the photo and keeps its top-left
 * in newX/newY. On confirmation getFinalImagePath returns either the original path or a PNG of the
 * photo with the arrow drawn at newX/newY, and DamageEquipmentTask uploads that file with the
 * trimmed description. A receiver registered in onCreate and unregistered in onDestroy closes the
 * screen on a finish-all broadcast.
 */
package com.fennenix.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fennenix.R;
import com.fennenix.common.BitmapWork;
import com.fennenix.common.NKLTApplication;
import com.fennenix.util.Util;
import com.fennenix.webservice.WSReportDamage;
import com.fennenix.webservice.WebService;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ReportDamageActivity extends Activity {
	// Parameters Recive from Previous Screen
	private String equip_id = "", image_path = "";

	// Layout Properties
	private ImageView imgDamage;
	private EditText edDescription;
	private Button btnArrow;
	private ImageView imgArrow;
	private BitmapWork mBitmapWork;
	/**
	 * Set on ACTION_DOWN and again on ACTION_UP; ACTION_MOVE events only move the arrow while it
	 * is true.
	 */
	private boolean inDragMode = false;

	/**
	 * Top-left of the arrow in its AbsoluteLayout. It is written by the drag handler and by the
	 * delayed runnable in onCreate, and getFinalImagePath uses it both as the draw offset and to
	 * restore the arrow's layout.
	 */
	private int newX;
	private int newY;
	/**
	 * Measured size of the photo view, filled in once by the global layout listener; both stay 0
	 * until that first layout pass.
	 */
	private int finalWidth;
	private int finalHeight;
	/**
	 * Compared with the int extras of the same names to pick how the incoming photo is decoded.
	 */
	private final int CAPTURE_SNAP = 1;
	private final int ADD_FROM_LIBRARY = 2;

	private Canvas mCanvas;

	/**
	 * Distance from the touch point to the arrow's left/top, taken on ACTION_DOWN so that dragging
	 * keeps the arrow at the spot where it was grabbed.
	 */
	private int selectedImageViewX;
	private int selectedImageViewY;
	/**
	 * Height in dp given to the decoders, converted to pixels, as the target size of the loaded
	 * photo.
	 */
	private int imageSize = 350;
	private int edtTextHeight = 80;
	private Bitmap reportImageBitmap, reportArrowBitmap,
			mergeImageBackgroundBitmap;
	private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reportdamage_activity);
		mBitmapWork = new BitmapWork();
		// Layout Initialization
		imgArrow = (ImageView) findViewById(R.id.reportdamage_activity_img_arrow);
		btnArrow = (Button) findViewById(R.id.reportdamage_activity_btn_arrow);
		btnArrow.setTag(0);
		imgDamage = (ImageView) findViewById(R.id.reportdamage_activity_imgView_Photo);
		edDescription = (EditText) findViewById(R.id.reportdamage_activity_ed_Description);

		// The listener removes itself on its first call, so the measured size is recorded only
		// once. The removal method is chosen by SDK level because removeOnGlobalLayoutListener
		// exists only from Jelly Bean on.
		ViewTreeObserver vto = imgDamage.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) imgDamage
						.getLayoutParams();
				ViewTreeObserver obs = imgDamage.getViewTreeObserver();
				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
					obs.removeOnGlobalLayoutListener(this);
				else
					obs.removeGlobalOnLayoutListener(this);
				finalWidth = imgDamage.getMeasuredWidth();
				finalHeight = imgDamage.getMeasuredHeight();
				Log.e("TAG", "height:" + finalHeight + " Width:" + finalWidth);
			}
		});

		// The counter goes up each time this screen is created, and the rating dialog appears only
		// on the visit where it equals reminderCount exactly.
		NKLTApplication nkltApplication = (NKLTApplication) getApplicationContext();
		nkltApplication.rateCount++;
		if (nkltApplication.rateCount == nkltApplication.reminderCount) {
			Util.displayRateDialog(this, getString(R.string.rate_now));
		}

		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			equip_id = getIntent().getExtras().getString("EQUIPMENT_ID");
			image_path = getIntent().getExtras().getString(
					"CHOOSE_FROM_GALLERY_IMAGE_PATH");
			// A null or empty path, or the literal text "null", shows the gallery alert and no
			// photo is loaded.
			if (!TextUtils.isEmpty(image_path)
					&& !image_path.equalsIgnoreCase("null")) {
				if (intent.getExtras().containsKey("CAPTURE_SNAP")
						&& intent.getExtras().getInt("CAPTURE_SNAP") == CAPTURE_SNAP) {
					try {

						// A camera shot is rotated by the angle read from the file while decoding;
						// any failure is only logged and leaves the image view empty.
						int currentRotation = Util.checkExIfInfo(image_path);
						imgDamage
								.setImageBitmap(mBitmapWork.rotateImage(
										currentRotation,
										image_path,
										Util.convertDpToPixels(finalWidth,
												ReportDamageActivity.this),
										Util.convertDpToPixels(imageSize,
												ReportDamageActivity.this)));
					} catch (Exception e) {
						Log.e("Error", e.toString());
					}
				} else if (intent.getExtras().containsKey("ADD_FROM_LIBRARY")
						&& intent.getExtras().getInt("ADD_FROM_LIBRARY") == ADD_FROM_LIBRARY) {
					// A library image is decoded downsampled with no rotation step.
					imgDamage.setImageBitmap(mBitmapWork
							.decodeSampledBitmapFromResource(
									image_path,
									Util.convertDpToPixels(finalWidth,
											ReportDamageActivity.this),
									Util.convertDpToPixels(imageSize,
											ReportDamageActivity.this)));
				}
			} else {
				Util.displayDialog(this,
						getString(R.string.gallary_pic_alert), true);
			}
		}

		imgArrow.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					inDragMode = true;
					Log.e("Action Move Drag :", "action down " + inDragMode);
					selectedImageViewX = Math.abs((int) event.getRawX()
							- ((ImageView) view).getLeft());
					selectedImageViewY = Math.abs((int) event.getRawY()
							- ((ImageView) view).getTop());
					((ImageView) view).bringToFront();

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					inDragMode = true;

				} else if (event.getAction() == MotionEvent.ACTION_MOVE
						&& inDragMode) {
					Log.e("Action Move Drag :", "Drag Mode True");
					Log.v("Image Width :", "" + imgDamage.getWidth());
					Log.v("Image Height :", "" + imgDamage.getHeight());
					// The new top-left is the finger position less the grab offset. For example, a
					// finger at raw (300, 500) that grabbed the arrow 20 px from its left and 30
					// px from its top gives (280, 470).
					newX = (int) event.getRawX() - selectedImageViewX;
					newY = (int) event.getRawY() - selectedImageViewY;
					Log.d("New X :", "" + newX);
					Log.d("New Y :", "" + newY);
					// Follows the finger while the arrow's top-left stays strictly inside the photo,
					// less 76 px across and 84 px down. For example, a 600x400 photo allows newX
					// 1..523 and newY 1..315.
					if (newX > 0 && newX < imgDamage.getWidth() - 76) {
						if (newY > 0 && newY < imgDamage.getHeight() - 84) {
							Log.v("else ", "Else Condition");
							ImageView slide = (ImageView) findViewById(R.id.reportdamage_activity_img_arrow);
							AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
									slide.getWidth(), slide.getHeight(), newX,
									newY);
							slide.setLayoutParams(lp);
						} else {
							Log.v("Action Move Drag Y:", "Drag Mode False");
							// Y is out of range here: a positive value snaps to the bottom limit
							// and anything else to 0. For example, with a photo 400 px high, newY
							// 350 becomes 316. X is clamped into range as well.
							if (newY > 0) {
								newY = imgDamage.getHeight() - 84;
							} else {
								newY = 0;
							}

							if (newX >= imgDamage.getWidth() - 76) {
								newX = imgDamage.getWidth() - 76;
							} else if (newX < 0) {
								newX = 0;
							}
						}
					} else {
						Log.v("Action Move Drag X:", "Drag Mode False");
						// X is out of range: a positive value snaps to the right limit and
						// anything else to 0, then Y is clamped the same way.
						if (newX > 0) {
							newX = imgDamage.getWidth() - 76;
						} else {
							newX = 0;
						}
						if (newY >= imgDamage.getHeight() - 84) {
							newY = imgDamage.getHeight() - 84;
						} else if (newY < 0) {
							newY = 0;
						}
					}
					// Past an edge the arrow is held at the clamped position, where the report draws it.
					imgArrow.setLayoutParams(new AbsoluteLayout.LayoutParams(imgArrow.getWidth(),
							imgArrow.getHeight(), newX, newY));
				}
				// Consuming every event keeps the ACTION_MOVE and ACTION_UP events coming to this
				// listener.
				return true;
			}
		});

		Handler handler = new Handler();
		// After three seconds newX/newY are read back from the arrow's real position. A report
		// saved without any drag then draws the arrow where the layout put it, not at 0,0.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				newX = (int) imgArrow.getX();
				newY = (int) imgArrow.getY();
			}
		}, 3000L);
		registerBaseActivityReceiver();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Store the scanned QR code as the equipment id
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				equip_id = contents;
				Log.e("TAG", "Content : " + contents);
			} else if (resultCode == RESULT_CANCELED) {
				// A cancelled scan for request code 0 closes this screen.
				finish();
			}
		}
	}

	/**
	 * Picks the action by the clicked view's id: back, add, or toggle the arrow.
	 */
	public void onButtonClicked(View v) {
		if (v.getId() == R.id.reportdamage_activity_btn_Back) {
			finish();
		} else if (v.getId() == R.id.reportdamage_activity_btn_Add) {
			Util.hideSoftKeyboard(this);
			// An empty description opens the save dialog instead of the upload confirmation.
			if (TextUtils.isEmpty(edDescription.getText().toString())) {
				Util.displaySaveDialog(this,
						getString(R.string.val_want_add_description));
			} else {
				showReportDamageAlert();
			}
		} else if (v.getId() == btnArrow.getId()) {
			// The tag starts as the Integer 0 and is later set to the strings "0"/"1"; comparing
			// through toString handles both types.
			if (btnArrow.getTag().toString().equalsIgnoreCase("0")) {
				imgArrow.setVisibility(View.VISIBLE);
				btnArrow.setBackgroundResource(R.drawable.btn_removearrow);
				btnArrow.setTag("1");
				FlurryAgent.logEvent("Annotation_start");
			} else {
				imgArrow.setVisibility(View.GONE);
				btnArrow.setBackgroundResource(R.drawable.btn_addarrow);
				btnArrow.setTag("0");
				FlurryAgent.logEvent("Annotation_stop");
			}
		}
	}

	// Move focus to the description field
	public void focasableEditText() {
		edDescription.requestFocus();
	}

	public void showReportDamageAlert() {
		// The merged image is written before the dialog appears, so the No button has to delete it
		// again.
		final String finalImagePath = getFinalImagePath();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.report_damage_msg));
		// Add the buttons
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.logout_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (WebService
								.isNetworkAvailable(ReportDamageActivity.this)) {
							// The task receives the image path as its only parameter.
							new DamageEquipmentTask(ReportDamageActivity.this)
									.execute(finalImagePath);
						} else {
							Util.displayDialog(ReportDamageActivity.this,
									getString(R.string.val_internet_connection),
									false);
						}
					}
				});
		builder.setNegativeButton(getString(R.string.logout_no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// No button clicked: discard the merged temp image
						dialog.dismiss();
						FlurryAgent.logEvent("Report_damage_upload_no_button_clicked");
						// When no arrow was shown, finalImagePath is image_path itself, and this
						// check keeps the user's original photo from being deleted.
						if (!finalImagePath.equalsIgnoreCase(image_path)) {
							File f = new File(finalImagePath);
							if (f.exists()) {
								f.delete();
							}
						}
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// Report Damage Web Service
	private class DamageEquipmentTask extends AsyncTask<String, Void, Void> {
		private WSReportDamage wsReportDamage;
		/**
		 * Cancelable progress dialog; cancelling it cancels the task, and onCancelled then
		 * finishes the activity.
		 */
		private ProgressDialog progressDialog;
		private Context context;

		public DamageEquipmentTask(Context context) {
			this.context = context;
			this.wsReportDamage = new WSReportDamage(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.progressDialog = ProgressDialog.show(this.context, "",
					getString(R.string.please_wait), true, true);
			this.progressDialog.setCanceledOnTouchOutside(false);
			this.progressDialog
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
			finish();
		}

		@Override
		protected Void doInBackground(String... params) {
			// GCM registration runs on the worker thread before the upload. The description is
			// trimmed and sent with the equipment id and the image path.
			Util.registerGCM(ReportDamageActivity.this);
			FlurryAgent.logEvent("Report_damage_upload_yes_button_clicked");
			Log.e("doInBackground", edDescription.getText().toString().trim());
			wsReportDamage.uploadImage(equip_id, edDescription.getText()
					.toString().trim(), params[0], true);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss Current Progress Dialogue
			if (this.progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}

			// Checking Success
			if (wsReportDamage.getSuccess() == 1) {
				edDescription.setText("");
				Util.displayDialog(ReportDamageActivity.this,
						wsReportDamage.getMessage(), true);
			}

			else if (wsReportDamage.getIsLogout() == 1) {
				Util.displayLogoutDialog(this.context,
						wsReportDamage.getMessage(), true);
			} else {
				Util.displayDialog(ReportDamageActivity.this,
						wsReportDamage.getMessage(), false);
			}

		}

	}

	private String getFinalImagePath() {
		String returnPath = "";
		if (imgArrow.getVisibility() == View.VISIBLE) {
			// Getting Report Damage Image as Bitmap
			mergeImageBackgroundBitmap = Bitmap.createBitmap(
					imgDamage.getMeasuredWidth(), imgDamage.getMeasuredHeight(),
					Bitmap.Config.ARGB_8888);
			imgDamage.setDrawingCacheEnabled(true);
			// The view is laid out at 0,0 with its measured size before the cache is built. The
			// cache bitmap is copied with createBitmap because disabling the cache right after
			// clears it.
			imgDamage.layout(0, 0, imgDamage.getMeasuredWidth(),
					imgDamage.getMeasuredHeight());
			imgDamage.buildDrawingCache(true);
			reportImageBitmap = Bitmap.createBitmap(imgDamage.getDrawingCache());
			imgDamage.setDrawingCacheEnabled(false); // clear drawing cache

			// Merge ImageArrow Into ImageViewerBackGround
			mCanvas = new Canvas(mergeImageBackgroundBitmap);
			mCanvas.drawBitmap(reportImageBitmap, 0, 0, null);

			// Making Arrow Image Ready
			imgArrow.setDrawingCacheEnabled(true);
			// Laying the arrow out at 0,0 for the capture moves it on screen; after the file is
			// written it is put back at newX/newY.
			imgArrow.layout(0, 0, imgArrow.getMeasuredWidth(),
					imgArrow.getMeasuredHeight());
			imgArrow.buildDrawingCache(true);
			reportArrowBitmap = Bitmap.createBitmap(imgArrow.getDrawingCache());
			imgArrow.setDrawingCacheEnabled(false); // clear drawing cache

			// Drawing Image Arrow Into Canvas
			mCanvas.drawBitmap(reportArrowBitmap, newX, newY, null);
			try {

				File mFile;
				// A single fixed file name in the external cache directory, so each confirmation
				// overwrites the previous merged image.
				mFile = new File(getExternalCacheDir() + File.separator
						+ getString(R.string.app_name) + "temp.png");

				FileOutputStream mFileOutputStream = new FileOutputStream(mFile);
				mergeImageBackgroundBitmap.compress(Bitmap.CompressFormat.PNG,
						100, mFileOutputStream);
				mFileOutputStream.flush();
				mFileOutputStream.close();
				AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
						imgArrow.getWidth(), imgArrow.getHeight(), newX, newY);
				imgArrow.setLayoutParams(lp);
				returnPath = mFile.getAbsolutePath();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// With no arrow the original photo path is uploaded unchanged and no file is written.
			returnPath = image_path;
		}
		Log.e("Final Report Damage Image Path", returnPath);
		return returnPath;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Flurry Starts
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Flurry Ends
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTheme();
		// Reapplies the chosen language on each resume.
		Util.setLanguage(this);
	}

	// No theme is applied
	private void setTheme() {
	}

	public void popKeyboard() {
		// Posting to the field's queue defers the keyboard request until the view has processed
		// what is already pending.
		edDescription.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imgr = (InputMethodManager) edDescription
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imgr.showSoftInput(edDescription, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	protected void registerBaseActivityReceiver() {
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
			// Only this action closes the screen; other broadcasts matching the filter are
			// ignored.
			if (intent.getAction().equals("com.nkltutstyr.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION")) {
				finish();
			}
		}
	}
}
