/*
 * Checks the Info tile. Scanning a code opens the equipment screen, whose fields and document list
 * are compared with the backend's item, and a document tap hands a viewer URL to another activity.
 * The photo opens full size, where a synthetic pinch must enlarge it. Two more tests close the
 * full-size view while its download is still pending and check the server's message for an unknown
 * code. The pinch is built from raw multi-pointer MotionEvents, so the image view's own gesture
 * handling runs as it would on a device.
 */
package com.fennenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenix.view.EquipmentInfoActivity;
import com.fennenix.view.EquipmentInfoImageActivity;
import com.fennenix.view.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

/** The Info tile: the item's fields and documents, and its photo to zoom. */
public class EquipmentInfoTest extends Screens {

	@Test
	public void infoShowsTheFieldsAndOpensADocument() {
		EquipmentInfoActivity info = infoOf("EQ-1001");
		waitFor(() -> "Drill".equals(text(info, R.id.equipmentinfo_activity_txt_EquipmentNameValue)));
		assertEquals("DR-55120", text(info, R.id.equipmentinfo_activity_txt_SerialNumberValue));
		assertEquals("free", text(info, R.id.equipmentinfo_activity_txt_StatusValue));
		assertEquals("Power tools", text(info, R.id.equipmentinfo_activity_txt_EquipmentTypeValue));
		assertEquals("Makita", text(info, R.id.equipmentinfo_activity_txt_ManufacturerValue));
		String shown = screenText(info.findViewById(R.id.equipmentinfo_activity_linear_documentlist));
		assertEquals("Drill manual\n", shown);
		// linearEquipmentdocs is read straight from the activity; its first child is the single
		// document row.
		info.linearEquipmentdocs.getChildAt(0).performClick();
		Intent document = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, document.getAction());
		// The data string doubles as the failure message; its url parameter must end with the
		// file's address.
		assertTrue(document.getDataString(), document.getDataString().endsWith("url=http://localhost:8765/files/drill-manual.txt"));
	}

	@Test
	public void photoOpensFullSizeAndZoomsWithTwoFingers() {
		EquipmentInfoActivity info = infoOf("EQ-1001");
		View photo = info.findViewById(R.id.equipmentinfo_activity_imgView_Photo);
		waitFor(() -> photo.isShown());
		click(info, R.id.equipmentinfo_activity_imgView_Photo);
		EquipmentInfoImageActivity full = next(info, EquipmentInfoImageActivity.class);
		ImageView image = (ImageView) full.findViewById(R.id.equipmentinfoimage_activity_imge);
		waitFor(() -> image.getDrawable() != null);
		// Horizontal scale of the image matrix before the pinch.
		float before = scale(image);
		pinch(image, 100, 300);
		// Fingers going from 100 to 300 apart would ideally scale by 3. The check only asks for
		// more than 1.5, for example from 1.0 to above 1.5.
		assertTrue(scale(image) > before * 1.5);
	}

	@Test
	public void leavingThePhotoWhileItLoadsClosesItsWaitDialog() throws Exception {
		try (ServerSocket silent = new ServerSocket(0)) { // answers nothing, so the download keeps running
			// Port 0 lets the system choose a free port, and the image URL passed in the myUrl
			// extra then uses that port.
			ActivityController<EquipmentInfoImageActivity> full = Robolectric.buildActivity(EquipmentInfoImageActivity.class,
					new Intent().putExtra("myUrl", "http://localhost:" + silent.getLocalPort() + "/photo.png")).setup();
			// The latest dialog is the wait dialog opened for the download.
			Dialog wait = ShadowDialog.getLatestDialog();
			assertTrue(wait.isShowing());
			// Destroying the activity must dismiss that dialog even though the request is still
			// open.
			full.destroy();
			assertFalse(wait.isShowing());
		}
	}

	@Test
	public void unknownCodeShowsTheServerMessageAndCloses() {
		MainActivity main = logIn("ola@example.com", "user1").get();
		tapTile(main, "Info");
		scan(main, "EQ-9999");
		EquipmentInfoActivity info = next(main, EquipmentInfoActivity.class);
		// The message comes from the server, so the test waits until the alert carries it.
		waitFor(() -> "No equipment has the QR code EQ-9999.".equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Confirming the alert finishes the info screen.
		assertTrue(info.isFinishing());
	}

	private EquipmentInfoActivity infoOf(String code) {
		MainActivity main = logIn("ola@example.com", "user1").get();
		tapTile(main, "Info");
		scan(main, code);
		return next(main, EquipmentInfoActivity.class);
	}

	private static String text(EquipmentInfoActivity info, int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	private static float scale(ImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		// MSCALE_X is the horizontal scale in the 3x3 matrix values; with no rotation it equals
		// the zoom factor.
		return values[Matrix.MSCALE_X];
	}

	/** Two fingers on a horizontal line move apart from the given distance to the other. */
	private static void pinch(View view, float from, float to) {
		long now = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		// The second finger gets pointer id 1; the first keeps the default id 0.
		fingers[1].id = 1;
		// The first finger goes down alone at the left end of the starting span. For example, a
		// span of 100 puts it at x 150, y 200.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200 - from / 2, 200, 0));
		// Pointer index 1 is packed into the action bits, so the POINTER_DOWN names the second
		// finger.
		view.dispatchTouchEvent(touch(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers, from));
		// Five moves 20 ms apart widen the span evenly: from 100 to 300 gives 140, 180, 220, 260
		// and 300.
		for (int step = 1; step <= 5; step++)
			view.dispatchTouchEvent(touch(now + step * 20, MotionEvent.ACTION_MOVE, fingers, from + (to - from) * step / 5));
		// The second finger is lifted at its final position.
		view.dispatchTouchEvent(touch(now + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers, to));
	}

	/**
	 * Builds a two-finger event centred on x 200, y 200, with the fingers the given distance
	 * apart.
	 */
	private static MotionEvent touch(long time, int action, MotionEvent.PointerProperties[] fingers, float distance) {
		MotionEvent.PointerCoords left = new MotionEvent.PointerCoords(), right = new MotionEvent.PointerCoords();
		left.x = 200 - distance / 2;
		right.x = 200 + distance / 2;
		left.y = right.y = 200;
		// The down time is 120 ms before the event time. The trailing values are meta state,
		// button state, x and y precision, device, edge flags, source and flags.
		return MotionEvent.obtain(time - 120, time, action, 2, fingers, new MotionEvent.PointerCoords[] {left, right},
				0, 0, 1, 1, 0, 0, 0, 0);
	}
}
