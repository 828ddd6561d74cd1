/*
 * Shared setup for tests that drive the app against a LoyaltyServer. Each test gets a new server
 * and a cleared ORMLite helper, and after the test background work is drained before the server
 * stops. Every helper is driven by Robolectric's main looper, where AsyncTask results are
 * delivered. So waitFor and settle keep idling it while they poll, and the view helpers idle
 * before reading so that pending fragment changes are applied.
 */
package com.evririo.android.ireward24;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evririo.android.ireward24.model.UserSession;
import com.evririo.android.ireward24.net.Net;
import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import server.LoyaltyServer;

/**
 * Base of the tests that run the app against the replacement server: a fresh server on a free port
 * for each test, App.SERVICE_URL pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	protected LoyaltyServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 asks for any free port; getPort reads back the one actually bound.
		server = LoyaltyServer.start(0);
		App.SERVICE_URL = "http://127.0.0.1:" + server.getPort() + "/";
		UserSession.setContext(RuntimeEnvironment.getApplication());
		// ORMLite keeps its open helper in a static that outlives the test: drop it, so this test's
		// application opens its own (empty) database
		OpenHelperManager.setHelper(null);
	}

	/** Lets the test's background requests finish first, so none answers into the next test. */
	@After
	public void stopServer() throws Exception {
		settle();
		server.stop();
	}

	/** Waits until no background request runs or waits and the main looper has nothing left to do. */
	protected static void settle() throws Exception {
		// Casts AsyncTask's shared executor to ThreadPoolExecutor to see running and queued tasks;
		// the looper must also be idle, since a finished task still has its result posted there.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
				&& shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Runs the main looper until the condition holds (background tasks post their results there). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Allows 15 seconds of wall time, idling the main looper and sleeping 20 ms between tries
		// so background threads can progress.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			idle();
			try {
				if (condition.call()) {
					return;
				}
			} catch (RuntimeException notYet) {
				// what the condition reads is not there yet
			}
			Thread.sleep(20);
		}
		// One last check after the deadline: a condition still false fails with "timed out", and
		// one that still throws lets its exception end the test.
		assertTrue("timed out", condition.call());
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper as if ms milliseconds went by. */
	protected static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The login request LoginFragment sends, and the session it stores on success. */
	protected static void logIn(String login, String password, String facebookToken) throws Exception {
		JSONObject json = new JSONObject();
		json.put("action", "login");
		json.put("login", login);
		// An empty password is sent as an empty string, not hashed; any other goes as Net.SHA1 of
		// it.
		json.put("pass", password.isEmpty() ? "" : Net.SHA1(password));
		json.put("deviceType", "Android");
		json.put("facebookToken", facebookToken == null ? "" : facebookToken);
		// postJSON returns the answer directly, so this runs on the calling thread; an answer
		// without token or mode throws NullPointerException before any session is stored.
		JsonObject r = new Net().postJSON(json.toString());
		UserSession.setUserData(login, password, r.get("token").getAsString(), r.get("mode").getAsString(),
				facebookToken);
	}

	/** The fragment the activity shows in its main place. */
	protected static Fragment shown(FragmentActivity a) {
		idle();
		// R.id.fp is the container the activity's fragments are placed in; the idle before it
		// applies pending transactions.
		return a.getSupportFragmentManager().findFragmentById(R.id.fp);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Row i of a filled list, as its adapter draws it. */
	protected static View row(AdapterView<?> list, int i) {
		// A null convertView makes the adapter build a fresh row, so this works for rows the list
		// has not laid out.
		return list.getAdapter().getView(i, null, list);
	}
}
