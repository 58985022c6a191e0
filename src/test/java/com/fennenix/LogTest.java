/*
 * Tests drive the equipment log screen in a simulated device against the test backend that Screens
 * provides. openLog logs in and reaches the log through tapLog, which taps the dashboard's Log
 * tile with real touch events and takes the screen that starts next. It then waits until the first
 * list has been fetched and laid out. rows and row read what each list row shows by inflating row
 * views straight from the adapter, skipping the header. frames advances the main looper so that
 * posted work and layout run. fetches counts the wait dialogs that a step opens, one for each
 * server fetch.
 */
package com.fennenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennenix.view.EquipmentInfoActivity;
import com.fennenix.view.LogActivity;
import com.fennenix.view.MainActivity;
import com.fennenix.view.MapEquipmentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** The equipment log: free and held items, search, type filter, the holder dialog, info and the map. */
public class LogTest extends Screens {

	@Test
	public void logListsFreeAndHeldItemsAndARowOpensInfo() {
		LogActivity log = openLog("ola@example.com", "user1");
		ListView list = (ListView) log.findViewById(R.id.log_activity_lstView);
		// The log opens on the free items, and each row reads as ID, name and location.
		assertEquals("EQ-1001\nDrill\nOslo,Norway\nEQ-1002\nConcrete mixer\nOslo,Norway\n", rows(list));
		// Free items carry a visible map button.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.log_row_img_map).getVisibility());

		// The group button switches the same list to the held items, where the third line names
		// the holder instead of the place.
		click(log, R.id.log_activity_lin_ibGroup);
		assertEquals("EQ-1004\nGenerator\nKari Nordmann\nEQ-1003\nLaser level\nOla Hansen\nEQ-1005\nAngle grinder\nPer Olsen\n",
				rows(list));
		// Row 1 of the held list is EQ-1003, so the info screen must receive that ID under the
		// param_equip_id key.
		row(list, 1).performClick();
		Intent info = shadowOf(log).getNextStartedActivity();
		assertEquals(EquipmentInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("EQ-1003", info.getStringExtra(log.getString(R.string.param_equip_id)));
	}

	@Test
	public void searchTextAndTypeNarrowTheList() {
		LogActivity log = openLog("ola@example.com", "user1");
		ListView list = (ListView) log.findViewById(R.id.log_activity_lstView);
		// The filter button reveals the search field, which starts hidden.
		click(log, R.id.log_activity_filter);
		EditText search = (EditText) log.findViewById(R.id.log_activity_edt_equipment_search);
		assertEquals(View.VISIBLE, search.getVisibility());
		search.setText("concrete mixer");
		// Enter starts the search, but the fetch ends later, so the list is polled rather than
		// read at once.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> rows(list).equals("EQ-1002\nConcrete mixer\nOslo,Norway\n"));

		// Clearing the text first lets the type filter narrow the list on its own.
		search.setText("");
		Spinner types = (Spinner) log.findViewById(R.id.log_activity_sp_equipment_name);
		// The spinner's second entry is the type that is selected below.
		assertEquals("Power tools", types.getItemAtPosition(1));
		types.setSelection(1);
		// The selection listener runs from the main looper, so frames is needed before waiting on
		// the list.
		frames();
		waitFor(() -> rows(list).equals("EQ-1001\nDrill\nOslo,Norway\n"));
		// The type filter still holds after switching to the held items: only the held item of
		// that type is left.
		click(log, R.id.log_activity_lin_ibGroup);
		assertEquals("EQ-1005\nAngle grinder\nPer Olsen\n", rows(list));
	}

	@Test
	public void enterOnceAndClearingTheSearchEachFetchOnce() {
		LogActivity log = openLog("ola@example.com", "user1");
		click(log, R.id.log_activity_filter);
		EditText search = (EditText) log.findViewById(R.id.log_activity_edt_equipment_search);
		search.setText("drill");
		// Enter pressed and released must search once; a second wait dialog would mean the key
		// release also searched.
		assertEquals(1, fetches(() -> {
			search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		}));
		// Emptying the search field counts as one more search.
		assertEquals(1, fetches(() -> search.setText("")));
	}

	@Test
	public void searchWorksWhenTheTypesCouldNotBeFetched() throws Exception {
		MainActivity main = logIn("ola@example.com", "user1").get();
		// With the backend down before the log opens, both the type fetch and the first log fetch
		// fail.
		backend.stop();
		LogActivity log = tapLog(main);
		// The type fetch fails, then the first log fetch; each ends in a message.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// The backend is restarted on the same port and the field is reassigned, so later requests
		// and backend checks reach the new instance.
		backend = Backend.start(Backend.PORT);
		// Search must still work although the type spinner got nothing to show.
		click(log, R.id.log_activity_filter);
		EditText search = (EditText) log.findViewById(R.id.log_activity_edt_equipment_search);
		search.setText("concrete mixer");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ListView list = (ListView) log.findViewById(R.id.log_activity_lstView);
		waitFor(() -> rows(list).equals("EQ-1002\nConcrete mixer\nOslo,Norway\n"));
	}

	@Test
	public void phoneButtonOffersCallOnlyWithAPhoneAndHidesOnOwnItems() {
		LogActivity log = openLog("ola@example.com", "user1");
		ListView list = (ListView) log.findViewById(R.id.log_activity_lstView);
		// Switches to the held items, where the phone buttons are checked.
		click(log, R.id.log_activity_lin_ibGroup);

		// Row 0 is held by someone else who has a phone, so Call is offered next to Notify and
		// Reserve.
		row(list, 0).findViewById(R.id.log_row_img_call).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Generator with ID EQ-1004 is already Place by Kari Nordmann",
				((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
		assertEquals("[Call, Notify, Reserve]", Arrays.toString(shadowOf(dialog).getItems()));

		// Row 1 is held by the logged-in user, whose phone button is INVISIBLE and so keeps its
		// place in the row.
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.log_row_img_call).getVisibility());

		// Row 2's holder has no phone, so the choices lack Call.
		row(list, 2).findViewById(R.id.log_row_img_call).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Angle grinder with ID EQ-1005 is already In use by Per Olsen",
				((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
		assertEquals("[Notify, Reserve]", Arrays.toString(shadowOf(dialog).getItems()));
	}

	@Test
	public void mapShowsTheItemAndSwitchesType() {
		LogActivity log = openLog("ola@example.com", "user1");
		ListView list = (ListView) log.findViewById(R.id.log_activity_lstView);
		// The map button on the first free item opens the map for that item.
		row(list, 0).findViewById(R.id.log_row_img_map).performClick();
		MapEquipmentActivity map = next(log, MapEquipmentActivity.class);
		// The map view's screen text reports its map type and its markers, which the asserts read.
		String shown = screenText(map.findViewById(R.id.map));
		assertTrue(shown, shown.startsWith("Map type: normal"));
		assertTrue(shown, shown.contains("Marker: ID:EQ-1001 EquipmentName:Drill at 59.9139, 10.7522"));

		// The streetview button sets the hybrid type, and the satellite button sets normal again.
		click(map, R.id.log_map_streetview);
		assertTrue(screenText(map.findViewById(R.id.map)).startsWith("Map type: hybrid"));
		click(map, R.id.log_map_satelliteview);
		assertTrue(screenText(map.findViewById(R.id.map)).startsWith("Map type: normal"));
	}

	/** Logs in, taps the Log tile and waits until the free items are listed. */
	private static LogActivity openLog(String email, String password) {
		// logIn returns an activity controller, and get gives the dashboard it drives.
		LogActivity log = tapLog(logIn(email, password).get());
		ListView list = (ListView) log.findViewById(R.id.log_activity_lstView);
		// The adapter is set before its rows arrive, so the check waits first for the adapter,
		// then lets layout run, then waits for rows.
		waitFor(() -> list.getAdapter() != null);
		frames();
		waitFor(() -> !rows(list).isEmpty());
		return log;
	}

	/** Taps the Log tile on the dashboard and opens the log screen. */
	private static LogActivity tapLog(MainActivity main) {
		GridView tiles = (GridView) main.findViewById(R.id.desboard_gridview_activity);
		// All eight tiles must be there before the search, because the loop below stops only when
		// it finds a tile labelled Log.
		waitFor(() -> tiles.getAdapter() != null && tiles.getAdapter().getCount() == 8);
		int position = 0;
		while (!"Log".equals(tiles.getAdapter().getItem(position)))
			position++;
		// setSelection brings the tile into view, and frames lays it out so that it exists as a
		// child view.
		tiles.setSelection(position);
		frames();
		// Children are counted from the first visible position: tile 6 with position 4 first on
		// screen is child 2.
		View tile = tiles.getChildAt(position - tiles.getFirstVisiblePosition()).findViewById(R.id.deskboard_activity_rel);
		long now = SystemClock.uptimeMillis();
		// A down and an up at (5, 5) inside the tile's inner layout act as a tap on it, rather
		// than an item click on the grid.
		tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		frames();
		return next(main, LogActivity.class);
	}

	/** How many log fetches the step starts, each with its own wait dialog; waits until they end. */
	private static long fetches(Runnable step) {
		// The shown dialogs keep growing, so the size taken here marks where the step's own
		// dialogs begin.
		int before = ShadowDialog.getShownDialogs().size();
		step.run();
		// subList is a view of a list that keeps changing, so it is copied before waiting.
		List<Dialog> waits = new ArrayList<>(ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size()));
		waitFor(() -> waits.stream().noneMatch(Dialog::isShowing));
		// Only wait dialogs are counted; any message dialog among the new ones is left out.
		return waits.stream().filter(dialog -> dialog instanceof ProgressDialog).count();
	}

	/** Lets the screen draw and lay out, as frames pass. */
	private static void frames() {
		// idleFor moves the paused main looper's clock 500 ms ahead and runs every task that falls
		// due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The row the list shows for the item, below its header. */
	private static View row(ListView list, int item) {
		// A null convertView makes the adapter inflate a fresh row each time; the header count
		// shifts item 0 past the header.
		return list.getAdapter().getView(item + list.getHeaderViewsCount(), null, list);
	}

	/** The texts of all rows. */
	private static String rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder text = new StringBuilder();
		// The adapter's count includes the header, so it is subtracted; with no adapter yet the
		// result is an empty string.
		for (int i = 0; adapter != null && i < adapter.getCount() - list.getHeaderViewsCount(); i++)
			text.append(screenText(row(list, i)));
		return text.toString();
	}
}
