/*
 * Posts a raw JSON string to the server through Net.postJSON and passes the reply, possibly null,
 * to an optional DataCompleted callback. The context and DaoFactory are static and shared by all
 * instances, so setContext must run before a task executes because onPreExecute uses mCtx for the
 * connectivity check. After the callback, a centered toast explains certain HTTP or timeout
 * failures.
 */
package com.evririo.android.ireward24.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.database.DaoFactory;
import com.evririo.android.library.log.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public abstract class RequestDataWithParams extends
		AsyncTask<String, Void, JsonObject> {
	String LOG_TAG = "RequestRawData";

	protected static Context mCtx;
	protected DataCompleted callback;
	protected static DaoFactory df;
	protected String errCode;
	protected String errDesc;
	protected boolean online;
	private int httpErrorCode = 0;
	protected Gson gson = new Gson();

	/**
	 * When a context is set, every construction replaces the shared static df and closes the one
	 * it replaces.
	 */
	public RequestDataWithParams(DataCompleted ctx) {
		this.callback = ctx;
		if (mCtx != null) {
			DaoFactory replaced = df;
			df = new DaoFactory(mCtx);
			if (replaced != null)
				replaced.close();
		}
	}

	/**
	 * Holds the code Net reported for the last completed background step, or 0 before one runs.
	 */
	public int gethttpErrorCode() {
		return this.httpErrorCode;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		// Unlike RequestData, the post below is attempted even when offline; online only decides
		// whether a failure toast may appear.
		online = isConnectedToNetwork();
	}

	protected JsonObject doInBackground(String... params) {
		Net n = new Net();
		// The first parameter is the complete request body; any others are ignored.
		String jsonDataInString = params[0];
		Logger.i(LOG_TAG, "params: " + jsonDataInString);

		// Execute web(POST)
		JsonObject jo = n.postJSON(jsonDataInString);
		httpErrorCode = n.getErrorCode();

		return jo;
	}

	public void onPostExecute(JsonObject result) {
		// The callback is optional here, so a null one still lets the toast logic run.
		if (callback != null) {
			callback.onRequestDataCompleted(result);
		}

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
	}

	/**
	 * Same test as RequestData.isConnected, but an instance method reading this class's own static
	 * context.
	 */
	public boolean isConnectedToNetwork() {
		ConnectivityManager conMgr = (ConnectivityManager) mCtx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			return true;
		} else {
			return false;
		}
	}
}
