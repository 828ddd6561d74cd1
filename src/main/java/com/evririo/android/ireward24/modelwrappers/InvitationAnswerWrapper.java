/*
 * Sends an invitation answer string as the single parameter of a parameterised request. It shows a
 * centered network error toast when the request ends offline with no result.
 */
package com.evririo.android.ireward24.modelwrappers;

import android.view.Gravity;
import android.widget.Toast;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.ireward24.net.RequestDataWithParams;
import com.google.gson.JsonObject;

public class InvitationAnswerWrapper extends RequestDataWithParams {

	public InvitationAnswerWrapper(DataCompleted callback, String registerData) {
		super(callback);
		execute(registerData);
	}

	@Override
	protected JsonObject doInBackground(String... params) {
		// Adds nothing to the inherited request; the response is passed on unchanged.
		return super.doInBackground(params);
	}

	@Override
	public void onPostExecute(JsonObject result) {
		super.onPostExecute(result);
		if (result == null && !online) {
			Toast t = Toast.makeText(
					mCtx == null ? App.getAppCtx() : mCtx,
					R.string.error_networkConnnectionNotAvailable,
					Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}
	}
}
