/*
 * Dialog button handler that opens the URL held in the zxing_url string resource, starting an
 * ACTION_VIEW intent from the capture activity.
 */
package com.google.zxing.client.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenZxingUrlListener implements DialogInterface.OnClickListener {

	final CaptureActivity activity;
	
	OpenZxingUrlListener(CaptureActivity captureactivity)
    {
        activity = captureactivity;
    }

	public final void onClick(DialogInterface dialoginterface, int i)
	{
		String s = activity.getString(R.string.zxing_url);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
		// Clears the started viewer from the task when the task is reset.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		activity.startActivity(intent);
	}
}
