/*
 * Same task lifecycle as the order-reward task, but the request parameters are string maps passed
 * whole to onBackgroundThread. Callbacks run in the order onTaskStarted, onBackgroundThread, then
 * one of onException, onSuccess or onFail, then onTaskFinished, with a stored exception taking
 * priority over the response's success flag.
 */
package com.evririo.android.ireward24.net;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public abstract class RequestAsyncTask<T extends Response> extends
		AsyncTask<HashMap<String, String>, Integer, T> implements
		AsyncTaskInterface<T> {

	/**
	 * Static, so one formatter is shared by every instance and every getVersion call.
	 */
	public static final DateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private Exception e;
	private final FragmentActivity activity;
	private final Context context;

	public RequestAsyncTask(FragmentActivity activity) {

		if (activity != null) {
			this.activity = activity;
			this.context = activity.getApplicationContext();
		} else {
			// TODO log this case
			this.activity = null;
			this.context = null;
		}

		this.e = null;
	}

	protected final void onPreExecute() {
		try {
			onTaskStarted();
		} catch (Exception e) {
			this.e = e;
		}
	}

	protected final T doInBackground(HashMap<String, String>... params) {
		T res = null;
		try {
			// The whole varargs array is forwarded, so with no arguments the subclass receives an
			// empty array rather than failing here.
			res = onBackgroundThread(params);
		} catch (Exception e2) {
			this.e = e2;
		}
		return res;
	}

	protected final void onPostExecute(T res) {
		Response genericErrorResponse = new Response();
		genericErrorResponse.setErrorCode(HttpCodes.INTERNAL_ERROR_CODE);

		if (e != null) {
			try {
				e.printStackTrace();
				onException(e, genericErrorResponse);
				// TODO log Exception
			} catch (Exception e2) {
				e2.printStackTrace();
				// TODO log Exceptions thrown in onException
			}
		} else if (res != null && res.isSuccess()) {
			try {
				onSuccess(res);
			} catch (Exception e) {
				e.printStackTrace();
				// TODO log Exceptions thrown in onSuccess()
			}
		} else {
			try {
				onFail(res);
			} catch (Exception e) {
				e.printStackTrace();
				// TODO log Exceptions thrown in onFail()
			}
		}
		try {
			// Runs after whichever branch ran, even if that callback threw, because each callback
			// is wrapped in its own catch.
			onTaskFinished(res);
		} catch (Exception e) {
			e.printStackTrace();
			// TODO log Exceptions thrown in onTaskFinished()
		}
	}

	public void onTaskFinished(T response) {
		// template method - default implementation does nothing
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void execute(HashMap<String, String> params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			super.execute(params);
		}
	}

	public void execute() {
		// An empty map keeps doInBackground's params non-empty for callers with nothing to send.
		HashMap<String, String> params = new HashMap<String, String>();
		execute(params);
	}

	public String getVersion() {
		// Current local time as year-month-day hour:minute:second.
		return sdf.format(new Date());
	}

	public abstract T onBackgroundThread(HashMap<String, String>... params)
			throws Exception;

	public abstract void onSuccess(T result);

	public abstract void onFail(T response);

	public abstract void onException(Exception e, Response response);

	public abstract void onTaskStarted();

	public Context getApplicationContext() {
		return context;
	}

	public FragmentActivity getActivity() {
		return activity;
	}
}
