/*
 * Fetches the welcome info JSON when online and caches the raw reply in shared preferences, under
 * separate keys for logged-in and anonymous users. When offline it parses the cached copy for the
 * current login state instead. The request starts from the constructor, and onPostExecute warns
 * the user only when offline with nothing cached.
 */
package com.evririo.android.ireward24.modelwrappers;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.Toast;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.model.UserSession;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.ireward24.net.RequestData;
import com.evririo.android.library.log.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class WelcomeInfoWrapper extends RequestData{

	private static final String LOG_TAG = "WelcomeInfoWrapper";
	private String actionName = "getWelcomeInfo";
	private SharedPreferences prefs;
	private String welcomeInfo;

	public WelcomeInfoWrapper(DataCompleted ctx) {
		super(ctx);
		execute(actionName);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected JsonObject doInBackground(String... params) {
		JsonObject result = null;
		prefs = mCtx.getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE);
		// The inherited online flag, read at background time, chooses between network and cache.
		if (online){
			result = super.doInBackground(params);

			if (result == null){
				Logger.i(LOG_TAG, "Download data error");
			}
			else{//if response has been received
				// Any non-null reply is cached. The key follows the login state at reply time, so
				// neither state overwrites the other's copy.
				if (UserSession.isUserLogged())
					prefs.edit().putString("welcomeInfoLogged", result.toString()).commit();
				else
					prefs.edit().putString("welcomeInfoNotLogged", result.toString()).commit();
			}
		}
		else{
			if (UserSession.isUserLogged())
				welcomeInfo = prefs.getString("welcomeInfoLogged", null);
			else
				welcomeInfo = prefs.getString("welcomeInfoNotLogged", null);

			// A missing cache leaves result null, which onPostExecute turns into the connection
			// toast.
			if (welcomeInfo != null){
				Gson gson = new Gson();
				result = gson.fromJson(welcomeInfo, JsonElement.class).getAsJsonObject();
			}
		}
		return result;
	}

	@Override
	public void onPostExecute(JsonObject result) {
		super.onPostExecute(result);
		Logger.i(LOG_TAG, "result: " + result + " online: " + online);
		if (result == null && !online) {
			Toast t = Toast.makeText(mCtx, R.string.error_networkConnnectionNotAvailable, Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}

	}
}
