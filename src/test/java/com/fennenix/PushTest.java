/*
 * Tests push messages through GCM. dashboard logs in, waits for the badge and then runs every
 * service the app has started, so registration finishes. push sends the broadcast that GCM would
 * send, and deliver runs GCMIntentService on the started intent directly. inFront and onTop set
 * what the ActivityManager reports, which decides between a dialog on screen and a system
 * notification. Tests that start the main screen from a notification first clear
 * HomeFragment.HomeContext, as a freshly started process would have it.
 */
package com.fennenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenix.fragments.HomeFragment;
import com.fennenix.view.MainActivity;
import com.fennenix.view.MapEquipmentActivity;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/** Push messages through GCM: the registration token, a message with the app in front, and in the background. */
public class PushTest extends Screens {

	/**
	 * The shared application records the activities and services started from a context outside
	 * any activity.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void registrationTokenIsSentWithLaterCalls() {
		MainActivity main = dashboard("ola@example.com", "user1");
		// The registration ID is stored once the registration service has been run.
		String token = GCMRegistrar.getRegistrationId(app);
		assertTrue(token.length() > 0);

		// Opening the bell makes a request, and the backend stores the token sent with it.
		click(main, R.id.frame_notification);
		waitFor(() -> token.equals(backend.user("ola@example.com").optString("device_token")));
	}

	@Test
	public void messageInFrontShowsDialogWithMap() {
		MainActivity main = dashboard("ola@example.com", "user1");
		inFront(true);
		// A message with coordinates and an item makes the negative button of the dialog a Map
		// button.
		String message = dialogAfter(() -> push(new Intent().putExtra("message", "Drill is free again.")
				.putExtra("latitude", "59.9139").putExtra("longitude", "10.7522")
				.putExtra("equip_id", "EQ-1001").putExtra("equip_name", "Drill")));
		assertEquals("Drill is free again.", message);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Map", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		// The map intent is started from the application's context, so it is read from the
		// application's record and the screen is started by hand.
		MapEquipmentActivity map = start(MapEquipmentActivity.class, shadowOf(app).getNextStartedActivity());
		String shown = screenText(map.findViewById(R.id.map));
		assertTrue(shown, shown.contains("Marker: ID:EQ-1001 EquipmentName:Drill at 59.9139, 10.7522"));
	}

	@Test
	public void messageInFrontWithPhoneOffersCall() {
		dashboard("kari@example.com", "company1");
		inFront(true);
		dialogAfter(() -> push(new Intent().putExtra("message", "Ola Hansen would like to use Generator.")
				.putExtra("phone", "+4791000002").putExtra("latitude", "59.9").putExtra("longitude", "10.7")));
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:+4791000002", call.getDataString());
	}

	@Test
	public void messageInBackgroundPostsNotificationThatOpensTheList() {
		dashboard("ola@example.com", "user1");
		inFront(false);
		// In the background the message goes into a system notification instead of a dialog.
		push(new Intent().putExtra("message", "Drill is free again."));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Drill is free again.", shadowOf(notification).getContentText().toString());

		// The app's process was started anew for the message: no dashboard was made in it.
		HomeFragment.HomeContext = null;
		// The notification's pending intent holds the intent that opens the main screen on the
		// notification list.
		MainActivity main = start(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
		ListView list = (ListView) main.findViewById(R.id.activity_notification_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		click(main, R.id.activity_notification_list_btn_clearAll);
		waitFor(() -> backend.notifications(2).get(0).optBoolean("read"));
		// Clear all finishes this screen and starts the main screen again with an empty from.
		assertTrue(main.isFinishing());
		assertEquals("", shadowOf(main).getNextStartedActivity().getStringExtra("from"));
	}

	@Test
	public void messageInBackgroundPostsANotificationWithOrWithoutATaskOrText() {
		dashboard("ola@example.com", "user1");
		inFront(false);
		push(new Intent().putExtra("message", "Drill is free again."));
		// Android lists only the app's own tasks: none for the first message, its own (behind another app) here.
		onTop(new ComponentName(app, MainActivity.class));
		// Both messages, with or without a task and with or without text, must post a
		// notification.
		push(new Intent().putExtra("equip_id", "EQ-1001"));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(2, shadowOf(manager).getAllNotifications().size());
	}

	@Test
	public void callFromTheListOpenedByANotification() {
		dashboard("kari@example.com", "company1");
		HomeFragment.HomeContext = null;
		// The from extra set to notificationIntent opens the main screen straight on the
		// notification list.
		MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("from", "notificationIntent"));
		ListView list = (ListView) main.findViewById(R.id.activity_notification_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.activity_notification_list_row_img_phone).performClick();
		assertEquals("tel:+4791000002", shadowOf(main).getNextStartedActivity().getDataString());
		waitFor(() -> backend.notifications(1).get(0).optBoolean("read"));
		// The call button takes its row off the list.
		assertEquals(0, list.getAdapter().getCount());
	}

	/** Logs in, waits for the dashboard's unread count and lets GCM answer the app's registration. */
	private MainActivity dashboard(String email, String password) {
		MainActivity main = logIn(email, password).get();
		TextView unread = (TextView) main.findViewById(R.id.actionbar_notification_text);
		waitFor(() -> unread.getVisibility() == View.VISIBLE);
		// The registration service can start later than the badge shows, so the test waits for it.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		// Services are drained in the order they started, until none is left.
		while (shadowOf(app).peekNextStartedService() != null)
			deliver(shadowOf(app).getNextStartedService());
		return main;
	}

	/** Whether the system ranks the app's process in the foreground, as while one of its screens is on top. */
	private void inFront(boolean front) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		// Matching the test's own process ID makes the report describe this app.
		process.pid = Process.myPid();
		process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
	}

	/** The task whose top activity the system reports first. */
	private void onTop(ComponentName top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** GCM's broadcast of a message; its receiver starts the app's service. */
	private void push(Intent message) {
		// The RECEIVE action and a category equal to the package name are what the app's GCM
		// receiver answers to.
		app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()));
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		deliver(shadowOf(app).getNextStartedService());
	}

	/** Runs the started GCM service on the intent, as Android would. */
	private static void deliver(Intent intent) {
		// The service is created and then onHandleIntent is called on the test thread, so the
		// message is handled before push returns.
		Robolectric.buildService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
	}
}
