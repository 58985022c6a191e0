package com.fennenix.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.fennenix.R;
import com.fennenix.webservice.WSReserveEquipment;

/**
 * Reserves the equipment for the given date ("dd-MM-yyyy"). On success the reserve screen closes
 * when the message is confirmed.
 */
public class EquipmentReserveTask extends AsyncTask<Void, Void, Void> {

	private ProgressDialog progressDialog;
	private WSReserveEquipment mReserveEquipment;
	private Activity context;
	private String equipId;
	private String date;

	public EquipmentReserveTask(Activity context, String equipId, String date) {
		super();
		this.context = context;
		this.equipId = equipId;
		this.date = date;
		mReserveEquipment = new WSReserveEquipment(context);
	}

	@Override protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(context, "",
				context.getString(R.string.please_wait), true, false);
	}

	@Override protected Void doInBackground(Void... params) {

		mReserveEquipment.executeWebservice(context, equipId, date);

		return null;
	}

	@Override protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (mReserveEquipment.getSuccess() == 1) {
			Util.displayDialog(context, mReserveEquipment.getMessage(), true);
		} else if (mReserveEquipment.getIsLogout() == 1) {
			Util.displayLogoutDialog(context, mReserveEquipment.getMessage(), true);
		} else {
			Util.displayDialog(context, mReserveEquipment.getMessage(), false);
		}
	}
}
