/*
 * Shows a paged, pull-to-refresh list of transactions. The adapter holds the loaded items and the
 * server's total count. The first page is requested in onActivityCreated. Later pages are
 * requested through getItemsNextPage, the EndlessAdapterInterface callback handed to the adapter.
 * A pull clears everything and loads again. Each request is a GetTransactionTask: its onSuccess
 * appends the results and sets the total, and its onTaskFinished shows the list and ends the
 * refresh indicator. A tap passes the tapped transaction to the host activity through the
 * listener.
 */
package com.evririo.android.ireward24.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.adapters.TransactionHistoryListAdapter;
import com.evririo.android.ireward24.model.Transaction;
import com.evririo.android.ireward24.tasks.GetTransactionHistoryResponse;
import com.evririo.android.ireward24.tasks.GetTransactionHistoryTaskAbstract;
import com.evririo.android.ireward24.utils.FooterSettings;
import com.evririo.android.widget.BaseListFragment;
import com.evririo.android.widget.EndlessAdapterInterface;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

public class TransactionHistoryListFragment extends BaseListFragment implements EndlessAdapterInterface<Transaction>, OnRefreshListener {

    private OnFragmentInteractionListener listener;

    private TransactionHistoryListAdapter adapter;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Most recent next-page task, kept so that refreshContent can cancel it; the task started by
     * getContent is not stored here.
     */
    private GetTransactionTask nextPageTask;

    public static TransactionHistoryListFragment newInstance() {
        return new TransactionHistoryListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a top-level fragment is retained, since the platform does not allow retaining a
        // nested one.
        setRetainInstance(getParentFragment() == null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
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
        // A non-null adapter means a retained instance whose view was rebuilt; it is reattached
        // with its rows and no new request is made. On first creation the adapter is attached only
        // when the first page arrives in onSuccess.
        if (adapter == null) {
            adapter = new TransactionHistoryListAdapter(getActivity(), new ArrayList<Transaction>(), this);
            getContent();
        } else {
            setListAdapter(adapter);
        }

        setEmptyText(getString(R.string.empty));

        ViewGroup container = (ViewGroup) findViewById(R.id.listContainer);

        // Wraps listContainer in a pull-to-refresh layout. Both the list and its empty view can be
        // pulled, so an empty list can still be refreshed.
        pullToRefreshLayout = new PullToRefreshLayout(getListView().getContext());
        ActionBarPullToRefresh.SetupWizard setupWizard = ActionBarPullToRefresh.from(getActivity());
        setupWizard.insertLayoutInto(container);
        setupWizard.theseChildrenArePullable(getListView(), getListView().getEmptyView());
        // Any TextView child counts as ready for a pull at every touch point, which lets the empty
        // text start a refresh.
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FooterSettings.setupFooter(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void getItemsNextPage(List<Transaction> items) {
        nextPageTask = new GetTransactionTask(getActivity());
        nextPageTask.execute();
    }

    @Override
    public void onRefreshStarted(View view) {
        refreshContent();
    }

    private void refreshContent() {
        // Clears the items and total before the request, and drops a next page still on its way, so
        // no onSuccess appends to the old rows.
        if (nextPageTask != null) {
            nextPageTask.cancel(true);
        }
        adapter.getItems().clear();
        adapter.setTotalCount(0);
        adapter.notifyDataSetChanged();
        getContent();
    }

    private void getContent() {
        // Hides the list behind the progress indicator until onTaskFinished shows it again.
        setListShown(false);
        new GetTransactionTask(getActivity()).execute();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // After onDetach the listener is null, so taps do nothing.
        if (listener != null) {
            Transaction item = adapter.getItem(position);
            listener.onTransactionHistorySelected(item);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnFragmentInteractionListener {
        public void onTransactionHistorySelected(Transaction transaction);
    }

    public class GetTransactionTask extends GetTransactionHistoryTaskAbstract {
        public GetTransactionTask(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(GetTransactionHistoryResponse result) {
            // Appends rather than replaces, so pages add up until a refresh clears them; the count
            // is narrowed to int. The first success attaches the adapter to the list, and later
            // successes only notify it.
            adapter.addAll(result.getTransactions());
            adapter.setTotalCount((int) result.getCount());
            if (getListAdapter() == null) {
                setListAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onTaskFinished(GetTransactionHistoryResponse result) {
            super.onTaskFinished(result);
            // Touches the list and the refresh layout only while the fragment is attached to an
            // activity.
            if (getActivity() != null) {
                setListShown(true);
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.setRefreshComplete();
                }
            }
        }
    }

}
