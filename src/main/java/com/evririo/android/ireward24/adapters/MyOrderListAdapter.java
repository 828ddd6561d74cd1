/*
 * Renders orders in a paged list: getNormalItemView builds each order row, and the extra paging
 * row uses PagingAdapter's default view. A row shows id, date, name, points and status. A cancel
 * button appears only for orders in the Ordered state, and pressing it passes that order to the
 * OnAdapterInteractionListener given to the constructor. Row ids come from order ids where
 * present.
 */
package com.evririo.android.ireward24.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.model.Order;
import com.evririo.android.ireward24.model.OrderStatus;
import com.evririo.android.widget.EndlessAdapterInterface;
import com.evririo.android.widget.PagingAdapter;

import java.text.SimpleDateFormat;
import java.util.List;

public class MyOrderListAdapter extends PagingAdapter<Order> {

	/**
	 * Shared by all adapter instances and used for the day-month-year text of each row.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

	private OnAdapterInteractionListener listener;

	public MyOrderListAdapter(Activity activity, List<Order> items, EndlessAdapterInterface<Order> endlessInterface, OnAdapterInteractionListener listener) {
		super(activity, items, endlessInterface);
		this.listener = listener;
	}

	@Override
	public View getNormalItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater, Context context) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_my_orders_grid, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.orderId = (TextView) convertView.findViewById(R.id.orderId);
			viewHolder.orderDate = (TextView) convertView.findViewById(R.id.orderDate);
			viewHolder.orderName = (TextView) convertView.findViewById(R.id.orderName);
			viewHolder.orderStatus = (TextView) convertView.findViewById(R.id.orderStatus);
			viewHolder.orderPoints = (TextView) convertView.findViewById(R.id.orderPoints);
			viewHolder.orderCancel = (ImageButton) convertView.findViewById(R.id.orderCancel);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		final Order item = getItem(position);
		// Rows are filled only when the item and its order id exist; otherwise the view is
		// returned as inflated or recycled.
		if (item != null && item.getOrderId() != null) {
			viewHolder.orderId.setText(String.format("%d", item.getOrderId()));

			// A missing date shows the orders_no_orders string instead.
			viewHolder.orderDate.setText(item.getOrderDate() != null ? sdf.format(item.getOrderDate()) : context.getString(R.string.orders_no_orders));

			viewHolder.orderName.setText(item.getName());

			// Points are followed by a space and the orders_order_points_format string, so 250
			// gives "250 " plus that text.
			viewHolder.orderPoints.setText(item.getPoints() + " " + context.getString(R.string.orders_order_points_format));
			
			OrderStatus status = item.getStatusCode();
			
			// The click handler captures this row's final item, so it reports the order the row
			// showed when it was bound.
			if (status == OrderStatus.Ordered) {
				viewHolder.orderCancel.setVisibility(View.VISIBLE);
				viewHolder.orderCancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						listener.onOrderCancell(item);						
					}
				});
			}
			else
			{
				viewHolder.orderCancel.setVisibility(View.GONE);
				// Clearing the handler keeps a recycled row from cancelling the order it showed
				// before.
				viewHolder.orderCancel.setOnClickListener(null);
			}

			viewHolder.orderStatus.setText(OrderStatus.getName(status, context));
			
			// odd/even rows
			if (position % 2 == 0)
				convertView.setBackgroundResource(R.drawable.border_bottom_selector_second_item);
			else
				convertView.setBackgroundResource(R.drawable.border_bottom_selector);

		}

		return convertView;
	}

	@Override
	public View getPagingItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater, Context context) {
		return getPagingItemDefaultView(inflater, context);
	}

	private static class ViewHolder {
		private TextView orderId;
		private TextView orderDate;
		private TextView orderName;
		private TextView orderPoints;
		private TextView orderStatus;
		private ImageButton orderCancel;
	}

	@Override
	public long getItemId(int position) {
		// Falls back to the position. Order id 42 gives 42, while a null item or null id at
		// position 5 gives 5.
		long itemId = position;

		Order item = getItem(position);

		if (item != null && item.getOrderId() != null)
			itemId = item.getOrderId();

		return itemId;
	}

	/**
	 * Implemented by the host to act when the user taps cancel on an order row.
	 */
	public interface OnAdapterInteractionListener {
		public void onOrderCancell(Order order);
	}
}
