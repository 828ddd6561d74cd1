/*
 * Shows one reward's details. prepareIntent stores the Reward under "AWARD", and on a fresh start
 * onCreate passes it to AwardDetailsFragment. When the fragment reports an order through
 * onRewardOrdered, the activity opens AwardConfirmActivity with the order and the user's points.
 * Up and the exit handler return to the awards list, clearing the activities above it.
 */
package com.evririo.android.ireward24;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evririo.android.ireward24.fragments.AwardDetailsFragment;
import com.evririo.android.ireward24.model.OrderRewardTo;
import com.evririo.android.ireward24.model.Reward;
import com.evririo.android.ireward24.utils.ActionBarSettings;
import com.evririo.android.ireward24.utils.FragmentLoader;
import com.evririo.android.library.log.Logger;

import org.androidannotations.annotations.EActivity;

@EActivity(resName="activity_main_no_footer")
public class AwardDetailsActivity extends ActionBarActivity
		implements AwardDetailsFragment.OnFragmentInteractionListener {

	public static Intent prepareIntent(Reward reward, Context context) {
		Bundle args = new Bundle();

		// The "AWARD" key must match the one read back in onCreate.
		args.putSerializable("AWARD", reward);

		Intent i = new Intent(context, AwardDetailsActivity_.class);

		i.putExtras(args);

		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBarSettings.setActivity(this);
		ActionBarSettings.setImageWithCarret();

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Restored fragments come back on their own after recreation, so the fragment is only
		// created on a fresh start.
		if (savedInstanceState == null) {

			Bundle b = getIntent().getBundleExtra("bundle");


			// The cast yields null when no "AWARD" extra was supplied, and that null is handed
			// straight to the fragment.
			Reward award = (Reward)getIntent().getSerializableExtra("AWARD");

			Fragment f = AwardDetailsFragment.newInstance(award);

			FragmentLoader.load(f, this, b);

		}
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
				exit();
			}
			break;

			default:
				res = super.onOptionsItemSelected(item);
				break;
		}

		return res;
	}


	/**
	 * Its public void (View) signature is the form an android:onClick layout attribute calls.
	 */
	public void exitOrderHandler(View view) {
		Logger.d("Exit Order Details Handler");
		exit();
	}

	private void exit() {
		Intent i = new Intent(AwardDetailsActivity.this, AwardsActivity_.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
	}



	@Override
	public void onRewardOrdered(OrderRewardTo orderRewardTo, int userPoints) {
		// The application context is used because prepareIntent only needs it to name the target
		// class.
		Intent i = AwardConfirmActivity.prepareIntent(orderRewardTo, userPoints, getApplicationContext());
		startActivity(i);
		// An enter animation of 0 shows the confirm screen without animation, while this screen
		// plays the hold animation as it leaves.
		overridePendingTransition(0, R.anim.hold);
	}
}
