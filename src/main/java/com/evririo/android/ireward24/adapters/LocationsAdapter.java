/*
 * Binds Location objects to list rows, each showing a category icon, street, postcode and city,
 * and distance. getView inflates a row only when no recycled view is given, and caches the row's
 * child views in a ViewHolder stored as the view tag for later calls. The icon URL comes from the
 * category that LocationsActivity's static wrapper returns for the location's category id, and the
 * shared ImageLoader loads it asynchronously.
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

import com.evririo.android.ireward24.LocationsActivity;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.model.Location;
import com.evririo.android.ireward24.model.LocationCategories;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LocationsAdapter extends BaseAdapter {
	String LOG_TAG = LocationsAdapter.class.getSimpleName();
	
	ActionBarActivity mCtx;
	
    private final ArrayList<Location> locations;
    private final LayoutInflater inflater;
 
    public LocationsAdapter(ActionBarActivity ctx, List<Location> locs) {
        mCtx = ctx;
    	// The caller must pass an ArrayList, or this cast throws ClassCastException.
    	this.locations = (ArrayList<Location>) locs;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    public int getCount() {
        return locations.size();
    }
 
    public Location getItem(int idx) {
        return locations.get(idx);
    }
 
    public long getItemId(int position) {
        // Returns 0 for every position, so row ids carry no identity.
        return 0;
    }
 
    public View getView(int idx, View convertView, ViewGroup parent) {
 
        Location location = getItem(idx);
 
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.locations_list_item, parent, false);
            holder = new ViewHolder();
            holder.locationImage = (ImageView) convertView.findViewById(R.id.locationImage);
            holder.locationAdr = (TextView) convertView.findViewById(R.id.locationAdress);
            holder.locationPostalCode = (TextView) convertView.findViewById(R.id.locationPostalCode);
            holder.locationDistance = (TextView) convertView.findViewById(R.id.locationDistance);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
 
	      // Every field is set on both branches of its condition, so a recycled row never keeps
	      // the image or text of the location it showed before.
	      if(location.getLocCategoryId() != null)
	      {
		      Integer id = location.getLocCategoryId().intValue();
		      LocationCategories lc = LocationsActivity.getLocationCategoriesWrapper().getLocationCategoryById(id);
		      String imageUrl = lc.getIconUrl();
		      
		      // The no_image drawable stands in while loading, on failure and for an empty URL,
		      // and results are kept in the memory and disk caches.
		      DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageOnFail(R.drawable.no_image)
				.showImageOnLoading(R.drawable.no_image)
				.showImageForEmptyUri(R.drawable.no_image)
				.cacheOnDisc(true)
				.build();
		      
				ImageLoader.getInstance().displayImage(imageUrl, holder.locationImage, options);
	      }
	      else
	    	  holder.locationImage.setImageResource(R.drawable.no_image);
	        
	      if(location.getStreet() != null)
	    	  holder.locationAdr.setText(location.getStreet());
	      else
	    	  holder.locationAdr.setText("");
	      
	      // Builds "postcode city". With only a postcode the text keeps a trailing space, and with
	      // neither it is empty.
	      StringBuilder sb = new StringBuilder("");
	      
	      if(location.getPostcode() != null)
	    	  sb.append(location.getPostcode()).append(" ");
	      
	      if(location.getCity() != null)
	    	  sb.append(location.getCity());
	      
	      holder.locationPostalCode.setText(sb.toString());
	      
	      // The value is treated as meters and shown in km with one decimal in the default locale,
	      // so 2360 gives "2.4 km". Null or negative shows nothing.
	      if(location.getDistanceTo() != null && location.getDistanceTo() >= 0)
	    	  holder.locationDistance.setText(String.format("%.1f km", location.getDistanceTo().floatValue() / 1000.0));
	      else
	    	  holder.locationDistance.setText("");
          
	      
        // odd/even rows
        if(idx % 2 == 0)
        	convertView.setBackgroundResource(R.drawable.border_bottom_selector_second_item);
        else
        	convertView.setBackgroundResource(R.drawable.border_bottom_selector);
            
        return convertView;
    }
 
    /**
     * Holds the four child views of a row so they are looked up once per inflated row, not on
     * every bind.
     */
    private static class ViewHolder {
        ImageView locationImage;
        TextView locationAdr;
        TextView locationPostalCode;
        TextView locationDistance;
    }
}
