/*
 * Drives the settings screen's share and info buttons through Robolectric. Each test logs in and
 * opens settings with settings(), clicks one button and checks what followed: the intent that was
 * started, a toast, the statuses a local Twitter server received, or the URL the info page loaded.
 * Robolectric's WebView shadow records URLs but fetches nothing. So the Twitter test requests the
 * sign-in page itself and hands the redirect back to the app's WebViewClient.
 */
package com.fennenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fennenix.view.InfoActivity;
import com.fennenix.view.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import twitter.TwitterServer;

/** Settings' sharing buttons and its Info page. */
public class ShareTest extends Screens {

	@Test
	public void emailSendsTheIconFile() {
		MainActivity main = settings();
		click(main, R.id.settings_activity_btn_gmail);
		// The button starts a chooser, so the send intent itself is read from the chooser's
		// EXTRA_INTENT.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(main.getString(R.string.sharing_message), mail.getStringExtra(Intent.EXTRA_TEXT));
		// The stream Uri is opened as a local file, so this checks that the icon was really
		// written under NKLTUstyr with some bytes, not only that a path was named.
		File icon = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(icon.getPath(), icon.getPath().endsWith("NKLTUstyr/app_icon.jpg") && icon.length() > 0);
	}

	@Test
	public void facebookPostsAfterSignIn() {
		MainActivity main = settings();
		click(main, R.id.settings_activity_btn_facebook);
		waitFor(() -> main.getString(R.string.facebook_post_successfully).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void twitterSignsInOnceAndPosts() throws Exception {
		// The server is stopped in finally, so a failed assertion cannot leave the port taken for
		// the next test.
		TwitterServer twitter = TwitterServer.start(TwitterServer.PORT);
		try {
			MainActivity main = settings();
			click(main, R.id.settings_activity_btn_twitter);
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
			// This plays the browser's part: redirects are turned off so that the 302 and its
			// Location header, the sign-in callback, can be read here.
			HttpURLConnection browser = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
			browser.setInstanceFollowRedirects(false);
			assertEquals(302, browser.getResponseCode());
			// A true result means the app's client took over the callback URL instead of letting
			// the page load it, and that is what completes sign-in.
			assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, browser.getHeaderField("Location")));
			waitFor(() -> twitter.statuses().size() == 1);
			assertEquals(main.getString(R.string.sharing_message), twitter.statuses().get(0).getString("text"));
			assertTrue(twitter.statuses().get(0).getInt("media") > 0);
			waitFor(() -> main.getString(R.string.twitter_success_post).equals(ShadowToast.getTextOfLatestToast()));
			// A second click must reach a second status without another sign-in dialog being
			// walked through, which shows that the first sign-in was kept.
			click(main, R.id.settings_activity_btn_twitter);
			waitFor(() -> twitter.statuses().size() == 2);
		} finally {
			twitter.stop();
		}
	}

	@Test
	public void infoShowsTheFindOutMorePage() {
		MainActivity main = settings();
		click(main, R.id.settings_activity_btn_info);
		InfoActivity info = next(main, InfoActivity.class);
		WebView page = (WebView) info.findViewById(R.id.info_activity_webview);
		assertEquals(info.getString(R.string.login_find_url), shadowOf(page).getLastLoadedUrl());
		click(info, R.id.info_activity_btn_cancel);
		assertTrue(info.isFinishing());
	}

	private static MainActivity settings() {
		MainActivity main = logIn("ola@example.com", "user1").get();
		click(main, R.id.left_menu_txt_settings);
		return main;
	}

	/**
	 * Depth-first search that returns the first view of the type, the root included, or null.
	 * Views that are not ViewGroups end the loop at once through the instanceof test.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}
}
