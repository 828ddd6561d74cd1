/*
 * Fetches the reward categories from the server in the background and returns them in a
 * GetRewardCategoriesResponse, sorted in reverse order of name. onBackgroundThread posts the
 * action with the user's language code. On a Net error it copies that error code into the
 * response; otherwise it parses the "rewardCategories" array, sorts it, and stores the list and
 * its size. A JSON syntax error does not propagate: it becomes a validation error code plus a
 * description. The failure hooks show a toast chosen by the response's error code.
 */
package com.evririo.android.ireward24.tasks;

import android.support.v4.app.FragmentActivity;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.model.RewardCategories;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Get different rewards categories.
 */
public abstract class GetRewardsCategoriesTaskAbstract extends RequestAsyncTask<GetRewardCategoriesResponse> {

    /**
     * Action name sent to the server to select the reward-category call.
     */
    private static String ACTION = "getRewardCategories";

    public GetRewardsCategoriesTaskAbstract(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onTaskStarted() {
        // nothing to do
    }

    @Override
    public GetRewardCategoriesResponse onBackgroundThread(HashMap<String, String>... params) throws Exception {
        GetRewardCategoriesResponse response = new GetRewardCategoriesResponse();
        try {
            Net net = new Net();
            Gson gson = new Gson();

            // Falls back to the application context when the task has no activity, so the language
            // code can still be read.
            JsonObject jo = net.post(ACTION, null, UserSession.getUserLanguageCode(getActivity() == null ? App.getAppCtx() : getActivity()));

            // Any nonzero Net error code skips parsing, so the response then carries only that
            // code and no list.
            if (net.getErrorCode() != 0) {
                response.setErrorCode(net.getErrorCode());
            } else {
                ArrayList<RewardCategories> rewardCategories = gson.fromJson(jo.get("rewardCategories"), new TypeToken<ArrayList<RewardCategories>>() {}.getType());

                Collections.sort(rewardCategories, new Comparator<RewardCategories>() {

                    @Override
                    public int compare(RewardCategories n1, RewardCategories n2) {
                        // The arguments are swapped, so names sort descending: "Food" is placed
                        // before "Books".
                        return n2.getName().compareTo(n1.getName());
                    }
                });

                response.setCategorieses(rewardCategories);
                // The count always equals the size of the sorted list stored just above.
                response.setCount(rewardCategories.size());
            }
        } catch (JsonSyntaxException e) {
            Logger.e("Error when try to get order list - json syntax exception.");
            response.setErrorCode(HttpCodes.VALIDATION_ERROR);
            response.setErrorDesc("Error when try parse object - json syntax exception");
        }

        return response;
    }

    @Override
    public void onFail(GetRewardCategoriesResponse result) {
        ToastErrorResponse.showToastError(getActivity(), result.getErrorCode());
    }

    @Override
    public void onException(Exception e, Response result) {
        ToastErrorResponse.showToastError(getActivity(), result.getErrorCode());
    }

}
