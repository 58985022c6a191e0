/*
 * Tests older screens that can still be reached: the settings path to the company home, adding
 * equipment from a scanned code, the external form, the older dashboard's batch and external
 * choices, the scanner for external items, and the deliver fragment. Each test logs in first. Each
 * then drives one screen through scans, clicks and dialog buttons and checks the result in the
 * backend. libraryPhoto writes a real JPEG to external storage, and pick returns it from the photo
 * picker. Detaching an attached photo can then be checked to leave that library file in place.
 */
package com.fennenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.fennenix.common.NKLTApplication;
import com.fennenix.fragments.DeliverFragment;
import com.fennenix.view.AddEquipmentInfoActivity;
import com.fennenix.view.AddExternalEquipmentActivityFirst;
import com.fennenix.view.AddExternalEquipmentActivitySecond;
import com.fennenix.view.AddNewEquipmentActivity;
import com.fennenix.view.DeskboardNewActivity;
import com.fennenix.view.ExternalEquipmentListActvity;
import com.fennenix.view.MainActivity;
import com.fennenix.view.ScanQrCodeActivityForExternal;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The older screens that the side menu and the dashboard took over. */
public class OlderScreensTest extends Screens {

	@Test
	public void settingsLeadsToTheCompanyHomeWhichDeliversAndOpensTheDashboard() throws Exception {
		logIn("kari@example.com", "company1").get();
		// The main screen is started here with both extras, empty from and ADD_NEW_EQUIPMENT set,
		// so that this path can be tested.
		MainActivity main = start(MainActivity.class, new Intent().putExtra("from", "").putExtra("ADD_NEW_EQUIPMENT", true));
		click(main, R.id.left_menu_txt_settings);
		click(main, R.id.settings_activity_btn_done);
		// The done button starts the next screen only after its work ends, so the test waits until
		// an activity has been started.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		AddNewEquipmentActivity home = next(main, AddNewEquipmentActivity.class);
		click(home, R.id.addnewequipment_activity_btn_DeliverEquipment);
		// Delivering a scanned item sets its holder to 0 in the backend.
		assertEquals("Laser level is delivered.", dialogAfter(() -> scan(home, "EQ-1003")));
		assertEquals(0, backend.equipment("EQ-1003").getInt("holder"));
		click(home, R.id.addnewequipment_activity_btn_Actions);
		// The Actions button leads back to the main screen.
		next(home, MainActivity.class);
	}

	@Test
	public void addEquipmentInfoScreenAddsTheScannedCode() throws Exception {
		logIn("kari@example.com", "company1").get();
		AddNewEquipmentActivity home = start(AddNewEquipmentActivity.class, new Intent());
		click(home, R.id.addnewequipment_activity_btn_AddEquipment);
		AddEquipmentInfoActivity add = next(home, AddEquipmentInfoActivity.class);
		click(add, R.id.addequipmentinfo_activity_rel_ScanQRCode);
		scan(add, "EQ-3001");
		// The ID row shows only once the scan has filled it in.
		waitFor(() -> add.findViewById(R.id.addequipmentinfo_activity_rel_EquipmentId).getVisibility() == View.VISIBLE);
		type(add, R.id.addequipmentinfo_activity_ed_EquipmentName, "Welder");
		type(add, R.id.addequipmentinfo_activity_ed_SerialNumber, "WD-1");
		type(add, R.id.addequipmentinfo_activity_ed_Description, "MIG welder");
		File photo = libraryPhoto();
		pick(add, R.id.addequipmentinfo_activity_ll_Photo, photo);
		// Deleting an attached library photo only detaches it after the confirmation; the file in
		// the library must still exist.
		click(add, R.id.add_equipmentinfo_img_delete);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(photo.exists());
		pick(add, R.id.addequipmentinfo_activity_ll_Photo, photo);
		// Done uploads the item; the stored image path ends with the picked file's name.
		assertEquals("Welder is added.", dialogAfter(() -> click(add, R.id.addequipmentinfo_activity_btn_Done)));
		assertEquals("WD-1", backend.equipment("EQ-3001").getString("serial_number"));
		assertTrue(backend.equipment("EQ-3001").getString("image").endsWith("workshop.jpg"));
		// Confirming the success message opens a further dialog, whose positive button adds
		// another item.
		dialogAfter(() -> clickDialog(DialogInterface.BUTTON_POSITIVE));
		clickDialog(DialogInterface.BUTTON_POSITIVE); // add another
		// Starting another item must not remove the library photo either.
		assertTrue(photo.exists());
	}

