/*
 * Loads the details of one transaction. The transaction id is read from the first params map. A
 * JSON request is built with the action, language code, version, session token and id, then
 * posted, and the reply is mapped onto a Transaction. A Net error code is copied into the
 * response. An empty parse result or malformed JSON becomes a validation error code. A missing or
 * non-numeric id is not reported through the response; it is thrown as an
 * IllegalArgumentException.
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

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Get details about current transaction.
 */
public abstract class GetTransactionHistoryDetailsTaskAbstract extends RequestAsyncTask<GetTransactionHistoryDetailsResponse> {

    private static final String ACTION = "getTransactionDetails";

    public GetTransactionHistoryDetailsTaskAbstract(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onTaskStarted() {
        // nothing to do
    }

    /**
     * @param params Expected ID of transaction for which details must be loaded.
     */
    @Override
    public GetTransactionHistoryDetailsResponse onBackgroundThread(HashMap<String, String>... params) throws Exception {
        GetTransactionHistoryDetailsResponse response = new GetTransactionHistoryDetailsResponse();
        // Only a null varargs array is rejected here; the id value itself is checked by the parse
        // below.
        if (params == null) {
            throw new IllegalArgumentException("Can not get transaction details. params is empty.");
        }

        try {
            // Long.valueOf throws NumberFormatException both for an absent "transactionId" key
            // (null) and for text such as "12a". The catch below turns that into
            // IllegalArgumentException.
            Long transactionId  = Long.valueOf(params[0].get("transactionId"));
            Net net = new Net();
            Gson gson = new Gson();

            JSONObject json = new JSONObject();
            json.put("action", ACTION);
            json.put("lngCode", UserSession.getUserLanguageCode(getActivity() == null ? App.getAppCtx() : getActivity()));
            json.put("version", getVersion());
            json.put("token", UserSession.getUserToken());
            json.put("transactionId", transactionId);

            // Unlike the categories and points tasks, this one builds the full request body
            // itself, including the token, and posts the raw JSON string.
            JsonObject jo = net.postJSON(json.toString());

            if (net.getErrorCode() != 0) {
                response.setErrorCode(net.getErrorCode());
            } else {
                // The whole reply object is mapped onto Transaction, not a nested field. A null
                // result is treated as invalid data instead of an empty success.
                Transaction transaction = gson.fromJson(jo, new TypeToken<Transaction>() {}.getType());

                if (transaction != null) {
                    response.setTransaction(transaction);
                } else {
                    response.setErrorCode(HttpCodes.VALIDATION_ERROR);
                }
            }
        } catch (NumberFormatException e) {
            // Rethrown rather than stored in the response, so a bad id escapes onBackgroundThread
            // as an exception.
            throw new IllegalArgumentException("Error when try parse transaction id from string to integer.");
        } catch (JsonSyntaxException e) {
            Logger.e("Error when try parse json to transaction details response");
            response.setErrorCode(HttpCodes.VALIDATION_ERROR);
        }

        return response;
    }

    @Override
    public void onFail(GetTransactionHistoryDetailsResponse result) {
        ToastErrorResponse.showToastError(getActivity(), result.getErrorCode());
    }

    @Override
    public void onException(Exception e, Response result) {
        ToastErrorResponse.showToastError(getActivity(), result.getErrorCode());
    }

}
