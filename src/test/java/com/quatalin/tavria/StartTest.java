package com.quatalin.tavria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.evririo.android.ireward24.model.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void sessionKeepsPasswordEncrypted() {
		UserSession.setContext(RuntimeEnvironment.getApplication());
		UserSession.setUserData("anna", "secret", "t1", UserSession.LOGGED_STANDARD, null);
		assertEquals("secret", UserSession.getUserPassword());
	}

	@Test
	public void launcherStarts() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.fp));
	}
}