	@Test
	public void externalFormWithoutExtrasDetachesALibraryPhotoAndGoesOn() throws Exception {
		logIn("kari@example.com", "company1").get();
		// Started with no extras, so the form must cope without them.
		AddExternalEquipmentActivityFirst first = start(AddExternalEquipmentActivityFirst.class, new Intent());
		File photo = libraryPhoto();
		pick(first, R.id.external_activity_ll_Photo, photo);
		click(first, R.id.external_activity_ivDelete);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(photo.exists());
		click(first, R.id.external_activity_btn_Next);
		next(first, AddExternalEquipmentActivitySecond.class);
	}

	@Test
	public void deskboardNewScreenAsksExternalForABatchAndKeepsItExternalWhenTheScannerIsLeft() {
		logIn("kari@example.com", "company1").get();
		DeskboardNewActivity dashboard = start(DeskboardNewActivity.class, new Intent());
		((NKLTApplication) dashboard.getApplication()).activityString = dashboard.getString(R.string.deskboard_take_away);
		dashboard.alertForSelection();
		// Batch is the neutral button; the next dialog's neutral button is External, as the assert
		// checks.
		clickDialog(DialogInterface.BUTTON_NEUTRAL); // Batch
		assertEquals(dashboard.getString(R.string.external_title),
				ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		clickDialog(DialogInterface.BUTTON_NEUTRAL); // External
		assertEquals("Drill is taken away.", dialogAfter(() -> scan(dashboard, "EQ-1001")));
		clickDialog(DialogInterface.BUTTON_POSITIVE); // Continue
		// The result intent also enters the list of plain started activities, so the next line
		// drops that copy, leaving the list screen next.
		IntentForResult scanner = shadowOf(dashboard).getNextStartedActivityForResult();
		shadowOf(dashboard).getNextStartedActivity();
		// Leaving the scanner with a cancel ends the batch and opens the list flagged as external.
		shadowOf(dashboard).receiveResult(scanner.intent, Activity.RESULT_CANCELED, null);
		Intent list = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(ExternalEquipmentListActvity.class.getName(), list.getComponent().getClassName());
		assertTrue(list.getBooleanExtra("isExternal", false));
	}

	@Test
	public void scanForExternalOpensTheHandOverForm() throws Exception {
		logIn("kari@example.com", "company1").get();
		ScanQrCodeActivityForExternal scanner = start(ScanQrCodeActivityForExternal.class, new Intent().putExtra("isFromBatch", false));
		scan(scanner, "EQ-1002");
		// The scanner finishes after it hands the item over, and the form is started with the
		// item's ID.
		waitFor(() -> scanner.isFinishing());
		Intent form = shadowOf(scanner).getNextStartedActivity();
		assertEquals(AddExternalEquipmentActivityFirst.class.getName(), form.getComponent().getClassName());
		assertEquals("EQ-1002", form.getStringExtra("equip_id"));
		// The scanned item is now held, with holder 1 in the backend.
		assertEquals(1, backend.equipment("EQ-1002").getInt("holder"));
	}

	@Test
	public void deliverFragmentScansAndDelivers() throws Exception {
		MainActivity main = logIn("ola@example.com", "user1").get();
		// The fragment is committed and run at once so its scanner is ready before the scan.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new DeliverFragment())
				.addToBackStack(null).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		assertEquals("Laser level is delivered.", dialogAfter(() -> scan(main, "EQ-1003")));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, backend.equipment("EQ-1003").getInt("holder"));
		// Confirming the delivery removes the deliver fragment from the manager.
		assertFalse(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DeliverFragment));
	}

	/** A picture in the device's library. */
	private static File libraryPhoto() throws Exception {
		File photo = new File(Environment.getExternalStorageDirectory(), "workshop.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// An 80 by 60 bitmap saved at quality 90; only a file that decodes as a JPEG is
			// needed.
			Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return photo;
	}

	/** Taps the screen's library button and picks the photo in the picker it opens. */
	private static void pick(Activity screen, int button, File photo) {
		click(screen, button);
		// The button starts the picker for a result, and the test answers with RESULT_OK and the
		// file's Uri as data.
		IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}
}
