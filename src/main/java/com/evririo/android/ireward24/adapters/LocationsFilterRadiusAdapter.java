/*
 * Shows an array of radius values as single-line rows in the platform simple_list_item_1 layout,
 * labelling each in meters or whole kilometers.
 */
package com.evririo.android.ireward24.adapters;

import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class LocationsFilterRadiusAdapter extends BaseAdapter {

	ActionBarActivity mCtx;
    private int[] radiuses;
    
    private LayoutInflater inflater;
 
    public LocationsFilterRadiusAdapter(ActionBarActivity ctx, int[] radiuses) {
        mCtx = ctx;
    	this.radiuses = radiuses;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    public int getCount() {
        return radiuses.length;
    }
 
    public Integer getItem(int idx) {
        return radiuses[idx];
    }
 
    public long getItemId(int position) {
        return 0;
    }
 
    public View getView(int idx, View convertView, ViewGroup parent) {
 
        int radius = getItem(idx);
 
        // There is no holder here: the text view is looked up on each bind, and a given view is
        // reused as is.
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, null);
        }
 
        TextView filterRadius = (TextView) convertView.findViewById(android.R.id.text1);
        // Values of 1000 or more use integer division, so 1500 shows "1 km" and 2000 shows "2 km".
        // Smaller values stay in meters, so 500 gives "500 m".
        filterRadius.setText(radius >= 1000 ? radius / 1000 + " km" :  radius + " m");

              
        return convertView;
    }
}
