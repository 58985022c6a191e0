// Stand-in for the GCM client library and Google's push service (see README).
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * Stand-in for the GCM client library's registrar. GCM's service is outside, so register() makes the
 * registration id itself and delivers it, as GCM would, in a REGISTRATION intent to the app's
 * GCMIntentService. The registration state is kept in this class's own preferences.
 */
public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/**
	 * Every device can use this stand-in, so there is nothing to check.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * Throws IllegalStateException when the manifest declares no GCMIntentService to deliver to.
	 */
	public static void checkManifest(Context context) {
		try {
			// Only the service is checked, while the GCM library also checks permissions and
			// receivers.
			context.getPackageManager().getServiceInfo(new ComponentName(context, serviceName(context)), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("No " + serviceName(context) + " in the manifest", e);
		}
	}

	/**
	 * The stored registration id, or "" when the app is not registered.
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegisteredOnServer(Context context) {
		// Nothing here writes this flag, so it stays false, unlike the GCM library's
		// setRegisteredOnServer.
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	/**
	 * Makes a new registration id and hands it to the app's GCMIntentService, which stores it and
	 * calls onRegistered.
	 */
	public static void register(Context context, String... senderIds) {
		// Sender ids are ignored, and each call makes a fresh random id.
		startIntentService(context, new Intent(ACTION_REGISTRATION).putExtra("registration_id", UUID.randomUUID().toString()));
	}

	static void setRegistrationId(Context context, String registrationId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
	}

	/**
	 * Starts the app's GCMIntentService, <package>.GCMIntentService, with the intent.
	 */
	static void startIntentService(Context context, Intent intent) {
		intent.setClassName(context, serviceName(context));
		context.startService(intent);
	}

	private static String serviceName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
