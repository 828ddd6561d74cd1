/*
 * Shows the user's orders in a pull-to-refresh list and lets the user open or cancel an order.
 * GetOrdersTask appends fetched orders to a MyOrderListAdapter that is created once and reused
 * while the instance is retained. The adapter calls back into onOrderCancell, and selections are
 * forwarded to the host activity's OnFragmentInteractionListener. A confirmed cancel runs
 * CancelOrderTask, which then marks the matching order as cancelled in place, while a pull refresh
 * clears the adapter and loads everything again.
 */
package com.evririo.android.ireward24.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.adapters.MyOrderListAdapter;
import com.evririo.android.ireward24.model.Order;
import com.evririo.android.ireward24.model.OrderStatus;
import com.evririo.android.ireward24.net.Response;
import com.evririo.android.ireward24.tasks.CancelOrderTaskAbstract;
import com.evririo.android.ireward24.tasks.CancelOrderTaskResponse;
import com.evririo.android.ireward24.tasks.GetOrdersResponse;
import com.evririo.android.ireward24.tasks.GetOrdersTaskAbstract;
import com.evririo.android.ireward24.utils.FooterSettings;
import com.evririo.android.widget.BaseListFragment;
import com.evririo.android.widget.EndlessAdapterInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

public class MyOrdersListFragment extends BaseListFragment implements EndlessAdapterInterface<Order>,
	OnRefreshListener, MyOrderListAdapter.OnAdapterInteractionListener {

	/**
	 * Created in onActivityCreated; GetOrdersTask tells it when a load ends so the refresh
	 * indicator stops.
	 */
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * Kept across configuration changes when the instance is retained; null means the list has
	 * never been loaded.
	 */
	private MyOrderListAdapter adapter;
	/**
	 * The attached activity; it is null after detach, so list clicks then do nothing.
	 */
	private OnFragmentInteractionListener listener;

	public static MyOrdersListFragment newInstance() {
		return new MyOrdersListFragment();
	}

	public MyOrdersListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a top-level fragment is retained, because Android does not allow retaining nested
		// fragments.
		setRetainInstance(getParentFragment() == null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnFragmentInteractionListener; otherwise attaching
			// fails with a ClassCastException naming the activity.
			listener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setDrawSelectorOnTop(true);
		getListView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		getListView().setClipToPadding(false);

		// On first creation this builds an empty adapter and starts a load, which attaches the
		// adapter on success; a retained instance reattaches its existing adapter without
		// reloading.
		if (adapter == null) {
			adapter = new MyOrderListAdapter(getActivity(), new ArrayList<Order>(), this, this);
			getContent();
		} else {
			setListAdapter(adapter);

		}

		setEmptyText(getString(R.string.empty));
		ViewGroup container = (ViewGroup) findViewById(R.id.listContainer);

		pullToRefreshLayout = new PullToRefreshLayout(getListView().getContext());
		ActionBarPullToRefresh.SetupWizard setupWizard = ActionBarPullToRefresh.from(getActivity());

		setupWizard.insertLayoutInto(container);
		// Both the list and its empty view can start a pull.
		setupWizard.theseChildrenArePullable(getListView(), getListView().getEmptyView());
		// Treats any TextView as always ready, so a pull can start anywhere on the empty text.
		setupWizard.useViewDelegate(TextView.class, new ViewDelegate() {

			@Override
			public boolean isReadyForPull(View view, float x, float y) {
				return true;
			}
		});
		setupWizard.listener(this);
		setupWizard.setup(pullToRefreshLayout);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FooterSettings.setupFooter(getActivity());
	}

	/**
	 * Items and count are reset before loading, so the refreshed list holds no entries from the
	 * previous result.
	 */
	private void refreshContent() {
		adapter.getItems().clear();
		adapter.setTotalCount(0);
		adapter.notifyDataSetChanged();
		getContent();
	}

	private void getContent() {
		// Hides the list behind the progress indicator until onTaskFinished shows it again.
		if (isListShow()) setListShown(false);
		new GetOrdersTask(getActivity()).execute();
	}

	@Override
	public void getItemsNextPage(List<Order> items) {
		new GetOrdersTask(getActivity()).execute();
	}

	@Override
	public void onRefreshStarted(View view) {
		refreshContent();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (listener != null) {
			Order item = adapter.getItem(position);
			listener.onOrderSelected(item);

		}
	}

	@Override
	public void onOrderCancell(final Order order) {
		synchronized (this) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.orders_cancel_order_message);
			builder.setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					new CancelOrderTask(getActivity()).execute(getParams(order));
					StartFragment.SHOULD_REFRESH_DESKTOP = true;
					dialog.dismiss();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Parameters for the cancel request hold only the order id as a string, so id 42 becomes "42".
	 */
	private HashMap<String, String> getParams(Order order) {
		HashMap<String, String> params = new HashMap<>();
		params.put("orderId", String.valueOf(order.getOrderId()));
		return params;
	}

	public interface OnFragmentInteractionListener {

		public void onOrderSelected(Order item);

	}

	/**
	 * Hides the list while the cancel request runs, and on success updates the adapter locally
	 * instead of reloading.
	 */
	private class CancelOrderTask extends CancelOrderTaskAbstract {

		public CancelOrderTask(FragmentActivity activity) {
			super(activity);
		}

		@Override
		public void onTaskStarted() {
			super.onTaskStarted();
			setListShown(false);
		}

		@Override
		public void onSuccess(CancelOrderTaskResponse res) {
			// Finds the first order whose id equals the returned one, sets its status to the
			// Cancelled code and redraws; a null id or no match leaves the list unchanged.
			if (res.getOrrderId() != null) {
				List<Order> orders = adapter.getItems();
				for (Order o : orders) {
					if (o.getOrderId().equals(res.getOrrderId())) {
						o.setStatus(OrderStatus.Cancelled.code);
						adapter.notifyDataSetChanged();
						return;
					}
				}
			}
		}

		@Override
		public void onTaskFinished(CancelOrderTaskResponse result) {
			super.onTaskFinished(result);
			setListShown(true);
		}

		@Override
		public void onException(Exception e, Response res) {
			super.onException(e, res);
		}

		@Override
		public void onFail(CancelOrderTaskResponse result) {
			super.onFail(result);
		}

	}

	public class GetOrdersTask extends GetOrdersTaskAbstract {

		public GetOrdersTask(FragmentActivity activity) {
			super(activity);
		}

		@Override
		public void onSuccess(GetOrdersResponse res) {
			// New orders are appended, and the total count becomes the size of this response's
			// list. The adapter is attached to the list on the first successful load.
			adapter.addAll(res.getOrders());
			adapter.setTotalCount(res.getOrders().size());
			if (getListAdapter() == null) {
				setListAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onTaskFinished(GetOrdersResponse result) {
			// Shows the list again and ends the pull indicator; the layout can still be null if
			// the task finishes before onActivityCreated sets it.
			super.onTaskFinished(result);
			setListShown(true);
			if (pullToRefreshLayout != null) pullToRefreshLayout.setRefreshComplete();
		}

	}
}
