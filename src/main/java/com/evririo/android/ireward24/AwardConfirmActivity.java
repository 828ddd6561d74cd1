/*
 * Runs the step where the user confirms an award order. prepareIntent packs the order and the
 * user's points as extras, and onCreate reads them back under the same keys to build an
 * AwardConfirmFragment. The fragment reports back through onOrderConfirm or onOrderCancel.
 * Confirming moves on to AwardOrderedResultActivity. Up, Back and the exit handler return to the
 * awards list by clearing the activities above it, and cancelling navigates up to the parent
 * activity.
 */
package com.evririo.android.ireward24;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evririo.android.ireward24.fragments.AwardConfirmFragment;
import com.evririo.android.ireward24.model.OrderRewardTo;
import com.evririo.android.ireward24.utils.ActionBarSettings;
import com.evririo.android.ireward24.utils.FragmentLoader;

import org.androidannotations.annotations.EActivity;

@EActivity(resName="activity_main_no_footer")
public class AwardConfirmActivity extends ActionBarActivity
		implements AwardConfirmFragment.OnFragmentInteractionListener {

	public static Intent prepareIntent(OrderRewardTo orderRewardTo, int userPoints, Context context) {
		Bundle args = new Bundle();

		args.putSerializable("ORDER_REWARD", orderRewardTo);
		args.putSerializable("USER_POINTS", userPoints);

		Intent i = new Intent(context, AwardConfirmActivity_.class);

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

		// After recreation the framework restores the fragment that was already added, so it is
		// only built here on a fresh start.
		if (savedInstanceState == null) {

			// prepareIntent never sets a "bundle" extra, so b is null unless the caller added one.
			Bundle b = getIntent().getBundleExtra("bundle");


			OrderRewardTo orderReward = (OrderRewardTo)getIntent().getSerializableExtra("ORDER_REWARD");
			// A missing USER_POINTS extra falls back to 0 points.
			int userPoints = getIntent().getIntExtra("USER_POINTS", 0);

			Fragment f = AwardConfirmFragment.newInstance(orderReward, userPoints);

			FragmentLoader.load(f, this, b);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.empty_menu, menu);

		MenuItem i = menu.findItem(R.id.emptyMenuItem);

		// The single placeholder item is shown disabled, so the menu offers no action of its own.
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


	public void exitOrderHandler(View view) {

		exit();
	}

	private void exit() {
		Intent i = new Intent(AwardConfirmActivity.this, AwardsActivity_.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing AwardsActivity in the task and finishes
		// every activity above it, including this one, rather than creating a new instance.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
	}


	@Override
	public void onOrderConfirm(String status, int orderId) {
		Intent i = AwardOrderedResultActivity.prepareIntent(status, orderId, getApplicationContext());
		startActivity(i);
		overridePendingTransition(0, R.anim.hold);
	}

	@Override
	public void onBackPressed() {
		// super finishes this activity first, and the start that follows brings the awards list
		// back to the top the same way exit() does.
		super.onBackPressed();

		Intent i = new Intent(AwardConfirmActivity.this, AwardsActivity_.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
	}

	@Override
	public void onOrderCancel(OrderRewardTo order) {


		// Cancelling goes to the parent declared for this activity in the manifest, not directly
		// to AwardsActivity_.
		Intent i =  NavUtils.getParentActivityIntent(this);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		NavUtils.navigateUpTo(this, i);
	}
}
