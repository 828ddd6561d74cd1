/*
 * Drives the app's push flow end to end against the test server. A first start of MainActivity
 * must store a registration id under GCMId in the default preferences. A second start and a
 * registration through RegisterFragment_ must then send that id in their login and
 * createVirtualAccount requests, which the test reads back from server.requests. Broadcast push
 * messages must post notification 1, whose tap intent opens NewsListActivity_, which then opens
 * NewsDetailsActivity_ for the named news id, or MainActivity when no id is given.
 */
package com.evririo.android.ireward24;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.evririo.android.ireward24.fragments.RegisterFragment_;
import com.evririo.android.ireward24.model.News;
import com.evririo.android.ireward24.model.UserSession;
import com.evririo.android.ireward24.utils.FragmentLoader;
import com.google.gson.JsonObject;
import com.quatalin.tavria.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 12: push registration and messages. */
public class PushJobsTest extends ServerTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Scans every recorded request and keeps overwriting, so it returns the latest one with that
	 * action, or null when none has arrived yet.
	 */
	private JsonObject lastRequest(String action) {
		JsonObject last = null;
		for (JsonObject r : server.requests)
			if (r.get("action").getAsString().equals(action))
				last = r;
		return last;
	}

	/** Posts a push message to the app's receiver and returns the intent its notification opens. */
	private Intent push(String newsId) {
		// The broadcast action of a GCM message; setPackage limits delivery to this app's own
		// receiver.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("message", "Members' sale");
		if (newsId != null)
			push.putExtra("newsId", newsId);
		app.sendBroadcast(push);
		idle();
		// Both pushes are read from notification id 1, so the second call sees the notification
		// that replaced the first.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1);
		assertEquals("Members' sale", n.extras.getString(Notification.EXTRA_TITLE));
		// getSavedIntent reads the intent wrapped in the PendingIntent without firing it.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void pushRegistrationAndMessages() throws Exception {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		UserSession.setUserData("ivan@example.com", "tavria123", null, UserSession.LOGGED_STANDARD, null);
		Robolectric.buildActivity(MainActivity.class).setup();
		// Registration finishes in the background, and its only visible result is the GCMId
		// preference, so the test polls for it.
		waitFor(() -> prefs.getString("GCMId", null) != null);
		String regId = prefs.getString("GCMId", null);

		// the next start logs in again with the registration id
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Until a login request exists, lastRequest gives null and has() throws
		// NullPointerException, which waitFor treats as not yet.
		waitFor(() -> lastRequest("login").has("registrationId"));
		assertEquals(regId, lastRequest("login").get("registrationId").getAsString());

		// and so does a registration
		Bundle profile = new Bundle();
		profile.putString("email", "nina@example.com");
		profile.putString("name", "Nina");
		profile.putString("surname", "Bondar");
		profile.putString("token", "fb-token-nina");
		FragmentLoader.load(new RegisterFragment_(), main, profile);
		idle();
		((EditText) main.findViewById(R.id.editTextPhone)).setText("+380501112233");
		main.findViewById(R.id.buttonRegister).performClick();
		waitFor(() -> lastRequest("createVirtualAccount") != null);
		assertEquals(regId, lastRequest("createVirtualAccount").get("registrationId").getAsString());

		// a message naming a news item opens the news list, which opens that item
		Intent open = push("3");
		assertEquals(NewsListActivity_.class.getName(), open.getComponent().getClassName());
		NewsListActivity_ list = Robolectric.buildActivity(NewsListActivity_.class, open).setup().get();
		// Nothing is clicked: NewsListActivity_ is expected to start the details screen on its own
		// once its list is loaded, so the test polls the shadow for a started activity.
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent details = shadowOf(list).getNextStartedActivity();
		assertEquals(NewsDetailsActivity_.class.getName(), details.getComponent().getClassName());
		// The item travels as a serialized News inside the extra named bundle; 3 matches the
		// newsId string passed to push.
		assertEquals(3, ((News) details.getBundleExtra("bundle").getSerializable("news")).getNewsId().intValue());

		// one without a news item opens the main screen
		assertEquals(MainActivity.class.getName(), push(null).getComponent().getClassName());
	}
}
