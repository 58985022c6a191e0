package com.fennenix;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.fennenix.view.LoginActivity;
import com.fennenix.view.MainActivity;

import org.junit.Test;

/** Log in, the dashboard and the side menu. */
public class SessionTest extends Screens {

	@Test
	public void companyUserLogsInToTheDashboard() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.login_activity_ed_username, "kari@example.com");
		type(login, R.id.login_activity_ed_password, "company1");
		click(login, R.id.login_activity_btn_login);
		waitFor(() -> login.isFinishing());
		MainActivity main = next(login, MainActivity.class);
		GridView tiles = (GridView) main.findViewById(R.id.desboard_gridview_activity);
		waitFor(() -> tiles.getAdapter() != null && tiles.getAdapter().getCount() == 8);
		assertEquals("Report damage", tiles.getAdapter().getItem(7));
		TextView unread = (TextView) main.findViewById(R.id.actionbar_notification_text);
		waitFor(() -> "1".equals(unread.getText().toString()));
	}
}
