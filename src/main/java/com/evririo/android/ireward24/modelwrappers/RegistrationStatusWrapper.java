/*
 * Asks the server for the registration status with a single action name and hands the raw reply to
 * the inherited completion handling, without any local storage.
 */
package com.evririo.android.ireward24.modelwrappers;

import android.view.Gravity;
import android.widget.Toast;

import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.ireward24.net.RequestData;
import com.evririo.android.library.log.Logger;
import com.google.gson.JsonObject;

public class RegistrationStatusWrapper extends RequestData {
    private static final String LOG_TAG = "RegistrationStatusWrapper";
    private String actionName = "getRegistrationStatus";

    public RegistrationStatusWrapper(DataCompleted ctx) {
        super(ctx);
        execute(new String[]{actionName});
    }

    protected JsonObject doInBackground(String... params) {
        JsonObject result = null;
        // When offline, no request is made and the null result makes onPostExecute show the
        // network toast.
        if (online) {
            result = super.doInBackground(params);
            if (result == null) {
                Logger.i(LOG_TAG, "Request fail!!!");
            }
        }
        return result;
    }

    public void onPostExecute(JsonObject result) {
        super.onPostExecute(result);
        // An online request that returns null logs a message but shows no toast.
        if (result == null && !online) {
            Toast t = Toast.makeText(mCtx, R.string.error_networkConnnectionNotAvailable, Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        }
    }
}
