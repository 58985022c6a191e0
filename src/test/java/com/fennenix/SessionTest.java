/*
 * Checks the account and navigation paths around the dashboard against the backend from Screens:
 * login outcomes, the first-run walkthrough, password recovery, the side menu, and the two ways a
 * session ends. Each test starts from a fresh backend. Results such as the walkthrough appearing
 * only once, or the stored language, therefore follow from earlier steps in the same test. Several
 * tests rebuild an activity with recreate() to check that what the user sees, or a pending wait,
 * is kept or cleared across the rebuild.
 */
package com.fennenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fennenix.common.NKLTApplication;
import com.fennenix.view.EquipmentInfoActivity;
import com.fennenix.view.ForgotPasswordActivity;
import com.fennenix.view.LoginActivity;
import com.fennenix.view.MainActivity;
import com.fennenix.view.WalkThroughActivity;
import com.fennenix.webservice.WebService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Log in, the first-run walkthrough, forgot password, the side menu and log out. */
public class SessionTest extends Screens {

	@Test
	public void companyUserLogsInToTheDashboard() {
		// The company account's dashboard has the damage tile last, at index 7, and shows an
		// unread count of 1 once the notification call answers.
		MainActivity main = logIn("kari@example.com", "company1").get();
		GridView tiles = (GridView) main.findViewById(R.id.desboard_gridview_activity);
		waitFor(() -> tiles.getAdapter() != null && tiles.getAdapter().getCount() == 8);
		assertEquals("Report damage", tiles.getAdapter().getItem(7));
		TextView unread = (TextView) main.findViewById(R.id.actionbar_notification_text);
		waitFor(() -> "1".equals(unread.getText().toString()));
	}

