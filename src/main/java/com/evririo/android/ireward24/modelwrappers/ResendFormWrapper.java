/*
 * Asks the server to resend the application form and reduces a successful reply to an empty
 * JsonObject. Offline, no request is sent and the null result triggers the network toast.
 */
package com.evririo.android.ireward24.modelwrappers;

import android.view.Gravity;
import android.widget.Toast;

import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.ireward24.net.RequestData;
import com.evririo.android.library.log.Logger;
import com.google.gson.JsonObject;

public class ResendFormWrapper extends RequestData {
    private static final String LOG_TAG = "ResendFormWrapper";
    private String actionName = "resendApplicationForm";

    public ResendFormWrapper(DataCompleted ctx) {
        super(ctx);
        execute(new String[]{actionName});
    }

    protected JsonObject doInBackground(String... params) {
        JsonObject result = null;
        // The request is skipped entirely while offline.
        if (online) {
            result = super.doInBackground(params);
            if (result != null) {
                if (errCode.equals(SUCCESS)) {
                    // convert to empty JsonObject to get positive completed result
                    // to let caller know than it's ok
                    result = new JsonObject();
                } else {
                    // A reply without the success code is returned as received, so the caller gets
                    // the server's object rather than null.
                    Logger.e(LOG_TAG, "Download data error!!!");
                }
            } else {
                Logger.e(LOG_TAG, "Request fail!!!");
            }
        }
        return result;
    }

    public void onPostExecute(JsonObject result) {
        super.onPostExecute(result);
        // An online null result is only logged; the toast needs both a null result and no
        // connection.
        if (result == null && !online) {
            Toast t = Toast.makeText(mCtx, R.string.error_networkConnnectionNotAvailable, Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        }
    }
}
