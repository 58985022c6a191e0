// Stand-in for Google Play services (common) (see README).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Play services' availability check. The stand-ins in this folder are Play services
 * here, so they are always available.
 */
public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static boolean isUserRecoverableError(int errorCode) {
		// Every failure code counts here, unlike Play services.
		return errorCode != ConnectionResult.SUCCESS;
	}

	/**
	 * A dialog that names the error code.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		// requestCode goes unused here, unlike in Play services.
		return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
	}
}
