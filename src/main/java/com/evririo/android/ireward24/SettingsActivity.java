/*
 * Hosts the settings fragment and saves its chosen update frequency. The Save menu item reads the
 * frequency from the fragment and writes it as a long under "updateFrequency" in the private
 * preferences file App.PREFERENCES_NAME. It then closes the activity. Leaving through Up writes
 * nothing, so unsaved changes are dropped.
 */
package com.evririo.android.ireward24;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.evririo.android.ireward24.fragments.SettingsFragment_;
import com.evririo.android.ireward24.utils.ActionBarSettings;
import com.evririo.android.ireward24.utils.FragmentLoader;

import org.androidannotations.annotations.EActivity;

@EActivity(resName = "activity_main")
public class SettingsActivity extends ActionBarActivity {

    /**
     * Points at the named file App.PREFERENCES_NAME, not the default shared preferences.
     */
    private SharedPreferences prefs;
    /**
     * Kept as a field so the save action can read the frequency currently chosen in the fragment.
     */
    private SettingsFragment_ settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarSettings.setActivity(SettingsActivity.this);
        ActionBarSettings.setImageWithCarret();
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs = getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE);
        settings = new SettingsFragment_();
        FragmentLoader.load(settings, SettingsActivity.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        // The settings_menu items are used as inflated, with nothing disabled.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Returns to the parent without storing the fragment's current frequency.
                NavUtils.navigateUpTo(this, upIntent);
                break;
            case R.id.saveSettings:
                // commit writes synchronously, so the value is stored before finish closes the
                // screen.
                prefs.edit().putLong("updateFrequency", settings.getCurrentUpdateFrequency()).commit();
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
