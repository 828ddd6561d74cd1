/*
 * Root screen listing the rewards. It loads an AwardsListFragment on every onCreate. When an item
 * is picked, it opens AwardDetailsActivity for that Reward. The other award screens return here
 * using CLEAR_TOP and SINGLE_TOP flags.
 */
package com.evririo.android.ireward24;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

import com.evririo.android.ireward24.fragments.AwardsListFragment;
import com.evririo.android.ireward24.model.Reward;
import com.evririo.android.ireward24.utils.ActionBarSettings;
import com.evririo.android.ireward24.utils.FragmentLoader;

import org.androidannotations.annotations.EActivity;

@EActivity(resName="activity_main")
public class AwardsActivity extends ActionBarActivity
		implements AwardsListFragment.OnFragmentInteractionListener {



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBarSettings.setActivity(this);
		ActionBarSettings.setImageWithCarret();

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle b = getIntent().getBundleExtra("bundle");

		if (savedInstanceState != null) {
			savedInstanceState.getString("XXX");
		}

		// Unlike the other screens, the fragment is loaded even when savedInstanceState is
		// present, that is, also after recreation.
		Fragment f = AwardsListFragment.newInstance();
		FragmentLoader.load(f, this, b);
		}



	@Override
	public void onActiveRewardItemSelected(Reward item) {

		Intent intent = AwardDetailsActivity.prepareIntent(item, getApplicationContext());
		startActivity(intent);
		// anim_in plays on the incoming details screen, while this screen holds in place.
		overridePendingTransition(R.anim.anim_in, R.anim.hold);
	}

}
