/*
 * Runs the logout flow for a given activity. callLogoutProcess shows a confirmation dialog, and
 * choosing yes starts a background task that registers for GCM, logs a Flurry event and calls the
 * logout web service. On success the task empties the application's cached menu lists, resets the
 * stored user id and type, and opens the login screen. On failure it shows the server's message.
 * Cancelling the progress dialog cancels the task and finishes the activity.
 */
package com.fennenix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.view.LoginActivity;
import com.fennenix.webservice.WSLogout;
import com.flurry.android.FlurryAgent;

public class LogoutTask {

	private Activity activity;

	public LogoutTask(Activity activity) {
		this.activity = activity;
	}

	public void callLogoutProcess() {

		AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
		mBuilder.setTitle(activity.getString(R.string.app_name))
				.setMessage(R.string.logout_msg)
				.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(true)
				.setPositiveButton(R.string.logout_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The confirmation dialog is closed first, and the task then shows
								// its own progress dialog.
								new LogoutProcessTask(activity).execute();
							}
						})
				.setNegativeButton(R.string.logout_no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		mBuilder.show();
	}

	private class LogoutProcessTask extends AsyncTask<Void, Void, Void> {
		private NKLTApplication nkltApplication;
		private ProgressDialog progressDialog;
		private WSLogout wsLogout;

		public LogoutProcessTask(Context context) {
			// Built from the outer activity. The context argument only supplies the application
			// object.
			wsLogout = new WSLogout(activity);

			nkltApplication = (NKLTApplication) context
					.getApplicationContext();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = ProgressDialog.show(activity, "",
					activity.getString(R.string.please_wait), true, true);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling makes AsyncTask call onCancelled rather than
							// onPostExecute, so the activity is finished without any success or
							// failure handling.
							LogoutProcessTask.this.cancel(true);

						}
					});
		}

		@Override
		protected Void doInBackground(Void... params) {

			Util.registerGCM(activity);
			FlurryAgent.logEvent("Logout_button_clicked");
			wsLogout.executeWebservice();

			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			activity.finish();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog.isShowing())
				progressDialog.dismiss();

			if (wsLogout.getSuccess() == 1) {

				// The menus are cleared only once the server has logged out, so a failed logout
				// keeps them.
				nkltApplication.menuActivity.clear();
				nkltApplication.menuName.clear();
				nkltApplication.menuTextColor.clear();
				nkltApplication.menuImage.clear();
				nkltApplication.menuColor.clear();

				// Store UserId in pref as 0
				nkltApplication.storeInSharedPreference(
						activity.getString(R.string.pref_key_user_id), 0);

				// Store UserType in pref as ""
				nkltApplication.storeInSharedPreference(
						activity.getString(R.string.pref_key_user_type), "");

				// Navigate to Login Page
				Intent intent = new Intent(activity, LoginActivity.class);
				// CLEAR_TOP removes activities above an existing login screen in the task, and the
				// current activity is finished right after.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				activity.startActivity(intent);
				activity.finish();
			} else {
				// On failure the menus and the stored user stay as they were and the activity
				// remains open.
				Util.displayDialog(activity, wsLogout.getMessage(), false);
			}
		}

	}
}
