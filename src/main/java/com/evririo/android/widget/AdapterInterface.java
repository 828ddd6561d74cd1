package com.evririo.android.widget;

import java.util.List;

/**
 * Interface used to deal with adapters.
 */
public interface AdapterInterface<T> {
    /**
     * Sets all elements to adapter.
     */
    void setItems(List<T> items);

    /**
     * Returns all elements from adapter.
     */
    List<T> getItems();

    /**
     * Deletes item at position
     */
    void removeItem(int position);

    /** Adds all elements to adapter */
    void addAll(List<T> objects);

    /** Adds element to adapter */
    void add(T item);

    /**
     * Removes all elements from adapter.
     */
    void clear();
}
