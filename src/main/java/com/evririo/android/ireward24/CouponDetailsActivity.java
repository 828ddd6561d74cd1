/*
 * Shows coupon details by loading a CouponDetailsFragment_, passing along the optional "bundle"
 * extra. Up navigates to the parent activity declared for this screen.
 */
package com.evririo.android.ireward24;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.evririo.android.ireward24.fragments.CouponDetailsFragment_;
import com.evririo.android.ireward24.utils.ActionBarSettings;
import com.evririo.android.ireward24.utils.FragmentLoader;

import org.androidannotations.annotations.EActivity;

@EActivity(resName="activity_main")
public class CouponDetailsActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);



		ActionBarSettings.setActivity(this);
		ActionBarSettings.setImageWithCarret();

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The "bundle" extra carries whatever the caller attached, and it is null if none was set.
		Bundle b = getIntent().getBundleExtra("bundle");

		CouponDetailsFragment_ f = new CouponDetailsFragment_();

		// The fragment is loaded on every onCreate, with no check on savedInstanceState.
		FragmentLoader.load(f, this, b);


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.empty_menu, menu);

		MenuItem i = menu.findItem(R.id.emptyMenuItem);

		i.setEnabled(false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;

		switch (item.getItemId()) {
			case android.R.id.home: {
				res = true;

				// getParentActivityIntent builds the intent from the parent declared in the
				// manifest. CLEAR_TOP with SINGLE_TOP then returns to an existing instance instead
				// of stacking a new one.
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
