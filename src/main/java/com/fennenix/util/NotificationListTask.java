/*
 * Fetches the notification list in the background only to update the unread-count badge on the
 * home screen; the list itself is not displayed. It assumes HomeFragment.HomeContext is set, since
 * onPostExecute writes to its badge without a null check. A count above zero shows the badge with
 * the number. Zero, or a failed call, hides the badge, and a failed call flagged as logout also
 * shows the logout dialog.
 */
package com.fennenix.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.fennenix.R;
import com.fennenix.fragments.HomeFragment;
import com.fennenix.model.NotificationModel;
import com.fennenix.webservice.WSNotificationList;

import java.util.ArrayList;

public class NotificationListTask extends AsyncTask<Void, Void, Void> {

	private ProgressDialog progressDialog;
	private WSNotificationList mNotificationList;
	private Activity context;
	private ArrayList<NotificationModel> mArrayList;

	public NotificationListTask(Activity context) {
		super();
		this.context = context;
		mNotificationList = new WSNotificationList(context);
	}

	@Override protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(context, "",
				context.getString(R.string.please_wait), true, true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override public void onCancel(DialogInterface dialog) {
						NotificationListTask.this.cancel(true);

					}
				});

	}

	@Override protected Void doInBackground(Void... params) {

		Util.registerGCM(context);
		// Both the GCM registration and the fetch run off the main thread; the list is read only
		// later, in onPostExecute.
		mArrayList = mNotificationList.executeWebservice();

		return null;
	}

	@Override protected void onCancelled() {
		super.onCancelled();
		// Cancelling through the progress dialog finishes the whole activity passed in, not just
		// the task.
		context.finish();
	}

	@Override protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// For example, a successful call that returns 3 notifications shows the badge with the
		// text "3".
		if (mNotificationList.getSuccess() == 1) {

			if (mArrayList.size() > 0) {
				HomeFragment.HomeContext.txtNotification.setVisibility(View.VISIBLE);
				HomeFragment.HomeContext.txtNotification.setText(""
						+ mArrayList.size());
				Log.e("TAG", "No of unread...s" + mArrayList.size());
			} else {
				HomeFragment.HomeContext.txtNotification.setVisibility(View.GONE);
				Log.e("TAG", "No of unread...s" + mArrayList.size());
			}
		} else {
			HomeFragment.HomeContext.txtNotification.setVisibility(View.GONE);
			Log.e("TAG", "No of unread...s" + mArrayList.size());

			if (mNotificationList.getIsLogout() == 1)
				Util.displayLogoutDialog(context,
						mNotificationList.getMessage(), true);
		}
	}
}
