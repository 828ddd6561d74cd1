/*
 * Fills a grid of menu cells from MenuItem objects, each showing an icon resource and a title.
 * Cells are inflated once and reused through a ViewHolder held in the view tag.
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
import com.evririo.android.ireward24.model.MenuItem;

import java.util.ArrayList;

public class MenuItemAdapter extends BaseAdapter{

	ActionBarActivity mCtx;
	ArrayList<MenuItem> menuItems;
	
    private LayoutInflater inflater;
 
    public MenuItemAdapter(ActionBarActivity ctx, ArrayList<MenuItem> menuItems) {
    		mCtx = ctx;
    		this.menuItems = menuItems;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    public int getCount() {
        return menuItems.size();
    }
 
    public Object getItem(int idx) {
        return menuItems.get(idx);
    }
 
    public long getItemId(int position) {
        // Every cell reports id 0.
        return 0;
    }
 
    public View getView(int position, View view, ViewGroup parent) 
    {
    	ViewHolder holder;
    	if (view == null)
        {
            view = inflater.inflate(R.layout.menu_grid_item, null);
           
            holder = new ViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.menuItemImg);
            holder.title = (TextView) view.findViewById(R.id.menuItemTitle);
            
            view.setTag(holder);
        }
        else
        	holder = (ViewHolder) view.getTag();
    	
    	MenuItem menuItem = (MenuItem) getItem(position);
       // A blank name marks a placeholder cell. It is made INVISIBLE, which keeps its grid slot
       // but draws nothing, and its old icon and title are left in place.
       if(menuItem.name.length() > 0)
       {
       	holder.image.setImageResource(menuItem.icon);
       	holder.title.setText(menuItem.name);
       	
       	// This is needed because a recycled cell may have been hidden earlier for a blank item.
       	view.setVisibility(View.VISIBLE);
       }
       else
       	view.setVisibility(View.INVISIBLE);
        
       return view;
    }
    
    /**
     * Holds the icon and title views of one cell.
     */
    private class ViewHolder
    {
    	ImageView image;
    	TextView title;
    }
}
