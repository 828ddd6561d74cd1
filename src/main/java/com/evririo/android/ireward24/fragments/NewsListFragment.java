/*
 * Loads news items and shows them in a list, opening one item directly when the fragment was
 * started with a newsId argument. Each onResume builds a new NewsWrapper with this fragment as its
 * listener, and onRequestDataCompleted then takes the wrapper's news, drops hidden items and, for
 * logged-out users, non-public ones, sorts the rest newest first and binds them to the ListView.
 * The wrapper sits in a static field that other code reads through getNewsWrapper, and its current
 * news is set before any details screen starts. A Flurry session spans onStart to onStop, and
 * onDestroy cancels a load still running.
 */
package com.evririo.android.ireward24.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.NewsDetailsActivity_;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.adapters.NewsAdapter;
import com.evririo.android.ireward24.model.News;
import com.evririo.android.ireward24.model.UserSession;
import com.evririo.android.ireward24.modelwrappers.ImageWrapper;
import com.evririo.android.ireward24.modelwrappers.NewsWrapper;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.ireward24.net.RequestData;
import com.evririo.android.ireward24.utils.FooterSettings;
import com.evririo.android.library.log.Logger;
import com.flurry.android.FlurryAgent;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName="fragment_news_list")
public class NewsListFragment extends Fragment implements DataCompleted {

	
	@ViewById
	ListView newsList;
	@ViewById
	ProgressBar newsProgressBar;
	@ViewById
	TextView noData;
	
	String LOG_TAG = "NewsListFragment";
	
	private ArrayList<News> news = null;
	private NewsAdapter adapter = null;
	/**
	 * Id taken from the arguments; when set, the matching item is opened automatically once the
	 * data arrives.
	 */
	private String newsId = null;
	/**
	 * Becomes true after the automatic open, so later callbacks do not start the details screen
	 * again.
	 */
	private Boolean newsOpened = false;
	
	/**
	 * Static, so getNewsWrapper hands out whichever wrapper the latest onResume created, even
	 * after this fragment instance is gone.
	 */
	private static NewsWrapper newsWrapper = null;
	
