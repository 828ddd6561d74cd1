/*
 * Binds News items to list rows showing title, lead, publication date and a thumbnail. Each row is
 * inflated once and its views are cached in a ViewHolder in the tag. Every bind then sets the
 * texts, formats the date and asks the shared ImageLoader to load the thumbnail into the icon
 * view.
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
import com.evririo.android.ireward24.model.News;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NewsAdapter extends BaseAdapter {
	
	String LOG_TAG = NewsAdapter.class.getSimpleName();
	
	FragmentActivity mCtx;
    private ArrayList<News> news;
    
    private LayoutInflater inflater;
 
    /**
     * Keeps a reference to the given list rather than a copy.
     */
    public NewsAdapter(FragmentActivity ctx, ArrayList<News> news) {
        mCtx = ctx;
    	this.news = news;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    public int getCount() {
        return news.size();
    }
 
    public News getItem(int idx) {
        return news.get(idx);
    }
 
    public long getItemId(int position) {
        return 0;
    }
 
    public View getView(int idx, View convertView, ViewGroup parent) {
 
        // getItem reads the backing list directly, so idx must be within 0 to getCount() - 1.
        News newsItem = getItem(idx);
 
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.news_list_item, null);
            holder = new ViewHolder();
            holder.newsHeader = (TextView) convertView.findViewById(R.id.newsHeader);
            holder.newsLead = (TextView) convertView.findViewById(R.id.newsLead);
            holder.newsDate = (TextView) convertView.findViewById(R.id.newsDate);
        	holder.newsIcon = (ImageView) convertView.findViewById(R.id.newsIcon);
        	
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
 
        holder.newsHeader.setText(newsItem.getTitle());
        holder.newsLead.setText(newsItem.getLead());
        
        // A new formatter is created on every bind, and the date text follows day.month.year in
        // the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        // getPubDate is read as milliseconds since the epoch, as new Date(long) expects.
        holder.newsDate.setText(sdf.format(new Date(newsItem.getPubDate())));
        
        // lazy loading
       DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
  
       // Thumbnails are cached both in memory and on disk.
       ImageLoader.getInstance().displayImage(newsItem.getThumbUrl(), holder.newsIcon, options);
       
        // odd/even rows
        if(idx % 2 == 0)
        	convertView.setBackgroundResource(R.drawable.border_bottom_selector_second_item);
        else
        	convertView.setBackgroundResource(R.drawable.border_bottom_selector);
         
        return convertView;
    }
 
    /**
     * Holds the four views of one inflated row.
     */
    private class ViewHolder {
        ImageView newsIcon;
        TextView newsHeader;
        TextView newsLead;
        TextView newsDate;
    }

}
