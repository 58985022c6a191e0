package com.fennenix.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.fennenix.R;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Shares a message with an image on Twitter. The OAuth token and secret are kept in their own
 * preferences file; without them the user signs in through a web view first. The service URLs
 * come from the twitter_*_url string resources.
 */
public class TwitterLogin {

	public static final String PREFERENCE_NAME = "twitter_oauth";
	public static final String PREF_KEY_TOKEN = "oauth_token";
	public static final String PREF_KEY_SECRET = "oauth_token_secret";

	private Context context;
	private Twitter twitter;
	private RequestToken requestToken;

	public TwitterLogin(Context context) {
		this.context = context.getApplicationContext();
		ConfigurationBuilder builder = new ConfigurationBuilder()
				.setOAuthConsumerKey(context.getString(R.string.twitter_customer_key))
				.setOAuthConsumerSecret(context.getString(R.string.twitter_customer_scret))
				.setOAuthRequestTokenURL(context.getString(R.string.twitter_request_token_url))
				.setOAuthAuthorizationURL(context.getString(R.string.twitter_authorization_url))
				.setOAuthAccessTokenURL(context.getString(R.string.twitter_access_token_url))
				.setRestBaseURL(context.getString(R.string.twitter_rest_base_url));
		twitter = new TwitterFactory(builder.build()).getInstance();
		SharedPreferences preferences = getPreferences();
		if (isLoggedIn()) {
			twitter.setOAuthAccessToken(new AccessToken(preferences.getString(PREF_KEY_TOKEN, ""),
					preferences.getString(PREF_KEY_SECRET, "")));
		}
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	private boolean isLoggedIn() {
		return !getPreferences().getString(PREF_KEY_TOKEN, "").equals("")
				&& !getPreferences().getString(PREF_KEY_SECRET, "").equals("");
	}

	/**
	 * Posts the message with the image, signing in first when no token is stored.
	 */
	public void checkLoginForTwitter(Activity activity, String message, String imageFilePath) {
		if (isLoggedIn()) {
			new PostTask(activity, message, imageFilePath, null).execute();
		} else {
			new RequestTokenTask(activity, message, imageFilePath).execute();
		}
	}

	/**
	 * Gets a request token, then shows the authorization page. Its redirect to the callback URL
	 * carries the verifier.
	 */
	private class RequestTokenTask extends AsyncTask<Void, Void, RequestToken> {
		private Activity activity;
		private String message;
		private String imageFilePath;

		public RequestTokenTask(Activity activity, String message, String imageFilePath) {
			this.activity = activity;
			this.message = message;
			this.imageFilePath = imageFilePath;
		}

		@Override
		protected RequestToken doInBackground(Void... params) {
			try {
				return twitter.getOAuthRequestToken(context.getString(R.string.twitter_callback_url));
			} catch (TwitterException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(RequestToken result) {
			if (result == null) {
				Toast.makeText(activity, R.string.twitter_error_post, Toast.LENGTH_LONG).show();
				return;
			}
			requestToken = result;
			final Dialog dialog = new Dialog(activity);
			WebView webView = new WebView(activity);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (!url.startsWith(context.getString(R.string.twitter_callback_url)))
						return false;
					dialog.dismiss();
					String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
					if (verifier == null) {
						Toast.makeText(activity, R.string.twitter_error_post, Toast.LENGTH_LONG).show();
					} else {
						new PostTask(activity, message, imageFilePath, verifier).execute();
					}
					return true;
				}
			});
			// twitter4j's RequestToken builds its authorization URL from its global settings, not
			// from this configuration, so the page's address is made from the resource here.
			webView.loadUrl(context.getString(R.string.twitter_authorization_url) + "?oauth_token=" + result.getToken());
			dialog.setContentView(webView);
			dialog.show();
		}
	}

	/**
	 * With a verifier, first trades it for the access token and stores that. Then posts.
	 */
	private class PostTask extends AsyncTask<Void, Void, Boolean> {
		private Activity activity;
		private String message;
		private String imageFilePath;
		private String verifier;

		public PostTask(Activity activity, String message, String imageFilePath, String verifier) {
			this.activity = activity;
			this.message = message;
			this.imageFilePath = imageFilePath;
			this.verifier = verifier;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				if (verifier != null) {
					AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
					getPreferences().edit().putString(PREF_KEY_TOKEN, accessToken.getToken())
							.putString(PREF_KEY_SECRET, accessToken.getTokenSecret()).commit();
				}
				StatusUpdate statusUpdate = new StatusUpdate(message);
				File image = new File(imageFilePath);
				if (image.exists())
					statusUpdate.setMedia(image);
				twitter.updateStatus(statusUpdate);
				return true;
			} catch (TwitterException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Toast.makeText(activity, result ? R.string.twitter_success_post : R.string.twitter_error_post,
					Toast.LENGTH_LONG).show();
		}
	}
}