	/**
	 * Set once the image download has been started; nothing in this class clears it, so images are
	 * requested at most once per fragment instance.
	 */
	private boolean isImageTaskRunning = false ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null  && getArguments().containsKey("newsId")) {
			newsId = getArguments().getString("newsId");
		}
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		FlurryAgent.onStartSession(getActivity(), App.FLURRY_SESSION_ID);
	}
	
	@Override
    public void onStop() {
       super.onStop();
       FlurryAgent.onEndSession(getActivity());
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);
			
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A fresh wrapper on every resume reloads the list, for example after returning from the
		// details screen, and replaces the static reference.
		newsWrapper = new NewsWrapper(this, RequestData.MODE_LOAD_DATA);
		
		FooterSettings.setupFooter(getActivity());
		
	}

	@Override 
	public void onDestroy() {

		// Only a task in the RUNNING state is cancelled, so its callback does not touch views of a
		// destroyed fragment.
		if(newsWrapper != null && newsWrapper.getStatus() == AsyncTask.Status.RUNNING)
		{
			Logger.i(LOG_TAG, ">>>onDestroy -> canceling task");
			newsWrapper.cancel(true);	
		}
		
		super.onDestroy();
	}
	
	
	 @Override
	    public void onRequestDataCompleted(JsonObject result) 
	 	{
	    	
	    	// Hides the spinner first, so it disappears on every path, including a null list.
	    	newsProgressBar.setVisibility(View.GONE);

	    	news = (ArrayList<News>) newsWrapper.getNews();
	    	
	    	if(RequestData.isConnected() && !isImageTaskRunning )
	    	{		    	
	    		isImageTaskRunning = true;
	    		
		    	//Load IMAGES
	        	new ImageWrapper(new DataCompleted() {
					@Override
					public void onRequestDataCompleted(JsonObject result) {					
					}
				}, newsWrapper.getImagesUrl());
				
	    	}
	    	
	    	Logger.i("newses "+news);
	    	
	    	if(news != null )
	    	{
	    		if(news.size() == 0)
	    		{
	    			newsList.setAdapter(null);
	    			noData.setText(getActivity().getString(R.string.news_noNews));
	    			noData.setVisibility(View.VISIBLE);	
	    			
	    			if(newsId!=null)
	    				Logger.e("PUSH NOTIFY , MESSAGE NOT FOUND");
	    		}
	    		else
	    		{
	    			Boolean newsFound = false;
	    			// Walks backwards so that remove(i) only shifts items already visited: with
	    			// three items, removing index 2 leaves indexes 1 and 0 where they were.
	    			for(int i = news.size()-1; i > -1 ; i--)
	    			{
	    				News n = news.get(i);
	    				
	    				// Ids are compared as strings because the argument arrives as a String.
	    				if(newsId != null && n.getNewsId().toString().equals(newsId))
	    				{
	    					
	    					newsFound = true;
	    					
	    					//u slucaju da je kliknuto na push notifikacuju novosti staru i ne treba otvoriti vise puta
	    					if(!newsOpened)
	    					{
			    				Bundle b = new Bundle();
			    				b.putSerializable("news", n);
			    				
			    				// The wrapper's current news is set before the details activity
			    				// starts, matching what a list tap does.
			    				newsWrapper.setCurrentNews(n);
			    				
			    				Intent openNewsFromGCM = new Intent(getActivity(), NewsDetailsActivity_.class);
			    				openNewsFromGCM.putExtra("bundle", b);
			    				getActivity().startActivity(openNewsFromGCM);
		
			    				newsOpened = true;
	    					}
	    				}
	    				
	    				if(newsId != null && newsFound == false )
	    				{
	    					Logger.e("PUSH NOTIFY , MESSAGE NOT FOUND");
	    				}
	    				
	    				Boolean isNewsVisible = news.get(i).isVisible();
	    				Logger.i(LOG_TAG, "news "+i+") visible: "+isNewsVisible+" publicAccess: "+news.get(i).isPublicAccess());
	    				
	    				// A null visibility counts as visible; only an explicit false removes the
	    				// item.
	    				if(isNewsVisible!= null && isNewsVisible == false)
	    				{
	    					news.remove(i);
	    				}
	    				else if (!UserSession.isUserLogged() && !news.get(i).isPublicAccess())
	    				{
	    					news.remove(i);
	    				}
	    			}
	    			// Filtering can empty a list that started non-empty, so the empty case is
	    			// checked again.
	    			if(news.size() == 0)
	    			{

	    				newsList.setAdapter(null);
		    			noData.setText(getActivity().getString(R.string.news_noNews));
		    			noData.setVisibility(View.VISIBLE);	
	    			}
	    			else
	    			{
	    				// Compares n2 to n1 to get descending order: with a later item B and an
	    				// earlier item A, compare(A, B) is positive, so B is placed first.
	    				Collections.sort(news, new Comparator<News>() {
							public int compare(News n1, News n2) {		    			
								return n2.getPubDate().compareTo(n1.getPubDate());
							}
						});
	    				
	    				adapter = new NewsAdapter(getActivity(), news);
		    			newsList.setAdapter(adapter);
		    			
		    			// Lets the image loader keep working while the list scrolls; both false
		    			// arguments mean loading is not paused on scroll or fling.
		    			PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, false);
		    			newsList.setOnScrollListener(listener);
		    			
		    			newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    				@Override
		    				public void onItemClick(AdapterView<?> parent, View view,
		    						int position, long id) {
		    	    				
		    	    			Bundle b = new Bundle();
		    					
		    					// The position indexes the same filtered and sorted list that was
		    					// handed to the adapter.
		    					b.putSerializable("news", NewsListFragment.this.news.get(position));
		    					
		        				newsWrapper.setCurrentNews(NewsListFragment.this.news.get(position));
		        				
		    					Intent openNews = new Intent(getActivity(),
			    												NewsDetailsActivity_.class);
		    					openNews.putExtra("bundle", b);
		    					getActivity().startActivity(openNews);
		    					
		    	    			
		    				}
		    			});
	    			}
	    		}
	    	}
	 	}
	 
	 

	public static NewsWrapper getNewsWrapper() {
		return newsWrapper;
	}
	 
	 
}
