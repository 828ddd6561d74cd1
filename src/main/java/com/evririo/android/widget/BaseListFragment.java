/*
 * Shows a list with an empty view and a progress state. All views are bound in onViewCreated from
 * whatever view the fragment has, either a subclass's layout using the same ids or the layout
 * built here. The adapter is held in a field, so it can be set before the view exists and is
 * applied once the view is created. listShown mirrors which container is visible and makes
 * repeated setListShown calls do nothing. Clicks reach onListItemClick through one listener held
 * for the fragment's life.
 */
package com.evririo.android.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evririo.android.ireward24.R;

/**
 * {@link BaseFragment} showing a list, in the manner of ListFragment. The views are bound from the
 * fragment's view: the ListView android.R.id.list, its empty TextView android.R.id.empty and,
 * optionally, R.id.progressContainer shown instead of R.id.listContainer while the list is hidden.
 * Without an own onCreateView the fragment builds that view itself.
 */
public class BaseListFragment extends BaseFragment {

    private ListAdapter adapter;
    private ListView listView;
    private TextView emptyView;
    private View progressContainer;
    private View listContainer;
    private boolean listShown;

    /**
     * Built once with the fragment; it forwards each click to onListItemClick with the parent cast
     * to ListView.
     */
    private final AdapterView.OnItemClickListener onClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            onListItemClick((ListView) parent, v, position, id);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        // Stacks the progress container and the list container in one FrameLayout, and
        // onViewCreated hides one of them.
        FrameLayout root = new FrameLayout(context);

        FrameLayout progress = new FrameLayout(context);
        // The ids set here are the ones onViewCreated looks up, so a subclass's own layout has to
        // use the same ids.
        progress.setId(R.id.progressContainer);
        progress.addView(new ProgressBar(context), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Both containers fill the root and are visible until onViewCreated hides the list
        // container.
        root.addView(progress, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        FrameLayout lc = new FrameLayout(context);
        lc.setId(R.id.listContainer);
        TextView empty = new TextView(context);
        empty.setId(android.R.id.empty);
        empty.setGravity(Gravity.CENTER);
        // The empty text lies under the list, and the ListView switches between the two once
        // setEmptyView is called.
        lc.addView(empty, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ListView list = new ListView(context);
        list.setId(android.R.id.list);
        lc.addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.addView(lc, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list and the empty view must be present, since both are used right below.
        listView = (ListView) view.findViewById(android.R.id.list);
        emptyView = (TextView) view.findViewById(android.R.id.empty);
        progressContainer = view.findViewById(R.id.progressContainer);
        listContainer = view.findViewById(R.id.listContainer);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(onClickListener);
        // Set to true first because the field starts false, and setListShown(false) below would
        // otherwise return without showing the progress container.
        listShown = true;
        // A retained instance puts its adapter into the new list; otherwise progress shows first.
        if (adapter != null) {
            listView.setAdapter(adapter);
        } else {
            setListShown(false);
        }
    }

    /** Called when an item of the list is clicked. */
    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    /** Sets the list's adapter; the first adapter also shows the list. */
    public void setListAdapter(ListAdapter adapter) {
        // Only the first adapter turns the list on, so replacing an adapter does not undo a hidden
        // state.
        boolean hadAdapter = this.adapter != null;
        this.adapter = adapter;
        // Before the view exists the adapter is only kept, and onViewCreated applies it.
        if (listView != null) {
            listView.setAdapter(adapter);
            if (!listShown && !hadAdapter) {
                setListShown(true);
            }
        }
    }

    public ListAdapter getListAdapter() {
        return adapter;
    }

    public ListView getListView() {
        return listView;
    }

    /** Sets the text of the view shown when the list is empty. */
    public void setEmptyText(CharSequence text) {
        // emptyView is bound in onViewCreated, so this must be called after the view is created.
        emptyView.setText(text);
    }

    /**
     * Shows the list container, or the progress container instead of it. Does nothing in a view
     * without a progress container, where the list is always shown.
     */
    public void setListShown(boolean shown) {
        // Returning on an unchanged state avoids redundant visibility changes, and without a
        // progress container there is nothing to switch.
        if (progressContainer == null || listShown == shown) {
            return;
        }
        listShown = shown;
        progressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
        // A view that has progressContainer must also have listContainer, as the built layout
        // does.
        listContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * True while the list container is shown; it also stays true for a view without a progress
     * container.
     */
    public boolean isListShow() {
        return listShown;
    }
}
