// Stand-in for the Facebook SDK (sign-in and sharing) (see README).
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's login session. There is no Facebook login here: a session opens at
 * once with the permissions asked for, and its callbacks are then called on the main thread, as
 * after a login screen. Nothing closes a session.
 */
public class Session {

	private static final String SAVED_STATE = "com.facebook.Session.state";
	private static final String SAVED_PERMISSIONS = "com.facebook.Session.permissions";

	private static Session activeSession;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private ArrayList<String> permissions = new ArrayList<String>();
	private SessionState state = SessionState.CREATED;

	public Session(Context context) {
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Makes a new active session and opens it for reading.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		// Always opens and becomes active here, while the Facebook SDK returns null without
		// opening when allowLoginUI is false and no cached token is loaded.
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(null).setCallback(callback));
		return session;
	}

	/**
	 * Keeps the state and permissions in the bundle, for restoreSession.
	 */
	public static void saveSession(Session session, Bundle bundle) {
		bundle.putString(SAVED_STATE, session.state.name());
		bundle.putStringArrayList(SAVED_PERMISSIONS, session.permissions);
	}

	/**
	 * The session that saveSession kept in the bundle, or null when it holds none.
	 */
	public static Session restoreSession(Context context, TokenCachingStrategy cachingStrategy, StatusCallback callback,
			Bundle bundle) {
		if (bundle.getString(SAVED_STATE) == null) {
			return null;
		}
		Session session = new Session(context);
		session.state = SessionState.valueOf(bundle.getString(SAVED_STATE));
		session.permissions = bundle.getStringArrayList(SAVED_PERMISSIONS);
		session.addCallback(callback);
		return session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		// Always false here, whereas the Facebook SDK answers true once a session is closed.
		return false;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public void openForRead(OpenRequest openRequest) {
		open(openRequest);
	}

	public void openForPublish(OpenRequest openRequest) {
		open(openRequest);
	}

	/**
	 * No check that the session is open, unlike the Facebook SDK, which throws then; the
	 * permissions are granted at once.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
		permissions.addAll(newPermissionsRequest.permissions);
		callBack();
	}

	/**
	 * No login screen is started here, so no result is this session's.
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/**
	 * Opening again is allowed here and adds permissions, whereas the Facebook SDK throws on
	 * opening an already opened session.
	 */
	private void open(OpenRequest openRequest) {
		if (openRequest.callback != null) {
			addCallback(openRequest.callback);
		}
		if (openRequest.permissions != null) {
			permissions.addAll(openRequest.permissions);
		}
		state = SessionState.OPENED;
		callBack();
	}

	/**
	 * Calls each callback, later on the main thread, with the state as it is now.
	 */
	private void callBack() {
		final SessionState current = state;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
					callback.call(Session.this, current, null);
				}
			}
		});
	}

	public static class OpenRequest {

		private StatusCallback callback;
		private List<String> permissions;

		public OpenRequest(Fragment fragment) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}
	}

	public static class NewPermissionsRequest {

		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}
}
