/*
 * Shows the list of coupons by loading a CouponListFragment_ each time the activity is created. Up
 * navigates back to the parent declared for this activity.
 */
package com.evririo.android.ireward24;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.evririo.android.ireward24.fragments.CouponListFragment_;
import com.evririo.android.ireward24.utils.ActionBarSettings;
import com.evririo.android.ireward24.utils.FragmentLoader;

import org.androidannotations.annotations.EActivity;

@EActivity(resName="activity_main")
public class CouponListActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBarSettings.setActivity(this);
		ActionBarSettings.setImageWithCarret();

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		// No arguments are passed, and there is no savedInstanceState check, so the fragment is
		// loaded again after recreation too.
		CouponListFragment_ f = new CouponListFragment_();
		FragmentLoader.load(f, this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.empty_menu, menu);

		MenuItem i = menu.findItem(R.id.emptyMenuItem);

		// The disabled placeholder keeps the menu present without offering any action.
		i.setEnabled(false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;

		switch (item.getItemId()) {
			case android.R.id.home: {
				res = true;

				// The parent comes from the manifest, and the flags finish the activities above an
				// existing instance of it instead of starting a new one.
				Intent i =  NavUtils.getParentActivityIntent(this);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				NavUtils.navigateUpTo(this, i);
			}
			break;

			default:
				res = super.onOptionsItemSelected(item);
				break;
		}

		return res;
	}
}
