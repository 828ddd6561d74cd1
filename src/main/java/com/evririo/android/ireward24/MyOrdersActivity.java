/*
 * Shows the user's orders under an action bar with an Up arrow. onCreate loads a
 * MyOrdersListFragment, with the Bundle from the "bundle" extra, only when there is no saved
 * state. Other screens open it through prepareIntent, which targets the generated
 * MyOrdersActivity_ subclass that applies the annotation's activity_main layout.
 */
package com.evririo.android.ireward24;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.evririo.android.ireward24.fragments.MyOrdersListFragment;
import com.evririo.android.ireward24.model.Order;
import com.evririo.android.ireward24.utils.ActionBarSettings;
import com.evririo.android.ireward24.utils.FragmentLoader;
import com.evririo.android.library.log.Logger;

import org.androidannotations.annotations.EActivity;

@EActivity(resName="activity_main")
public class MyOrdersActivity extends ActionBarActivity implements 
	MyOrdersListFragment.OnFragmentInteractionListener
{
	public static Intent prepareIntent(Context ctx)
	{
		// The generated subclass is targeted because it is the class that applies the annotated
		// layout.
		return new Intent(ctx, MyOrdersActivity_.class);
	}
	
    
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        Logger.d("XXX MyOrdersActivity - ON CREATE");
        
        // ActionBarSettings needs the activity set before setImageWithCarret uses it.
        ActionBarSettings.setActivity(this);
        ActionBarSettings.setImageWithCarret();
        
        getSupportActionBar().setHomeButtonEnabled(true);
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	
    	//ustawienie fragmentu i parametrow
        
        if(savedInstanceState == null)
        {
        	// Reached only on a fresh start; after recreation the fragment manager restores the
        	// fragment already attached, so none is loaded again.
        	Bundle b = getIntent().getBundleExtra("bundle");
        	MyOrdersListFragment myOrdersListFragment = MyOrdersListFragment.newInstance();
            FragmentLoader.load(myOrdersListFragment, this, b);
        }
        
    }
    

    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.empty_menu, menu);
		// The single inflated entry is disabled and cannot be selected.
		menu.findItem(R.id.emptyMenuItem).setEnabled(false);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    switch (item.getItemId()) 
	    {
	        case android.R.id.home:
	            // Up returns to the declared parent, reusing its instance on the back stack if one
	            // exists.
	            Intent upIntent = NavUtils.getParentActivityIntent(this);
	            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
	                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            NavUtils.navigateUpTo(this, upIntent);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}


	@Override
	public void onOrderSelected(Order item) 
	{
		
	}	
}
