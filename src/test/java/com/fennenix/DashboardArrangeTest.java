/*
 * Opens the dashboard arrangement screen from Settings and changes either a tile's position, by
 * dragging it in the grid, or its colours, through the colour screen. Each test then checks the
 * main dashboard and the tiles stored for the user in the test backend. A change is saved only
 * after the whole chain of Done buttons is pressed: the colour screen, then the arrangement
 * screen, then Settings.
 */
package com.fennenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fennenix.common.DynamicGridView;
import com.fennenix.util.ColorPicker;
import com.fennenix.view.DeskboardColorActivity;
import com.fennenix.view.DeskboardSettingActivity;
import com.fennenix.view.MainActivity;

import org.json.JSONObject;
import org.junit.Test;

/** Settings' dashboard screen: the order of the tiles and their colours. */
public class DashboardArrangeTest extends Screens {

	@Test
	public void draggedOrderIsShownAndSaved() {
		MainActivity main = logIn("kari@example.com", "company1").get();
		DeskboardSettingActivity arrange = openArrange(main);
		DynamicGridView grid = (DynamicGridView) arrange.findViewById(R.id.desboard_gridview_activity);
		View first = grid.getChildAt(0), second = grid.getChildAt(1);
		// The DOWN gives the grid its touch point and the long click starts the drag. The MOVE and
		// UP over the second tile then drop the first tile there.
		touch(grid, MotionEvent.ACTION_DOWN, first.getLeft() + 10, first.getTop() + 10);
		first.performLongClick();
		touch(grid, MotionEvent.ACTION_MOVE, second.getLeft() + 10, second.getTop() + 10);
		touch(grid, MotionEvent.ACTION_UP, second.getLeft() + 10, second.getTop() + 10);
		click(arrange, R.id.deskboard_new_activity_btn_done);
		click(main, R.id.settings_activity_btn_done);
		waitFor(() -> main.findViewById(R.id.desboard_gridview_activity) != null);
		GridView tiles = (GridView) main.findViewById(R.id.desboard_gridview_activity);
		assertEquals("Delivery", tiles.getAdapter().getItem(0));
		assertEquals("Take away", tiles.getAdapter().getItem(1));
		// Saving is asynchronous, so the test waits until the first stored tile has position 1.
		// The second tile must then have 0, which confirms the swap.
		waitFor(() -> savedTile(0).optString("deskboard_getposition").equals("1"));
		assertEquals("0", savedTile(1).optString("deskboard_getposition"));
	}

	@Test
	public void pickedColourAndBlackTextAreKeptAndUndoRestores() {
		MainActivity main = logIn("kari@example.com", "company1").get();
		DeskboardSettingActivity arrange = openArrange(main);
		GridView grid = (GridView) arrange.findViewById(R.id.desboard_gridview_activity);
		// The first tile, Take away before any change, opens its colour screen.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		DeskboardColorActivity colours = next(arrange, DeskboardColorActivity.class);
		View picker = colours.findViewById(R.id.colorPicker), tile = colours.findViewById(R.id.deskboard_color_activity_rel);
		TextView name = (TextView) colours.findViewById(R.id.deskboard_acitivity_btn);
		// A touch at mid-width, a quarter of the way down the picker, selects a colour, and that
		// colour must differ from the tile's default.
		touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() / 2, picker.getHeight() / 4);
		int picked = ((ColorDrawable) tile.getBackground()).getColor();
		assertEquals(((ColorPicker) picker).getColor(), picked);
		assertNotEquals(colours.getResources().getColor(R.color.color_take_away), picked);
		click(colours, R.id.view_black);
		// Black text switches the name's background to the black icon, which is read back by its
		// resource name.
		assertEquals("take_away_black", icon(name));
		// Undo restores both the original tile colour and the white icon.
		click(colours, R.id.deskboard_color_activity_undo);
		assertEquals(colours.getResources().getColor(R.color.color_take_away), ((ColorDrawable) tile.getBackground()).getColor());
		assertEquals("take_away_white", icon(name));
		touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() / 2, picker.getHeight() / 4);
		click(colours, R.id.view_black);
		click(colours, R.id.deskboard_color_activity_btn_done);
		click(next(colours, DeskboardSettingActivity.class), R.id.deskboard_new_activity_btn_done);
		click(main, R.id.settings_activity_btn_done);
		// The stored colour drops the alpha byte. For example, a picked 0xFF336699 masked with
		// 0xFFFFFF is saved as 3368601.
		waitFor(() -> savedTile(0).optString("deskboard_color").equals(String.valueOf(picked & 0xFFFFFF)));
		// Black text is stored as 0.
		assertEquals("0", savedTile(0).optString("deskboard_textcolor"));
	}

	private static DeskboardSettingActivity openArrange(MainActivity main) {
		click(main, R.id.left_menu_txt_settings);
		click(main, R.id.deshbordsettin);
		return next(main, DeskboardSettingActivity.class);
	}

	private JSONObject savedTile(int index) {
		return backend.user("kari@example.com").optJSONArray("tiles").optJSONObject(index);
	}

	private static String icon(TextView name) {
		// The drawable's shadow remembers the resource it was created from, which gives names such
		// as take_away_black.
		return name.getResources().getResourceEntryName(shadowOf(name.getBackground()).getCreatedFromResId());
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Each event has one pointer. The looper is idled afterwards so anything the touch posted
		// runs before the test checks.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
