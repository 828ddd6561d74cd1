/*
 * Places a reward order. It serializes the order data with Gson, adds the action, language code,
 * version and session token, then posts the JSON. The server's "errCode" field is checked first:
 * two known values map to the not-enough-points and HTTP 403 error codes and return at once.
 * Otherwise a Net error code is copied into the response. On success the status and order id are
 * stored. A null or negative order id throws instead of returning a response. Failures are shown
 * as a toast chosen by the error code.
 */
package com.evririo.android.ireward24.tasks;

import android.support.v4.app.FragmentActivity;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.model.OrderRewardTo;
import com.evririo.android.ireward24.model.UserSession;
import com.evririo.android.ireward24.net.HttpCodes;
import com.evririo.android.ireward24.net.Net;
import com.evririo.android.ireward24.net.OrderAwardAsyncTask;
import com.evririo.android.ireward24.net.Response;
import com.evririo.android.ireward24.utils.ToastErrorResponse;
import com.evririo.android.library.log.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Handle order reward operation.
 */
public abstract class OrderRewardTaskAbstract extends OrderAwardAsyncTask<OrderRewardResponse> {

    private static final String ACTION = "orderAward";

    public OrderRewardTaskAbstract(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onTaskStarted() {
        // nothing to do
    }

    @Override
    public OrderRewardResponse onBackgroundThread(HashMap<String, String>... params) throws Exception {
        return null;
    }

    @Override
    public OrderRewardResponse onBackgroundThread(OrderRewardTo orderRewardData) throws Exception {
        OrderRewardResponse response = new OrderRewardResponse();

        Net net = new Net();
        Gson gson = new Gson();

        // The order data is turned into JSON text and reparsed as a JSONObject so the protocol
        // fields can be added beside its own fields.
        String sjo = gson.toJson(orderRewardData);
        JSONObject json = new JSONObject(sjo);
        json.put("action", ACTION);
        json.put("lngCode", UserSession.getUserLanguageCode(getActivity() == null ? App.getAppCtx() : getActivity()));
        json.put("version", getVersion());
        json.put("token", UserSession.getUserToken());

        JsonObject jo = net.postJSON(json.toString());
        // The server's error code is checked before Net's error code, so these two cases win even
        // when the transport also reported an error.
        String err = gson.fromJson(jo.get("errCode"), new TypeToken<String>() {}.getType());

        if (err != null) {
            if (err.equals("NOT_ENOUGH_POINTS")) {
                response.setErrorCode(HttpCodes.NOT_ENAUGHT_POINTS);
                return response;
            }

            if (err.equals("AUTHORIZATION_ERROR")) {
                response.setErrorCode(HttpCodes.HTTP_403);
                return response;
            }
        }

        // Any other errCode value falls through to here and is handled by Net's error code alone.
        if (net.getErrorCode() != 0) {
            response.setErrorCode(net.getErrorCode());
        } else {
            String status = gson.fromJson(jo.get("status"), new TypeToken<String>() {}.getType());
            Integer orderId = gson.fromJson(jo.get("orderId"), new TypeToken<Integer>() {}.getType());

            // A null or negative id, for example -1, aborts the task with an exception instead of
            // returning a response without an id.
            if (orderId == null || orderId < 0) {
                String errMessage = "Order id is null or value is less than 0";
                Logger.e(errMessage);
                throw new IllegalArgumentException(errMessage);
            }

            response.setStatus(status);
            response.setOrderId(orderId);
        }

        return response;
    }

    @Override
    public void onFail(OrderRewardResponse result) {
        ToastErrorResponse.showToastError(getActivity(), result.getErrorCode());
    }

    @Override
    public void onException(Exception e, Response result) {
        ToastErrorResponse.showToastError(getActivity(), result.getErrorCode());
    }

}
