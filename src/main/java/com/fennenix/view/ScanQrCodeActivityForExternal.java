/*
 * Opens a QR scanner as soon as the screen is created and treats the scanned text as an equipment
 * id. onActivityResult keeps the id and, when a network is available, starts TakeAwayTask. Any
 * scan result other than OK closes the screen. The task queries WSTakeAway in the background, and
 * on success it opens AddExternalEquipmentActivityFirst with the id and this screen's isFromBatch
 * extra. Otherwise it shows a logout dialog, a call/reserve dialog when the status is 1, or the
 * plain message.
 */
package com.fennenix.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.fennenix.R;
import com.fennenix.util.Util;
import com.fennenix.webservice.WSTakeAway;

public class ScanQrCodeActivityForExternal extends Activity {
	// ZBar Parameter
	private final int SCAN_QR_CODE = 0;
	private String equip_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opening QR Code Scanner
		Util.openQRCodeScanner(this);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Use the scanned QR code as the equipment id
		if (requestCode == SCAN_QR_CODE) {
			if (resultCode == RESULT_OK) {
				equip_id = intent.getStringExtra("SCAN_RESULT");
				if (Util.isNetworkAvailable(this)) {
					new TakeAwayTask(this).execute();
				} else {
					Util.displayDialog(this, getString(R.string.val_internet_connection), false);
				}
			} else {
				finish();
			}

		}

	}

	private class TakeAwayTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progressDialog;
		private Activity context;
		private WSTakeAway wsTakeAway;

		public TakeAwayTask(Activity context) {
			super();
			this.context = context;
			wsTakeAway = new WSTakeAway(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(context, "", getString(R.string.please_wait), true, true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the progress dialog cancels the task, and onCancelled then
					// finishes the screen.
					cancel(true);
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {
			Util.registerGCM(ScanQrCodeActivityForExternal.this);
			// Only the scanned id changes between calls; every other argument is passed as the
			// fixed literals shown.
			wsTakeAway.executeWebservice(equip_id, "", 0.0, 0.0, 1, 0);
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

			// Dismiss Current Progress Dialogue
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// Checking Success
			if (wsTakeAway.getSuccess() == 1) {
				Intent intent = new Intent(ScanQrCodeActivityForExternal.this, AddExternalEquipmentActivityFirst.class);
				// Reads isFromBatch from this screen's own extras, so the launching intent has to
				// carry extras.
				intent.putExtra("isFromBatch", getIntent().getExtras().getBoolean("isFromBatch"));
				intent.putExtra("equip_id", equip_id);
				startActivity(intent);
				finish();
			} else if (wsTakeAway.getIsLogout() == 1) {
				Util.displayLogoutDialog(context, wsTakeAway.getMessage(), true);
			} else {
				if (wsTakeAway.getStatus() == 1) {
					// A blank phone number calls the reserve dialog with false as its last
					// argument, and any other number with true.
					if (String.valueOf(wsTakeAway.getPhone()).trim().equalsIgnoreCase("")) {
						Util.alertCallReserveNotifyDialog(context, wsTakeAway.getMessage(),
								String.valueOf(wsTakeAway.getPhone()), equip_id, false);
					} else {
						Util.alertCallReserveNotifyDialog(context, wsTakeAway.getMessage(),
								String.valueOf(wsTakeAway.getPhone()), equip_id, true);
					}
				} else {
					Util.displayDialog(context, wsTakeAway.getMessage(), false);
				}
			}
		}

	}
}
