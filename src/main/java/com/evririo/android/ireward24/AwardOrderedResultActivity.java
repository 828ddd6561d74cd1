/*
 * Shows the outcome of a placed award order. prepareIntent stores the status text under
 * "ORDER_REWARD" and the order id under "ORDER_ID", and onCreate hands both to
 * AwardOrderResultFragment on a fresh start. Up and the exit handler return to the awards list.
 * returnToMyOrderHolder opens the user's orders on top of that list.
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

import com.evririo.android.ireward24.fragments.AwardOrderResultFragment;
import com.evririo.android.ireward24.utils.ActionBarSettings;
import com.evririo.android.ireward24.utils.FragmentLoader;

import org.androidannotations.annotations.EActivity;

@EActivity(resName="activity_main_no_footer")
public class AwardOrderedResultActivity extends ActionBarActivity
		implements AwardOrderResultFragment.OnFragmentInteractionListener {

	public static Intent prepareIntent(String status, int orderId, Context context) {
		Bundle args = new Bundle();

		// The status string uses the key "ORDER_REWARD", the same name AwardConfirmActivity uses
		// for its order object. Here it is read back with getStringExtra.
		args.putString("ORDER_REWARD", status);
		args.putInt("ORDER_ID", orderId);

		Intent i = new Intent(context, AwardOrderedResultActivity_.class);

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

		if (savedInstanceState == null) {

			Bundle b = getIntent().getBundleExtra("bundle");


			String status = getIntent().getStringExtra("ORDER_REWARD");
			// A missing order id comes back as -1.
			int orderId = getIntent().getIntExtra("ORDER_ID", -1);

			Fragment f = AwardOrderResultFragment.newInstance(status, orderId);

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


	public void exitOrderHandler(View view) {

		exit();
	}

	private void exit() {
		Intent i = new Intent(AwardOrderedResultActivity.this, AwardsActivity_.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
	}

	public void returnToMyOrderHolder(View view) {

		// This intent first clears back to the awards list. MyOrdersActivity is then started on
		// top of it, so the list sits directly beneath the orders screen.
		Intent main = new Intent(AwardOrderedResultActivity.this, AwardsActivity_.class);
		main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		Intent i = MyOrdersActivity.prepareIntent(AwardOrderedResultActivity.this);

		startActivity(main);

		startActivity(i);
	}
}
