/*
 * Tests the launcher screen: the launch intent resolves to the login screen, which shows both
 * input fields and the version line. Empty input is refused with a message dialog before any
 * request is made.
 */
package com.fennenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.fennenix.view.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The launcher screen and its checks before any server call. */
public class LoginScreenTest extends Screens {

	@Test
	public void launcherOpensLoginWithFieldsAndVersion() {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent comes from the package's launcher entry, so this checks which screen
		// the device opens first.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		LoginActivity login = start(LoginActivity.class, launch);
		String shown = screenText(login.getWindow().getDecorView());
		// Both inputs are shown together with the version line.
		assertTrue(shown, shown.contains("[User name]") && shown.contains("[Password]"));
		assertTrue(shown, shown.contains("Version : 1.0"));
	}

	@Test
	public void emptyUserNameOrPasswordIsRefused() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		// Only the password is set, so the user name check is the first to fail.
		type(login, R.id.login_activity_ed_password, "company1");
		String message = dialogAfter(() -> click(login, R.id.login_activity_btn_login));
		assertEquals(login.getString(R.string.val_enter_username), message);
		type(login, R.id.login_activity_ed_username, "kari@example.com");
		// A password made only of spaces is refused as empty, so the check ignores blanks.
		type(login, R.id.login_activity_ed_password, "  ");
		message = dialogAfter(() -> click(login, R.id.login_activity_btn_login));
		assertEquals(login.getString(R.string.val_enter_passowrd), message);
	}
}
