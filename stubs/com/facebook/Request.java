// Stand-in for the Facebook SDK 3.x Graph Request: only the "me" request, answered on the main
// thread from the user set with Session.setSignedInUser (family as {"data": [{"id", "name"}...]}).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	private final Session session;
	private final GraphUserCallback callback;
	private Bundle parameters = new Bundle();

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/**
	 * Makes no network call: the user is built from Session's test fields, or is null when the
	 * session is not open, and the Response carries no error, unlike the SDK.
	 */
	public void executeAsync() {
		final GraphUser user = session.isOpened() ? me() : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(user, new Response());
			}
		});
	}

	private static GraphUser me() {
		final JSONObject json = new JSONObject();
		try {
			json.put("first_name", Session.firstName);
			json.put("last_name", Session.lastName);
			json.put("email", Session.email);
			if (Session.family != null && Session.family.length > 0) {
				JSONArray data = new JSONArray();
				for (int i = 0; i + 1 < Session.family.length; i += 2) {
					data.put(new JSONObject().put("id", Session.family[i]).put("name", Session.family[i + 1]));
				}
				json.put("family", new JSONObject().put("data", data));
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return new GraphUser() {
			@Override
			public String getFirstName() {
				return json.optString("first_name", null);
			}

			@Override
			public String getLastName() {
				return json.optString("last_name", null);
			}

			@Override
			public Object getProperty(String name) {
				return json.opt(name);
			}
		};
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}
}
