/*
 * Signs a user in and sends them on to the walkthrough or the main screen. onCreate fills the user
 * name from shared preferences when one was saved, stores the Android ID and a launch counter on
 * the application object, and shows the app version. A login tap checks the two fields and the
 * network, then LoginTask calls WSLogin off the main thread. On success onPostExecute runs
 * rememberMe and then goToMainActivity; on failure it shows the service's message. Flurry sessions
 * open in onStart and close in onStop.
 */
package com.fennenix.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.util.Util;
import com.fennenix.webservice.WSGetDeskboard;
import com.fennenix.webservice.WSLogin;
import com.fennenix.webservice.WebService;
import com.flurry.android.FlurryAgent;

public class LoginActivity extends BaseActivity {

	private EditText edUserName, edPassword;
	private TextView txtFindMore, txtVersionNamber;
	/**
	 * Application object whose shared preferences and counters this screen reads and writes.
	 */
	NKLTApplication nkltapplication;
	/**
	 * Its state at the moment of a successful login decides whether the user name is kept for next
	 * time.
	 */
	private CheckBox chkRememberMe;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.copy_of_login_activity2);
		nkltapplication = (NKLTApplication) getApplicationContext();

		edUserName = (EditText) findViewById(R.id.login_activity_ed_username);
		edPassword = (EditText) findViewById(R.id.login_activity_ed_password);
		txtFindMore = (TextView) findViewById(R.id.login_activity_txt_WebUrl);
		txtVersionNamber = (TextView) findViewById(R.id.activity_login_txt_version_code);
		chkRememberMe = (CheckBox) findViewById(R.id.checkbox_remember_me);

		// Restore remembered user name

		if (nkltapplication
				.getPreferences()
				.getString(
						getResources().getString(
								R.string.pref_key_user_name_login), "")
				.equalsIgnoreCase("")) {
			// The stored name is empty both when remember-me was off at the last login and when no
			// login has saved one yet, so either way the box starts unchecked and the field stays
			// blank.
			chkRememberMe.setChecked(false);
		} else {

			edUserName
					.setText(nkltapplication
							.getPreferences()
							.getString(
									getResources().getString(
											R.string.pref_key_user_name_login),
									""));
			chkRememberMe.setChecked(true);
		}

		// Set Underline in Text View

		SpannableString content = new SpannableString(
				getString(R.string.login_find_label));
		// The span runs from 0 to the full length, so the whole label is underlined; taps on it
		// are handled in onButtonClicked.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		txtFindMore.setText(content);
		// Device Identifier

		NKLTApplication nkltApplication = (NKLTApplication) getApplicationContext();
		// The ID is kept on the application object rather than in this activity, so it outlives
		// this screen.
		nkltApplication.deviceId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		Log.v("TAG Device ID" + nkltApplication.deviceId, "");

		// Display Rate Now Dialog

		nkltApplication.rateCount++;
		// The counter rises on every onCreate, including recreation after rotation, and the dialog
		// needs an exact match. With reminderCount 3, the third creation shows it and the fourth
		// does not, as far as this class changes the counter.
		if (nkltApplication.rateCount == nkltApplication.reminderCount) {
			Util.displayRateDialog(LoginActivity.this, getString(R.string.rate_now));
		}

		// Display Version Name
		try {
			// Flags 0 asks only for basic package data; if the lookup fails, the label keeps
			// whatever text the layout gave it.
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String versionNumber = pinfo.versionName;

			txtVersionNamber.setText("Version : " + versionNumber);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * One handler serves the login button, the forgot-password text and the find-out link, chosen
	 * by view id.
	 */
	public void onButtonClicked(View v) {

		// Login Button
		if (v.getId() == R.id.login_activity_btn_login) {

			if (WebService.isNetworkAvailable(getApplicationContext())) {

				// The checks run in this order, so when both fields are blank the user-name
				// message is the one shown.
				if (edUserName.getText().toString().trim().length() == 0) {
					Util.displayDialog(LoginActivity.this, getString(R.string.val_enter_username), false);

				} else if (edPassword.getText().toString().trim().length() == 0) {

					Util.displayDialog(LoginActivity.this, getString(R.string.val_enter_passowrd), false);
				} else if (edUserName.getText().toString().trim().length() == 0
						&& edPassword.getText().toString().trim().length() == 0) {

					Util.displayDialog(LoginActivity.this,
							getString(R.string.val_enter_username_password), false);

				} else {
					// The network is checked again just before the task starts.
					if (WebService.isNetworkAvailable(LoginActivity.this))
						new LoginTask(LoginActivity.this).execute();
					else
						Util.displayDialog(LoginActivity.this, getString(R.string.val_internet_connection), false);

				}
			} else {

				// internet is not connected
				Util.displayDialog(LoginActivity.this, getString(R.string.val_internet_connection), false);
			}
		}

		// Forgot Password

		else if (v.getId() == R.id.login_activity_txt_forgot_password) {
			FlurryAgent.logEvent("Forgot_password_button_clicked");
			Intent intent = new Intent(getApplicationContext(), ForgotPasswordActivity.class);
			startActivity(intent);
		}

		// For opening a Web
		else if (v.getId() == R.id.login_activity_txt_WebUrl) {
			FlurryAgent.logEvent("Find_Out_Label_clicked");
			// Opens the address held in string resources in whatever app handles ACTION_VIEW.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.login_find_url)));
			startActivity(browserIntent);
		}
	}

	/**
	 * Runs only after a successful login. It stores the user-name field's text as typed, not
	 * trimmed. Clearing writes an empty string, which onCreate reads as nothing remembered.
	 */
	private void rememberMe() {

		if (chkRememberMe.isChecked()) {

			nkltapplication.storeInSharedPreference(
					getResources().getString(R.string.pref_key_user_name_login), edUserName.getText().toString());

			nkltapplication.storeInSharedPreference(
					getResources().getString(R.string.pref_key_remember_me), true);
		} else {

			nkltapplication.storeInSharedPreference(
					getResources().getString(R.string.pref_key_user_name_login), "");

			nkltapplication.storeInSharedPreference(
					getResources().getString(R.string.pref_key_remember_me), false);
		}

	}

	/**
	 * The login result is not returned through the Void result; onPostExecute reads it from the
	 * wsLogin object. An AsyncTask can execute only once, so each login tap builds a new task.
	 */
	private class LoginTask extends AsyncTask<Void, Void, Void> {

		private Activity context;
		private ProgressDialog progressDialog;
		private WSLogin wsLogin;

		public LoginTask(Activity context) {

			this.context = context;
			wsLogin = new WSLogin(context);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The final true makes the dialog cancelable with Back, while the next line blocks
			// cancelling by an outside touch.
			progressDialog = ProgressDialog.show(context, "", "Please wait...", true, true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

					// cancel(true) makes onCancelled run instead of onPostExecute, and onCancelled
					// finishes the activity, so backing out of the wait closes the login screen.
					LoginTask.this.cancel(true);
				}
			});

		}

		@Override
		protected Void doInBackground(Void... params) {

			// GCM registration runs on the same background thread before the login request, so the
			// request waits for it.
			Util.registerGCM(LoginActivity.this);
			FlurryAgent.logEvent("Login_button_clicked");
			wsLogin.executeWebservice(edUserName.getText().toString().trim(), edPassword.getText().toString()
					.trim());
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

			// Only a success value of exactly 1 counts; any other value shows the service's
			// message instead.
			if (wsLogin.getSuccess() == 1) {
				rememberMe();
				goToMainActivity();
			}

			else

				Util.displayDialog(LoginActivity.this, wsLogin.getMessage(), false);
		}

	}

	@Override
	protected void onStart() {

		super.onStart();

		// Ties the Flurry session to the time this screen is visible; onStop ends it.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	}

	@Override
	protected void onStop() {

		super.onStop();

		FlurryAgent.onEndSession(this);
	}

	private class DeskBoardTask extends AsyncTask<Void, Void, Void> {

		private Activity context;
		private ProgressDialog progressDialog;
		private NKLTApplication nkltApplication;

		private WSGetDeskboard wsGetDeskboard;

		public DeskBoardTask(Activity context) {

			this.context = context;
			wsGetDeskboard = new WSGetDeskboard(context);
			nkltApplication = (NKLTApplication) context.getApplicationContext();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = ProgressDialog.show(context, "", getString(R.string.please_wait), true, true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					DeskBoardTask.this.cancel(true);

				}
			});

		}

		@Override
		protected Void doInBackground(Void... params) {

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
			if (wsGetDeskboard.getSuccess() == 1) {

			}

			else {

				Util.displayDialog(LoginActivity.this, wsGetDeskboard.getMessage(), false);
			}

		}

	}

	/**
	 * The stored user type is compared without regard to case. If it is neither "company" nor
	 * "user", nothing is started and the login screen stays open. The empty "from" extra makes
	 * MainActivity open HomeFragment.
	 * On the first run (isFirstTime unset or true) WalkThroughActivity opens instead, and its Skip
	 * does the same; MainActivity then clears the flag.
	 */
	private final void goToMainActivity() {

		if (nkltapplication.getPreferences().getBoolean(getString(R.string.isFirstTime), true)) {
			startActivity(new Intent(this, WalkThroughActivity.class));
			finish();
			return;
		}

		if (nkltapplication.getPreferences().getString(getString(R.string.pref_key_user_type), "")
				.equalsIgnoreCase("company")) {

			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("from", "");
			intent.putExtra("notification", "notification");
			intent.putExtra("type", "company");
			startActivity(intent);
			// Finishing removes the login screen, so Back from MainActivity does not return here.
			finish();

		}

		else

		if (nkltapplication.getPreferences().getString(getString(R.string.pref_key_user_type), "")
				.equalsIgnoreCase("user")) {

			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("from", "");
			intent.putExtra("notification", "notification");
			intent.putExtra("type", "user");
			startActivity(intent);
			finish();
		}

	}
}
