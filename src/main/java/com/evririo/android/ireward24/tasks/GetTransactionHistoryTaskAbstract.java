/*
 * Requests the user's entire transaction history. It sends a date range from the epoch to now,
 * together with the language code, version and session token, and reads the "transactions" array
 * from the reply. A Net error code is copied into the response without parsing. A successful reply
 * always leaves a non-null list and a matching count, even when the server sends no list.
 * Malformed JSON is converted into a validation error code and description instead of being
 * thrown. Failures are shown as a toast chosen by the error code.
 */
package com.evririo.android.ireward24.tasks;

import android.support.v4.app.FragmentActivity;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.model.Transaction;
import com.evririo.android.ireward24.model.UserSession;
import com.evririo.android.ireward24.net.HttpCodes;
import com.evririo.android.ireward24.net.Net;
import com.evririo.android.ireward24.net.RequestAsyncTask;
import com.evririo.android.ireward24.net.Response;
import com.evririo.android.ireward24.utils.ToastErrorResponse;
import com.evririo.android.library.log.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Get user transaction history.
 */
public abstract class GetTransactionHistoryTaskAbstract extends RequestAsyncTask<GetTransactionHistoryResponse> {

    private static String ACTION = "findTransactions";

    public GetTransactionHistoryTaskAbstract(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onTaskStarted() {
        // nothing to do
    }

    /**
     * @param params No params expected
     * Returned object contains the list of user transactions.
     */
    @Override
    public GetTransactionHistoryResponse onBackgroundThread(HashMap<String, String>... params) throws Exception {
        GetTransactionHistoryResponse response = new GetTransactionHistoryResponse();
        try {
            // Date(0) is the epoch, so dateFrom is 0 ms. The window runs from 1970 to the moment
            // of the request, which asks for every transaction.
            long dateFrom = new Date(0).getTime();
            long dateTo = new Date().getTime();

            Net net = new Net();
            Gson gson = new Gson();

            JSONObject json = new JSONObject();
            json.put("action", ACTION);
            json.put("lngCode", UserSession.getUserLanguageCode(getActivity() == null ? App.getAppCtx() : getActivity()));
            json.put("version", getVersion());
            json.put("token", UserSession.getUserToken());
            json.put("dateFrom", dateFrom);
            json.put("dateTo", dateTo);

            // The response fields are read only after this call, because Net's error code is set
            // by it.
            JsonObject jo = net.postJSON(json.toString());

            if (net.getErrorCode() != 0) {
                response.setErrorCode(net.getErrorCode());
            } else {
                ArrayList<Transaction> transactions = gson.fromJson(jo.get("transactions"), new TypeToken<ArrayList<Transaction>>() {
                }.getType());

                // A missing or null "transactions" field yields an empty list and a count of 0, so
                // consumers need no null check.
                response.setTransactions(transactions == null ? new ArrayList() : transactions);
                // The count is a long, so the int list size is widened; for example, 3
                // transactions give 3L.
                response.setCount(transactions == null ? 0L : transactions.size());
            }
        } catch (JsonSyntaxException e) {
            Logger.e("Error when try to get transaction history list - json syntax exception.");
            response.setErrorCode(HttpCodes.VALIDATION_ERROR);
            response.setErrorDesc("Error when try parse object - json syntax exception");
        }

        return response;
    }

    @Override
    public void onFail(GetTransactionHistoryResponse result) {
        ToastErrorResponse.showToastError(getActivity(), result.getErrorCode());
    }

    @Override
    public void onException(Exception e, Response result) {
        ToastErrorResponse.showToastError(getActivity(), result.getErrorCode());
    }

}
