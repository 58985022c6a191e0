/*
 * Drives the add-equipment screen from the side menu through a simulated scan, form entry, a
 * camera photo or a gallery pick, and the Done button. Each test then checks both the dialogs the
 * user sees and what the test backend stored. The helpers such as logIn, click, scan, type,
 * dialogAfter, clickDialog and waitFor, and the backend field, are inherited from Screens. Camera
 * and gallery replies are faked by answering the started-for-result intent through the shadow
 * activity. The main looper is then idled so the app's result handling runs before anything is
 * checked.
 */
package com.fennenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenix.fragments.AddFragment;
import com.fennenix.util.Util;
import com.fennenix.view.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Side menu Add: register new equipment by its QR code. */
public class AddEquipmentTest extends Screens {

	@Test
	public void scannedNewCodeIsAddedWithPhotoAndFormClearsForAnother() throws Exception {
		MainActivity main = logIn("kari@example.com", "company1").get();
		click(main, R.id.left_menu_txt_add);
		click(main, R.id.addequipmentinfo_activity_rel_ScanQRCode);
		scan(main, "EQ-2001");
		View form = main.findViewById(R.id.addequipmentinfo_activity_rel_EquipmentId);
		// The form becomes visible only after the scanned code has been handled, so the test polls
		// for it rather than asserting at once.
		waitFor(() -> form.getVisibility() == View.VISIBLE);
		type(main, R.id.addequipmentinfo_activity_ed_EquipmentName, "Jackhammer");
		type(main, R.id.addequipmentinfo_activity_ed_SerialNumber, "JH-900");
		type(main, R.id.addequipmentinfo_activity_ed_Description, "Electric jackhammer");
		click(main, R.id.addequipmentinfo_activity_ll_CaptureSnap);
		// Only the intent is taken and no camera runs, so the test itself writes the picture at
		// Util.getImagePath before reporting success.
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		try (FileOutputStream out = new FileOutputStream(Util.getImagePath(main))) {
			// An 8x8 JPEG is enough for the app to decode and show.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data intent, so the app has to find the photo at the path written
		// above.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		// Idling runs the queued result handling before the image visibility is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.addequipmentinfo_img_equipment).getVisibility());
		assertEquals("Jackhammer is added.", dialogAfter(() -> click(main, R.id.addequipmentinfo_activity_btn_Done)));
		JSONObject item = backend.equipment("EQ-2001");
		assertEquals("JH-900", item.getString("serial_number"));
		assertTrue(item.getString("image").endsWith(".jpg"));
		// Confirming the "added" dialog brings up the add-another question, whose text is the
		// add_equipment_anothor string.
		assertEquals(main.getString(R.string.add_equipment_anothor), dialogAfter(() -> clickDialog(DialogInterface.BUTTON_POSITIVE)));
		// Answering yes hides the form and empties the name field for the next scan.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.GONE, form.getVisibility());
		assertEquals("", ((TextView) main.findViewById(R.id.addequipmentinfo_activity_ed_EquipmentName)).getText().toString());
	}

	@Test
	public void knownCodeAndBlankFieldAreRefusedAndNoLeaves() {
		MainActivity main = logIn("per@example.com", "user2").get();
		click(main, R.id.left_menu_txt_add);
		click(main, R.id.addequipmentinfo_activity_rel_ScanQRCode);
		// EQ-1001 already exists in the backend, so the scan is refused and the form stays hidden
		// after the dialog is closed.
		assertEquals("Equipment with the QR code EQ-1001 exists already.", dialogAfter(() -> scan(main, "EQ-1001")));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		View form = main.findViewById(R.id.addequipmentinfo_activity_rel_EquipmentId);
		assertEquals(View.GONE, form.getVisibility());
		click(main, R.id.addequipmentinfo_activity_rel_ScanQRCode);
		scan(main, "EQ-2002");
		waitFor(() -> form.getVisibility() == View.VISIBLE);
		type(main, R.id.addequipmentinfo_activity_ed_EquipmentName, "Ladder");
		type(main, R.id.addequipmentinfo_activity_ed_SerialNumber, "LD-3");
		// Description is still empty here, so Done shows the required-fields message instead of
		// adding.
		assertEquals(main.getString(R.string.val_required_fields),
				dialogAfter(() -> click(main, R.id.addequipmentinfo_activity_btn_Done)));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		type(main, R.id.addequipmentinfo_activity_ed_Description, "Folding ladder");
		dialogAfter(() -> click(main, R.id.addequipmentinfo_activity_btn_Done));
		// No photo was attached, so the stored item has an empty image field.
		assertEquals("", backend.equipment("EQ-2002").optString("image"));
		dialogAfter(() -> clickDialog(DialogInterface.BUTTON_POSITIVE));
		// Answering no to the add-another question closes the add screen, so its fragment can no
		// longer be found by its class-name tag.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(AddFragment.class.getSimpleName()) == null);
	}

	@Test
	public void libraryPhotoIsSentButNeverChangedOrDeleted() throws Exception {
		// The picture lies outside the app's own folder. Its bytes are read first so the test can
		// prove the app neither rewrites nor removes the file.
		File photo = new File(Environment.getExternalStorageDirectory(), "holiday.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		byte[] taken = Files.readAllBytes(photo.toPath());
		MainActivity main = logIn("kari@example.com", "company1").get();
		click(main, R.id.left_menu_txt_add);
		scanAndFill(main, "EQ-2003", "Håndsag");
		pick(main, Uri.fromFile(photo));
		// Picking must leave the library file unchanged byte for byte.
		assertArrayEquals(taken, Files.readAllBytes(photo.toPath()));
		assertEquals("Håndsag is added.", dialogAfter(() -> click(main, R.id.addequipmentinfo_activity_btn_Done)));
		assertTrue(backend.equipment("EQ-2003").getString("image").endsWith("holiday.jpg"));
		dialogAfter(() -> clickDialog(DialogInterface.BUTTON_POSITIVE));
		clickDialog(DialogInterface.BUTTON_POSITIVE); // add another
		assertTrue(photo.exists());
		scanAndFill(main, "EQ-2004", "Core drill");
		pick(main, Uri.fromFile(photo));
		// Deleting the picked image from the form only detaches it: the file must still exist, and
		// the item is stored without an image.
		click(main, R.id.add_equipmentinfo_img_delete);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(photo.exists());
		assertEquals("Core drill is added.", dialogAfter(() -> click(main, R.id.addequipmentinfo_activity_btn_Done)));
		assertEquals("", backend.equipment("EQ-2004").optString("image"));
	}

	@Test
	public void remoteLibraryPhotoIsShownAndSent() throws Exception {
		MainActivity main = logIn("kari@example.com", "company1").get();
		click(main, R.id.left_menu_txt_add);
		scanAndFill(main, "EQ-2005", "Drill press");
		// The picked item is a content URI that carries an encoded http address of the test
		// server, so the app must download the picture before showing it.
		pick(main, Uri.parse("content://com.google.android.apps.photos.content/0/http%3A%2F%2Flocalhost%3A8765%2Ffiles%2Fdrill.png"));
		ImageView image = (ImageView) main.findViewById(R.id.addequipmentinfo_img_equipment);
		// The download runs behind a wait dialog; once that dialog closes, the image should be in
		// place.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, image.getVisibility());
		assertTrue(image.getDrawable() != null);
		assertEquals("Drill press is added.", dialogAfter(() -> click(main, R.id.addequipmentinfo_activity_btn_Done)));
		// A downloaded picture is uploaded under the fixed name equipment_image.jpg rather than
		// its remote name.
		assertTrue(backend.equipment("EQ-2005").getString("image").endsWith("equipment_image.jpg"));
		dialogAfter(() -> clickDialog(DialogInterface.BUTTON_POSITIVE));
		clickDialog(DialogInterface.BUTTON_POSITIVE); // add another
		scanAndFill(main, "EQ-2006", "Drill stand");
		// This address yields no picture, so the app asks for another image. Done afterwards still
		// adds the item without one.
		assertEquals("Please select another image", dialogAfter(() -> pick(main,
				Uri.parse("content://com.google.android.apps.photos.content/0/http%3A%2F%2Flocalhost%3A8765%2Ffiles%2Fgone.png"))));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Drill stand is added.", dialogAfter(() -> click(main, R.id.addequipmentinfo_activity_btn_Done)));
	}

	/** Scans the new code on the add screen and fills in the form. */
	private static void scanAndFill(MainActivity main, String code, String name) {
		click(main, R.id.addequipmentinfo_activity_rel_ScanQRCode);
		scan(main, code);
		View form = main.findViewById(R.id.addequipmentinfo_activity_rel_EquipmentId);
		waitFor(() -> form.getVisibility() == View.VISIBLE);
		type(main, R.id.addequipmentinfo_activity_ed_EquipmentName, name);
		// The serial is derived from the code, for example EQ-2003 gives SN-EQ-2003, so each item
		// gets a distinct serial.
		type(main, R.id.addequipmentinfo_activity_ed_SerialNumber, "SN-" + code);
		// The name is reused as the description so that every required field is filled.
		type(main, R.id.addequipmentinfo_activity_ed_Description, name);
	}

	/** Taps Photo, which opens the gallery app, and picks the picture there. */
	private static void pick(MainActivity main, Uri picture) {
		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new ActivityInfo();
		gallery.activityInfo.packageName = "com.android.gallery3d";
		gallery.activityInfo.name = "com.android.gallery3d.app.Gallery";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
		click(main, R.id.addequipmentinfo_activity_ll_Photo);
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// Robolectric also records a for-result start in the plain started-activity queue. That
		// entry is consumed too, so a later check does not mistake it for a new start.
		shadowOf(main).getNextStartedActivity();
		// The reply carries the chosen URI as the intent's data, in the form a gallery picker
		// returns it.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picture));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
