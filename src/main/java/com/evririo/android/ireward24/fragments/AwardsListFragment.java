/*
 * Shows the rewards the user can order as a one-column grid, with pull-to-refresh and a filter
 * menu. GetRewardsTask fetches the full reward list into allRewards and the category list into
 * rewardCategories. filterRewards then derives the shown items from allRewards using the points
 * limit and category set stored in PropertiesManager. When the filter screen sets
 * REWARD_FORCE_RELOAD, onStart refilters the cached list without a new request. A pull or a
 * next-page request fetches again from the server. Tapping an item passes that reward to the host
 * activity.
 */
package com.evririo.android.ireward24.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.evririo.android.ireward24.AwardFilterActivity;
import com.evririo.android.ireward24.PropertiesManager;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.adapters.AwardsListAdapter;
import com.evririo.android.ireward24.model.Reward;
import com.evririo.android.ireward24.model.RewardCategories;
import com.evririo.android.ireward24.tasks.GetRewardsAbstractTask;
import com.evririo.android.ireward24.tasks.GetRewardsResponse;
import com.evririo.android.ireward24.utils.FooterSettings;
import com.evririo.android.library.log.Logger;
import com.evririo.android.widget.BaseGridFragment;
import com.evririo.android.widget.EndlessAdapterInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

/**
 * Show available list of awards for user
 * Activity should implement {@link AwardsListFragment.OnFragmentInteractionListener}
 */
