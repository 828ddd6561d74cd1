/*
 * Opens the reward category filter. prepareIntent stores a list of RewardCategories under
 * "AWARD_CATEGORIES", and on a fresh start onCreate hands that list to AwardFilterFragment. Unlike
 * the other award screens, it has no Up handling of its own, and its onAwardFilteredSelected
 * callback does nothing.
 */
package com.evririo.android.ireward24;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.evririo.android.ireward24.fragments.AwardFilterFragment;
import com.evririo.android.ireward24.model.RewardCategories;
import com.evririo.android.ireward24.utils.ActionBarSettings;
import com.evririo.android.ireward24.utils.FragmentLoader;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;

@EActivity(resName="activity_main")
public class AwardFilterActivity extends ActionBarActivity
		implements AwardFilterFragment.OnFragmentInteractionListener {

	/**
	 * The parameter is an ArrayList because putSerializable needs a Serializable value, which
	 * ArrayList is and the List interface is not.
	 */
	public static Intent prepareIntent(ArrayList<RewardCategories> rewardCategories, Context context) {
		Bundle args = new Bundle();

		args.putSerializable("AWARD_CATEGORIES", rewardCategories);

		Intent i = new Intent(context, AwardFilterActivity_.class);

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

			// The extra comes back as a plain Serializable, so it is cast back to the list type
			// that prepareIntent stored. It is null if the extra is absent.
			ArrayList<RewardCategories> rewardCategoryFilters = (ArrayList<RewardCategories>) getIntent().getSerializableExtra("AWARD_CATEGORIES");

			Fragment f = AwardFilterFragment.newInstance(rewardCategoryFilters);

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
	public void onAwardFilteredSelected() {}

}
