/*
 * Shows a web page whose address is the login_find_url string resource, inside a WebView with
 * JavaScript and DOM storage turned on. The screen closes on its Cancel button or when the
 * finish-all broadcast arrives. That broadcast is handled by a receiver registered in onCreate and
 * removed in onDestroy. init also raises the shared rating count.
 */
package com.fennenix.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.util.Util;

/** Class used to display the info web page */
public class InfoActivity extends Activity implements View.OnClickListener {

	/** Button for cancel Info activity */
	private Button btnCancel;

	/** WebView use to display required url */
	private WebView webView;

	/** broadcast receiver used to finish all activities */
	private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();

	private NKLTApplication nkltFotoApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_activity);
		// init must run first, because it assigns webView, which the settings calls below use.
		init();
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes links load inside this WebView instead of being handed to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.loadUrl(getString(R.string.login_find_url));

		registerBaseActivityReceiver();
	}

	/** Initialize All the elements of current Activity */
	public void init() {
		nkltFotoApplication = (NKLTApplication) getApplicationContext();
		nkltFotoApplication.rateCount++;
		// The rating prompt shows only when the shared count reaches exactly reminderCount;
		// otherwise the count is just logged.
		if (nkltFotoApplication.rateCount == nkltFotoApplication.reminderCount) {
			Util.displayRateDialog(InfoActivity.this,
					getString(R.string.rate_now));
		}else {
			Log.v("else"+nkltFotoApplication.rateCount, "else"+nkltFotoApplication.rateCount);
		}
		webView = (WebView) findViewById(R.id.info_activity_webview);
		btnCancel = (Button) findViewById(R.id.info_activity_btn_cancel);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnCancel) {
			finish();
		}
	}

	// Register base activity receiver
	protected void registerBaseActivityReceiver() {
		registerReceiver(baseActivityReceiver, Util.INTENT_FILTER);
	}

	// Un-register base activity receiver
	protected void unRegisterBaseActivityReceiver() {
		// Paired with the registration in onCreate; removing a receiver that was never registered
		// throws IllegalArgumentException.
		unregisterReceiver(baseActivityReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Un-register base activity receiver
		unRegisterBaseActivityReceiver();
	}

	/** Receives the broadcast that has been fired */
	public class BaseActivityReceiver extends BroadcastReceiver {

		public BaseActivityReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the finish-all action closes the screen; other actions are ignored.
			if (intent.getAction().equals("com.nkltutstyr.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION")) {
				finish();
			}
		}
	}

}
