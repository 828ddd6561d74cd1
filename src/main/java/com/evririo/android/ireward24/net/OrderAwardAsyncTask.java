/*
 * Runs one order-reward request as an AsyncTask and routes its outcome to subclass callbacks.
 * onPreExecute calls onTaskStarted, doInBackground hands the first OrderRewardTo to
 * onBackgroundThread, and onPostExecute picks exactly one of onException, onFail or onSuccess
 * before always calling onTaskFinished. Any exception thrown in the first two stages is kept in
 * the field e and decides that choice, while exceptions thrown by the callbacks are printed rather
 * than rethrown.
 */
package com.evririo.android.ireward24.net;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.evririo.android.ireward24.model.OrderRewardTo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class OrderAwardAsyncTask<T extends Response> extends
		AsyncTask<OrderRewardTo, Integer, T> implements AsyncTaskInterface<T> {
	DateFormat sdf;

	{
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Set by onPreExecute or doInBackground and never cleared, so a failure in onTaskStarted sends
	 * the run to onException even if the background work succeeds.
	 */
	private Exception e;
	private final FragmentActivity activity;
	private final Context context;

	public OrderAwardAsyncTask(FragmentActivity activity) {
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

	protected final T doInBackground(OrderRewardTo... params) {
		T res = null;
		try {
			// An empty argument array throws here and, like a null element, ends up stored in e.
			OrderRewardTo r = params[0];
			if (r == null) {
				throw new IllegalArgumentException(
						"Error when try to get Order Reward transfer object");
			}
			res = onBackgroundThread(r);
		} catch (Exception e) {
			this.e = e;
		}
		return res;
	}

	protected final void onPostExecute(T res) {
		// Passed to onException carrying INTERNAL_ERROR_CODE, since no real response exists on
		// that path.
		Response genericErrorResponse = new Response();
		genericErrorResponse
				.setErrorCode(HttpCodes.INTERNAL_ERROR_CODE);

		if (e != null) {
			try {
				e.printStackTrace();
				onException(e, genericErrorResponse);
				// TODO log Exception
			} catch (Exception e2) {
				e2.printStackTrace();
				// TODO log Exceptions thrown in onException
			}
		} else if (res == null || !res.isSuccess()) {
			try {
				onFail(res);
			} catch (Exception e) {
				e.printStackTrace();
				// TODO log Exceptions thrown in onFail()
			}
		} else {
			try {
				onSuccess(res);
			} catch (Exception e) {
				e.printStackTrace();
				// TODO log Exceptions thrown in onSuccess()
			}
		}
		try {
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
	public void execute(OrderRewardTo params) {
		// From Honeycomb on, tasks run on the shared thread pool so several can run in parallel;
		// older platforms use plain execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			super.execute(params);
		}
	}

	public String getVersion() {
		return sdf.format(new Date());
	}

	public abstract T onBackgroundThread(OrderRewardTo params) throws Exception;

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
