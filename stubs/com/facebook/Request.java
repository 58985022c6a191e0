// Stand-in for the Facebook SDK (sign-in and sharing) (see README).
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's Graph request. There is no Facebook server here: executeAsync logs
 * the request and then calls back on the main thread with an empty Response.
 */
public class Request {

	private final String graphPath;
	private final Callback callback;
	private Bundle parameters = new Bundle();

	private Request(String graphPath, Callback callback) {
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public interface Callback {
		void onCompleted(Response response);
	}

	/**
	 * The session is ignored here, while the SDK sends the request with its access token.
	 */
	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		Request request = new Request("me/photos", callback);
		request.parameters.putParcelable("picture", image);
		return request;
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		Log.d(Request.class.getSimpleName(), graphPath + " " + parameters);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(new Response());
			}
		});
	}
}