	@Test
	public void plainUserGetsTheTilesAndColoursTheServerKeepsForHim() {
		MainActivity main = logIn("ola@example.com", "user1").get();
		GridView tiles = (GridView) main.findViewById(R.id.desboard_gridview_activity);
		waitFor(() -> tiles.getAdapter() != null && tiles.getAdapter().getCount() == 8);
		// getView with no recycled view builds the first tile as the grid would, so its text and
		// colours are the ones set from the user's settings.
		View first = tiles.getAdapter().getView(0, null, tiles);
		assertEquals("Info", ((TextView) first.findViewById(R.id.deskboard_acitivity_btn)).getText().toString());
		// Colours are compared as ARGB ints, and the tile background must be a plain ColorDrawable
		// for the cast to work.
		assertEquals(0xFFFFF59D, ((ColorDrawable) first.findViewById(R.id.deskboard_activity_rel).getBackground()).getColor());
		assertEquals(0xFF000000, ((TextView) first.findViewById(R.id.deskboard_acitivity_btn)).getCurrentTextColor());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() {
		// Pairs the company account's address with another account's password.
		LoginActivity login = submitLogin("kari@example.com", "user1");
		waitFor(() -> "The e-mail address or the password is wrong.".equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// The login screen stays open for another try.
		assertFalse(login.isFinishing());
	}

	@Test
	public void theNextLoginSendsTheLanguageTheLastOneStored() throws Exception {
		MainActivity main = logIn("kari@example.com", "company1").get();
		// The request is built after a login, so its language is whatever that login stored, here
		// nb.
		String request = WebService.generateLoginRequestJson(main, "kari@example.com", "company1");
		assertEquals("nb", new JSONObject(request).getJSONObject("body").getString("language"));
	}

	@Test
	public void rememberMeRefillsTheUserNameNextTime() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.login_activity_ed_username, "ola@example.com");
		type(login, R.id.login_activity_ed_password, "user1");
		((CheckBox) login.findViewById(R.id.checkbox_remember_me)).setChecked(true);
		// The box is ticked before the click, so the login that succeeds stores the name.
		click(login, R.id.login_activity_btn_login);
		waitFor(() -> login.isFinishing());
		// A new login screen must refill both the name and the tick from what was stored.
		LoginActivity again = start(LoginActivity.class, new Intent());
		assertEquals("ola@example.com", ((EditText) again.findViewById(R.id.login_activity_ed_username)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.checkbox_remember_me)).isChecked());
	}

	@Test
	public void firstLoginShowsTheWalkThroughWhoseSkipOpensTheDashboard() {
		LoginActivity login = submitLogin("kari@example.com", "company1");
		waitFor(() -> login.isFinishing());
		WalkThroughActivity walkThrough = next(login, WalkThroughActivity.class);
		// The walkthrough has four pages and opens on the first page's title.
		assertEquals(4, ((ViewPager) walkThrough.findViewById(R.id.pager)).getAdapter().getCount());
		assertTrue(screenText(walkThrough.getWindow().getDecorView()).contains("Title Page 1"));
		click(walkThrough, R.id.skipbtn);
		next(walkThrough, MainActivity.class);
		// A second login of the same account skips the walkthrough and goes straight to the
		// dashboard.
		LoginActivity later = submitLogin("kari@example.com", "company1");
		waitFor(() -> later.isFinishing());
		next(later, MainActivity.class);
	}

	@Test
	public void walkThroughPagesKeepTheirTextsWhenTheScreenIsMadeAgain() {
		ActivityController<WalkThroughActivity> walkThrough = Robolectric.buildActivity(WalkThroughActivity.class).setup();
		// recreate() destroys and rebuilds the activity, as on a turn, and the pages must still
		// show their text afterwards.
		walkThrough.recreate();
		assertTrue(screenText(walkThrough.get().getWindow().getDecorView()).contains("Title Page 1"));
	}

	@Test
	public void forgotPasswordRefusesAMalformedAddressAndSendsAKnownOne() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.login_activity_txt_forgot_password);
		ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
		// An address without an @ is refused on the screen itself.
		type(forgot, R.id.forgotpassword_activity_ed_username, "kari.example.com");
		assertEquals(forgot.getString(R.string.val_forgot_passowrd_email),
				dialogAfter(() -> click(forgot, R.id.forgotpassword_activity_btn_Submit)));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Closing that error leaves the screen open for a new address.
		assertFalse(forgot.isFinishing());
		type(forgot, R.id.forgotpassword_activity_ed_username, "kari@example.com");
		click(forgot, R.id.forgotpassword_activity_btn_Submit);
		waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
				.startsWith("We have sent the instructions"));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// After a sent reset, confirming the message closes the screen.
		assertTrue(forgot.isFinishing());
	}

	@Test
	public void forgotPasswordLeavesNoWaitBehindWhenTheScreenIsTurned() {
		ActivityController<ForgotPasswordActivity> forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup();
		type(forgot.get(), R.id.forgotpassword_activity_ed_username, "kari@example.com");
		Dialog wait;
		// The backend stand-in answers a request only when it holds its own lock: here after the turn.
		synchronized (backend) {
			click(forgot.get(), R.id.forgotpassword_activity_btn_Submit);
			// The wait dialog is taken right after the click, while the request is still held, so
			// it belongs to the screen about to be destroyed.
			wait = ShadowDialog.getLatestDialog();
			forgot.recreate();
		}
		// The destroyed screen's wait dialog must not stay open.
		assertFalse(wait.isShowing());
	}

	@Test
	public void sideMenuShowsTheUserAndAddAndDeliverOnlyWithRights() {
		MainActivity main = logIn("ola@example.com", "user1").get();
		// Opening the side menu makes its views visible, and screenText only collects visible
		// views.
		main.toggle();
		String menu = screenText(main.findViewById(R.id.left_menu_fragment));
		// Lines appear in screen order, and this user has no Add or Deliver entries.
		assertTrue(menu, menu.contains("Ola Hansen\nNordbygg AS\nHome\nSettings\nLogout\nVersion : 1.0"));
		MainActivity added = logIn("per@example.com", "user2").get();
		added.toggle();
		menu = screenText(added.findViewById(R.id.left_menu_fragment));
		// This second user holds the rights that put Add and Deliver between Home and Settings.
		assertTrue(menu, menu.contains("Per Olsen\nNordbygg AS\nHome\nAdd\nDeliver\nSettings"));
	}

	@Test
	public void homeInTheSideMenuReturnsToTheDashboard() {
		MainActivity main = logIn("kari@example.com", "company1").get();
		main.toggle();
		click(main, R.id.left_menu_txt_settings);
		// The fragments are found by tag, and Settings replaces Home as the one shown.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("SettingsFragment").isVisible());
		assertFalse(main.getSupportFragmentManager().findFragmentByTag("HomeFragment").isVisible());
		main.toggle();
		click(main, R.id.left_menu_txt_home);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("HomeFragment").isVisible());
	}

	@Test
	public void logoutAsksThenEndsTheSessionAndOpensLogin() {
		MainActivity main = logIn("kari@example.com", "company1").get();
		main.toggle();
		assertEquals(main.getString(R.string.logout_msg), dialogAfter(() -> click(main, R.id.left_menu_txt_logout)));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> main.isFinishing());
		next(main, LoginActivity.class);
		NKLTApplication app = (NKLTApplication) main.getApplication();
		// Logout resets the stored user id to 0. The default of -1 tells a reset value apart from
		// a missing key.
		assertEquals(0, app.getPreferences().getInt(main.getString(R.string.pref_key_user_id), -1));
	}

	@Test
	public void aSessionTheServerEndedClosesEveryScreenAndOpensLogin() {
		MainActivity main = logIn("kari@example.com", "company1").get();
		NKLTApplication app = (NKLTApplication) main.getApplication();
		// The session now names a user the server does not know.
		app.storeInSharedPreference(main.getString(R.string.pref_key_user_id), 99);
		// The equipment screen makes a request with the unknown user id, and the server answers it
		// as an ended session.
		Intent info = new Intent(main, EquipmentInfoActivity.class).putExtra(main.getString(R.string.param_equip_id), "EQ-1001");
		EquipmentInfoActivity screen = start(EquipmentInfoActivity.class, info);
		waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
				.equals("Your session has ended. Please log in again."));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
		// Confirming closes the screen that got the answer and also the dashboard behind it.
		assertTrue(main.isFinishing());
		next(screen, LoginActivity.class);
		// The stored user id is reset as on a normal logout.
		assertEquals(0, app.getPreferences().getInt(main.getString(R.string.pref_key_user_id), -1));
	}

	@Test
	public void findOutMoreOpensThePage() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.login_activity_txt_WebUrl);
		// The link leaves the app through an ACTION_VIEW intent that carries the URL from
		// resources.
		Intent page = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(login.getString(R.string.login_find_url), page.getDataString());
	}

	@Test
	public void theFifthLoginScreenAsksForARating() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		// Together with the first start, these make four login screens, and none of them asks yet.
		for (int i = 2; i <= 4; i++)
			start(LoginActivity.class, new Intent());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The fifth start brings up the rating request.
		start(LoginActivity.class, new Intent());
		assertEquals(login.getString(R.string.rate_now),
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}
}
