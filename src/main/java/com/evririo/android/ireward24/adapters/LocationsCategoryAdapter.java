/*
 * Binds LocationCategories to list rows with an icon, a name and a check mark that reflects each
 * category's isChecked state. Rows are inflated once and reused through a ViewHolder kept in the
 * view tag. On every bind, the icon is requested from the shared ImageLoader, and the check image
 * and its tag are set from the category.
 */
package com.evririo.android.ireward24.adapters;

import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.model.LocationCategories;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LocationsCategoryAdapter extends BaseAdapter {

	ActionBarActivity mCtx;
    private ArrayList<LocationCategories> categories;
    
    private LayoutInflater inflater;
 
    public LocationsCategoryAdapter(ActionBarActivity ctx, List<LocationCategories> categories) {
        mCtx = ctx;
    	// The caller must pass an ArrayList, or this cast throws ClassCastException.
    	this.categories = (ArrayList<LocationCategories>) categories;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    public int getCount() {
        return categories.size();
    }
 
    public LocationCategories getItem(int idx) {
        return categories.get(idx);
    }
 
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }
 
    public View getView(int idx, View convertView, ViewGroup parent) {
 
        LocationCategories category = getItem(idx);
 
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.location_category_list_item, null);
            holder = new ViewHolder();
            holder.categoryImage = (ImageView) convertView.findViewById(R.id.locationCategoryImage);
            holder.categoryName = (TextView) convertView.findViewById(R.id.locationCategoryName);
            holder.categoryCheckBox = (ImageView) convertView.findViewById(R.id.checkbox);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
 
        // lazy loading
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .cacheInMemory(false)
        .cacheOnDisc(true)
        .build();
   
        // Icons are cached on disk but not in memory, so a rebound row gets its icon from the disk
        // cache at best.
        ImageLoader.getInstance().displayImage(category.getIconUrl(), holder.categoryImage, options);
	    
        holder.categoryName.setText(category.getName());
 
        // Both branches set the drawable and the tag, so a recycled row drops its previous
        // category's state. The tag string "checked" or "not_checked" mirrors what is drawn.
        if(category.isChecked())
        {
        	// The category_checked drawable is fetched through the activity's resources on each
        	// bind of a checked row.
        	holder.categoryCheckBox.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.category_checked));
        	holder.categoryCheckBox.setTag("checked");
        }
        else
        {
	       	 holder.categoryCheckBox.setImageDrawable(null);
	       	 holder.categoryCheckBox.setTag("not_checked");
        }
        
        // odd/even rows
        if(idx % 2 == 0)
        	convertView.setBackgroundResource(R.drawable.border_bottom_selector_second_item);
        else
        	convertView.setBackgroundResource(R.drawable.border_bottom_selector);
              
        return convertView;
    }
 
    /**
     * Caches the icon, name and check views of one inflated row.
     */
    private static class ViewHolder {
        ImageView categoryImage;
        TextView categoryName;
        ImageView categoryCheckBox;
    }
}
