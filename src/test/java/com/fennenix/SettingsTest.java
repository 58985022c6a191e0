/*
 * Exercises the settings fragment reached from the side menu, checking each change both on screen
 * and in the user record the backend holds. A change is committed only by Done, after which the
 * dashboard is rebuilt; Cancel rebuilds it with nothing changed. The password tests go through the
 * change-password fragment and read each answer with dialogAfter, so every attempt must end in a
 * new dialog.
 */
package com.fennenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennenix.fragments.SettingsFragment;
import com.fennenix.util.Util;
import com.fennenix.view.MainActivity;
import com.fennenix.webservice.WSGetSettings;

import org.junit.Test;

/** Settings from the side menu: language, theme, company, and the password change. */
public class SettingsTest extends Screens {

	@Test
	public void doneSavesTheChoicesAndRenamesTheTiles() throws Exception {
		MainActivity main = logIn("kari@example.com", "company1").get();
		// performClick runs the menu item's action even though the side menu is not opened first.
		click(main, R.id.left_menu_txt_settings);
		((Spinner) main.findViewById(R.id.settings_activity_sp_Language)).setSelection(Util.getPostionOfIndex("de"));
		((Spinner) main.findViewById(R.id.settings_activity_spTheme)).setSelection(1);
		type(main, R.id.settings_activity_edt_CompanyName, "Byggmester AS");
		click(main, R.id.settings_activity_btn_Type);
		click(main, R.id.settings_activity_btn_done);
		// Done rebuilds the dashboard, so the grid is looked up again until its adapter exists.
		waitFor(() -> tiles(main) != null);
		// The last tile's title now comes from the German texts.
		assertEquals("Schaden melden", tiles(main).getAdapter().getItem(7));
		assertEquals("Byggmester AS", ((TextView) main.findViewById(R.id.left_menu_txt_user_desc)).getText().toString());
		assertEquals("Byggmester AS", backend.user("kari@example.com").getString("company_name"));
		assertEquals("0", backend.user("kari@example.com").getString("is_external"));
		assertEquals("de", backend.user("kari@example.com").getString("language"));
		assertEquals("1", backend.user("kari@example.com").getString("theme"));
		// A fresh settings request made after the save must still succeed, with getSuccess()
		// returning 1.
		WSGetSettings settings = new WSGetSettings(main);
		settings.executeWebservice();
		assertEquals(1, settings.getSuccess());
	}

	@Test
	public void cancelLeavesAllAsItWas() throws Exception {
		MainActivity main = logIn("kari@example.com", "company1").get();
		click(main, R.id.left_menu_txt_settings);
		((Spinner) main.findViewById(R.id.settings_activity_sp_Language)).setSelection(Util.getPostionOfIndex("de"));
		type(main, R.id.settings_activity_edt_CompanyName, "Byggmester AS");
		click(main, R.id.settings_activity_btn_cancel);
		waitFor(() -> tiles(main) != null);
		// With Cancel the tile keeps its English title, and neither the menu nor the server record
		// changes.
		assertEquals("Report damage", tiles(main).getAdapter().getItem(7));
		assertEquals("Nordbygg AS", ((TextView) main.findViewById(R.id.left_menu_txt_user_desc)).getText().toString());
		assertEquals("Nordbygg AS", backend.user("kari@example.com").getString("company_name"));
		click(main, R.id.left_menu_txt_settings);
		// Reopening settings shows the stored language again, not the discarded choice.
		assertEquals(Util.getPostionOfIndex("nb"),
				((Spinner) main.findViewById(R.id.settings_activity_sp_Language)).getSelectedItemPosition());
	}

	@Test
	public void plainUserWithoutThemeGetsNoCompanyBlock() throws Exception {
		// An empty theme in the record must show as theme position 1.
		backend.user("ola@example.com").put("theme", "");
		MainActivity main = logIn("ola@example.com", "user1").get();
		click(main, R.id.left_menu_txt_settings);
		assertEquals(1, ((Spinner) main.findViewById(R.id.settings_activity_spTheme)).getSelectedItemPosition());
		// This user also sees no admin-only block.
		assertEquals(View.GONE, main.findViewById(R.id.settings_activity_ll_admin_only).getVisibility());
	}

	@Test
	public void changedPasswordLogsIn() {
		MainActivity main = passwordScreen();
		assertEquals("Your password is changed.", changePassword(main, "user1", "secret9", "secret9"));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// After the message is closed, the settings fragment stays in view.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(SettingsFragment.class.getSimpleName()).isVisible());
		// logIn waits for the login to finish, so it fails with a timeout unless the new password
		// is accepted.
		logIn("ola@example.com", "secret9").get();
	}

	@Test
	public void wrongOldOrDifferingNewPasswordIsRefused() {
		MainActivity main = passwordScreen();
		// New and confirm values that differ, even only in letter case, get the same refusal.
		assertEquals(main.getString(R.string.new_confirm_password), changePassword(main, "user1", "secret9", "secret8"));
		assertEquals(main.getString(R.string.new_confirm_password), changePassword(main, "user1", "Secret9", "secret9"));
		// A wrong old password gets its own message, and after all three refusals the record still
		// holds the first password.
		assertEquals("The old password is wrong.", changePassword(main, "wrong", "secret9", "secret9"));
		assertEquals("user1", backend.user("ola@example.com").optString("password"));
	}

	private static MainActivity passwordScreen() {
		MainActivity main = logIn("ola@example.com", "user1").get();
		click(main, R.id.left_menu_txt_settings);
		click(main, R.id.fragment_change_password_btn_change_password);
		return main;
	}

	private static String changePassword(MainActivity main, String old, String password, String confirm) {
		type(main, R.id.fragment_change_password_edt_old_password, old);
		type(main, R.id.fragment_change_password_edt_new_password, password);
		type(main, R.id.fragment_change_password_edt_confirm_password, confirm);
		return dialogAfter(() -> click(main, R.id.fragment_change_password_btn_done));
	}

	private static GridView tiles(MainActivity main) {
		GridView tiles = (GridView) main.findViewById(R.id.desboard_gridview_activity);
		// Returns null until the grid and its adapter exist, so waitFor can poll through the
		// dashboard's rebuild.
		return tiles == null || tiles.getAdapter() == null ? null : tiles;
	}
}
