package com.fennenix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.fragments.HomeFragment;
import com.fennenix.view.AddEquipmentInfoActivity;
import com.fennenix.view.EquipmentReserveActivity;
import com.fennenix.view.LoginActivity;
import com.fennenix.view.ReportDamageActivity;
import com.fennenix.webservice.WSNotify;
import com.fennenix.webservice.WebService;
import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;
import com.google.zxing.client.android.CaptureActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: dialogs, language, GCM registration, scanner, images and colours.
 */
public class Util {

	/** Action of the broadcast that closes every open screen, sent on a forced logout. */
	public static final String FINISH_ALL_ACTIVITIES_ACTION = "com.nkltutstyr.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION";
	public static final IntentFilter INTENT_FILTER = new IntentFilter(FINISH_ALL_ACTIVITIES_ACTION);

	/** The same sender id that GCMIntentService passes to its super class. */
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/** Language codes in the order of the language spinner rows in SettingsFragment. */
	private static final String[] LANGUAGE_CODES = { "ar", "zh_CN", "zh_TW", "da", "en", "fi", "fr", "de",
			"hi", "it", "lv", "lt", "nb", "pl", "pt", "pt-rBR", "ro", "ru", "es-rES", "es", "sv", "tr" };
	private static final String DEFAULT_LANGUAGE = "nb";

