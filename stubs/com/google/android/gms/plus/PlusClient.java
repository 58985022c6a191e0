// Stand-in for Google+ sign-in and sharing (Play services) (see README).
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesClient;

/**
 * Stand-in for Play services' Google+ sign-in: there is no account service here, so connect()
 * signs in at once and calls onConnected.
 */
public class PlusClient {

	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private boolean connected;

	private PlusClient(GooglePlayServicesClient.ConnectionCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	public void connect() {
		connected = true;
		callbacks.onConnected(null);
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Always false, since connect() finishes before it returns.
	 */
	public boolean isConnecting() {
		return false;
	}

	public static class Builder {

		private final GooglePlayServicesClient.ConnectionCallbacks callbacks;

		/**
		 * context and failedListener go unused, as no connection can fail here.
		 */
		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
				GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
			this.callbacks = callbacks;
		}

		public PlusClient build() {
			return new PlusClient(callbacks);
		}
	}
}
