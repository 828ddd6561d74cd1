/*
 * Sends a cancel-order request for one order id and maps the result to a response.
 * onBackgroundThread builds a JSON body with action, language, version, user token and order id,
 * and posts it through Net. A non-zero Net error code becomes the response error; otherwise the
 * response carries the order id. onFail and onException show a toast for the response's error
 * code.
 */
package com.evririo.android.ireward24.tasks;

import android.support.v4.app.FragmentActivity;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.model.UserSession;
import com.evririo.android.ireward24.net.HttpCodes;
import com.evririo.android.ireward24.net.Net;
import com.evririo.android.ireward24.net.RequestAsyncTask;
import com.evririo.android.ireward24.net.Response;
import com.evririo.android.ireward24.utils.ToastErrorResponse;
import com.evririo.android.library.log.Logger;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class CancelOrderTaskAbstract extends RequestAsyncTask<CancelOrderTaskResponse> {

	private static String ACTION = "cancelOrder";

	public CancelOrderTaskAbstract(FragmentActivity activity) {
		super(activity);

	}

	@Override
	public void onTaskStarted() {

	}

	@Override
	public CancelOrderTaskResponse onBackgroundThread(HashMap<String, String>... params) throws Exception {
		CancelOrderTaskResponse response = new CancelOrderTaskResponse();
		// Only the first map is read, and it must hold a numeric "orderId", because Long.valueOf
		// throws on a missing or non-numeric value.
		if(params[0] != null){
			Net net = new Net();
			Long orderId = Long.valueOf(params[0].get("orderId"));
			JSONObject json = new JSONObject();
			json.put("action", ACTION);
			json.put("lngCode", UserSession.getUserLanguageCode(
					this.getActivity() == null?App.getAppCtx():this.getActivity()));
			json.put("version", this.getVersion());
			json.put("token" , UserSession.getUserToken());
			json.put("orderId", orderId);
			net.postJSON(json.toString());
			if (net.getErrorCode() != 0) {
				response.setErrorCode(net.getErrorCode());
			} else {
				response.setOrrderId(orderId);
			}
		} else {
			// Without a params map the request is never sent, and the response is marked as a
			// validation error.
			Logger.e("Can not cancel order. Params is empty.");
			response.setErrorCode(HttpCodes.VALIDATION_ERROR);
		}
		return response;
	}

	@Override
	public void onFail(CancelOrderTaskResponse result) {
		ToastErrorResponse.showToastError(getActivity(),
				result.getErrorCode());
	}

	@Override
	public void onException(Exception e, Response result) {
		ToastErrorResponse.showToastError(getActivity(),
				result.getErrorCode());

	}

}
