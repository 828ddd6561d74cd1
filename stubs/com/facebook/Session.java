// Stand-in for the Facebook SDK 3.x Session: a sign-in service, not rebuilt. Opening reports a
// cancelled login unless a test has called setSignedInUser; then it opens with that user's token.
// A test can make a login fail with another error through setLoginError.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class Session {

	static String signedInToken;
	static String firstName;
	static String lastName;
	static String email;
	static String[] family;
	static Exception loginError;

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private String accessToken;

	public Session(Context context) {
	}

	/**
	 * Test hook: the user the next logins answer with; a null token signs out. family holds pairs of
	 * Facebook id and name ("id1", "Name 1", "id2", "Name 2"...).
	 */
	public static void setSignedInUser(String token, String firstName, String lastName, String email,
			String... family) {
		Session.signedInToken = token;
		Session.firstName = firstName;
		Session.lastName = lastName;
		Session.email = email;
		Session.family = family;
	}

	/** Test hook: with nobody signed in, logins fail with this error (a network error...) instead of being cancelled. */
	public static void setLoginError(Exception error) {
		Session.loginError = error;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** Answers on the main thread, as the login screen's result would. */
	public void openForRead(final OpenRequest request) {
		// Reads the test fields when called and shows no login screen, unlike the SDK; a later
		// setSignedInUser does not change this answer.
		final String token = signedInToken;
		final Exception error = loginError;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Exception exception = null;
				if (token != null) {
					state = SessionState.OPENED;
				} else {
					state = SessionState.CLOSED_LOGIN_FAILED;
					exception = error != null ? error : new FacebookOperationCanceledException();
				}
				accessToken = token;
				if (request.callback != null) {
					request.callback.call(Session.this, state, exception);
				}
			}
		});
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** No login activity is started here, so no result belongs to the session. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		/**
		 * Ignores the permissions; the SDK asks the user for them at login.
		 */
		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}
}
