/*
 * Shows the registration status fragment, loaded without arguments, inside the shared
 * activity_main layout. The action bar carries the carret image and an Up button leading to the
 * manifest parent. The options menu has one placeholder item, which is disabled.
 */
package com.evririo.android.ireward24;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.evririo.android.ireward24.fragments.RegistrationStatusFragment_;
import com.evririo.android.ireward24.utils.ActionBarSettings;
import com.evririo.android.ireward24.utils.FragmentLoader;

import org.androidannotations.annotations.EActivity;

@EActivity(resName = "activity_main")
public class RegistrationStatusActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarSettings.setActivity(this);
        ActionBarSettings.setImageWithCarret();
        // These two calls make the home icon act as Up and emit android.R.id.home clicks.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The fragment gets no arguments, so nothing from the launching intent reaches it.
        FragmentLoader.load(new RegistrationStatusFragment_(), RegistrationStatusActivity.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.empty_menu, menu);
        // Disabled so the placeholder does nothing.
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
                // Navigates back to an existing parent instance instead of pushing a new copy onto
                // the stack.
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(this, upIntent);
                break;
            default:
                // Other ids are left to the superclass and its result is returned.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
