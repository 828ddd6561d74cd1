/*
 * List adapter for rewards, with paging rows handled through PagingAdapter. Normal rows show a
 * reward's name, description and points, a plural label for the points, and an image loaded by
 * Universal Image Loader. Paging rows use the base class's default view. Item ids are simply
 * positions.
 */
package com.evririo.android.ireward24.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.model.Reward;
import com.evririo.android.library.log.Logger;
import com.evririo.android.widget.EndlessAdapterInterface;
import com.evririo.android.widget.PagingAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AwardsListAdapter extends PagingAdapter<Reward> {
	private boolean loadImages = true;
    /**
     * Built once per adapter during field initialisation and shared by every row's image request.
     */
    private DisplayImageOptions opts = getImageOptions();
    
    private final DisplayImageOptions getImageOptions(){
    	DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// The chained calls configure the same builder, so in-memory caching off and disk caching
		// on carry into the options built at the end.
		builder.cacheInMemory(false).cacheOnDisc(true).build();			
		builder.showImageOnFail(R.drawable.photo_holder_square);
		builder.showImageForEmptyUri(R.drawable.photo_holder_square);
		return builder.build();
    }

    private static class ViewHolder {
        private TextView awardName;
        private TextView awardDescription;
        private TextView awardPoints;
        private TextView awardsPointsPluars;
        
        private ImageView awardImage;
    }
    
    public AwardsListAdapter(Activity activity, List<Reward> items, EndlessAdapterInterface<Reward> endlessInterface) {
        super(activity, items, endlessInterface);
    }

    @Override
    public View getNormalItemView(int position, View convertView, ViewGroup parent,
                            LayoutInflater inflater, Context context) {
    	ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_awards_grid, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.awardName = (TextView) convertView.findViewById(R.id.awardName);
            viewHolder.awardDescription = (TextView) convertView.findViewById(R.id.awardDescription);
            viewHolder.awardPoints = (TextView) convertView.findViewById(R.id.awardPoints);            
            viewHolder.awardsPointsPluars = (TextView) convertView.findViewById(R.id.awardsPointsPluars);
            
            viewHolder.awardImage = (ImageView) convertView.findViewById(R.id.awardImage);                     

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Reward item = getItem(position);

        if (item != null) {
        	viewHolder.awardName.setText(item.getAwardName());
        	viewHolder.awardDescription.setText(item.getDescription());
        	// String concatenation turns the points value into text whatever its type.
        	viewHolder.awardPoints.setText(""+item.getPoints());
        	
        	try{
        		// The points value picks the plural form of the label: "1" gives the quantity-one
        		// string. A value that won't parse is logged, and quantity 0 is used instead.
        		int point = Integer.valueOf(item.getPoints());
        		viewHolder.awardsPointsPluars.setText(context.getResources().getQuantityText(R.plurals.award_points, point));
        	}catch(Exception e){
        		Logger.e("Error when try convert point : "+item.getPoints()+", to number");
        		viewHolder.awardsPointsPluars.setText(context.getResources().getQuantityText(R.plurals.award_points, 0));
        	}
        	
            // Called on each bind, recycled views included, so the ImageView is asked for this
            // row's image rather than keeping the last row's.
            ImageLoader.getInstance().displayImage(item.getImageUrl(), viewHolder.awardImage, opts);
        }
        
        
        return convertView;
    }
    
    @Override
    public View getPagingItemView(int position, View convertView, ViewGroup parent,
            LayoutInflater inflater, Context context) {
    	// Paging rows ignore position and convertView and use PagingAdapter's default view.
    	return getPagingItemDefaultView(inflater, context);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
}