public class AwardsListFragment extends BaseGridFragment implements
        EndlessAdapterInterface<Reward>, OnRefreshListener {

    private PullToRefreshLayout pullToRefreshLayout;
    private OnFragmentInteractionListener listener;
    /**
     * Categories from the last rewards response. They decide whether the filter menu appears and
     * are passed to the filter screen.
     */
    private ArrayList<RewardCategories> rewardCategories = new ArrayList<RewardCategories>();
    private AwardsListAdapter adapter;
    /**
     * Full unfiltered list from the last successful request; filterRewards works from it, so a
     * filter change needs no new request.
     */
    private List<Reward> allRewards = new ArrayList<Reward>();

    // Fragment instance
    public final static AwardsListFragment newInstance() {
        return new AwardsListFragment();
    }

    public AwardsListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain instance only when not nested in a parent fragment
        setRetainInstance(getParentFragment() == null);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.grid_content, container, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A single column makes the grid read as a vertical list of rewards.
        getGridView().setNumColumns(1);
        getGridView().setDrawSelectorOnTop(true);
        getGridView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        getGridView().setClipToPadding(false);
        // A new adapter triggers the first request and is attached in onSuccess; an adapter that
        // already exists is attached again at once, with its items.
        if (adapter == null) {
            adapter = new AwardsListAdapter(getActivity(),
                    new ArrayList<Reward>(), this);
            getContent();
        } else {
            setGridAdapter(adapter);
        }
        setEmptyText(getString(R.string.empty));

        ViewGroup container = (ViewGroup) findViewById(R.id.listContainer);
        // A fresh pull-to-refresh layout is inserted into listContainer, and the grid and its
        // empty view are made pullable.
        pullToRefreshLayout = new uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout(
                getGridView().getContext());
        ActionBarPullToRefresh.SetupWizard setupWizard = ActionBarPullToRefresh
                .from(getActivity());

        setupWizard.insertLayoutInto(container);
        setupWizard.theseChildrenArePullable(getGridView(), getGridView()
                .getEmptyView());
        // TextView children always report ready for pull, so dragging on the empty text view can
        // also start a refresh.
        setupWizard.useViewDelegate(TextView.class, new ViewDelegate() {
            @Override
            public boolean isReadyForPull(View view, float x, float y) {
                return true;
            }
        });
        // Pulls arrive in onRefreshStarted, which reloads from the server.
        setupWizard.listener(this);
        setupWizard.setup(pullToRefreshLayout);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The filter screen sets this flag when its filters change. The shown items are rebuilt
        // from allRewards without a request, and the flag is then cleared so it applies only once.
        if (isForceReload()) {
            filterAwards();
            PropertiesManager.setBooleanValue(getActivity(),
                    "REWARD_FORCE_RELOAD", false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FooterSettings.setupFooter(getActivity());
    }

    @Override
    public void getItemsNextPage(List<Reward> items) {
        // Each next-page request fetches the full list again, and onSuccess replaces the items
        // rather than appending to them.
        new GetRewardsTask(getActivity()).execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so inflating never duplicates items; it is rebuilt when
        // onTaskFinished invalidates it.
        menu.clear();
        // Display menus only if the categories list is not empty
        if (rewardCategories != null && !rewardCategories.isEmpty()) {
            inflater.inflate(R.menu.awards_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            NavUtils.navigateUpTo(getActivity(), upIntent);
        } else if (item.getItemId() == R.id.filterAwards) {
            // The filter screen receives the categories from the last response.
            Intent intent = AwardFilterActivity.prepareIntent(rewardCategories,
                    getApplicationContext());
            startActivity(intent);
        } else {
            // Not the option of menu
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Swipe event
     */
    @Override
    public void onRefreshStarted(View view) {
        refreshContent();
    }

    /**
     * Get remote content
     */
    private void getContent() {
        // The grid stays hidden until onTaskFinished shows it again.
        setGridShown(false);
        new GetRewardsTask(getActivity()).execute();
    }

    private void filterAwards() {
        // Local refilter: the adapter's items and total count both become the filtered list.
        if (adapter != null) {
            List<Reward> filtered = filterRewards();
            adapter.setItems(filtered);
            adapter.setTotalCount(filtered.size());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Refresh content
     */
    private void refreshContent() {
        if (adapter != null) {
            // The shown list is emptied and its total set to 0 before the new request starts.
            adapter.getItems().clear();
            adapter.setTotalCount(0);
            adapter.notifyDataSetChanged();
            getContent();
        }
    }

    private boolean isForceReload() {
        return PropertiesManager.getBooleanValue(getActivity(),
                "REWARD_FORCE_RELOAD");
    }

    @Override
    public void onGridItemClick(GridView gridView, View v, int position, long id) {
        super.onGridItemClick(gridView, v, position, id);
        if (listener != null) {
            Reward item = adapter.getItem(position);
            listener.onActiveRewardItemSelected(item);
        }
    }

    public interface OnFragmentInteractionListener {
        /**
         * Reward active item selected
         *
         * @param item - selected reward
         */
        void onActiveRewardItemSelected(Reward item);

    }

    /**
     * Rewards request
     */
    private class GetRewardsTask extends GetRewardsAbstractTask {

        public GetRewardsTask(FragmentActivity activity) {
            super(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(GetRewardsResponse result) {
            Logger.i("ON SUCCESS");
            // The response replaces the whole cached list before filtering.
            allRewards = result.getRewards();
            List<Reward> filtered = filterRewards();
            adapter.setItems(filtered);
            adapter.setTotalCount(filtered.size());

            // The adapter is attached on the first response only; later responses just notify it
            // of new data.
            if (getListAdapter() == null) {
                setGridAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onTaskFinished(GetRewardsResponse result) {
            super.onTaskFinished(result);
            // Update categories
            rewardCategories = result.getRewardCategorieses();
            // Validate options menus after categories received
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }
            setGridShown(true);
            // Ends the pull indicator whether or not this load was started by a pull.
            if (pullToRefreshLayout != null)
                pullToRefreshLayout.setRefreshComplete();
        }
    }

    /**
     * Filter rewards by criteria: points, categories
     *
     * @return filtered list of rewards
     */
    private List<Reward> filterRewards() {
        // An empty allRewards gives an empty list. The points filter is an upper bound, and the
        // category set lists the allowed ids.
        List<Reward> result = new ArrayList<Reward>();
        if (!allRewards.isEmpty()) {
            int points = PropertiesManager.getIntValue(getApplicationContext(),
                    "REWARD_POINTS_FILTER_PROP");
            HashSet<Long> category = PropertiesManager
                    .getLongSetValue(getApplicationContext(),
                            "REWARD_CATEGORY_FILTER_PROP");
            // Example: with a limit of 300 and categories {4}, a 200-point reward in category 4 is
            // kept, while a 500-point reward or one in category 7 is dropped. A limit of 0 with no
            // categories keeps every reward.
            if (points > 0) {
                if (!category.isEmpty()) {
                    // filter by points and category
                    for (Reward r : allRewards) {
                        if (points >= Integer.valueOf(r.getPoints())
                                && category.contains(r.getCategoryId())) {
                            result.add(r);
                        }
                    }
                } else {
                    // filter by points only
                    for (Reward r : allRewards) {
                        if (points >= Integer.valueOf(r.getPoints())) {
                            result.add(r);
                        }
                    }
                }
            } else if (!category.isEmpty()) {
                // filter by category only
                for (Reward r : allRewards) {
                    if (category.contains(r.getCategoryId())) {
                        result.add(r);
                    }
                }
            } else {
                // no filter
                result.addAll(allRewards);
            }
        }
        return result;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the host reference; onGridItemClick checks for null before using it.
        listener = null;
    }
}
