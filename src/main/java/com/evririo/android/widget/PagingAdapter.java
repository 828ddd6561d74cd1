/*
 * Extends the list adapter with a trailing paging row. While totalCount is greater than the number
 * of loaded items, getCount reports one extra position, and getItemViewType marks positions at or
 * past the end of the list as paging rows. getItemView draws such a row with getPagingItemView and
 * asks the EndlessAdapterInterface for the next page, passing it the current list. totalCount
 * starts at 0, so no paging row appears until setTotalCount raises it above the loaded size.
 */
package com.evririo.android.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evririo.android.ireward24.R;

import java.util.List;

/**
 * Implementation of {@link BaseAdapter}, that provides functionality of endless list, aka
 * paging.
 *
 * @param <T>
 *            class that represents items, used in adapter.
 */
public abstract class PagingAdapter<T> extends BaseAdapter<T> {

    private static final int NORMAL_ITEM = 0;
    private static final int PAGING_ITEM = 1;
    private final EndlessAdapterInterface<T> endlessInterface;
    private int totalCount;



    /**
     * endlessInterface may be null; the paging row is still drawn, but no next page is requested.
     */
    public PagingAdapter(final Activity activity, final List<T> items, final EndlessAdapterInterface<T> endlessInterface) {
        super(activity, items);
        this.endlessInterface = endlessInterface;
    }

    @Override
    public int getCount() {
        int count = items.size() + 1;
        // Example: 20 loaded items with totalCount 50 give 21 positions, the last being the paging
        // row; with totalCount 20 or less, including the default 0, there are 20.
        if (totalCount <= items.size()) {
            count = items.size();
        }
        return count;
    }

    @Override
    public T getItem(final int position) {
        T item = null;
        // The paging row sits at position items.size(), so this returns null for it instead of
        // reading past the list.
        if (position < items.size()) {
            item = items.get(position);
        }
        return item;
    }

    @Override
    public final View getItemView(final int position, final View convertView, final ViewGroup parent, LayoutInflater inflater, Context context) {
        View view;
        if (getItemViewType(position) == PAGING_ITEM) {
            view = getPagingItemView(position, convertView, parent, inflater, context);
            if (endlessInterface != null) {
                // The request is made each time the paging row's view is built, not once per page.
                endlessInterface.getItemsNextPage(items);
            }
        } else {
            view = getNormalItemView(position, convertView, parent, inflater, context);
        }
        return view;
    }

    protected View getPagingItemDefaultView(LayoutInflater inflater, Context context) {
        return inflater.inflate(R.layout.item_progress, null);
    }

    /**
     * Method for providing paging view, shown after the last loaded item.
     * {@link #getPagingItemDefaultView} provides the standard paging item.
     */
    public abstract View getPagingItemView(final int position, final View convertView, final ViewGroup parent, LayoutInflater inflater, Context context);

    public abstract View getNormalItemView(final int position, final View convertView, final ViewGroup parent, LayoutInflater inflater, Context context);

    @Override
    public int getViewTypeCount() {
        // Two view types, NORMAL_ITEM and PAGING_ITEM, so a recycled row view is only passed back
        // to the builder for its own type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int type = NORMAL_ITEM;
        // Positions past the loaded items are paging rows.
        if (items != null && position >= items.size()) {
            type = PAGING_ITEM;
        }
        return type;
    }

    /**
     * @return the totalCount
     */
    public int getTotalCount() {
        return totalCount;
    }

    /**
     * @param totalCount the totalCount to set
     */
    public void setTotalCount(final int totalCount) {
        this.totalCount = totalCount;
    }
}
