/*
 * Drives the damage report end to end on Robolectric: log in, tap the dashboard tile, scan an item
 * code, attach a picture from the camera or the gallery, then submit and read the record the
 * backend logged. The private checked() helper waits until the scanned item's id is shown before
 * any photo step, because the damage screen fills that id in from a server answer. The last test
 * covers an unknown code, where the photo buttons ask for a scan instead of opening a picker.
 */
package com.fennenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.fennenix.view.DamageEquipmentActivity;
import com.fennenix.view.MainActivity;
import com.fennenix.view.ReportDamageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The Report damage tile: the item is checked, then a photo, an arrow and a description are sent. */
public class ReportDamageTest extends Screens {

	@Test
	public void damageIsReportedWithTheMarkedPhotoAndDescription() throws Exception {
		// The item must be known to the backend, so its name is already filled in when the camera
		// is used.
		DamageEquipmentActivity damage = checked("EQ-1002");
		assertEquals("Concrete mixer", ((TextView) damage.findViewById(R.id.damageequipment_activity_txt_EquipmentName)).getText().toString());
		click(damage, R.id.damageequipment_activity_ll_CaptureSnap);
		// The shadow hands back the camera request, and its output Uri names the file the app will
		// read. A real picture is written there before RESULT_OK is returned.
		IntentForResult camera = shadowOf(damage).getNextStartedActivityForResult();
		writePicture(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A null data intent is what a camera that saves to EXTRA_OUTPUT returns, so the app must
		// use the path it chose itself.
		shadowOf(damage).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ReportDamageActivity report = next(damage, ReportDamageActivity.class);
		// The arrow has to be shown before it can be dragged.
		click(report, R.id.reportdamage_activity_btn_arrow);
		View arrow = report.findViewById(R.id.reportdamage_activity_img_arrow);
		assertEquals(View.VISIBLE, arrow.getVisibility());
		long now = SystemClock.uptimeMillis();
		// The drag starts 10 px inside the arrow and ends beyond the screen width. Whatever
		// position the screen settles on is recorded and checked again after the first dialog.
		arrow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, arrow.getLeft() + 10, arrow.getTop() + 10, 0));
		arrow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1000, arrow.getTop() + 10, 0)); // past the right edge
		String shown = position(arrow);
		type(report, R.id.reportdamage_activity_ed_Description, "Bøyd trommel");
		// Submitting first asks for confirmation, and preparing the report must not move the
		// arrow.
		assertEquals(report.getString(R.string.report_damage_msg), dialogAfter(() -> click(report, R.id.reportdamage_activity_btn_Add)));
		assertEquals("the arrow is drawn where it is shown", shown, position(arrow));
		assertEquals("The damage of Concrete mixer is reported.", dialogAfter(() -> clickDialog(DialogInterface.BUTTON_POSITIVE)));
		// The logged request must carry the item id, the typed text with its non-ASCII letter
		// unchanged, and the image file name.
		JSONObject log = backend.lastLog();
		assertEquals("report damage", log.getString("action"));
		assertEquals("EQ-1002", log.getString("equip_id"));
		assertEquals("Bøyd trommel", log.getString("description"));
		assertTrue(log.getString("image"), log.getString("image").endsWith("Fennenixtemp.png"));
	}

	@Test
	public void emptyDescriptionIsAskedForThenTheGalleryPhotoIsSent() throws Exception {
		DamageEquipmentActivity damage = checked("EQ-1001");
		click(damage, R.id.damageequipment_activity_ll_Photo);
		IntentForResult gallery = shadowOf(damage).getNextStartedActivityForResult();
		File picture = new File(Environment.getExternalStorageDirectory(), "scratch.jpg");
		writePicture(picture.getPath());
		// Unlike the camera, the gallery answer carries the picture's Uri as data, which is why
		// the logged image name ends with scratch.jpg.
		shadowOf(damage).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ReportDamageActivity report = next(damage, ReportDamageActivity.class);
		// An empty description is asked about first. The negative answer goes on without one and
		// reaches the confirmation.
		assertEquals(report.getString(R.string.val_want_add_description), dialogAfter(() -> click(report, R.id.reportdamage_activity_btn_Add)));
		assertEquals(report.getString(R.string.report_damage_msg), dialogAfter(() -> clickDialog(DialogInterface.BUTTON_NEGATIVE)));
		assertEquals("The damage of Drill is reported.", dialogAfter(() -> clickDialog(DialogInterface.BUTTON_POSITIVE)));
		// The description is sent as an empty string rather than left out.
		assertEquals("", backend.lastLog().getString("description"));
		assertTrue(backend.lastLog().getString("image").endsWith("scratch.jpg"));
	}

	@Test
	public void unknownItemIsRefusedBeforeAnyPhoto() {
		MainActivity main = logIn("ola@example.com", "user1").get();
		tapTile(main, "Report damage");
		scan(main, "EQ-9999");
		// An unknown code still opens the damage screen, and its lookup then fails with the
		// server's message.
		DamageEquipmentActivity damage = next(main, DamageEquipmentActivity.class);
		waitFor(() -> "No equipment has the QR code EQ-9999.".equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// With no item found, the camera button shows the scan prompt instead of starting a
		// picker.
		assertEquals(damage.getString(R.string.scan_qr_on_equipment),
				dialogAfter(() -> click(damage, R.id.damageequipment_activity_ll_CaptureSnap)));
	}

	/** Ola taps Report damage and scans the code; returns the damage screen once the item is known. */
	private DamageEquipmentActivity checked(String code) {
		MainActivity main = logIn("ola@example.com", "user1").get();
		tapTile(main, "Report damage");
		scan(main, code);
		DamageEquipmentActivity damage = next(main, DamageEquipmentActivity.class);
		TextView id = (TextView) damage.findViewById(R.id.damageequipment_activity_txt_EquipmentId);
		// The id is set only once the lookup answers, so waiting on it makes the later steps see a
		// loaded screen.
		waitFor(() -> code.equals(id.getText().toString()));
		return damage;
	}

	private static String position(View arrow) {
		// The arrow is placed through AbsoluteLayout parameters, so their x and y are where it is
		// drawn.
		AbsoluteLayout.LayoutParams at = (AbsoluteLayout.LayoutParams) arrow.getLayoutParams();
		return at.x + "," + at.y;
	}

	/** Writes a small picture to the file, as a camera app would. */
	private static void writePicture(String path) throws IOException {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// An 80 by 60 bitmap, compressed as JPEG at quality 90, gives a file that any image
			// decoder can read.
			Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}
}
