/*
 * Lists locations in two tabs, a list and a map, built only after two background loads finish:
 * location categories and locations. Each load reports through its own DataCompleted callback, and
 * the two readiness flags decide which callback calls onDataReady to fill the pager. A
 * LocationClient connects in onResume; once it connects, or fails to, a local broadcast tells
 * listeners to refresh, and fragments read the position through getCurrentPosition. The filter
 * screen is started for a result, and a RESULT_OK reply sends the same broadcast.
 */
package com.evririo.android.ireward24;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.evririo.android.ireward24.adapters.TabsAdapter;
import com.evririo.android.ireward24.fragments.LocationsListFragment_;
import com.evririo.android.ireward24.fragments.LocationsMapFragment;
import com.evririo.android.ireward24.modelwrappers.ImageWrapper;
import com.evririo.android.ireward24.modelwrappers.LocationCategoriesWrapper;
import com.evririo.android.ireward24.modelwrappers.LocationsWrapper;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.ireward24.net.RequestData;
import com.evririo.android.ireward24.utils.ActionBarSettings;
import com.evririo.android.ireward24.utils.FooterSettings;
import com.evririo.android.ireward24.utils.SbmViewPager;
import com.evririo.android.library.log.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LocationsActivity extends ActionBarActivity implements 
	GooglePlayServicesClient.ConnectionCallbacks,
	GooglePlayServicesClient.OnConnectionFailedListener
{
	private static final String LOG_TAG = "LocationsActivity";	
	
	private SbmViewPager pager;
	private ActionBar ab;
	/**
	 * Static, so the categories wrapper outlives this instance and can be read through
	 * getLocationCategoriesWrapper without an activity reference.
	 */
	private static LocationCategoriesWrapper lcw = null;
	private LocationsWrapper lw = null;
	
	//Atrybuty do namierzania pozycji
	private LocationClient gpsClient = null;
	private Location currentLocation = null;	
	
	/**
	 * Each flag is set by its own callback; together they gate the tab setup and the filter menu
	 * item.
	 */
	private boolean areLocationsDataReady = false;
	private boolean areLocationsCategoriesDataReady = false;
	
	private final ProgressDialog pd = null;
	private ProgressBar pb = null; 
	
	private LocalBroadcastManager lbm = null;
	
	private static final long UPDATE_INTERVAL = 10000;
    private static final long FASTEST_INTERVAL = 5000;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		ActionBarSettings.setActivity(this);
		ActionBarSettings.setImageWithCarret();
		
		setContentView(R.layout.activity_locations);
						
		getSupportActionBar().setHomeButtonEnabled(true);
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        ab = getSupportActionBar();
        
        pager = (SbmViewPager) findViewById(R.id.locationsPager);
        pb = (ProgressBar) findViewById(R.id.progressBar1);
        
        lbm = LocalBroadcastManager.getInstance(this);
        
        // This activity serves as both the connection and failure listener for the client.
        gpsClient = new LocationClient(this, this, this);
        
	} 
	
	/* Metoda wywolywana w momencie wcisniecia 
	 * fizycznego przycisku wstecz
	 */
	@Override
	public void onBackPressed()  
	{
		// Page 1 is the map tab added in onDataReady, so Back first returns to the list before
		// leaving the screen.
		if(pager.getCurrentItem() == 1)
		{
			pager.setCurrentItem(0);
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	@Override
	public void onResume()
	{
		FooterSettings.setupFooter(this);
		
		// lw belongs to the instance, so a new activity instance always starts both loads again,
		// even if the static lcw remains from an earlier one.
		if(lcw == null || lw == null)
		{		
			lcw = new LocationCategoriesWrapper(locationsCategoriesReadyCallback, RequestData.MODE_LOAD_DATA);
			lw = new LocationsWrapper(locationsReadyCallback, RequestData.MODE_LOAD_DATA);						
		}
		
        // The client connects here on every resume unless already connected, and is disconnected
        // only in onDestroy.
        if (!gpsClient.isConnected()) 
        {
        	Logger.i(">>>connect gps");
        	gpsClient.connect();        	
        }
        
        super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		// request to stop location updates if the activity is being destroyed
        if ((gpsClient != null) && gpsClient.isConnected()) 
        {
        	gpsClient.disconnect();
        	Logger.i(">>>disconnect gps");
        }
        
        // Loads still running are cancelled with interruption so their callbacks do not act on a
        // destroyed activity.
        if(lcw!=null)
		{
			if(lcw.getStatus() == AsyncTask.Status.RUNNING)
			{
				Logger.i(LOG_TAG, ">>>onDestroy -> canceling task");
				lcw.cancel(true);				
			}
		}
        
        if(lw!=null)
		{
			if(lw.getStatus() == AsyncTask.Status.RUNNING)
			{
				Logger.i(LOG_TAG, ">>>onDestroy -> canceling task");
				lw.cancel(true);				
			}
		}
        
        // Drops the cached images loaded for this screen's locations and categories.
        ImageLoader.getInstance().clearMemoryCache();
		
        super.onDestroy();	        
	}
		
	/*Metody implementujace interfejsy*/
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) 
	{
		Log.i(LOG_TAG, "onConnectionFailed");
		// Listeners are still told to update on failure, so they can carry on without a position.
		sendUpdateBroadcast();
	}
	
	@Override
	public void onConnected(Bundle connectionHint) 
	{
		// getLastLocation can return null when no fix is known, so getCurrentPosition can stay
		// null after connecting.
		currentLocation = gpsClient.getLastLocation();
		
		Logger.i(">>>GPS CONNECTED");
		sendUpdateBroadcast();		
	}
	
	@Override
	public void onDisconnected() 
	{
		Logger.i(LOG_TAG, "onDisconnected gps");		
	}
				
	//AKCESORY
	public Location getCurrentPosition()
	{
		// Null until the client connects and has a last known location.
		return currentLocation;
	}
	
	public static LocationCategoriesWrapper getLocationCategoriesWrapper()
	{
		return lcw;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.locations_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    switch (item.getItemId()) 
	    {
	        case android.R.id.home:
	            Intent upIntent = NavUtils.getParentActivityIntent(this);
	            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
	                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            NavUtils.navigateUpTo(this, upIntent);
	            return true;
	        case R.id.locationFilter:
	        	// Filtering only opens after both loads succeed; the filter screen relies on the
	        	// category data.
	        	if(areLocationsCategoriesDataReady && areLocationsDataReady)
	        	{
	        		Intent filterIntent = new Intent(this, LocationFilterActivity_.class);
		        	// REQUEST_CODE ties this request to the check in onActivityResult.
		        	startActivityForResult(filterIntent, REQUEST_CODE);
	        	}
	            	        	
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	public void onDataReady() 
	{
		Logger.i(">>>>DATA READY>>>>>>>>>>>>>>>>");
		
		// The list tab is added before the map tab, giving them pager indices 0 and 1, which
		// onBackPressed depends on.
		TabsAdapter ta = new TabsAdapter(this, pager);
					
		ActionBar.Tab listTab = ab.newTab().setText(R.string.locations_list);
		ActionBar.Tab mapTab = ab.newTab().setText(R.string.locations_map);
		
		ta.addTab(listTab, LocationsListFragment_.class, null);
		ta.addTab(mapTab, LocationsMapFragment.class, null);
		
		pager.setAdapter(ta);
		
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);	
		
		// Hides the loading spinner once the tabs are in place.
		pb.setVisibility(View.GONE);
	}
	
	DataCompleted locationsReadyCallback = new DataCompleted() 
	{			
		@Override
		public void onRequestDataCompleted(JsonObject result) 
		{
			// An empty or missing location list counts as failure and closes the screen.
			if(result != null && lw.getLocations() != null && lw.getLocations().size() > 0)
			{
				//LOAD LOCATIONS IMAGES
				
				if(RequestData.isConnected())
				{
					new ImageWrapper(new DataCompleted() 
					{					
						@Override
						public void onRequestDataCompleted(JsonObject result) 
						{
							// nic nie robi						
						}
					}, lw.getImagesUrl());
				}	
		
				
				// The peer flag is checked before this one is set, so only the later callback
				// builds the tabs: if categories finish first they set their flag, and the
				// locations callback then sees it true and calls onDataReady once.
				if(areLocationsCategoriesDataReady)
				{
					onDataReady();
				}
				
				areLocationsDataReady = true;
			}
			else
			{
				areLocationsDataReady = false;
				if(pd != null)
				{
					if(pd.isShowing())
					{
						pd.dismiss();
					}
				}
				// Without locations there is nothing to show, so the activity closes.
				finish();			
			}				
		}
	};
	
	DataCompleted locationsCategoriesReadyCallback = new DataCompleted() 
	{			
		@Override
		public void onRequestDataCompleted(JsonObject result) 
		{
			// Success needs a result and a non-null checked category list; either missing closes
			// the screen.
			if(result != null && lcw.getCheckedLocationCategories() != null)
			{
				//LOAD LOCATIONS CATEGORIES IMAGES
				if(RequestData.isConnected())
				{
					new ImageWrapper(new DataCompleted() 
					{					
						@Override
						public void onRequestDataCompleted(JsonObject result) 
						{
							// nic nie robi						
						}
					}, lcw.getImagesUrl());	
					
				}	
		
				
				// Same ordering rule as the locations callback: only whichever finishes second
				// calls onDataReady.
				if(areLocationsDataReady)
				{
					onDataReady();
				}
				
				
				areLocationsCategoriesDataReady = true;
			}
			else
			{
				areLocationsCategoriesDataReady = false;
				if(pd != null)
				{
					if(pd.isShowing())
					{
						pd.dismiss();
					}
				}
				finish();			
			}			
		}
	};
	
	
	
	public LocationsWrapper getLocationsWrapper()
	{
		return lw;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int result, Intent data) 
	{
		super.onActivityResult(requestCode, result, data);
		// Only a RESULT_OK reply to this activity's filter request makes listeners reload.
		if (requestCode == REQUEST_CODE && result == RESULT_OK) 
		{
			sendUpdateBroadcast();			
		}
	}
	
	private void sendUpdateBroadcast()
	{
		// Sent through LocalBroadcastManager, so it reaches only receivers inside this app
		// registered for App.UPDATE_LOCATIONS_BROADCAST.
		Intent broadcastIntent = new Intent(App.UPDATE_LOCATIONS_BROADCAST);
		lbm.sendBroadcast(broadcastIntent); 
		Logger.i(">>>SEND BROADCAST");
	}
	
	private static final int REQUEST_CODE = 1234;
	
}
