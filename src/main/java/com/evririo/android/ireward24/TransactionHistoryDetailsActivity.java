/*
 * Shows one transaction's details. prepareIntent packs a Transaction into an intent for this
 * screen. On first creation only, onCreate reads it back and loads a TransactionDetailsFragment
 * for it into the activity_main layout. The action bar gets an image with caret and an Up button
 * that returns to the declared parent activity.
 */
package com.evririo.android.ireward24;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.evririo.android.ireward24.fragments.TransactionDetailsFragment;
import com.evririo.android.ireward24.model.Transaction;
import com.evririo.android.ireward24.utils.ActionBarSettings;
import com.evririo.android.ireward24.utils.FragmentLoader;

import org.androidannotations.annotations.EActivity;

@EActivity(resName = "activity_main")
public class TransactionHistoryDetailsActivity extends ActionBarActivity implements TransactionDetailsFragment.OnFragmentInteractionListener {
	
	public static Intent prepareIntent(Transaction transaction,Context context) {
		Bundle args = new Bundle();
		args.putSerializable("transaction", transaction);
		Intent i =  new Intent(context, TransactionHistoryDetailsActivity_.class);
		i.putExtras(args);
		return i;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is registered with ActionBarSettings first, because setImageWithCarret
        // takes no activity argument.
        ActionBarSettings.setActivity(this);
        ActionBarSettings.setImageWithCarret();
    	getSupportActionBar().setHomeButtonEnabled(true);
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Skipped when restoring state, since Android re-creates previously added fragments
        // itself.
        if (savedInstanceState == null) {
        	Bundle b = getIntent().getBundleExtra("bundle");
        	Transaction transaction = (Transaction) getIntent().getSerializableExtra("transaction");
			FragmentLoader.load(TransactionDetailsFragment.newInstance(transaction), this, b);        	
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.empty_menu, menu);
        // The menu is only ever shown disabled; returning true still displays it.
        menu.findItem(R.id.emptyMenuItem).setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean result = true;
        if (id == android.R.id.home)
        {
            // CLEAR_TOP with SINGLE_TOP reuses a parent instance already on the back stack instead
            // of stacking a new one.
            Intent i = NavUtils.getParentActivityIntent(this);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                       Intent.FLAG_ACTIVITY_SINGLE_TOP);
            NavUtils.navigateUpTo(this, i);   
        }
        else 
        	result = super.onOptionsItemSelected(item);
        
        return result;
    }

	/**
	 * Selection events from the fragment are ignored on this screen.
	 */
	@Override
	public void onTransactionSelected(Transaction transaction) {
	}
}
