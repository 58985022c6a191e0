/*
 * Screen for changing the user's password. The back image pops this fragment off the back stack,
 * and the done button validates the three fields and then runs ChangePasswordTask. The task shows
 * a progress dialog, calls WSChangePassword off the main thread with the trimmed old and new
 * passwords, and when it finishes shows the server's message, leaving the screen only when the
 * service reports success 1.
 */
package com.fennenix.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fennenix.R;
import com.fennenix.util.Util;
import com.fennenix.webservice.WSChangePassword;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener {

	private EditText oldPasswordEditText, newPasswordEditText,
			confirmPasswordEditText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, so the root layout parameters of the layout are
		// not applied.
		View view = inflater.inflate(R.layout.fragment_change_password, null);
		initView(view);
		return view;

	}

	/**
	 * Initialize all view and assign click listener.
	 * 
	 * @param view
	 */
	private final void initView(View view) {

		ImageView backImageView = (ImageView) view
				.findViewById(R.id.fragment_change_password_imgview_back);
		Button doneButton = (Button) view
				.findViewById(R.id.fragment_change_password_btn_done);

		oldPasswordEditText = (EditText) view
				.findViewById(R.id.fragment_change_password_edt_old_password);
		newPasswordEditText = (EditText) view
				.findViewById(R.id.fragment_change_password_edt_new_password);
		confirmPasswordEditText = (EditText) view
				.findViewById(R.id.fragment_change_password_edt_confirm_password);

		backImageView.setOnClickListener(this);
		doneButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.fragment_change_password_imgview_back:
			getFragmentManager().popBackStack();
			break;

		case R.id.fragment_change_password_btn_done:
			checkValidation();
			break;

		}
	}

	/**
	 * This method check validation.
	 */
	private final void checkValidation() {
		// The checks run in the order old, new, confirm, then match, and only the first failure
		// shows its dialog. All comparisons use trimmed text, so a new password "abc " and a
		// confirmation "abc" count as equal.
		if (!TextUtils.isEmpty(oldPasswordEditText.getText().toString().trim())) {
			if (!TextUtils.isEmpty(newPasswordEditText.getText().toString()
					.trim())) {
				if (!TextUtils.isEmpty(confirmPasswordEditText.getText()
						.toString().trim())) {
					if (newPasswordEditText.getText().toString().trim()
							.equals(confirmPasswordEditText.getText()
									.toString().trim())) {
						// The keyboard is hidden before the progress dialog appears.
						Util.hideSoftKeyboard(getActivity());
						new ChangePasswordTask().execute();
					} else {
						Util.displayDialog(getActivity(), getString(R.string.new_confirm_password), false);
					}
				} else {
					Util.displayDialog(getActivity(), getString(R.string.enter_confirm_password), false);
				}
			} else {
				Util.displayDialog(getActivity(), getString(R.string.val_enter_passowrd), false);
			}
		} else {
			Util.displayDialog(getActivity(), getString(R.string.old_password), false);
		}

	}

	/**
	 * 
	 * This class change password to server.
	 * 
	 */
	private class ChangePasswordTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;
		private WSChangePassword wsChangePassword;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Cancelable is false, so a back press does not close this dialog and does not fire
			// the cancel listener below.
			progressDialog = ProgressDialog.show(getActivity(), "",
					"Please wait...", true, false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);

				}
			});

		}

		@Override
		protected Void doInBackground(Void... params) {

			wsChangePassword = new WSChangePassword(getActivity());
			// The field values are read again on the background thread and trimmed, matching what
			// checkValidation compared.
			wsChangePassword.executeService(oldPasswordEditText.getText()
					.toString().trim(), newPasswordEditText.getText()
					.toString().trim());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// A success of 1 means the change went through; the message is shown either way, but
			// the screen is popped only on success.
			if (wsChangePassword.getSuccess() == 1) {
				Util.displayDialog(getActivity(),wsChangePassword.getMessage(), false);
				getFragmentManager().popBackStack();
			} else {
				Util.displayDialog(getActivity(),wsChangePassword.getMessage(), false);
			}
		}
	}

}
