/*
 * Fetches the user's orders through the "showOrders" action and returns them newest first.
 * onBackgroundThread posts the action with the user's language code and parses the "orders" array
 * with Gson into Order objects. It then sets the Net error code, the sorted list, or an empty list
 * when the array was absent. A JSON syntax error becomes a validation error with a description,
 * and onFail and onException show a toast for the error code.
 */
package com.evririo.android.ireward24.tasks;

import android.support.v4.app.FragmentActivity;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.model.Order;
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

public abstract  class GetOrdersTaskAbstract extends RequestAsyncTask<GetOrdersResponse>{

	private static String SHOW_ORDERS_ACTION = "showOrders";
	
	public GetOrdersTaskAbstract(FragmentActivity activity) {
		super(activity);
	}

	@Override
	public void onTaskStarted() {
	}

	@Override
	public GetOrdersResponse onBackgroundThread(
			HashMap<String, String>... params) throws Exception {
		GetOrdersResponse response = new GetOrdersResponse();
		ArrayList<Order> orders = new ArrayList<Order>();
		try {
			Net net = new Net();
			Gson gson = new Gson();
			JsonObject json = net.post(SHOW_ORDERS_ACTION, null ,UserSession.getUserLanguageCode(
					this.getActivity() == null?App.getAppCtx():this.getActivity()));
			// Parsing happens before the error code is checked; a missing "orders" field gives
			// null, which is handled below as an empty list.
			orders = gson.fromJson(
					json.get("orders"),
					new TypeToken<ArrayList<Order>>(){}.getType()
			);
			if (net.getErrorCode() != 0) {
				response.setErrorCode(net.getErrorCode());
			} else if(orders != null){
				// Sorts descending by order date: because n2 is compared to n1, an order from a
				// later date comes before an earlier one.
				Collections.sort(orders, new Comparator<Order>() {
					
					@Override
					public int compare(Order n1, Order n2) {
						return (n2.getOrderDate().compareTo(n1.getOrderDate()));
					}
				});
				response.setOrders(orders);
			} else {
				// A response without orders still carries a non-null, empty list.
				response.setOrders(new ArrayList<Order>());
			}
		} catch (JsonSyntaxException e) {
			Logger.e("Error when try to get order list - json syntax exception.");
			response.setErrorCode(HttpCodes.VALIDATION_ERROR);
			response.setErrorDesc("Error when try parse object - json syntax exception");
		}

		return response;

	}

	@Override
	public void onFail(GetOrdersResponse result) {
		ToastErrorResponse.showToastError(getActivity(), result.getErrorCode());
	}

	@Override
	public void onException(Exception e, Response result) {
		ToastErrorResponse.showToastError(getActivity(), result.getErrorCode());

	}

}
