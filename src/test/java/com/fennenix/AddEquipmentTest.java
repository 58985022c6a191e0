package com.fennenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fennenix.fragments.AddFragment;
import com.fennenix.util.Util;
import com.fennenix.view.MainActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.io.FileOutputStream;

/** Side menu Add: register new equipment by its QR code. */
public class AddEquipmentTest extends Screens {

	@Test
	public void scannedNewCodeIsAddedWithPhotoAndFormClearsForAnother() throws Exception {
		MainActivity main = logIn("kari@example.com", "company1").get();
		click(main, R.id.left_menu_txt_add);
		click(main, R.id.addequipmentinfo_activity_rel_ScanQRCode);
		scan(main, "EQ-2001");
		View form = main.findViewById(R.id.addequipmentinfo_activity_rel_EquipmentId);
		waitFor(() -> form.getVisibility() == View.VISIBLE);
		type(main, R.id.addequipmentinfo_activity_ed_EquipmentName, "Jackhammer");
		type(main, R.id.addequipmentinfo_activity_ed_SerialNumber, "JH-900");
		type(main, R.id.addequipmentinfo_activity_ed_Description, "Electric jackhammer");
		click(main, R.id.addequipmentinfo_activity_ll_CaptureSnap);
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		try (FileOutputStream out = new FileOutputStream(Util.getImagePath(main))) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.addequipmentinfo_img_equipment).getVisibility());
		assertEquals("Jackhammer is added.", dialogAfter(() -> click(main, R.id.addequipmentinfo_activity_btn_Done)));
		JSONObject item = backend.equipment("EQ-2001");
		assertEquals("JH-900", item.getString("serial_number"));
		assertTrue(item.getString("image").endsWith(".jpg"));
		assertEquals(main.getString(R.string.add_equipment_anothor), dialogAfter(() -> clickDialog(DialogInterface.BUTTON_POSITIVE)));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.GONE, form.getVisibility());
		assertEquals("", ((TextView) main.findViewById(R.id.addequipmentinfo_activity_ed_EquipmentName)).getText().toString());
	}

	@Test
	public void knownCodeAndBlankFieldAreRefusedAndNoLeaves() {
		MainActivity main = logIn("per@example.com", "user2").get();
		click(main, R.id.left_menu_txt_add);
		click(main, R.id.addequipmentinfo_activity_rel_ScanQRCode);
		assertEquals("Equipment with the QR code EQ-1001 exists already.", dialogAfter(() -> scan(main, "EQ-1001")));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		View form = main.findViewById(R.id.addequipmentinfo_activity_rel_EquipmentId);
		assertEquals(View.GONE, form.getVisibility());
		click(main, R.id.addequipmentinfo_activity_rel_ScanQRCode);
		scan(main, "EQ-2002");
		waitFor(() -> form.getVisibility() == View.VISIBLE);
		type(main, R.id.addequipmentinfo_activity_ed_EquipmentName, "Ladder");
		type(main, R.id.addequipmentinfo_activity_ed_SerialNumber, "LD-3");
		assertEquals(main.getString(R.string.val_required_fields),
				dialogAfter(() -> click(main, R.id.addequipmentinfo_activity_btn_Done)));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		type(main, R.id.addequipmentinfo_activity_ed_Description, "Folding ladder");
		dialogAfter(() -> click(main, R.id.addequipmentinfo_activity_btn_Done));
		assertEquals("", backend.equipment("EQ-2002").optString("image"));
		dialogAfter(() -> clickDialog(DialogInterface.BUTTON_POSITIVE));
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(AddFragment.class.getSimpleName()) == null);
	}
}
