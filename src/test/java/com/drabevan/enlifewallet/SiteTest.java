/*
 * Base for the app tests. It makes sure a site answers on localhost port 443, runs AsyncTasks
 * inline, and offers helpers that log in, tap grid items and buttons, follow started activities,
 * and read toasts, alerts and the site's log file. The helpers chain: login taps OK on
 * LoginActivity and follows it to HomeActivity, open taps a labelled grid item there and follows
 * that, and next builds each followed screen from its intent so its extras arrive intact.
 */
package com.drabevan.enlifewallet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Runs the app's screens against the stand-in site of stubs/, started here when it isn't running. */
@RunWith(RobolectricTestRunner.class)
public abstract class SiteTest {
	/**
	 * The text expected in a toast whenever a request gets no usable reply.
	 */
	static final String FAILED = "Request failed: no valid reply from the site";
	static final Path SITE_LOG = Path.of(System.getProperty("java.io.tmpdir"), "enlife-site.log");

	@BeforeClass
	public static void startSite() throws Exception {
		// A site that is already running is reused instead of starting a second one.
		if (listening())
			return;
		// Starts stubs/Site.java with the current JDK's java launcher, sending its output to
		// target/site.out; the shutdown hook stops it when the test JVM exits.
		Process site = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/Site.java")
				.redirectErrorStream(true).redirectOutput(new File("target/site.out")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(site::destroy));
		// Polls up to 600 times at 100 ms, so about a minute, until the port accepts.
		for (int i = 0; i < 600 && !listening(); i++)
			Thread.sleep(100);
	}

	private static boolean listening() {
		try (Socket s = new Socket("localhost", 443)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Before
	public void runTasksInline() {
		// doInBackground runs on the calling thread as soon as execute is called, while work
		// posted to the main looper still waits for idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Logs in through the launcher and returns the HomeActivity it opens. */
	static Activity login(String user, String password) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.username, user);
		type(login, R.id.password, password);
		click(login, "OK");
		return next(login);
	}

	/** Logs in, taps the home grid's item with that label and returns the screen it opens. */
	static Activity open(String user, String password, String label) {
		Activity home = login(user, password);
		// indexOf gives the grid position because labels lists the adapter's items in order.
		int position = labels(home).indexOf(label);
		((GridView) home.findViewById(R.id.gridView1)).performItemClick(null, position, position);
		return next(home);
	}

	static List<String> labels(Activity home) {
		GridView grid = home.findViewById(R.id.gridView1);
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			labels.add((String) grid.getAdapter().getItem(i));
		return labels;
	}

	/** Starts the activity that the given one started last. */
	static Activity next(Activity from) {
		// getNextStartedActivity removes the intent it returns, so each call follows a newer
		// start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing opened", intent);
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the button that shows exactly this text, then lets the posts it starts finish. */
	static void click(Activity a, String text) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches any view whose text contains the string, ignoring case, so
		// only a Button whose text equals it exactly is clicked.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v instanceof Button && ((Button) v).getText().toString().equals(text)) {
				v.performClick();
				idle();
				return;
			}
		}
		fail("no button " + text);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the step with the site out of reach: every connection goes through a proxy on a closed port. */
	static void offline(Runnable step) {
		// The default non-proxy list covers localhost, so it is emptied to force even the local
		// site through the unreachable proxy on port 1; the app's POST then fails and returns its
		// empty result.
		System.setProperty("http.nonProxyHosts", "");
		System.setProperty("https.proxyHost", "localhost");
		System.setProperty("https.proxyPort", "1");
		try {
			step.run();
		} finally {
			System.clearProperty("https.proxyHost");
			System.clearProperty("http.nonProxyHosts");
		}
	}

	static String siteLog() throws IOException {
		return Files.readString(SITE_LOG);
	}
}
