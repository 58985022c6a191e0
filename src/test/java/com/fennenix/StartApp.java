/*
 * Starts the app as a launcher would: the package manager gives the launch intent, its component's
 * class is started with that intent, and the resulting activity's simple name and on-screen text
 * are printed; nothing is asserted.
 */
package com.fennenix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * README's start command: the backend stand-in, then the manifest's launcher activity with the
 * app's Application in Robolectric; prints what the screen shows.
 */
public class StartApp extends Screens {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity screen = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
		System.out.print(screenText(screen.getWindow().getDecorView()));
	}
}
