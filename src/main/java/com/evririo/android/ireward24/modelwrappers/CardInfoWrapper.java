/*
 * Fetches the mobile card data in a background request and keeps the last successful response in
 * shared preferences under "cardInfo". When the inherited online flag is set, the response is
 * stored only if errCode equals SUCCESS. Offline, the stored string is parsed back into a
 * JsonObject instead. The constructor starts the task at once. The result goes to the inherited
 * onPostExecute, which here also shows a centered toast when nothing could be loaded offline.
 */
package com.evririo.android.ireward24.modelwrappers;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.Toast;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.ireward24.net.RequestData;
import com.evririo.android.library.log.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class CardInfoWrapper extends RequestData  {

    private final static String LOG_TAG = "CardInfoWrapper";
    private String actionName = "getMobileCard";
    private String cardInfo = "";

    public CardInfoWrapper(DataCompleted ctx) {
        super(ctx);
        // Field initializers have run by this point, so actionName is already set when it is
        // passed as the request action.
        execute(actionName);
    }

    @Override
    protected JsonObject doInBackground(String... params) {
        SharedPreferences prefs = mCtx.getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE);
        JsonObject result = null;
        if (online) {
            Logger.i(LOG_TAG, "online, download data...");

            result = super.doInBackground(params);
            if (result != null) {
                if (errCode.equals(SUCCESS)) {
                    prefs.edit().putString("cardInfo", result.toString()).commit();
                } else {
                    Logger.e(LOG_TAG, "Download data error!!!");
                }
            } else {
                Logger.e(LOG_TAG, "Request fail!!!");
            }
        } else {
            Logger.w(LOG_TAG, "=== offline, load data from prefs...");
            // An empty string means nothing was stored, which leaves result null; onPostExecute
            // turns that into the no-card toast.
            cardInfo = prefs.getString("cardInfo", "");
            if (!cardInfo.equals("")) {
                Gson gson = new Gson();
                JsonElement je = gson.fromJson(cardInfo, JsonElement.class);
                result = je.getAsJsonObject();
            } else {
                Logger.i(LOG_TAG, "offline, no data in prefs");
            }
        }
        return result;
    }

    @Override
    public void onPostExecute(JsonObject result) {
        super.onPostExecute(result);
        if (result == null && !online) {
            Toast t = Toast.makeText(mCtx, R.string.card_noCardMessage, Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        }
    }

}
