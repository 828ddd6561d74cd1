/*
 * Shows a location on a map under an action bar with an Up arrow. onCreate builds a plain
 * LocationDetailsMapFragment, not a generated subclass, and passes it to FragmentLoader with the
 * Bundle from the "bundle" extra. The annotation's activity_main layout is applied by the
 * generated LocationDetailsMapActivity_ subclass.
 */
package com.evririo.android.ireward24;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.evririo.android.ireward24.fragments.LocationDetailsMapFragment;
import com.evririo.android.ireward24.utils.ActionBarSettings;
import com.evririo.android.ireward24.utils.FragmentLoader;

import org.androidannotations.annotations.EActivity;

@EActivity(resName="activity_main")
public class LocationDetailsMapActivity extends ActionBarActivity 
{
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // ActionBarSettings has to hold this activity before setImageWithCarret runs, because that
        // call takes no activity of its own.
        ActionBarSettings.setActivity(this);
        ActionBarSettings.setImageWithCarret();
        
        getSupportActionBar().setHomeButtonEnabled(true);
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    	// getBundleExtra returns null when the caller sent no "bundle" extra; the fragment then
    	// gets no arguments from it.
    	Bundle b = getIntent().getBundleExtra("bundle");
    	LocationDetailsMapFragment fragment = new LocationDetailsMapFragment();
        FragmentLoader.load(fragment, this, b);
        
    }
	
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.empty_menu, menu);
		// The single menu entry stays disabled, so it can be shown but never triggers anything.
		menu.findItem(R.id.emptyMenuItem).setEnabled(false);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    switch (item.getItemId()) 
	    {
	        case android.R.id.home:
	            // Up navigation goes to the declared parent activity, and the two flags reuse that
	            // parent if it is already on the back stack.
	            Intent upIntent = NavUtils.getParentActivityIntent(this);
	            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
	                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            NavUtils.navigateUpTo(this, upIntent);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
}
