/*
 * Shows the transaction history list and opens a details screen for the transaction the user
 * picks. The list fragment gets the intent's "bundle" extra as its arguments. Selections come back
 * through the OnFragmentInteractionListener callback that this activity implements. That callback
 * builds the details intent through TransactionHistoryDetailsActivity.prepareIntent and starts it.
 * The action bar has an Up button back to the manifest parent, and the options menu holds one
 * disabled placeholder.
 */
package com.evririo.android.ireward24;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.evririo.android.ireward24.fragments.TransactionHistoryListFragment;
import com.evririo.android.ireward24.model.Transaction;
import com.evririo.android.ireward24.utils.ActionBarSettings;
import com.evririo.android.ireward24.utils.FragmentLoader;

import org.androidannotations.annotations.EActivity;

@EActivity(resName = "activity_main")
public class TransactionHistoryActivity extends ActionBarActivity
        implements TransactionHistoryListFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarSettings.setActivity(this);
        ActionBarSettings.setImageWithCarret();
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Null when the launching intent has no "bundle" extra; it is forwarded as is.
        Bundle b = getIntent().getBundleExtra("bundle");
        // The fragment comes from its newInstance factory, and the bundle is supplied separately
        // by FragmentLoader.
        FragmentLoader.load(TransactionHistoryListFragment.newInstance(), TransactionHistoryActivity.this, b);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.empty_menu, menu);
        // The placeholder is disabled so it does nothing.
        menu.findItem(R.id.emptyMenuItem).setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                // Reuses the parent instance already in the task and clears whatever sits above
                // it.
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(this, upIntent);
                break;
            default:
                // Other ids go to the superclass, whose result is returned.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onTransactionHistorySelected(Transaction item) {
        // Uses the application context rather than the activity to build the details intent.
        Intent detailsIntent = TransactionHistoryDetailsActivity.prepareIntent(item, getApplicationContext());
        // Starts the details screen on top of this one, so Back returns to the list.
        startActivity(detailsIntent);
    }
}
