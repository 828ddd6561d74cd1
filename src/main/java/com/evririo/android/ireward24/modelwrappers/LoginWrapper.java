/*
 * Sends a single pre-built login payload to the server and hands the reply to a DataCompleted
 * handler.
 */
package com.evririo.android.ireward24.modelwrappers;

import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.ireward24.net.RequestDataWithParams;
import com.google.gson.JsonObject;

public class LoginWrapper extends RequestDataWithParams {

    String registerData;

    public LoginWrapper(DataCompleted handler, String registerData) {
        super(handler);
        this.registerData = registerData;
        this.execute(new String[]{registerData});
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected JsonObject doInBackground(String... params) {

        JsonObject result = null;
        // Offline, no request is made and null reaches onPostExecute.
        if (online) {
            result = super.doInBackground(params);
        }
        return result;
    }

    @Override
    public void onPostExecute(JsonObject result) {
        // df is closed before the parent's onPostExecute runs, and only if it exists.
        if (df != null)
            df.close();
        super.onPostExecute(result);
    }

}
