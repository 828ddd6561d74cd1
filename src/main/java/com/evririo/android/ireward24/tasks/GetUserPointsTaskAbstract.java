/*
 * Reads the current user's point balance through the welcome-info action, posted with the user's
 * language code. A Net error code is copied into the response. Otherwise the "points" field is
 * read as a string and parsed to a long. A missing, blank or non-numeric value leaves the balance
 * unset, which the response reports as 0. Failures are shown as a toast chosen by the response's
 * error code.
 */
package com.evririo.android.ireward24.tasks;

import android.support.v4.app.FragmentActivity;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.model.UserSession;
import com.evririo.android.ireward24.net.Net;
import com.evririo.android.ireward24.net.RequestAsyncTask;
import com.evririo.android.ireward24.net.Response;
import com.evririo.android.ireward24.utils.ToastErrorResponse;
import com.evririo.android.library.log.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Get current user points.
 */
public abstract class GetUserPointsTaskAbstract extends RequestAsyncTask<GetUserPointsResponse> {

    private static String ACTION = "getWelcomeInfo";

    public GetUserPointsTaskAbstract(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onTaskStarted() {
        // nothing to do
    }

    @Override
    public GetUserPointsResponse onBackgroundThread(HashMap<String, String>... params) throws Exception {
        GetUserPointsResponse response = new GetUserPointsResponse();

        Net net = new Net();
        Gson gson = new Gson();

        // Falls back to the application context when no activity is attached, so the language
        // lookup still works.
        JsonObject jo = net.post(ACTION, null, UserSession.getUserLanguageCode(getActivity() == null ? App.getAppCtx() : getActivity()));

        if (net.getErrorCode() != 0) {
            response.setErrorCode(net.getErrorCode());
        } else {
            // Points arrive as a JSON string, so they are read as String first and converted to a
            // number afterwards.
            String points = gson.fromJson(jo.get("points"), new TypeToken<String>() {
            }.getType());

            // A blank value such as " " is skipped, so getUserPoints returns 0.
            if (points != null && !points.trim().isEmpty()) {
                try {
                    // A value such as "12a" throws, gets logged, and leaves points unset, so the
                    // task still returns a normal response.
                    response.setUserPoints(Long.valueOf(points));
                } catch (NumberFormatException e) {
                    Logger.e("Points parse exception");
                }
            }

        }

        return response;
    }

    @Override
    public void onFail(GetUserPointsResponse result) {
        ToastErrorResponse.showToastError(getActivity(), result.getErrorCode());
    }

    @Override
    public void onException(Exception e, Response result) {
        ToastErrorResponse.showToastError(getActivity(), result.getErrorCode());
    }

}
