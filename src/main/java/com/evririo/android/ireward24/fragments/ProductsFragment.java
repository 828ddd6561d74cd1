/*
 * Shows product categories in a grid and opens the gallery for the tapped category. Once views are
 * injected, loadListData creates a ProductCategoriesWrapper with this fragment as its listener,
 * and onRequestDataCompleted reads the categories from that wrapper, shows a no-data message when
 * there are none, and otherwise starts the image download and binds the grid. A tap passes the
 * category id to ProductGalleryActivity_. The wrapper is created only once per view setup rather
 * than on every resume.
 */
package com.evririo.android.ireward24.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.ProductGalleryActivity_;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.adapters.ProductsAdapter;
import com.evririo.android.ireward24.model.ProductCategories;
import com.evririo.android.ireward24.modelwrappers.ImageWrapper;
import com.evririo.android.ireward24.modelwrappers.ProductCategoriesWrapper;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.ireward24.net.RequestData;
import com.evririo.android.ireward24.utils.FooterSettings;
import com.evririo.android.library.log.Logger;
import com.flurry.android.FlurryAgent;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName="fragment_products")
public class ProductsFragment extends Fragment implements DataCompleted {



	@ViewById
	GridView productCategoriesGrid;
	@ViewById
	ProgressBar productsProgressBar;
	@ViewById
	TextView noData;
	
	String LOG_TAG = "ProductsFragment";
	
	/**
	 * Kept so onRequestDataCompleted can read the results and onDestroy can cancel a running load.
	 */
	ProductCategoriesWrapper productCategoriesWrapper = null;
	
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
	 * Held as a field because the click listener reads it to turn a grid position into a category
	 * id.
	 */
	ArrayList<ProductCategories> categoriesList = null;
	
	@Override
	public void onResume() {
		super.onResume();
		
		FooterSettings.setupFooter(getActivity());
	}
	
	@AfterViews
	public void loadListData(){
		
		productCategoriesWrapper = new ProductCategoriesWrapper(this, RequestData.MODE_LOAD_DATA);	
		
	}	
	

	@Override 
	public void onDestroy() {

		// A task that has finished or never started is left alone; only a RUNNING one is
		// cancelled.
		if(productCategoriesWrapper != null && productCategoriesWrapper.getStatus() == AsyncTask.Status.RUNNING)
		{
			Logger.i(LOG_TAG, ">>>onDestroy -> canceling task");
			productCategoriesWrapper.cancel(true);
				
		}
		
		super.onDestroy();
		
	}
	
	@Override
	public void onRequestDataCompleted(JsonObject result) 
	{
    	
		// Logs the number of categories, or null when the wrapper returned no list.
		Logger.i(LOG_TAG, ">>>onDataCompleted "+(productCategoriesWrapper.getProductCategories() == null ? null : productCategoriesWrapper.getProductCategories().size()));
		
		productsProgressBar.setVisibility(View.GONE);
		
		categoriesList = (ArrayList<ProductCategories>) productCategoriesWrapper.getProductCategories();
		
		
		// A null list and an empty list both end in the no-data message and leave the grid without
		// an adapter.
		if(categoriesList ==null || categoriesList.size() == 0) {
           	noData.setText(R.string.products_categories_noProducts);
           	noData.setVisibility(View.VISIBLE);	
		}
		else
		{
			
			// The image download starts only with a connection; its callback is empty, so its
			// result is not used.
			if(RequestData.isConnected())
			{
				//Load IMAGES
	    		new ImageWrapper(new DataCompleted() {
					
					@Override
					public void onRequestDataCompleted(JsonObject result) {
					}
				}, productCategoriesWrapper.getImagesUrl());
    		}
			
			
            ProductsAdapter adapter = new ProductsAdapter(getActivity(), categoriesList);
            productCategoriesGrid.setAdapter(adapter);

            // Both false arguments keep images loading during scroll and fling.
            PauseOnScrollListener listener = new PauseOnScrollListener( ImageLoader.getInstance(), false, false);
            productCategoriesGrid.setOnScrollListener(listener);
            
            productCategoriesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					Bundle b = new Bundle();

					// Only the category id is passed on, under the key categoryId inside the extra
					// named bundle.
					b.putSerializable("categoryId", categoriesList.get(position).getCategoryId());
					Intent i = new Intent(getActivity(), ProductGalleryActivity_.class);
	                i.putExtra("bundle", b);
	                getActivity().startActivity(i);
				}
            	
            });
            
		}
		
    	
	}	

}
