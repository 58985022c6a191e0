// Stand-in for the GCM client library and Google's push service (see README).
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's receiver: it hands each REGISTRATION and RECEIVE intent to
 * the app's GCMIntentService.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Holds no wake lock, unlike the GCM library.
		GCMRegistrar.startIntentService(context, intent);
	}
}
