/*
 * Base AsyncTask that posts a named action to the server through Net and hands the parsed JSON to
 * a DataCompleted callback. All instances share the static context, DaoFactory and preferences set
 * by setContext, which must run before a task starts because onPreExecute checks connectivity
 * through mCtx. The background step records Net's error code and reads errCode, errDesc and
 * version from the reply; onPostExecute calls the callback first and then shows a centered toast
 * for some failures.
 */
package com.evririo.android.ireward24.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.database.DaoFactory;
import com.evririo.android.ireward24.model.UserSession;
import com.evririo.android.library.log.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public abstract class RequestData extends AsyncTask<String, Void, JsonObject> {
	public static final int MODE_LOAD_DATA = 1;
	public static final int MODE_UPDATE_DATA = 2;

	String LOG_TAG = "RequestData";

	/**
	 * Shared by every subclass instance; releaseContext closes the DaoFactory and clears all
	 * three.
	 */
	protected static Context mCtx;
	protected static DaoFactory df = null;
	protected static SharedPreferences prefs = null;

	protected DataCompleted callback;

	protected String errCode;
	protected String errDesc;
	protected String version;
	protected String SUCCESS = "0";
	protected boolean online;
	/**
	 * Stays 0 unless Net reports a code or parseResponse maps an errCode to one.
	 */
	private int httpErrorCode = 0;
	protected Gson gson = new Gson();

	public RequestData(DataCompleted ctx) {
		this.callback = ctx;
	}

	protected void onPreExecute() {
		// Checked on the UI thread before the background step, which skips the request entirely
		// when offline and returns null.
		online = isConnected();
		super.onPreExecute();
	}

	protected JsonObject doInBackground(String... params) {
		JsonObject jo = null;

		if (online) {
			Net n = new Net();
			String actionName = params[0];
			JsonObject data = n.post(actionName,
					params.length == 2 ? params[1] : null,
					UserSession.getUserLanguageCode(mCtx));
			httpErrorCode = n.getErrorCode();
			jo = parseResponse(data);
		}

		return jo;
	}

	/**
	 * A missing errCode counts as success "0". A null response stays null (a failed request).
	 * Any non-success code needs errDesc in the response.
	 */
	protected JsonObject parseResponse(JsonObject jo) {

		if (jo != null) {
			if (jo.has("errCode")) {
				errCode = jo.get("errCode").getAsString();
			} else {
				errCode = "0";
			}

			if (errCode.equals(SUCCESS)) {
				try {
					version = jo.get("version").getAsString();
					Logger.i(LOG_TAG, "version: " + version);
				} catch (Exception e) {
					Logger.e(LOG_TAG, "Can't get version ");
				}
			} else {
				if (errCode.equals("INTERNAL_SYSTEM_ERROR")) {
					Logger.e("Internal error code");
					errDesc = jo.get("errDesc").getAsString();
					// Here these mapped codes are set only for non-null replies, so they never
					// reach the toast branch, which needs a null result.
					httpErrorCode = HttpCodes.INTERNAL_ERROR_CODE;
				} else if (errCode.equals("16")) {
					Logger.e("Not enaughts");
					errDesc = jo.get("errDesc").getAsString();
					httpErrorCode = HttpCodes.NOT_ENAUGHT_POINTS;
				} else {
					errDesc = jo.get("errDesc").getAsString();
				}
			}
		}
		return jo;
	}

	public void onPostExecute(JsonObject result) {
		callback.onRequestDataCompleted(result);

		// Toast only when the request was attempted, yielded null and Net reported a nonzero code;
		// codes outside the five listed show nothing.
		if (result == null && online == true && httpErrorCode != 0) {
			Toast t = null;
			if (httpErrorCode == HttpCodes.HTTP_403) {
				t = Toast.makeText(mCtx, R.string.error_httpStatus403,
						Toast.LENGTH_LONG);
			} else if (httpErrorCode == HttpCodes.HTTP_404) {
				t = Toast.makeText(mCtx, R.string.error_httpStatus404,
						Toast.LENGTH_LONG);
			} else if (httpErrorCode == HttpCodes.HTTP_500) {
				t = Toast.makeText(mCtx, R.string.error_httpStatus500,
						Toast.LENGTH_LONG);
			} else if (httpErrorCode == HttpCodes.PROTOCOL_ERROR) {
				t = Toast.makeText(mCtx, R.string.error_timeOut,
						Toast.LENGTH_LONG);
			} else if (httpErrorCode == HttpCodes.CONNECTION_TIMEOUT_ERROR) {
				t = Toast.makeText(mCtx, R.string.error_timeOut,
						Toast.LENGTH_LONG);
			}

			if (t != null) {
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			}
		}
	}

	public static void setContext(Context ctx) {
		mCtx = ctx;
		df = new DaoFactory(mCtx);
		prefs = mCtx.getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static void releaseContext() {
		df.close();
		df = null;
		prefs = null;
		mCtx = null;
	}

	/**
	 * Reports only whether setContext has run since the last releaseContext, not the state of the
	 * database itself.
	 */
	public static boolean isDbOpen() {
		boolean open = false;
		if (df != null) {
			open = true;
		}
		return open;
	}

	public static boolean isConnected() {
		ConnectivityManager conMgr = (ConnectivityManager) mCtx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		// True only when an active network exists and is connected.
		if (activeNetwork != null && activeNetwork.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isContextInitialized() {
		if (mCtx != null) {
			return true;
		} else {
			return false;
		}
	}
}
