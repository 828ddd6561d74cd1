/*
 * Backs a list of reward categories, each row showing a name and an icon loaded through the shared
 * ImageLoader. getView reuses a recycled row when one is given and finds the two child views only
 * when it inflates a new row.
 */
package com.evririo.android.ireward24.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.model.RewardCategories;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RewardsAdapter extends BaseAdapter {
	
	private ArrayList<RewardCategories> categories;
	FragmentActivity mCtx;
	private LayoutInflater inflater;
	/**
	 * One options object for every row and instance; unlike the gallery pages, icons are cached in
	 * memory as well as on disc.
	 */
	private static final DisplayImageOptions opts = new DisplayImageOptions.Builder()
												.cacheInMemory(true)
												.cacheOnDisc(true)
												.build();
	
	public RewardsAdapter(FragmentActivity ctx, ArrayList<RewardCategories> categories) {
		mCtx = ctx;
		this.categories = categories;
		this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public RewardCategories getItem(int idx) {
		return categories.get(idx);
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for every position.
		return 0;
	}
	
	@Override
	public View getView(int idx, View convertView, ViewGroup parent) {
		
		RewardCategories rc = getItem(idx);
		final ViewHolder holder;
		
		// A null convertView means a new row: it is inflated and its child views are stored in a
		// holder tagged on the row, so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rewards_list_item, null);
			holder = new ViewHolder();
			holder.categoryIcon = (ImageView) convertView.findViewById(R.id.rewardCategoryIcon);
			holder.categoryName = (TextView) convertView.findViewById(R.id.rewardCategoryName);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.categoryName.setText(rc.getName());
		// The icon is loaded into the row's ImageView each time the row is bound, including when
		// the row is recycled.
		ImageLoader.getInstance().displayImage(rc.getImageUrl(), holder.categoryIcon, opts);
		
		return convertView;
	}
	
	private class ViewHolder {
		ImageView categoryIcon;
		TextView categoryName;
	}
}
