/*
 * Builds a logout request from the current session token, language code and device id, starts it
 * at once, and passes the server reply to a DataCompleted handler; the lifecycle overrides only
 * delegate to the parent.
 */
package com.evririo.android.ireward24.modelwrappers;

import android.app.ProgressDialog;
import android.content.Context;

import com.evririo.android.ireward24.model.UserSession;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.ireward24.net.RequestDataWithParams;
import com.evririo.android.library.log.Logger;
import com.google.gson.JsonObject;

import org.json.JSONObject;

public class LogoutWrapper extends RequestDataWithParams {

    Context context;

    ProgressDialog progress;

    public LogoutWrapper(Context ctx, DataCompleted handler) {
        super(handler);
        context = ctx;
        // If building the JSON throws, the error is logged and the request still starts with a
        // null payload.
        String requestData = null;
        try {
            JSONObject json = new JSONObject();
            json.put("action", "logout");
            json.put("token", UserSession.getUserToken());
            json.put("lngCode", UserSession.getUserLanguageCode(ctx));
            // The device type is fixed; the other values come from UserSession at construction
            // time.
            json.put("deviceType", "Android");
            json.put("deviceId", UserSession.getUserDeviceId(ctx));

            requestData = json.toString();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }

        this.execute(new String[]{requestData});
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected JsonObject doInBackground(String... params) {
        return super.doInBackground(params);
    }

    @Override
    public void onPostExecute(JsonObject result) {
        super.onPostExecute(result);
    }

}
