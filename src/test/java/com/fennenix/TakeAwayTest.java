/*
 * Covers the dashboard's Take away tile. Each test logs in, taps the tile, answers the Single or
 * Batch and Internal or External dialogs by button and scans a code. It then checks the dialog's
 * text and the backend's equipment, log and notification records. Activities the app starts are
 * taken with next or started by hand with start, and their results are fed back through
 * receiveResult, since Robolectric delivers none by itself. The helpers sign and pickDate drive
 * the signature pad and the date picker.
 */
package com.fennenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenix.model.EquipmentIdModel;
import com.fennenix.view.AddExternalEquipmentActivityFirst;
import com.fennenix.view.AddExternalEquipmentActivitySecond;
import com.fennenix.view.EquipmentReserveActivity;
import com.fennenix.view.ExternalEquipmentListActvity;
import com.fennenix.view.MainActivity;
import com.fennenix.view.TakeSignatureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Take away from the dashboard tile: single, held by someone else, batch, and to an outside person. */
public class TakeAwayTest extends Screens {

	@Test
	public void singleTakeAwayGivesTheItemToTheUser() throws Exception {
		// This account meets no Single or Internal question, unlike the second account's tests, so
		// the scan follows the tap at once.
		MainActivity main = logIn("ola@example.com", "user1").get();
		tapTile(main, "Take away");
		assertEquals("Drill is taken away.", dialogAfter(() -> scan(main, "EQ-1001")));
		// holder is the user id of whoever holds the item; 2 is this account, and is_external is
		// stored as the string "0".
		assertEquals(2, backend.equipment("EQ-1001").getInt("holder"));
		assertEquals("take away", backend.lastLog().getString("action"));
		assertEquals("0", backend.lastLog().getString("is_external"));
	}

	@Test
	public void itemHeldByAnotherOffersToCallTheHolder() {
		MainActivity main = logIn("kari@example.com", "company1").get();
		tapTile(main, "Take away");
		clickDialog(DialogInterface.BUTTON_POSITIVE); // Single
		clickDialog(DialogInterface.BUTTON_POSITIVE); // Internal
		// A held item answers with a message naming the holder and a list of choices. For this
		// account Call comes first, so item 0 below dials.
		assertEquals("Laser level is in use by Ola Hansen.", choicesAfter(() -> scan(main, "EQ-1003"), "Call", "Notify", "Reserve"));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The holder's phone arrives as a tel: Uri on a dial intent, so nothing is called.
		assertEquals("tel:+4791000002", dial.getDataString());
	}

