/*
 * Binds a grid, its empty view and optional progress and list containers from the subclass's view
 * in onViewCreated, then switches between the progress state and the grid. The adapter is held in
 * a field, so it can be set before the view exists and is applied once the view is created.
 * gridShown mirrors which container is visible and makes repeated setGridShown calls do nothing.
 */
package com.evririo.android.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evririo.android.ireward24.R;

/**
 * {@link BaseFragment} showing a grid, in the manner of ListFragment. The subclass inflates the
 * view; bound from it are the GridView android.R.id.list, its empty TextView android.R.id.empty
 * and, optionally, R.id.progressContainer shown instead of R.id.listContainer while the grid is
 * hidden.
 */
public class BaseGridFragment extends BaseFragment {

    private ListAdapter adapter;
    private GridView gridView;
    private TextView emptyView;
    private View progressContainer;
    private View listContainer;
    private boolean gridShown;

    /**
     * Built once with the fragment; it forwards each click to onGridItemClick with the parent cast
     * to GridView.
     */
    private final AdapterView.OnItemClickListener onClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            onGridItemClick((GridView) parent, v, position, id);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The subclass's view must contain the grid and the empty view, since both are used right
        // below.
        gridView = (GridView) view.findViewById(android.R.id.list);
        emptyView = (TextView) view.findViewById(android.R.id.empty);
        progressContainer = view.findViewById(R.id.progressContainer);
        listContainer = view.findViewById(R.id.listContainer);
        gridView.setEmptyView(emptyView);
        gridView.setOnItemClickListener(onClickListener);
        // Set to true first because the field starts false, and setGridShown(false) below would
        // otherwise return without showing the progress container.
        gridShown = true;
        // A retained instance puts its adapter into the new grid; otherwise progress shows first.
        if (adapter != null) {
            gridView.setAdapter(adapter);
        } else {
            setGridShown(false);
        }
    }

    /** Called when an item of the grid is clicked. */
    public void onGridItemClick(GridView gridView, View v, int position, long id) {
    }

    /** Sets the grid's adapter; the first adapter also shows the grid. */
    public void setGridAdapter(ListAdapter adapter) {
        // Only the first adapter turns the grid on, so replacing an adapter does not undo a hidden
        // state.
        boolean hadAdapter = this.adapter != null;
        this.adapter = adapter;
        // Before the view exists the adapter is only kept, and onViewCreated applies it.
        if (gridView != null) {
            gridView.setAdapter(adapter);
            if (!gridShown && !hadAdapter) {
                setGridShown(true);
            }
        }
    }

    public ListAdapter getListAdapter() {
        return adapter;
    }

    public GridView getGridView() {
        return gridView;
    }

    /** Sets the text of the view shown when the grid is empty. */
    public void setEmptyText(CharSequence text) {
        // emptyView is bound in onViewCreated, so this must be called after the view is created.
        emptyView.setText(text);
    }

    /**
     * Shows the list container, or the progress container instead of it. Does nothing in a view
     * without a progress container, where the grid is always shown.
     */
    public void setGridShown(boolean shown) {
        // Returning on an unchanged state avoids redundant visibility changes, and without a
        // progress container there is nothing to switch.
        if (progressContainer == null || gridShown == shown) {
            return;
        }
        gridShown = shown;
        progressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
        // A view that has progressContainer must also have listContainer.
        listContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
