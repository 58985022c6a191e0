/*
 * Sends the given comma-separated notification ids to the read-notification web service on a
 * background thread. It shows no dialog and ignores the result.
 */
package com.fennenix.util;

import android.content.Context;
import android.os.AsyncTask;

import com.fennenix.webservice.WSReadNotification;

public class NotificationReadTask extends AsyncTask<Void, Void, Void> {

	private WSReadNotification mReadNotification;
	private Context context;
	private String notificationIds;

	public NotificationReadTask(Context context, String notificationIds) {
		super();
		this.context = context;
		this.notificationIds = notificationIds;
		mReadNotification = new WSReadNotification(context);
	}

	@Override
	protected Void doInBackground(Void... params) {

		// The ids are passed exactly as given, for example "5,9".
		mReadNotification.executeWebservice(notificationIds);

		return null;

	}

}