	@Test
	public void notifyTellsTheHolderSomeoneWantsTheItem() throws Exception {
		MainActivity main = logIn("ola@example.com", "user1").get();
		tapTile(main, "Take away");
		// Here the list has only Notify and Reserve, so item 0 is Notify, not the Call it was
		// above.
		choicesAfter(() -> scan(main, "EQ-1005"), "Notify", "Reserve");
		assertEquals("Per Olsen is notified.", dialogAfter(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)));
		// notifications(3) lists user 3's notifications oldest first, so get(0) is this one only
		// while user 3 has no earlier ones.
		JSONObject notification = backend.notifications(3).get(0);
		assertEquals("Ola Hansen would like to use Angle grinder.", notification.getString("message"));
		assertEquals("EQ-1005", notification.getString("equip_id"));
	}

	@Test
	public void reserveBooksTheItemForTomorrow() {
		MainActivity main = logIn("ola@example.com", "user1").get();
		tapTile(main, "Take away");
		choicesAfter(() -> scan(main, "EQ-1005"), "Notify", "Reserve");
		// Item 1 is Reserve.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		EquipmentReserveActivity reserve = next(main, EquipmentReserveActivity.class);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// The reserve screen starts on tomorrow, so pressing Next without picking a day books
		// tomorrow. Calendar.add rolls over months and years, so a run on 31-12 expects 01-01 of
		// the next year, in the message's format.
		String day = new SimpleDateFormat("dd-MM-yyyy", Locale.ROOT).format(tomorrow.getTime());
		assertEquals("Angle grinder is reserved for you on " + day + ".",
				dialogAfter(() -> click(reserve, R.id.activity_equipment_reserve_btn_Next)));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(reserve.isFinishing());
	}

	@Test
	public void reserveRefusesAPastDate() {
		// The screen is started directly with the equipment code, under the key the app reads from
		// its resources, so no scan is needed.
		EquipmentReserveActivity reserve = start(EquipmentReserveActivity.class, new Intent()
				.putExtra(RuntimeEnvironment.getApplication().getString(R.string.intent_equip_id), "EQ-1005"));
		TextView date = (TextView) reserve.findViewById(R.id.activity_equipment_reserve_txt_date);
		String tomorrow = date.getText().toString();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		assertEquals(reserve.getString(R.string.message_datenotvalid), dialogAfter(() -> pickDate(reserve, yesterday)));
		// A refused day leaves the field at its previous value, tomorrow.
		assertEquals(tomorrow, date.getText().toString());
		Calendar nextYear = Calendar.getInstance();
		// Calendar months count from zero, so MARCH is month 2, yet the field must show 03, as the
		// expected "05-03-" text checks.
		nextYear.set(nextYear.get(Calendar.YEAR) + 1, Calendar.MARCH, 5);
		pickDate(reserve, nextYear);
		assertEquals("05-03-" + nextYear.get(Calendar.YEAR), date.getText().toString());
	}

	@Test
	public void batchTakeAwaySendsTheListedItemsTogether() throws Exception {
		MainActivity main = logIn("kari@example.com", "company1").get();
		startBatch(main, DialogInterface.BUTTON_POSITIVE); // Internal
		assertEquals("Drill is taken away.", dialogAfter(() -> scan(main, "EQ-1001")));
		clickDialog(DialogInterface.BUTTON_POSITIVE); // Continue
		assertEquals("Concrete mixer is taken away.", dialogAfter(() -> scan(main, "EQ-1002")));
		clickDialog(DialogInterface.BUTTON_NEUTRAL); // Done
		ExternalEquipmentListActvity list = next(main, ExternalEquipmentListActvity.class);
		ListView items = (ListView) list.findViewById(R.id.external_activity_list_eq_id);
		// Position 1 holds the second scan, so the list keeps the order of scanning.
		assertEquals("EQ-1002", ((EquipmentIdModel) items.getAdapter().getItem(1)).getEquipmentID());
		assertEquals("The hand-over is saved.", dialogAfter(() -> click(list, R.id.external_activity_btn_Next)));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// The newest log is the take-away of the last scanned item. The hand-over saved by Next is
		// stored on it, along with batch 1 from the batch flow.
		JSONObject handover = backend.lastLog().getJSONObject("handover");
		assertEquals("0", handover.getString("is_external"));
		assertEquals(1, backend.lastLog().getInt("batch"));
		// 1 is the id of the second account, which now holds the item.
		assertEquals(1, backend.equipment("EQ-1002").getInt("holder"));
	}

	@Test
	public void cancelAllClosesTheBatchList() {
		MainActivity main = logIn("kari@example.com", "company1").get();
		startBatch(main, DialogInterface.BUTTON_POSITIVE); // Internal
		dialogAfter(() -> scan(main, "EQ-1001"));
		clickDialog(DialogInterface.BUTTON_NEUTRAL); // Done
		// The pending request is kept before next() so that its intent can carry the list's result
		// back to main later.
		IntentForResult request = shadowOf(main).peekNextStartedActivityForResult();
		ExternalEquipmentListActvity list = next(main, ExternalEquipmentListActvity.class);
		// Pops that request so that the check at the end sees only what main starts after the
		// result.
		shadowOf(main).getNextStartedActivityForResult();
		click(list, R.id.external_activity_btn_cancel_all);
		assertTrue(list.isFinishing());
		// Hands the list's result to main as the finishing activity would. main must then start
		// nothing, neither the scanner nor another list.
		shadowOf(main).receiveResult(request.intent, shadowOf(list).getResultCode(), null);
		assertNull(shadowOf(main).peekNextStartedActivityForResult());
	}

	@Test
	public void externalTakeAwayKeepsContactPhotoAndSignature() throws Exception {
		MainActivity main = logIn("kari@example.com", "company1").get();
		tapTile(main, "Take away");
		clickDialog(DialogInterface.BUTTON_POSITIVE); // Single
		clickDialog(DialogInterface.BUTTON_NEUTRAL); // External
		scan(main, "EQ-1002");
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		AddExternalEquipmentActivityFirst first = next(main, AddExternalEquipmentActivityFirst.class);
		assertEquals("EQ-1002", ((TextView) first.findViewById(R.id.external_activity_txt_EquipmentIdValue)).getText().toString());
		click(first, R.id.external_activity_ll_CaptureSnap);
		// Pressing the capture area starts the camera for a result; its EXTRA_OUTPUT Uri is where
		// the app expects the photo.
		IntentForResult camera = shadowOf(first).getNextStartedActivityForResult();
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream picture = new FileOutputStream(output.getPath())) {
			// A 40 by 30 JPEG is written at that path, so after RESULT_OK the app finds a real
			// image there.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
		}
		shadowOf(first).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The image panel turns visible once a picture has come back.
		assertEquals(View.VISIBLE, first.findViewById(R.id.external_activity_rlEquipmentImages).getVisibility());
		click(first, R.id.external_activity_btn_Next);
		AddExternalEquipmentActivitySecond second = next(first, AddExternalEquipmentActivitySecond.class);
		type(second, R.id.external_activity_ed_EquipmentName, "Bjørn Ødegård");
		type(second, R.id.external_activity_ed_phoneNumber, "+4799000000");
		sign(second);
		assertEquals("The hand-over is saved.", dialogAfter(() -> click(second, R.id.external_activity_btn_Done)));
		JSONObject taken = backend.lastLog();
		assertEquals("EQ-1002", taken.getString("equip_id"));
		assertEquals("1", taken.getString("is_external"));
		JSONObject handover = taken.getJSONObject("handover");
		assertEquals("Bjørn Ødegård", handover.getString("name"));
		assertEquals("+4799000000", handover.getString("phone"));
		// The backend saves uploads as a number, an underscore and the sent file name, so only the
		// ending is fixed.
		assertTrue(handover.getString("image").endsWith("equipment_image.jpg"));
		assertTrue(handover.getString("signature").endsWith("nklt_signature.png"));
	}

	@Test
	public void externalBatchNeedsANameAndStaysExternalAfterTheScannerIsLeft() throws Exception {
		MainActivity main = logIn("kari@example.com", "company1").get();
		startBatch(main, DialogInterface.BUTTON_NEUTRAL); // External
		dialogAfter(() -> scan(main, "EQ-1001"));
		clickDialog(DialogInterface.BUTTON_POSITIVE); // Continue
		// Continue started the scanner for a result together with a plain activity start. Both are
		// popped, and cancelling the scanner takes the app to the list instead.
		IntentForResult scanner = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).getNextStartedActivity();
		shadowOf(main).receiveResult(scanner.intent, Activity.RESULT_CANCELED, null);
		ExternalEquipmentListActvity list = next(main, ExternalEquipmentListActvity.class);
		click(list, R.id.external_activity_btn_Next);
		AddExternalEquipmentActivityFirst first = next(list, AddExternalEquipmentActivityFirst.class);
		// Next goes on without a photo in this flow.
		click(first, R.id.external_activity_btn_Next);
		AddExternalEquipmentActivitySecond second = next(first, AddExternalEquipmentActivitySecond.class);
		sign(second);
		// Done with a signature but no name is refused with the enter-name message. After that
		// dialog is dismissed, the same screen takes the name.
		assertEquals(second.getString(R.string.val_enter_name), dialogAfter(() -> click(second, R.id.external_activity_btn_Done)));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		type(second, R.id.external_activity_ed_EquipmentName, "Bjørn Ødegård");
		assertEquals("The hand-over is saved.", dialogAfter(() -> click(second, R.id.external_activity_btn_Done)));
		JSONObject handover = backend.lastLog().getJSONObject("handover");
		// is_external stays "1" even though the scanner was left by cancelling.
		assertEquals("1", handover.getString("is_external"));
		assertEquals("Bjørn Ødegård", handover.getString("name"));
		assertTrue(handover.getString("signature").endsWith("nklt_signature.png"));
	}

	@Test
	public void signatureThatCannotBeSavedIsAskedForAgain() {
		AddExternalEquipmentActivitySecond second = start(AddExternalEquipmentActivitySecond.class, new Intent()
				.putExtra(RuntimeEnvironment.getApplication().getString(R.string.equipment_id_intent_key), "EQ-1002"));
		// A folder where the signature file goes, so writing the file fails.
		new File(second.getExternalCacheDir(), "nklt_signature.png").mkdirs();
		sign(second);
		type(second, R.id.external_activity_ed_EquipmentName, "Nils Berg");
		// A name is given, so the refusal comes only from the signature that could not be saved.
		assertEquals(second.getString(R.string.val_enter_signature), dialogAfter(() -> click(second, R.id.external_activity_btn_Done)));
	}

	/** Kari taps Take away, chooses Batch and then Internal (positive) or External (neutral). */
	private static void startBatch(MainActivity main, int internalOrExternal) {
		tapTile(main, "Take away");
		clickDialog(DialogInterface.BUTTON_NEUTRAL); // Batch
		clickDialog(internalOrExternal);
	}

	/** Opens the signature screen, draws a stroke, saves it and hands the result back. */
	private static void sign(AddExternalEquipmentActivitySecond second) {
		click(second, R.id.external_activity_rel_Signature);
		// The signature screen is requested for a result. It is started here with that same
		// intent, so it sees the same extras.
		IntentForResult request = shadowOf(second).getNextStartedActivityForResult();
		TakeSignatureActivity signature = start(TakeSignatureActivity.class, request.intent);
		// The drawing view is the first child of the signature area.
		View pad = ((ViewGroup) signature.findViewById(R.id.signature_sign_llArea)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		// Down, move and up events with one timestamp draw a stroke from (20,20) through (60,40)
		// to (90,50).
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 90, 50, 0));
		click(signature, R.id.signature_activity_btn_done);
		// The signature screen's result code and intent go back to the second screen as its
		// activity result.
		shadowOf(second).receiveResult(request.intent, shadowOf(signature).getResultCode(), shadowOf(signature).getResultIntent());
	}

	private static void pickDate(EquipmentReserveActivity reserve, Calendar day) {
		click(reserve, R.id.activity_equipment_reserve_txt_date);
		// Clicking the date field shows a DatePickerDialog, which is then the latest dialog.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero like Calendar's, so the fields pass through unchanged.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the click posted on the main looper, so the new date or the refusal dialog
		// is in place when the method returns.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
