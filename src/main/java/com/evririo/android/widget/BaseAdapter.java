package com.evririo.android.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapter that keeps its elements in a list and implements {@link AdapterInterface}.
 *
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter implements AdapterInterface<T> {
    /**
     * Must never return null; getView turns a null result into a NullPointerException.
     */
    public abstract View getItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater, Context context);

    protected List<T> items;
    protected LayoutInflater inflater;
    private final Context context;

    /**
     * This constructor saves elements to adapter and creates {@link LayoutInflater}.
     *
     * @throws IllegalStateException if activity or items is null
     */
    public BaseAdapter(final Activity activity, final List<T> items) {
        // Fails at construction so later methods can use items and inflater without checks.
        if (activity == null || items == null) {
            throw new IllegalStateException("don't pass null values to BaseAdapter");
        }
        this.items = items;
        inflater = activity.getLayoutInflater();
        // Keeps the application context, not the activity, and passes it to every getItemView
        // call.
        context = activity.getApplicationContext();
    }

    /**
     * Returns application context. Actually extracted from {@link Activity}.
     */
    protected Context getApplicationContext() {
        return context;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        final View v = getItemView(position, convertView, parent, inflater, context);
        if (v == null) {
            throw new NullPointerException("getItemView() cannot return null");
        }
        return v;
    }

    @Override
    public List<T> getItems() {
        return items;
    }

    @Override
    public void removeItem(int position) {
        // Removes by index and does not notify observers; callers must call notifyDataSetChanged
        // themselves.
        items.remove(position);
    }

    @Override
    public void setItems(List<T> items) {
        // The list is stored as passed; with null, getCount reports 0.
        this.items = items;
    }

    @Override
    public void addAll(List<T> objects) {
        items.addAll(objects);
    }

    @Override
    public void add(T item) {
        items.add(item);
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(final int position) {
        // Out-of-range positions return null instead of throwing, e.g. position 5 with 3 items.
        final boolean validPosition = items != null && position >= 0 && position < items.size();
        return validPosition ? items.get(position) : null;
    }

    /**
     * Returns element by it's id. WARNING. This method uses {@link #getItemId} method, so if it's not
     * implemented, result may be unexpected.
     */
    public T getItemById(long itemId) {
        T result = null;
        if (items != null && !items.isEmpty()) {
            // Linear scan over getItemId(i); the first match wins, and null is returned when none
            // match.
            for (int i = 0; i < items.size(); i++) {
                long id = getItemId(i);
                if (id == itemId) {
                    result = items.get(i);
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }
}
