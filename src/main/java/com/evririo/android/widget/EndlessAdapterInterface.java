package com.evririo.android.widget;

import java.util.List;

/**
 * Callback a PagingAdapter uses to request the next page; it receives the adapter's own item list.
 */
public interface EndlessAdapterInterface<T> {

    /**
     * Called when the paging item is shown, to load the next page of items.
     */
    void getItemsNextPage(List<T> items);
}
