/*
 * Binds ProductCategories to list rows with a name and an icon. A ViewHolder stored in the view
 * tag means each row's views are found only once, when it is inflated. The icon URL is handed to
 * the shared ImageLoader, which loads it and caches it in memory and on disk. Rows have no
 * alternating background.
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
import com.evririo.android.ireward24.model.ProductCategories;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ProductsAdapter extends BaseAdapter {

	FragmentActivity mCtx;
    private ArrayList<ProductCategories> categories;
    
    private LayoutInflater inflater;
 
    public ProductsAdapter(FragmentActivity ctx, ArrayList<ProductCategories> categories) {
        mCtx = ctx;
    	// Stores the given list itself, not a copy.
    	this.categories = categories;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    public int getCount() {
        return categories.size();
    }
 
    public ProductCategories getItem(int idx) {
        return categories.get(idx);
    }
 
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }
 
    public View getView(int idx, View convertView, ViewGroup parent) {
 
        ProductCategories category = getItem(idx);
 
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.products_list_item, null);
            holder = new ViewHolder();
            holder.categoryIcon = (ImageView) convertView.findViewById(R.id.productCategoryIcon);
            holder.categoryName = (TextView) convertView.findViewById(R.id.productCategoryName);
           
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
 
        // The name is set on every bind, replacing any text from the row's earlier category.
        holder.categoryName.setText(category.getName());
        
        // lazy loading
       DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
  
       // The ImageLoader singleton must be initialised with a configuration before the first row
       // is bound.
       ImageLoader.getInstance().displayImage(category.getIconUrl(), holder.categoryIcon, options);
              
        return convertView;
    }
 
    /**
     * Holds the icon and name views of one row.
     */
    private class ViewHolder {
        ImageView categoryIcon;
        TextView categoryName;
    }

}
