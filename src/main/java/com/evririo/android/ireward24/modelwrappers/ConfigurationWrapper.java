/*
 * Loads the app configuration, preferring the copy cached in shared preferences under
 * "configuration" unless mode equals MODE_UPDATE_DATA. The constructor reads the cache before
 * starting the task and passes its "version" value as the second request parameter. A download
 * whose errCode equals SUCCESS replaces the cache. An offline run that ends with no result shows a
 * centered network error toast.
 */
package com.evririo.android.ireward24.modelwrappers;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.Toast;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.ireward24.net.RequestData;
import com.evririo.android.library.log.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ConfigurationWrapper extends RequestData {

	private SharedPreferences prefs;
	private String actionName = "getConfiguration";
	private int mode = 0;
	private String configuration;
	private final static String LOG_TAG = "ConfigurationWrapper";

	public ConfigurationWrapper(DataCompleted ctx, int mode) {
		super(ctx);
		this.mode = mode;
		prefs = mCtx.getSharedPreferences(App.PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// Read here, before execute, so both the revision lookup below and doInBackground see the
		// same cached string.
		configuration = prefs.getString("configuration", null);

		String currentRevision = null;

		Logger.e("XXX CheckConfiguration: " + configuration);
		if (configuration != null && !configuration.isEmpty()) {
			Gson gson = new Gson();
			JsonElement je = gson.fromJson(configuration, JsonElement.class);
			JsonObject obj = je.getAsJsonObject();
			currentRevision = obj.get("version").getAsString();
		}

		execute(actionName, currentRevision);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected JsonObject doInBackground(String... params) {
		JsonObject result;
		// Example: a cached configuration with any mode other than MODE_UPDATE_DATA is parsed and
		// returned with no request; the same cache with MODE_UPDATE_DATA goes to the network.
		if (configuration != null && mode != MODE_UPDATE_DATA) {
			Gson gson = new Gson();
			JsonElement je = gson.fromJson(configuration, JsonElement.class);
			result = je.getAsJsonObject();
		} else {
			Logger.d("XXX Configuration :" + configuration);
			result = super.doInBackground(params);
			Logger.i(LOG_TAG, "DOWNLOAD DATA mode:" + mode);
			if (result == null) {
				Logger.e(LOG_TAG, "Download data error");
			} else if (errCode.equals(SUCCESS)) {
				// Every successful response becomes the cached copy used by later wrappers.
				prefs.edit().putString("configuration", result.toString())
						.commit();
			}
		}
		return result;
	}

	@Override
	public void onPostExecute(JsonObject result) {
		super.onPostExecute(result);
		Logger.i(LOG_TAG,"Result: "+result+" online: "+online);
		if (result == null && !online) {

			// Uses the application context when mCtx is null, so the toast can still be built.
			Toast t = Toast.makeText(
					mCtx == null ? App.getAppCtx() : mCtx,
					R.string.error_networkConnnectionNotAvailable,
					Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}
	}
}
