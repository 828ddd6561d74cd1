/*
 * Lists reward categories in a grid. A RewardCategoriesWrapper in MODE_LOAD_DATA starts the load
 * after the views are bound, and this fragment receives its completion. The categories are then
 * read back from the wrapper rather than from the JSON result. With categories, an image download
 * is started when online, the grid is filled, and each tap opens the gallery activity for that
 * category. Otherwise a no-rewards message is shown.
 */
package com.evririo.android.ireward24.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.RewardsGalleryActivity_;
import com.evririo.android.ireward24.adapters.RewardsAdapter;
import com.evririo.android.ireward24.model.RewardCategories;
import com.evririo.android.ireward24.modelwrappers.ImageWrapper;
import com.evririo.android.ireward24.modelwrappers.RewardCategoriesWrapper;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.ireward24.net.RequestData;
import com.evririo.android.ireward24.utils.FooterSettings;
import com.evririo.android.library.log.Logger;
import com.flurry.android.FlurryAgent;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_rewards")
public class RewardsFragment extends Fragment implements DataCompleted {
	
	@ViewById
	GridView rewardCategoriesGrid;
	@ViewById
	ProgressBar rewardsProgressBar;
	@ViewById
	TextView noData;

    String LOG_TAG = "RewardsFragment";
	
	/**
	 * Kept so onDestroy can cancel it and so onRequestDataCompleted can read its parsed categories
	 * and image URLs.
	 */
	RewardCategoriesWrapper rcw = null;	
	/**
	 * Held in a field because the item click listener indexes it by grid position.
	 */
	ArrayList<RewardCategories> categoriesList = null;
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(getActivity(), App.FLURRY_SESSION_ID);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		FooterSettings.setupFooter(getActivity());
	}
	
	@AfterViews
	public void loadListData() {
		rcw = new RewardCategoriesWrapper(this, RequestData.MODE_LOAD_DATA);
	}
	
	@Override
	public void onDestroy(){
		if(rcw != null && rcw.getStatus() == AsyncTask.Status.RUNNING){
	        Logger.i(LOG_TAG, ">>>onDestroy -> canceling task");	        
	        rcw.cancel(true);
    	}
		super.onDestroy();
	}
	
	@Override
	public void onRequestDataCompleted(JsonObject result) {
		// The spinner is hidden whatever the outcome.
		rewardsProgressBar.setVisibility(View.GONE);
		// The result argument is ignored and the data comes from the wrapper. A null or empty list
		// goes to the no-data branch.
		categoriesList = (ArrayList<RewardCategories>) rcw.getRewardCategories();
		if(categoriesList != null && categoriesList.size() != 0) {
			// if there are data - download images and fill adapter with them
			if(RequestData.isConnected()) {
				// The image download's callback does nothing, and the adapter is set at once
				// without waiting for it.
				new ImageWrapper(new DataCompleted() {					
					@Override
					public void onRequestDataCompleted(JsonObject result) {
					}
				}, rcw.getImagesUrl());
			}
			RewardsAdapter adapter = new RewardsAdapter(getActivity(), categoriesList);
			rewardCategoriesGrid.setAdapter(adapter);
			// Image Loader listener for the grid scrolling
	        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, false);
	        rewardCategoriesGrid.setOnScrollListener(listener);
	        rewardCategoriesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                Bundle bundle = new Bundle();
			        // The category id is put inside a bundle, which is itself passed as the
			        // "bundle" extra, so it sits one level down in the gallery's intent.
			        bundle.putSerializable("categoryId", categoriesList.get(position).getCategoryId());
	            	Intent intent = new Intent(getActivity(), RewardsGalleryActivity_.class);
			        intent.putExtra("bundle", bundle);
			        getActivity().startActivity(intent);					
	            }
	        });			
		} else {
			noData.setText(R.string.rewards_categories_noRewards);
	        noData.setVisibility(View.VISIBLE);
		}
	}
}
