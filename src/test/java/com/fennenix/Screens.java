/*
 * Gives the screen tests one shared toolkit: a backend started before and stopped after every
 * test, and helpers that act as a user would on the Robolectric main looper. Most helpers end by
 * idling the main looper so that posted work runs before the next step. waitFor also sleeps
 * between checks, because backend answers come back from other threads. Screens are chained by
 * taking the intent an activity last started and building the named activity from it, so a test
 * must call next() in the order the app starts screens. logIn() joins submitLogin, the optional
 * walkthrough and the dashboard load into one step.
 */
package com.fennenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fennenix.view.LoginActivity;
import com.fennenix.view.MainActivity;
import com.fennenix.view.WalkThroughActivity;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Base of the screen tests: a fresh backend stand-in per test, and the steps a user takes on the
 * app's screens (start a screen, type, click, scan, wait for the server's answer, read a dialog).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {

	/**
	 * Replaced before each test and stopped after it; subclasses read its logs and user records.
	 */
	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start(Backend.PORT);
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Runs the main looper until the condition holds, so background calls can answer. */
	public static void waitFor(BooleanSupplier condition) {
		// The 15-second limit counts wall time, not looper time. Each round idles the looper
		// first, so results posted by background threads are delivered before the condition is
		// checked.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			// Ends the test with "timed out" once time is up, instead of looping forever.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// The short sleep gives background threads time to finish their network calls.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for a new alert dialog (one not seen before the step, no progress) and returns its message. */
	public static String dialogAfter(Runnable step) {
		// The dialog shown before the step is kept, so a dialog left over from an earlier step is
		// not mistaken for the answer.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		step.run();
		// ProgressDialog is a subclass of AlertDialog and appears while a request runs. Only a
		// showing dialog that is not a progress dialog counts.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Clicks a button of the newest dialog. */
	public static void clickDialog(int which) {
		// Idling after the click lets the dialog close and lets any screen or dialog that its
		// handler starts come up.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs what the click posted, such as the start of a background request.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start, resume and visible, as when Android
		// first shows it.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the screen the activity started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		// The intent is taken off the queue, so a later call sees the screen started after this
		// one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no screen started", intent != null);
		// Comparing class names catches a flow that opened a different screen than the test
		// expects.
		assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(screen.getName()));
		return start(screen, intent);
	}

	/** Types the code into the scanner the host opened and hands its answer back to the host. */
	public static void scan(Activity host, String code) {
		// The request is peeked so its intent is kept. The next two calls drop it from both
		// started queues, so a later next() finds the screen the scan answer leads to.
		Intent request = shadowOf(host).peekNextStartedActivityForResult().intent;
		shadowOf(host).getNextStartedActivityForResult();
		shadowOf(host).getNextStartedActivity();
		CaptureActivity scanner = start(CaptureActivity.class, request);
		// The scanner's views are read by position: its first child holds an EditText at 0 and a
		// Button at 1. This walk depends on that order.
		ViewGroup layout = (ViewGroup) scanner.findViewById(android.R.id.content);
		ViewGroup form = (ViewGroup) layout.getChildAt(0);
		((EditText) form.getChildAt(0)).setText(code);
		((Button) form.getChildAt(1)).performClick();
		// The scanner's result code and intent go back to the host under the original request, as
		// Android does when the scanner finishes.
		shadowOf(host).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts a user sees on the screen, one view a line. */
	public static String screenText(View view) {
		StringBuilder text = new StringBuilder();
		collect(view, text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		// Hidden or gone views, and everything under them, are left out.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// An empty field shows its hint in brackets; a view with neither text nor hint adds no
			// line.
			String shown = textView.getText().length() > 0 ? textView.getText().toString()
					: textView.getHint() != null ? "[" + textView.getHint() + "]" : "";
			if (!shown.isEmpty())
				text.append(shown).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), text);
		}
	}

	/** Opens the login screen, fills it in and presses Log in. */
	public static LoginActivity submitLogin(String email, String password) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.login_activity_ed_username, email);
		type(login, R.id.login_activity_ed_password, password);
		click(login, R.id.login_activity_btn_login);
		return login;
	}

	/** Logs in on the login screen and opens the dashboard it starts, skipping the first-run walkthrough, its tiles loaded. */
	public static ActivityController<MainActivity> logIn(String email, String password) {
		LoginActivity login = submitLogin(email, password);
		// Login finishes only after the server accepts, so once it is finishing the next screen
		// has been started.
		waitFor(() -> login.isFinishing());
		Activity from = login;
		// The walkthrough opens only on a first login. Peeking leaves the intent queued so next()
		// can still take it.
		if (shadowOf(login).peekNextStartedActivity().getComponent().getClassName()
				.equals(WalkThroughActivity.class.getName())) {
			WalkThroughActivity walkThrough = next(login, WalkThroughActivity.class);
			click(walkThrough, R.id.skipbtn);
			from = walkThrough;
		}
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(from).getNextStartedActivity()).setup();
		GridView tiles = (GridView) main.get().findViewById(R.id.desboard_gridview_activity);
		// Eight tiles is the count the dashboard shows once its list has arrived.
		waitFor(() -> tiles.getAdapter() != null && tiles.getAdapter().getCount() == 8);
		return main;
	}

	/**
	 * Presses and releases the dashboard tile with the title; its action runs when the tile's
	 * animation ends. Screens started before are forgotten, so next() finds what the tile starts.
	 */
	public static void tapTile(MainActivity main, String title) {
		GridView tiles = (GridView) main.findViewById(R.id.desboard_gridview_activity);
		waitFor(() -> tiles.getAdapter() != null && tiles.getAdapter().getCount() == 8);
		int position = 0;
		// The title must be one of the tiles.
		while (!tiles.getAdapter().getItem(position).equals(title))
			position++;
		View tile = tiles.getAdapter().getView(position, null, tiles).findViewById(R.id.deskboard_activity_rel);
		shadowOf(main).clearNextStartedActivities();
		long now = SystemClock.uptimeMillis();
		tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		// One second of looper time lets the press animation end so its action runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Waits for the call / notify / reserve choice after the step, checks its items and returns its message. */
	public static String choicesAfter(Runnable step, String... items) {
		step.run();
		// A list view marks the choice dialog, as opposed to a plain message dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.toString(items), Arrays.toString(choice.getItems()));
		// The choice's message is read from its custom title view, not from the message field.
		return ((TextView) choice.getCustomTitleView()).getText().toString();
	}

	/**
	 * On Android URLConnection.getContent() gives the response stream whatever its type; the JDK
	 * would give an image as an AWT image source. The host does as Android does (once a JVM).
	 */
	@BeforeClass
	public static void contentAsOnAndroid() {
		try {
			// The factory can be set only once per JVM, and a second call throws an Error. The
			// catch absorbs it when several test classes run in one JVM.
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
		} catch (Error alreadySet) {
			// set by an earlier test class
		}
	}
}
