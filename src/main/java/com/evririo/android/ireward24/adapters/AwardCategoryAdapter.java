/*
 * Adapter for a grid of reward categories that the user toggles on and off as a filter. The
 * caller's set of selected category ids is kept by reference and changed in place by
 * toogleCategory. A copy taken at construction lets isAnyCategoryChange tell whether the selection
 * differs from where it started. getItemView draws the selected mark from that same shared set, so
 * one set of ids drives both drawing and toggling.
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
import com.evririo.android.ireward24.model.RewardCategories;
import com.evririo.android.widget.BaseAdapter;

import java.util.HashSet;
import java.util.List;

public class AwardCategoryAdapter extends BaseAdapter<RewardCategories> {
    private HashSet<Long> filteredCategories;
    /**
     * Snapshot of the initial selection, filled only in the constructor and never modified
     * afterwards.
     */
    private HashSet<Long> categoriesHolder;

    private static class ViewHolder {
        private TextView awardCategoryName;
        private ImageView awardCategorySelected;
    }
    
    public AwardCategoryAdapter(Activity activity, List<RewardCategories> items, HashSet<Long> filteredCategories) {
        super(activity, items);
        this.filteredCategories = filteredCategories;
        categoriesHolder = new HashSet<Long>();
        categoriesHolder.addAll(filteredCategories);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent,
                            LayoutInflater inflater, Context context) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_award_category_grid, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.awardCategoryName = (TextView) convertView.findViewById(R.id.awardCategoryname);
            viewHolder.awardCategorySelected = (ImageView) convertView.findViewById(R.id.awardCategorySelected);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        RewardCategories item = getItem(position);
        // Rows without an item or a category id keep whatever content the inflated or recycled
        // view already had.
        if (item != null && item.getCategoryId() != null) {
            viewHolder.awardCategoryName.setText(item.getName());
            if(filteredCategories.contains(item.getCategoryId())){
                viewHolder.awardCategorySelected.setVisibility(View.VISIBLE);
            }else{
                viewHolder.awardCategorySelected.setVisibility(View.GONE);
            }
            
            // Backgrounds alternate: positions 0, 2 and 4 use the second-item selector, and odd
            // positions use the plain one.
            if (position % 2 == 0) {
                convertView.setBackgroundResource(R.drawable.border_bottom_selector_second_item);
            } else {
                convertView.setBackgroundResource(R.drawable.border_bottom_selector);
            }
            
        }
        return convertView;
    }


    @Override
    public long getItemId(int position) {
        // Falls back to the position when the item or its id is missing, so position 3 with no id
        // gives 3.
        long result = position;
        RewardCategories item = getItem(position);
        if (item != null && item.getCategoryId() != null) {
            result = item.getCategoryId();
        }
        return result;
    }

    public HashSet<Long> getSelectedCategory() {
        return filteredCategories;
    }
    
    /**
     * v must be a row view returned by getItemView, because its tag holds the ViewHolder. The mark
     * is updated directly, so no adapter refresh is needed; the long id is boxed to Long for the
     * set lookups.
     */
    public void toogleCategory(View v, long id){
        ViewHolder vh = (ViewHolder) v.getTag();
        if(filteredCategories.contains(id)){
            filteredCategories.remove(id);
            vh.awardCategorySelected.setVisibility(View.GONE);
        }else{
            filteredCategories.add(id);
            vh.awardCategorySelected.setVisibility(View.VISIBLE);
        }
    }
    
    public boolean isAnyCategoryChange(){
        // Compares sizes first, then membership. Starting from {1, 2}, toggling 2 off and 3 on
        // gives {1, 3}: same size but missing 2, so true. Toggling 2 off and back on gives false.
        return filteredCategories.size() != categoriesHolder.size()  || !filteredCategories.containsAll(categoriesHolder);
    }
}
