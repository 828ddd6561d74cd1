/*
 * Shows the rewards of one category as a horizontally paged gallery. After the views are bound, it
 * reads categoryId from the arguments and creates a RewardWrapper with itself as the DataCompleted
 * listener. When onRequestDataCompleted runs, it takes that wrapper's rewards for the category,
 * starts image loading and fills the pager, or shows the noData text instead. The action bar title
 * tracks the current page as a position out of the total. The wrapper's task is cancelled if it is
 * still running when the fragment is destroyed.
 */
package com.evririo.android.ireward24.fragments;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.adapters.RewardGalleryAdapter;
import com.evririo.android.ireward24.model.Reward;
import com.evririo.android.ireward24.modelwrappers.ImageWrapper;
import com.evririo.android.ireward24.modelwrappers.RewardWrapper;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.ireward24.net.RequestData;
import com.evririo.android.ireward24.utils.ActionBarSettings;
import com.evririo.android.ireward24.utils.FooterSettings;
import com.evririo.android.library.log.Logger;
import com.flurry.android.FlurryAgent;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName="fragment_rewards_gallery")
public class RewardsGalleryFragment extends Fragment implements DataCompleted{
	private static final String LOG_TAG = "RewardsGalleryFragment";
	
	@ViewById 
	ViewPager rewardsGalleryPager;	
	@ViewById
	ProgressBar rewardsGalleryProgressBar;
	@ViewById
	TextView noData;
	RewardGalleryAdapter adapter;
	long categoryId;
	/**
	 * Created in afterViews and read again in onRequestDataCompleted and onDestroy, so it must
	 * exist before the load result arrives.
	 */
	RewardWrapper rw = null;	
	@Override
	public void onStart() {
	  super.onStart();
	  FlurryAgent.onStartSession(getActivity(), App.FLURRY_SESSION_ID);
	}
	  
	@Override
	public void onStop() {
	  super.onStop();
	  FlurryAgent.onEndSession(this.getActivity());
	}
	
	@AfterViews
	public void afterViews(){
		FooterSettings.hideFooter(getActivity());
		
		if (getActivity() instanceof ActionBarActivity){
			ActionBarSettings.setActivity((ActionBarActivity)getActivity());
		}
		
		try{
			// With no arguments, the exception is caught and categoryId keeps its default of 0; a
			// missing key also yields 0 from Bundle.getLong.
			categoryId = getArguments().getLong("categoryId");
		}catch (Exception e){
			Logger.e("categoryId is null");    
			e.printStackTrace();
		}
		
		// Passing this as the listener ties the load result to onRequestDataCompleted below.
		rw = new RewardWrapper(this, RequestData.MODE_LOAD_DATA);
	}
	
	@Override
	public void onDestroy() {
		// Only a task that is still running is cancelled; a pending or finished one is left alone.
		if(rw != null && rw.getStatus()==AsyncTask.Status.RUNNING){
			Logger.i(LOG_TAG, ">>>onDestroy -> canceling task");
			rw.cancel(true);
		}
		super.onDestroy();
	}
	
	@Override
	public void onRequestDataCompleted(JsonObject data) {
		rewardsGalleryProgressBar.setVisibility(View.GONE);
		// The cast assumes the wrapper hands back an ArrayList; rewards is also captured by the
		// page listener, which needs the total count.
		final ArrayList<Reward> rewards = (ArrayList<Reward>)rw.getRewardsByCategory(categoryId);
		Logger.e(LOG_TAG,">>>CategoryId: " + categoryId + " products size: " + (rewards == null ? null : rewards.size()));
	    
		if (rewards != null && rewards.size() > 0){
			// fire and forget ImageWrapper
			if (RequestData.isConnected()) new ImageWrapper(new DataCompleted(){
				@Override
				public void onRequestDataCompleted(JsonObject data) {
				}
			},rw.getImagesUrl());
			
		    int displayHeight = getActivity().getResources().getDisplayMetrics().heightPixels;
			int statusbarHeight = 0;
			int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				statusbarHeight = getActivity().getResources().getDimensionPixelSize(resourceId);
			}
			
		    int actionbarHeight = ((ActionBarActivity)getActivity()).getSupportActionBar().getHeight();
		    
		    // Pages get the height left below the status bar and action bar, for example 1920 - 75
		    // - 168 = 1677 pixels; statusbarHeight stays 0 when the platform dimension is not
		    // found.
		    final int screenHeight =  displayHeight - statusbarHeight - actionbarHeight;
			adapter = new RewardGalleryAdapter(((ActionBarActivity)getActivity()), rewards, screenHeight);
			rewardsGalleryPager.setAdapter(adapter);
			rewardsGalleryPager.setHorizontalScrollBarEnabled(false);
			rewardsGalleryPager.setHorizontalFadingEdgeEnabled(false);
			rewardsGalleryPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
			rewardsGalleryPager.setOffscreenPageLimit(1);
			rewardsGalleryPager.setCurrentItem(0);

			rewardsGalleryPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
				@Override
				public void onPageSelected(int position) {
					// position is zero-based, so the third of five pages shows 3 and 5.
					ActionBarSettings.setTextWithCarret(getActivity().getString(R.string.rewards_counter_title,position+1, rewards.size()));
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			
			// The listener is attached after setCurrentItem(0), so the title for the first page
			// has to be set here.
			ActionBarSettings.setTextWithCarret(getActivity().getString(R.string.rewards_counter_title,1, rewards.size()));
		
		} else {
			noData.setText(R.string.rewards_noRewards);
			noData.setVisibility(View.VISIBLE);
		}
	}
}
