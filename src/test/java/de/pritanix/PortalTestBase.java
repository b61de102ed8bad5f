/*
 * Test base that runs the portal as a local Python process for each test, waits for its ready line
 * and collects its output on a daemon thread. Before each test it points every public String of
 * Common at that process, empties Common's lists and resets the login flags, then routes
 * AsyncTasks through an inline executor. The static helpers start activities with Robolectric and
 * idle the main looper after each step. A test therefore reads the screen only after queued
 * results have been delivered.
 */
package de.pritanix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.pritanix.adapter.JSONParser;
import de.pritanix.common.Common;
import de.pritanix.controller.StartViewController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts a fresh stand-in portal (stubs/portal/portal.py) for each test on the port the pom sets,
 * points Common's URLs at it, and starts the app as the launcher does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestBase {

	public static final String MAX = "max@example.de", MAX_PASSWORD = "geheim123";

	protected Process portal;
	/**
	 * Synchronized because the reader thread appends lines while the test thread searches and
	 * copies the list.
	 */
	protected final List<String> portalLog = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void startPortal() throws Exception {
		portal = startPortal(portalLog);
		// The app's tasks run at once; their results are handed on when the main looper idles.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	@After
	public void stopPortal() throws InterruptedException {
		// waitFor blocks until the process has ended, so the next test's process can take the same
		// port.
		portal.destroy();
		portal.waitFor();
	}

	/** Starts the stand-in, resets the app's static state and replaces the portal's address. */
	public static Process startPortal(final List<String> log) throws Exception {
		// The port and the script path come from system properties, with defaults when they are
		// not set.
		String port = System.getProperty("portal.port", "18765");
		// Merging stderr into stdout lets the one reader see all output, and the process never
		// blocks on a full, unread error pipe.
		Process process = new ProcessBuilder("python3", System.getProperty("portal.script", "stubs/portal/portal.py"), port)
				.redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		// readLine blocks until the first line arrives, so no request is sent before the server
		// listens. It gives null when the process exits first.
		String first = out.readLine();
		if (first == null || !first.startsWith("portal stand-in listening")) {
			throw new IllegalStateException("stand-in portal did not start: " + first);
		}
		// All later lines go to the log, where portalLogNow looks for its "register" line.
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null;) {
					log.add(line);
				}
			} catch (IOException e) {
				// the stand-in stopped
			}
		});
		// Daemon, so a reader still blocked on the stream does not keep the test JVM alive.
		reader.setDaemon(true);
		reader.start();
		for (Field field : Common.class.getFields()) {
			Object value = field.get(null);
			if (value instanceof String) {
				// Each public String has the portal's base address replaced by the loopback host
				// on the chosen port; Strings without it stay as they are. field.get(null) takes
				// every public field to be static.
				field.set(null, ((String) value).replace("https://api.portal.example", "http://127.0.0.1:" + port));
			} else if (value instanceof List) {
				((List<?>) value).clear();
			}
		}
		// Starts logged out with an empty filter, and with the search tab on its categories.
		Common.email = Common.password = Common.etFilterValue = "";
		Common.isFacebook = Common.login = false;
		Common.inCategories = true;
		return process;
	}

	/** Saves a login as the login screen does, then starts the app and follows it to its next screen. */
	public static Activity startApp(String email, String password) {
		// With a null email no login is saved, and the start reads whatever the prefs already
		// hold.
		if (email != null) {
			saveLogin(email, password);
		}
		// setup runs create, start and resume. idle then delivers queued results, and next opens
		// whatever screen the start launched.
		StartViewController start = Robolectric.buildActivity(StartViewController.class).setup().get();
		idle();
		return next(start);
	}

	/** Saves a login in the prefs the start reads, as the login screen does. */
	public static void saveLogin(String email, String password) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("email", email).putString("password", password).putBoolean("isfacebook", false).commit();
	}

	/** Opens the activity that from started last, as the system would. */
	public static Activity next(Activity from) {
		// The intent is taken off the shadow's queue, so a second call gives the following start.
		return open(shadowOf(from).getNextStartedActivity());
	}

	public static Activity open(Intent intent) {
		try {
			// asSubclass throws if the started component is not an Activity.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Activity activity = next(from);
		// Fails the test when the app opened a different screen than expected.
		assertEquals(expected, activity.getClass());
		return expected.cast(activity);
	}

	/** The user's params as the app sends them, for asking the stand-in what it holds. */
	public static List<NameValuePair> userParams(String email, String password) {
		// Same order as the app's own requests, always with a password and never with isfacebook.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("p", Common.apiPartnerID));
		params.add(new BasicNameValuePair("apk", Common.apiKey));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		return params;
	}

	/** The stand-in's log up to now: a logged request is sent and its line awaited. */
	public List<String> portalLogNow() throws InterruptedException {
		// nanoTime makes the address unique, so a matching log line cannot come from an earlier
		// request.
		String marker = "marker" + System.nanoTime() + "@example.de";
		new JSONParser().makeHttpRequest(Common.urlRegister, "POST", userParams(marker, "x"));
		// Polls up to 100 times 50 ms, about five seconds. The log is returned even if the line
		// never showed up.
		for (int i = 0; i < 100 && !portalLog.contains("register " + marker); i++) {
			Thread.sleep(50);
		}
		return new ArrayList<String>(portalLog);
	}

	public static void idle() {
		// Runs every task posted to the main looper, including the onPostExecute steps that the
		// inline executor posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(View view) {
		view.performClick();
		idle();
	}

	/** A finger's tap: a touch down and up, dispatched to parent at the middle of target's place on the laid-out screen. */
	public static void tap(View parent, View target) {
		int[] place = new int[2], origin = new int[2];
		target.getLocationOnScreen(place);
		parent.getLocationOnScreen(origin);
		// Example: a target at screen (100, 300) sized 200 by 80 under a parent at (0, 250) gives
		// x = 100 + 100 = 200 and y = 50 + 40 = 90 in the parent's coordinates.
		float x = place[0] - origin[0] + target.getWidth() / 2f, y = place[1] - origin[1] + target.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		// Down and up share one time, so the gesture is a tap and never a long press.
		parent.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		parent.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Lays the list out and gives its row at position. */
	public static View row(ListView list, int position) {
		// populateItems makes the list create its child rows. getChildAt counts visible children,
		// so it matches the data position only while the list is scrolled to the top.
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static AlertDialog latestAlert() {
		// The most recent alert from any activity, not only the current one.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String alertTitle() {
		return shadowOf(latestAlert()).getTitle().toString();
	}
}
