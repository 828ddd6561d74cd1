/*
 * Hosts the products fragment, loaded without arguments, inside activity_main. The action bar is
 * set up with the carret image and an Up button, and the options menu shows one disabled
 * placeholder. Up returns to the manifest parent with CLEAR_TOP and SINGLE_TOP. Destroying the
 * activity empties the image loader's memory cache.
 */
package com.evririo.android.ireward24;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.evririo.android.ireward24.fragments.ProductsFragment_;
import com.evririo.android.ireward24.utils.ActionBarSettings;
import com.evririo.android.ireward24.utils.FragmentLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.EActivity;

@EActivity(resName = "activity_main")
public class ProductsActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarSettings.setActivity(this);
        ActionBarSettings.setImageWithCarret();
        // Enables the home icon and its Up look so it sends android.R.id.home, which is handled
        // below.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // No extras from the intent are forwarded to this fragment.
        FragmentLoader.load(new ProductsFragment_(), ProductsActivity.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.empty_menu, menu);
        // Keeps the placeholder item inert.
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
                // Reuses the parent instance already in the task and removes what sits above it.
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(this, upIntent);
                break;
            default:
                // Falls back to the superclass for any other item id.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // Clears the shared image memory cache when this screen is destroyed; the disk cache is
        // not touched here.
        ImageLoader.getInstance().clearMemoryCache();

        super.onDestroy();
    }
}
