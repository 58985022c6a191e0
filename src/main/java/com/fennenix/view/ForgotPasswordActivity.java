/*
 * Sends a password reset request for an email address typed by the user. The Submit handler checks
 * for a network connection, then the email format, and only then starts ForgotPasswordTask. That
 * task shows a wait dialog, calls Util.registerGCM and WSForgotPassword in the background, and
 * shows the service's message. The task is kept in a field so onDestroy can cancel it. Flurry
 * sessions open in onStart and close in onStop.
 */
package com.fennenix.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.util.Util;
import com.fennenix.webservice.WSForgotPassword;
import com.fennenix.webservice.WebService;
import com.flurry.android.FlurryAgent;

public class ForgotPasswordActivity extends Activity {

	private EditText edUsername;
	/**
	 * Holds only the most recent task; it is null until Submit starts one.
	 */
	private ForgotPasswordTask forgotPasswordTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgotpassword_activity);
		edUsername = (EditText) findViewById(R.id.forgotpassword_activity_ed_username);

		// rate this app
		NKLTApplication nkltApplication = (NKLTApplication) getApplicationContext();
		nkltApplication.rateCount++;
		if (nkltApplication.rateCount == nkltApplication.reminderCount) {
			Util.displayRateDialog(ForgotPasswordActivity.this,
					getString(R.string.rate_now));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onButtonClicked(View v) {
		if (v.getId() == R.id.forgotpassword_activity_btn_Submit) {
			// The network is checked before the email, so an offline user sees the connection
			// message even for a malformed address.
			if (WebService.isNetworkAvailable(this)) {
				if (Util.isEmailValid(edUsername.getText().toString().trim())) {
					forgotPasswordTask = new ForgotPasswordTask(this);
					forgotPasswordTask.execute();
				} else {
					Util.displayDialog(this, getString(R.string.val_forgot_passowrd_email), false);
				}
			} else {
				Util.displayDialog(this,	getString(R.string.val_internet_connection), false);
			}
		}else if (v.getId() == R.id.forgotpassword_activity_btn_Back) {
			finish();
		}
	}
	
	@Override
	protected void onStart() {
		// flurry
		super.onStart();
		// Paired with onEndSession in onStop, so a session spans the time the screen is started.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	}

	@Override
	protected void onStop() {
		// flurry
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A request still running ends with the screen (as Back does), so neither its wait dialog
		// nor its answer is left on a window that is gone.
		if (forgotPasswordTask != null) {
			forgotPasswordTask.cancel(true);
			forgotPasswordTask.progressDialog.dismiss();
		}
	}

	/***
	 * Background task which is used to forgot password
	 */
	private class ForgotPasswordTask extends AsyncTask<Void, Void, Void> {
		private Context context;
		private WSForgotPassword wsForgotPassword;
		private ProgressDialog progressDialog;

		public ForgotPasswordTask(Context context) {
			this.context = context;
			wsForgotPassword = new WSForgotPassword(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelable with Back but not by an outside touch. Cancelling also cancels the task,
			// whose onCancelled closes the screen.
			progressDialog = ProgressDialog.show(context, "",
					context.getString(R.string.please_wait), true, true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							cancel(true);
						}
					});
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			finish();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// register GCM
			Util.registerGCM(ForgotPasswordActivity.this);
			FlurryAgent.logEvent("Forgot_password_request_sent");
			// The address is read and trimmed again here, the same way Submit checked it.
			wsForgotPassword.executeWebservice(edUsername.getText().toString()
					.trim());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Only a success value of 1 passes true to Util.displayDialog. Any other result passes
			// false with the service's message.
			if (wsForgotPassword.getSuccess() == 1) {
				Util.displayDialog(ForgotPasswordActivity.this,
						wsForgotPassword.getMessage(), true);
			} else {
				Util.displayDialog(ForgotPasswordActivity.this,
						wsForgotPassword.getMessage(), false);

			}

		}
	}

}
