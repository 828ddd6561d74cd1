/*
 * Callback that hands a finished request's JSON result back to the requester.
 */
package com.evririo.android.ireward24.net;

import com.google.gson.JsonObject;

public interface DataCompleted {
	public void onRequestDataCompleted(JsonObject jo);
}
