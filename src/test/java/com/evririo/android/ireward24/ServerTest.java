package com.evririo.android.ireward24;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.evririo.android.ireward24.model.UserSession;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
				&& shadowOf(Looper.getMainLooper()).isIdle());
		server.stop();
	}

	/** Runs the main looper until the condition holds (background tasks post their results there). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.call());
	}
}
