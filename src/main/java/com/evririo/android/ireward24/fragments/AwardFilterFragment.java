/*
 * Edits the rewards filter: a list of categories the user toggles and a maximum-points field. Both
 * are stored through PropertiesManager. The starting selection and points value come from those
 * stored properties. Filters are saved on pause and when instance state is saved. If a category or
 * the points value changed, the fragment sets the REWARD_FORCE_RELOAD flag on pause. The awards
 * list checks that flag when it starts and refilters.
 */
package com.evririo.android.ireward24.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evririo.android.ireward24.PropertiesManager;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.adapters.AwardCategoryAdapter;
import com.evririo.android.ireward24.model.RewardCategories;
import com.evririo.android.ireward24.utils.FooterSettings;
import com.evririo.android.library.log.Logger;
import com.evririo.android.widget.BaseListFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Filters options fragment. Define filter criteria
 * Activity should implement {@link AwardFilterFragment.OnFragmentInteractionListener}
 */
public class AwardFilterFragment extends BaseListFragment {

    private OnFragmentInteractionListener listener;
    /**
     * Set by saveFilters when it writes a points value. Nothing resets it, so once true, every
     * later pause raises the reload flag.
     */
    private boolean pointsChange = false;
    private List<RewardCategories> rewardCategories;
    private AwardCategoryAdapter adapter;
    private EditText editText;


    public final static String AWARD_CATEGORIES = "AWARD_CATEGORIES";

    // Fragment instance
    public final static AwardFilterFragment newInstance(
            ArrayList<RewardCategories> rewardCategorieses) {
        // The categories go into the arguments as a Serializable ArrayList under AWARD_CATEGORIES;
        // onCreate casts them back.
        AwardFilterFragment fragment = new AwardFilterFragment();
        Bundle args = new Bundle();
        args.putSerializable(AWARD_CATEGORIES, rewardCategorieses);
        fragment.setArguments(args);
        return fragment;
    }


    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain instance only when not nested in a parent fragment
        setRetainInstance(getParentFragment() == null);
        setHasOptionsMenu(true);
        // Read only if not already set, so an instance that already holds a list keeps it.
        if (getArguments() != null && rewardCategories == null) {
            rewardCategories = (ArrayList<RewardCategories>) getArguments()
                    .getSerializable(AWARD_CATEGORIES);
        }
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

        return inflater.inflate(R.layout.fragment_awards_filter, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editText = (EditText) findViewById(R.id.awardPointsField);
        // A stored value of 0 or less leaves the field empty, meaning no points limit.
        int value = PropertiesManager.getIntValue(getActivity(),
                "REWARD_POINTS_FILTER_PROP");
        if (value > 0) {
            editText.setText(Integer.toString(value));
        }
        FooterSettings.setupFooter(getActivity());

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setDrawSelectorOnTop(true);
        getListView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        getListView().setClipToPadding(false);
        // get filtered categories from properties
        HashSet<Long> filteredCategories = PropertiesManager
                .getLongSetValue(getApplicationContext(),
                        "REWARD_CATEGORY_FILTER_PROP");
        // Built once, with the categories and the currently saved selection; an instance that
        // keeps its adapter also keeps any toggles not yet saved.
        if (adapter == null) {
            adapter = new AwardCategoryAdapter(getActivity(), rewardCategories,
                    filteredCategories);
        }
        setListAdapter(adapter);
        setEmptyText(getString(R.string.rewards_categories_no_rewards));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            // CLEAR_TOP with SINGLE_TOP returns to an existing parent activity instance instead of
            // stacking a new one on top.
            Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            NavUtils.navigateUpTo(getActivity(), upIntent);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes filters when state is saved as well as on pause; writing an unchanged positive
        // points value a second time returns early in saveFilters.
        saveFilters(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // saveFilters has to run first, because it sets pointsChange, which notifyIfFilterChange
        // then reads.
        saveFilters(getActivity());
        notifyIfFilterChange();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Taps toggle a category only while a host is attached; the host is then told that the
        // selection changed.
        if (listener != null) {
            adapter.toogleCategory(v, id);
            listener.onAwardFilteredSelected();
        }
    }

    private void notifyIfFilterChange() {
        if (isAnyFilterChange()) {
            // The flag stays set until the awards list next starts, refilters and clears it.
            PropertiesManager.setBooleanValue(getActivity(),
                    "REWARD_FORCE_RELOAD", true);
        }
    }

    private boolean isAnyFilterChange() {
        return adapter.isAnyCategoryChange() || pointsChange;
    }


    private void saveFilters(Context context) {
        // Categories are written only when the adapter reports a change, so an untouched list
        // leaves the stored set as it was.
        if (adapter != null && adapter.isAnyCategoryChange()) {
            PropertiesManager.setLongSetVaue(context,
                    "REWARD_CATEGORY_FILTER_PROP",
                    adapter.getSelectedCategory());
        }
        if (editText != null) {
            String text = editText.getText().toString();
            if (text != null) {
                int result;
                try {
                    result = Integer.parseInt(text);
                    int pointsTmp = PropertiesManager.getIntValue(context,
                            "REWARD_POINTS_FILTER_PROP", 0);
                    // Unchanged case: with 500 stored and "500" typed, this returns without
                    // setting pointsChange. A stored 0 never counts as unchanged, so typing "0"
                    // over 0 is still written and flagged.
                    if (pointsTmp > 0 && pointsTmp == result) {
                        // not changed
                        return;
                    }
                } catch (NumberFormatException e) {
                    Logger.e("Error when try convert award points filter from value "
                            + text + " to number");
                    // Any text that is not a number, including an empty field, is stored as 0,
                    // meaning no points limit, and counts as a change.
                    result = 0;
                }
                pointsChange = true;
                PropertiesManager.setIntValue(context,
                        "REWARD_POINTS_FILTER_PROP", result);
            }
        }
    }

    public interface OnFragmentInteractionListener {
        /**
         * Callback. On filters selected
         */
        void onAwardFilteredSelected();
    }
}
