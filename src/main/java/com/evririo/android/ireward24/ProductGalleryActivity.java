/*
 * Shows a products gallery fragment inside activity_main. The intent's "bundle" extra is passed to
 * it unchanged as arguments. The action bar gets the shared carret image and an Up button that
 * returns to the manifest parent. The options menu holds one disabled placeholder item.
 */
package com.evririo.android.ireward24;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.evririo.android.ireward24.fragments.ProductsGalleryFragment_;
import com.evririo.android.ireward24.utils.ActionBarSettings;
import com.evririo.android.ireward24.utils.FragmentLoader;

import org.androidannotations.annotations.EActivity;

@EActivity(resName = "activity_main")
public class ProductGalleryActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarSettings.setActivity(this);
        ActionBarSettings.setImageWithCarret();
        // Both calls are needed for the home icon to show as Up and to send android.R.id.home
        // clicks to onOptionsItemSelected.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Null when the intent has no "bundle" extra; it is forwarded as is.
        Bundle args = getIntent().getBundleExtra("bundle");
        FragmentLoader.load(new ProductsGalleryFragment_(), ProductGalleryActivity.this, args);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.empty_menu, menu);
        // Disabled so the placeholder cannot be triggered.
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
                // Brings an existing parent instance to the front and clears activities above it
                // rather than creating another one.
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(this, upIntent);
                break;
            default:
                // Unhandled items are delegated to the superclass, whose result is returned.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
