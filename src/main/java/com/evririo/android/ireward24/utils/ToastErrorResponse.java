/*
 * Maps an HTTP status or internal error code from HttpCodes to a localized message and shows it as
 * a long, centred toast.
 */
package com.evririo.android.ireward24.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.net.HttpCodes;

public class ToastErrorResponse {
	/**
	 * Private constructor, so the class is not instantiated.
	 */
	private ToastErrorResponse() {
	}

	/**
	 * Show toast with response http status
	 */
	public static void showToastError(Context cx, int errorCode) {

		// A null context falls back to the application context, so callers without an activity can
		// still report errors.
		if (cx == null) {
			cx = App.getAppCtx();
		}
		Toast t = null;
		if (errorCode == HttpCodes.HTTP_403) {
			t = Toast.makeText(cx, R.string.error_httpStatus403,
					Toast.LENGTH_LONG);
		} else if (errorCode == HttpCodes.HTTP_404) {
			t = Toast.makeText(cx, R.string.error_httpStatus404,
					Toast.LENGTH_LONG);
		} else if (errorCode == HttpCodes.HTTP_500) {
			t = Toast.makeText(cx, R.string.error_httpStatus500,
					Toast.LENGTH_LONG);
		} else if (errorCode == HttpCodes.VALIDATION_ERROR) {
			t = Toast.makeText(cx, R.string.error_invalidMessageFormat,
					Toast.LENGTH_LONG);
		} else if (errorCode == HttpCodes.PROTOCOL_ERROR) {
			// Protocol errors, connection timeouts and any code not matched above all show the
			// timeout message.
			t = Toast.makeText(cx, R.string.error_timeOut, Toast.LENGTH_LONG);
		} else if (errorCode == HttpCodes.CONNECTION_TIMEOUT_ERROR) {
			t = Toast.makeText(cx, R.string.error_timeOut, Toast.LENGTH_LONG);
		} else if (errorCode == HttpCodes.NOT_ENAUGHT_POINTS) {
			t = Toast.makeText(cx, R.string.error_notEnoughPoints,
					Toast.LENGTH_LONG);
		} else {
			t = Toast.makeText(cx, R.string.error_timeOut, Toast.LENGTH_LONG);
		}
		if (t != null) {
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}
	}
}
