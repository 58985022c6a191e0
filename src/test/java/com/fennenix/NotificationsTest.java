/*
 * Tests the dashboard bell. dashboard logs in and waits until the badge shows one unread item.
 * openBell taps the bell and waits until the notification fragment's list has rows. row inflates a
 * row straight from the adapter, because this list has no header. Reading one notification removes
 * its row at once, while its read flag reaches the backend later; so the tests poll
 * backend.notifications and only then check the badge.
 */
package com.fennenix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenix.fragments.NotificationFragment;
import com.fennenix.view.MainActivity;
import com.fennenix.view.MapEquipmentActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The bell on the dashboard: the unread list, reading one by its map or call button, Clear all, the badge. */
public class NotificationsTest extends Screens {

	@Test
	public void mapButtonReadsOneAndTheBadgeFollows() {
		ActivityController<MainActivity> dashboard = dashboard("ola@example.com", "user1");
		MainActivity main = dashboard.get();
		ListView list = openBell(main);
		// The free-again notification has a place but no phone, so only its map button shows.
		assertEquals("Drill is free again at Oslo,Norway.\n", screenText(row(list, 0)));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.activity_notification_list_row_img_phone).getVisibility());

		// The map button opens the map at the item's coordinates and ID and takes the row off the
		// list before the server answers.
		row(list, 0).findViewById(R.id.activity_notification_list_row_img_map).performClick();
		Intent map = shadowOf(main).getNextStartedActivity();
		assertEquals(MapEquipmentActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(59.9139, map.getDoubleExtra(main.getString(R.string.intent_lat), 0), 0);
		assertEquals("EQ-1001", map.getStringExtra(main.getString(R.string.intent_id)));
		assertEquals(0, list.getAdapter().getCount());
		// The read flag is stored by a request that ends later, so the test waits for it.
		waitFor(() -> backend.notifications(2).get(0).optBoolean("read"));

		// Cycling the lifecycle makes the dashboard fetch the count again on resume; with none
		// unread, the badge hides.
		dashboard.pause().stop().restart().resume();
		TextView unread = (TextView) main.findViewById(R.id.actionbar_notification_text);
		waitFor(() -> unread.getVisibility() == View.GONE);
	}

	@Test
	public void callButtonReadsOneAndHidesTheBadge() {
		MainActivity main = dashboard("kari@example.com", "company1").get();
		ListView list = openBell(main);
		View row = row(list, 0);
		// This login's notification carries a phone but no place, so the map button is hidden
		// instead.
		assertEquals(View.GONE, row.findViewById(R.id.activity_notification_list_row_img_map).getVisibility());
		row.findViewById(R.id.activity_notification_list_row_img_phone).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		// ACTION_DIAL only opens the dialer with the number, so no call is placed.
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:+4791000002", call.getDataString());
		waitFor(() -> backend.notifications(1).get(0).optBoolean("read"));
		// The badge is checked right after the read flag is stored, with no further wait.
		assertEquals(View.GONE, main.findViewById(R.id.actionbar_notification_text).getVisibility());
	}

	@Test
	public void clearAllReadsAllAndGoesBackHome() {
		MainActivity main = dashboard("ola@example.com", "user1").get();
		openBell(main);
		// Clear all marks every notification read and then empties the back stack, returning to
		// the dashboard.
		click(main, R.id.activity_notification_list_btn_clearAll);
		waitFor(() -> backend.notifications(2).get(0).optBoolean("read"));
		waitFor(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 0);
		assertEquals(View.GONE, main.findViewById(R.id.actionbar_notification_text).getVisibility());
	}

	@Test
	public void mapButtonIsHiddenWhenACoordinateIsMissing() throws Exception {
		// The stored notification loses its longitude before login, so the list fetched later
		// carries the blank value.
		backend.notifications(2).get(0).put("longitude", "");
		ListView list = openBell(dashboard("ola@example.com", "user1").get());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.activity_notification_list_row_img_map).getVisibility());
	}

	@Test
	public void clearAllBeforeTheListCameKeepsTheScreen() {
		MainActivity main = dashboard("ola@example.com", "user1").get();
		// With both network entries removed the app sees no connection, and the bell shows the
		// connection message instead of fetching.
		ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertEquals(main.getString(R.string.val_internet_connection), dialogAfter(() -> click(main, R.id.frame_notification)));
		// Dismissing the message leaves the notification fragment on the back stack with no list.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		click(main, R.id.activity_notification_list_btn_clearAll);
		// Clear all with no list fetched leaves the one back stack entry, so the screen stays
		// open.
		assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
	}

	/** Logs in and waits for the dashboard's unread count. */
	private static ActivityController<MainActivity> dashboard(String email, String password) {
		ActivityController<MainActivity> dashboard = logIn(email, password);
		TextView unread = (TextView) dashboard.get().findViewById(R.id.actionbar_notification_text);
		// Both the text and the visibility are awaited, since the count can be set before the
		// badge shows.
		waitFor(() -> "1".equals(unread.getText().toString()) && unread.getVisibility() == View.VISIBLE);
		return dashboard;
	}

	/** Taps the bell and waits for the list. */
	private static ListView openBell(MainActivity main) {
		click(main, R.id.frame_notification);
		// The fragment is found by the tag it is added under, its class's simple name.
		Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(NotificationFragment.class.getSimpleName());
		ListView list = (ListView) fragment.getView().findViewById(R.id.activity_notification_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	private static View row(ListView list, int item) {
		return list.getAdapter().getView(item, null, list);
	}
}