	/**
	 * Common dialog with an Ok button. With isFinish the activity is closed on Ok.
	 */
	public static void displayDialog(final Context context, String message, final boolean isFinish) {
		okDialog(context, message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (isFinish)
					((Activity) context).finish();
			}
		});
	}

	/** The app's alert: its name as title, not cancelable, one Ok button. */
	private static void okDialog(Context context, String message, DialogInterface.OnClickListener onOk) {
		new AlertDialog.Builder(context).setTitle(context.getString(R.string.app_name)).setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
				.setPositiveButton("Ok", onOk).show();
	}

	/**
	 * Plain dialog with the given title and an Ok button.
	 */
	public static void displayDialogNormalMessage(String title, String message, Context context) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("Ok", null).show();
	}

	/**
	 * The server ended the session. On Ok the stored user is cleared as on logout, every open
	 * screen is told to close and the login screen opens.
	 */
	public static void displayLogoutDialog(final Context context, String message, final boolean isFinish) {
		okDialog(context, message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();
				nkltApplication.storeInSharedPreference(context.getString(R.string.pref_key_user_id), 0);
				nkltApplication.storeInSharedPreference(context.getString(R.string.pref_key_user_type), "");
				nkltApplication.menuActivity.clear();
				nkltApplication.menuName.clear();
				nkltApplication.menuTextColor.clear();
				nkltApplication.menuImage.clear();
				nkltApplication.menuColor.clear();

				context.sendBroadcast(new Intent(FINISH_ALL_ACTIVITIES_ACTION));
				Intent intent = new Intent(context, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				if (isFinish && context instanceof Activity)
					((Activity) context).finish();
			}
		});
	}

	/**
	 * Asks the user to rate the app. Remind me later starts the count again, rate now and no
	 * thanks stop the reminder for this run.
	 */
	public static void displayRateDialog(final Activity activity, String message) {
		final NKLTApplication nkltApplication = (NKLTApplication) activity.getApplicationContext();
		new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.app_name))
				.setMessage(message)
				.setPositiveButton(R.string.rate_app, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						nkltApplication.reminderCount = -1;
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("market://details?id=" + activity.getPackageName())));
						} catch (ActivityNotFoundException e) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("https://play.google.com/store/apps/details?id="
											+ activity.getPackageName())));
						}
					}
				})
				.setNeutralButton(R.string.rate_remind_me_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						nkltApplication.rateCount = 0;
					}
				})
				.setNegativeButton(R.string.rate_no_thanks, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						nkltApplication.reminderCount = -1;
					}
				}).show();
	}

	/**
	 * Yes/No question before leaving the add equipment screen or sending a damage report without
	 * a description.
	 */
	public static void displaySaveDialog(final Activity activity, String message) {
		new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.app_name))
				.setMessage(message)
				.setPositiveButton(R.string.logout_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (activity instanceof AddEquipmentInfoActivity) {
							((AddEquipmentInfoActivity) activity).saveEquipmentDtl();
						} else if (activity instanceof ReportDamageActivity) {
							((ReportDamageActivity) activity).focasableEditText();
							((ReportDamageActivity) activity).popKeyboard();
						}
					}
				})
				.setNegativeButton(R.string.logout_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (activity instanceof AddEquipmentInfoActivity) {
							activity.finish();
						} else if (activity instanceof ReportDamageActivity) {
							((ReportDamageActivity) activity).showReportDamageAlert();
						}
					}
				}).show();
	}

	/**
	 * The equipment is held by someone else: offer Call (only with a phone), Notify and Reserve.
	 */
	public static void alertCallReserveNotifyDialog(Activity activity, String message, String phone,
			String equipId, boolean hasPhone) {
		alertCallReserveNotify(activity, message, phone, equipId, hasPhone, false);
	}

	/**
	 * Same as alertCallReserveNotifyDialog, with Continue to scan the next item of the batch.
	 */
	public static void alertCallReserveNotifyDialogBatch(Activity activity, String message, String phone,
			String equipId) {
		boolean hasPhone = phone != null && !phone.trim().equals("") && !phone.equalsIgnoreCase("null")
				&& !phone.equals("0");
		alertCallReserveNotify(activity, message, phone, equipId, hasPhone, true);
	}

	private static void alertCallReserveNotify(final Activity activity, String message, final String phone,
			final String equipId, final boolean hasPhone, boolean isBatch) {
		int items;
		if (isBatch) {
			items = hasPhone ? R.array.call_notify_reserve_arrays_continue : R.array.notify_reserve_arrays_continue;
		} else {
			items = hasPhone ? R.array.call_notify_reserve_arrays : R.array.notify_reserve_arrays;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// A list hides the message, so the message is shown as the title.
		TextView title = new TextView(builder.getContext());
		title.setText(message);
		title.setPadding(40, 30, 40, 10);
		builder.setCustomTitle(title);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Without a phone the list starts at Notify.
				int choice = hasPhone ? which : which + 1;
				if (choice == 0) {
					call(activity, phone);
				} else if (choice == 1) {
					new NotifyTask(activity, equipId).execute();
				} else if (choice == 2) {
					Intent intent = new Intent(activity, EquipmentReserveActivity.class);
					intent.putExtra(activity.getString(R.string.intent_equip_id), equipId);
					activity.startActivity(intent);
				} else if (HomeFragment.HomeContext != null && HomeFragment.HomeContext.getActivity() == activity) {
					// The fragment starts the scanner so that the result comes back to it.
					HomeFragment.HomeContext.openQRCodeScanner(activity);
				} else {
					openQRCodeScanner(activity);
				}
			}
		});
		builder.setNegativeButton(R.string.alert_cancel, null);
		builder.show();
	}

	/**
	 * Asks the server to notify the holder of the equipment and shows its answer.
	 */
	private static class NotifyTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;
		private WSNotify mNotify;
		private Activity context;
		private String equipId;

		public NotifyTask(Activity context, String equipId) {
			this.context = context;
			this.equipId = equipId;
			mNotify = new WSNotify(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait), true, false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			mNotify.executeWebservice(context, equipId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			if (mNotify.getIsLogout() == 1)
				displayLogoutDialog(context, mNotify.getMessage(), true);
			else
				displayDialog(context, mNotify.getMessage(), false);
		}
	}

	/**
	 * Opens the QR scanner. The result comes back to the activity with request code 0.
	 */
	public static void openQRCodeScanner(Activity activity) {
		FlurryAgent.logEvent("Scan_QR_called");
		Intent intent = new Intent(activity, CaptureActivity.class);
		intent.setAction("com.google.zxing.client.android.SCAN");
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		activity.startActivityForResult(intent, 0);
	}

	/**
	 * Applies the stored language (pref_key_language, default "nb") to the resources.
	 */
	public static void setLanguage(Context context) {
		String language = ((NKLTApplication) context.getApplicationContext()).getPreferences()
				.getString(context.getString(R.string.pref_key_language), DEFAULT_LANGUAGE);
		Locale locale;
		if (language.equals("zh_CN")) {
			locale = Locale.SIMPLIFIED_CHINESE;
		} else if (language.equals("zh_TW")) {
			locale = Locale.TRADITIONAL_CHINESE;
		} else if (language.contains("-r")) {
			// "pt-rBR" and "es-rES" carry a country after "-r".
			String[] parts = language.split("-r");
			locale = new Locale(parts[0], parts[1]);
		} else {
			locale = new Locale(language);
		}
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.locale = locale;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}

	/** Language code of a language spinner row. */
	public static String getshortName(int position) {
		if (position >= 0 && position < LANGUAGE_CODES.length)
			return LANGUAGE_CODES[position];
		return DEFAULT_LANGUAGE;
	}

	/** Language spinner row of a language code. */
	public static int getPostionOfIndex(String language) {
		int position = Arrays.asList(LANGUAGE_CODES).indexOf(language);
		return position >= 0 ? position : getPostionOfIndex(DEFAULT_LANGUAGE);
	}

	/**
	 * Registers with GCM when there is no registration id yet, else stores the id. Devices
	 * without GCM are skipped.
	 */
	public static void registerGCM(Context context) {
		try {
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
			String registrationId = GCMRegistrar.getRegistrationId(context);
			if (registrationId.equals("")) {
				GCMRegistrar.register(context, SENDER_ID);
			} else {
				((NKLTApplication) context.getApplicationContext()).storeInSharedPreference(
						context.getString(R.string.pref_device_token), registrationId);
			}
		} catch (Exception e) {
			Log.e("Util", "GCM registration failed: " + e);
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		return WebService.isNetworkAvailable(context);
	}

	public static boolean isGpsEnable(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isEmailValid(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static void hideSoftKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Opens the dialler with the number. A context that is not an activity (the GCM service)
	 * needs a new task.
	 */
	public static void call(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static int convertDpToPixels(int dp, Context context) {
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}

	/** Drawable id of a drawable name. */
	public static int getResID(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/**
	 * The one file the camera writes its picture to, in the NKLTUstyr folder of the external
	 * storage.
	 */
	public static String getImagePath(Context context) {
		File folder = new File(Environment.getExternalStorageDirectory(), "NKLTUstyr");
		if (!folder.exists())
			folder.mkdirs();
		return new File(folder, "equipment_image.jpg").getAbsolutePath();
	}

	/**
	 * File path of an image picked from the gallery, or null when it has none.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		Uri contentUri = uri;
		String selection = null;
		String[] selectionArgs = null;
		if (DocumentsContract.isDocumentUri(context, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
			// A document id such as "image:12" names a row of the media store.
			contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			selection = MediaStore.Images.Media._ID + "=?";
			selectionArgs = new String[] { DocumentsContract.getDocumentId(uri).split(":")[1] };
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(contentUri,
				new String[] { MediaStore.Images.Media.DATA }, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				path = cursor.getString(0);
			cursor.close();
		}
		return path;
	}

	/** Rotation in degrees that the EXIF orientation of the image asks for. */
	public static int checkExIfInfo(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
				return 90;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				return 180;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
				return 270;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** Downloads and decodes an image, or null when that fails. */
	public static Bitmap GetBitmapfromUrl(String url) {
		try {
			InputStream input = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			input.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The current time as the server's date text. */
	public static String convertMillisecondsToDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
	}

	/** The server's colour number of a colour: its red, green and blue as one number. */
	public static long getLongColor(int red, int green, int blue) {
		return (red << 16) | (green << 8) | blue;
	}

	/** Opaque ARGB colour of the server's colour number. */
	public static int getLong2argb(String color) {
		return 0xFF000000 | (int) Long.parseLong(color);
	}
}
