/*
 * Shows the rewards gallery fragment inside activity_main. The intent's "bundle" extra is handed
 * over as its arguments. The action bar gets the carret image and an Up button back to the
 * manifest parent. A single disabled placeholder fills the options menu.
 */
package com.evririo.android.ireward24;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.evririo.android.ireward24.fragments.RewardsGalleryFragment_;
import com.evririo.android.ireward24.utils.ActionBarSettings;
import com.evririo.android.ireward24.utils.FragmentLoader;

import org.androidannotations.annotations.EActivity;

@EActivity(resName = "activity_main")
public class RewardsGalleryActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarSettings.setActivity(this);
        ActionBarSettings.setImageWithCarret();
        getSupportActionBar().setHomeButtonEnabled(true);
        // Makes the home icon act as Up so android.R.id.home reaches the handler below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Null if the launching intent carries no "bundle" extra; it is passed on unchanged.
        Bundle b = getIntent().getBundleExtra("bundle");
        FragmentLoader.load(new RewardsGalleryFragment_(), RewardsGalleryActivity.this, b);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.empty_menu, menu);
        // Disabled so the placeholder cannot be selected.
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
                // Brings the parent instance forward and clears the activities above it instead of
                // creating a new one.
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(this, upIntent);
                break;
            default:
                // Unhandled items are passed to the superclass.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
