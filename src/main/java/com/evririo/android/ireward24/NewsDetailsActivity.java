/*
 * Shows one news item through NewsDetailsFragment_, with the Bundle from the "bundle" extra, under
 * an action bar with an Up arrow and a remove action. Choosing remove asks for confirmation; a yes
 * removes the current item through NewsListFragment's static wrapper and closes the screen. Up
 * returns to the declared parent activity.
 */
package com.evririo.android.ireward24;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.evririo.android.ireward24.fragments.NewsDetailsFragment_;
import com.evririo.android.ireward24.fragments.NewsListFragment;
import com.evririo.android.ireward24.utils.ActionBarSettings;
import com.evririo.android.ireward24.utils.FragmentLoader;

import org.androidannotations.annotations.EActivity;

@EActivity(resName="activity_main")
public class NewsDetailsActivity extends ActionBarActivity 
{
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // setActivity must come first, since setImageWithCarret works on the stored activity.
        ActionBarSettings.setActivity(this);
        ActionBarSettings.setImageWithCarret();
        
        getSupportActionBar().setHomeButtonEnabled(true);
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	
    	Bundle b = getIntent().getBundleExtra("bundle");
        FragmentLoader.load(new NewsDetailsFragment_(), this, b);
    }
    
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// The news_menu entries include removeMessage, which onOptionsItemSelected handles.
		getMenuInflater().inflate(R.menu.news_menu, menu);
				
		return true;
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
    	// Remove only opens the dialog; deletion waits for confirmation.
    	if(item.getItemId() == R.id.removeMessage)
    	{
    		showRemoveMessageDialog();		        		        	
    	}    	
    	else
    	{
	    	if(item.getItemId()==android.R.id.home)
		    {
	            Intent upIntent = NavUtils.getParentActivityIntent(this);
	            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
	                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            NavUtils.navigateUpTo(this, upIntent);
	            return true;
		    }
    	}
    	
	    // Reached after showing the dialog and for any other item, so the superclass still sees
	    // the selection.
	    return super.onOptionsItemSelected(item);
	}
    
    private void showRemoveMessageDialog()
    {
    	// A yes removes the current item and finishes this activity; a no closes the dialog with
    	// nothing changed.
    	AlertDialog.Builder adb = new AlertDialog.Builder(NewsDetailsActivity.this);  
		adb.setTitle(R.string.news_removeNews_title);  
		adb.setMessage(R.string.news_removeNews_message);  		
		adb.setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener()
		{  
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{  
			//usuniecie wiadomosci				
			NewsListFragment.getNewsWrapper().removeCurrentNews();
			
			//zakonczenie aktywnosci.
			finish();
		}});  			
		// With a null listener the button just closes the dialog.
		adb.setNegativeButton(R.string.alert_no, null);					
	
		adb.show();
    }
}
