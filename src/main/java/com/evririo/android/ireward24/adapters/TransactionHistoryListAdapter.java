/*
 * Binds Transaction items to rows in a paging list, drawing each row with points, a type name and
 * a date. Through its overrides of the base adapter, normal rows come from getNormalItemView and
 * loading rows from getPagingItemView. getItemId uses the transaction id when one exists.
 */
package com.evririo.android.ireward24.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.model.Transaction;
import com.evririo.android.ireward24.model.TransactionType;
import com.evririo.android.widget.EndlessAdapterInterface;
import com.evririo.android.widget.PagingAdapter;

import java.text.SimpleDateFormat;
import java.util.List;

public class TransactionHistoryListAdapter extends PagingAdapter<Transaction> {

	/**
	 * Formats dates as two-digit day, two-digit month and four-digit year, joined by hyphens; this
	 * single instance is shared by all adapters.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

	public TransactionHistoryListAdapter(Activity activity, List<Transaction> items,
			EndlessAdapterInterface<Transaction> endlessInterface) {
		super(activity, items, endlessInterface);
	}

	@Override
	public View getNormalItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater,
			Context context) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflating with the parent but without attaching it keeps the row layout's own layout
			// parameters.
			convertView = inflater.inflate(R.layout.item_transaction_grid, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.transactionPoints = (TextView) convertView
					.findViewById(R.id.transactionPoints);
			viewHolder.transactionName = (TextView) convertView
					.findViewById(R.id.transactionName);
			viewHolder.transactionDate = (TextView) convertView
					.findViewById(R.id.transactionDate);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Transaction item = getItem(position);
		// Rows whose item is null or has no transaction id are returned without their text or
		// background being set.
		if (item != null && item.getTransactionId() != null) {
			
			viewHolder.transactionPoints.setText(item.getTransactionPoints() + " "
					+ context.getString(R.string.transactions_transaction_points_format));
			viewHolder.transactionName.setText(TransactionType.getName(item.getTransactionType(),
					context));
			// A null date shows the localized no-transactions string in place of a formatted date.
			viewHolder.transactionDate.setText(item.getTransactionDate() != null ? sdf.format(
					item.getTransactionDate()) : context
					.getString(R.string.transactions_no_transactions));

			// Even positions use the second-item background selector and odd positions the plain
			// one, which alternates the row shading.
			if(position % 2 == 0){
				convertView.setBackgroundResource(R.drawable.border_bottom_selector_second_item);
			}else{
				convertView.setBackgroundResource(R.drawable.border_bottom_selector);
			}
		}
		return convertView;
	}

	@Override
	public View getPagingItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater,
			Context context) {
		// Loading rows always use the inherited default view, whatever position or convertView is
		// passed.
		return getPagingItemDefaultView(inflater, context);
	}
	
    @Override
    public long getItemId(int position) { 
    	// The position is the fallback id. Position 3 holding a transaction with id 42 gives 42,
    	// and position 3 with a null item or a null id gives 3.
    	long result = position;
    	Transaction item = getItem(position);
    	if(item != null && item.getTransactionId() != null){
    		result = item.getTransactionId();
    	}
    	
        return result;
    }
    
	private static class ViewHolder {
		private TextView transactionPoints;
		private TextView transactionName;
		private TextView transactionDate;
	}
}
