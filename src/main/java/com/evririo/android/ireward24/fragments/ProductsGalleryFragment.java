/*
 * Shows the products of one category as full-height pages in a ViewPager, with a page counter in
 * the action bar. After views are injected, afterViews hides the footer, reads categoryId from the
 * arguments and creates a ProductWrapper with this fragment as its listener. When the wrapper
 * reports back, onRequestDataCompleted picks that category's products, sizes the pages to the
 * space below the status bar and action bar, and updates the counter on each page change. A Flurry
 * session spans onStart to onStop, and onDestroy cancels a load still running.
 */
package com.evririo.android.ireward24.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.adapters.ProductsGalleryAdapter;
import com.evririo.android.ireward24.model.Product;
import com.evririo.android.ireward24.modelwrappers.ImageWrapper;
import com.evririo.android.ireward24.modelwrappers.ProductWrapper;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.ireward24.net.RequestData;
import com.evririo.android.ireward24.utils.ActionBarSettings;
import com.evririo.android.ireward24.utils.FooterSettings;
import com.evririo.android.library.log.Logger;
import com.flurry.android.FlurryAgent;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName="fragment_products_gallery")
public class ProductsGalleryFragment extends Fragment implements DataCompleted{

	private static final String LOG_TAG = "ProductGalleryFragment";
		
	@ViewById
	ViewPager productGalleryPager;
	@ViewById
	ProgressBar productsGalleryProgressBar;
	@ViewById
	TextView noData;
	
	
	/**
	 * Filled from the arguments in afterViews and used to pick the products once data arrives.
	 */
	long categoryId;
	
	ProductsGalleryAdapter adapter;
	
	@AfterViews
	public void afterViews() 
	{
		
	    
	    //NEMA FOOTERA
	    FooterSettings.hideFooter(getActivity());
	    
		
		// The arguments Bundle must be set, or the next line throws; a missing categoryId key
		// yields 0.
		Bundle b = getArguments();
		categoryId = b.getLong("categoryId");
		
		productWrapper = new ProductWrapper(this, RequestData.MODE_LOAD_DATA);
		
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
	
	/**
	 * Created in afterViews; onDestroy cancels it when still running.
	 */
	ProductWrapper productWrapper = null;
	
	

	@Override 
	public void onDestroy() {

		if(productWrapper != null && productWrapper.getStatus() == AsyncTask.Status.RUNNING)
		{
			Logger.i(LOG_TAG, ">>>onDestroy -> canceling task");
			productWrapper.cancel(true);	
		}
		
		super.onDestroy();
		
	}
	
	
	 @Override
	    public void onRequestDataCompleted(JsonObject result) 
	 	{
	
	    	productsGalleryProgressBar.setVisibility(View.GONE);
	    	
	    	// Only the products of the chosen category are shown; a null or empty result leads to
	    	// the no-data message.
	    	ArrayList<Product> products = (ArrayList<Product>) productWrapper.getProductsByCategory(categoryId);
	    	
	    	Logger.i("ProductsGalleryFragment", "categoryId: "+categoryId+" products size: "+(products == null ? null : products.size()));
	    	
	    	if(products!=null && products.size()>0 )
	    	{	 
	    		
	    		
	    		if(RequestData.isConnected())
	    		{
	    		
		    		//Load IMAGES
		    		new ImageWrapper(new DataCompleted() {
						
						@Override
						public void onRequestDataCompleted(JsonObject result) {
						}
					}, productWrapper.getImagesUrl());
	    		}
	    		
	    		int height = getActivity().getResources().getDisplayMetrics().heightPixels;
	
	    		// The status bar height comes from a system dimension; getIdentifier returns 0
	    		// when it is not found, and the height then stays 0.
	    		int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
	    		int statusbarHeight = 0;
	            if (resourceId > 0) {
	                  statusbarHeight = getActivity().getResources().getDimensionPixelSize(resourceId);
	            }
	    		
	    		// Needs the host to be an ActionBarActivity; any other activity throws
	    		// ClassCastException here.
	    		int actionbarHeight = ((ActionBarActivity)getActivity()).getSupportActionBar().getHeight();
	    		
	            // Page height left for content: for example 1920 pixels of display minus a
	            // 75-pixel status bar and a 168-pixel action bar leaves 1677.
	            int screenHeight = height - statusbarHeight - actionbarHeight  ;	//screen height - status bar height - action bar height
	            
	            
	            adapter = new ProductsGalleryAdapter((ActionBarActivity) getActivity(), products, screenHeight);           
	         	
	         	
	         	productGalleryPager.setAdapter(adapter);
	         	productGalleryPager.setHorizontalScrollBarEnabled(false);
	         	productGalleryPager.setHorizontalFadingEdgeEnabled(false);
	         	productGalleryPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
	         	// Keeps one page on each side of the current one alive.
	         	productGalleryPager.setOffscreenPageLimit(1);
	         	
	         	productGalleryPager.setCurrentItem(0);
	         	
	         	
	         	
	         	productGalleryPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int state) {
						
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						
						// Positions are zero-based, so the second of five pages gives the values 2
						// and 5 to the counter string.
						ActionBarSettings.setTextWithCarret(getActivity().getString(R.string.products_counter_title, position+1, products.size()));
						
					}
		        });
	         
	            // The page change listener is not called for the first page, so the counter is set
	            // to 1 here.
	            ActionBarSettings.setTextWithCarret(getActivity().getString(R.string.products_counter_title, 1, products.size()));
	    	}
	    	else
	    	{
	    		//SAMO PRIKAZATI DA NEMA PROIZVODA/KATEGORIJE
	    		noData.setText(R.string.products_noProducts);
	    		noData.setVisibility(View.VISIBLE);
	    	}


	 	}

}
