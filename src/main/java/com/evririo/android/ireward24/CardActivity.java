/*
 * Shows the user's card when a session is logged in. Otherwise it shows the login screen with a
 * "go_to" argument naming the card fragment's class. Up navigates through NavUtils to the parent
 * declared for this activity.
 */
package com.evririo.android.ireward24;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.evririo.android.ireward24.fragments.CardFragment_;
import com.evririo.android.ireward24.fragments.LoginFragment_;
import com.evririo.android.ireward24.model.UserSession;
import com.evririo.android.ireward24.utils.ActionBarSettings;
import com.evririo.android.ireward24.utils.FragmentLoader;

import org.androidannotations.annotations.EActivity;

@EActivity(resName="activity_main")
public class CardActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBarSettings.setActivity(this);
		ActionBarSettings.setImageWithCarret();

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The login check runs on every onCreate, including recreation, so the chosen fragment
		// follows the session state at that moment.
		if (UserSession.isUserLogged()) {

			CardFragment_ cardFragment = new CardFragment_();

			FragmentLoader.load(cardFragment, this);
		} else {

			Bundle b = new Bundle();

			// The target is named by the simple class name "CardFragment_", so whatever reads
			// go_to must compare against that exact string.
			b.putString("go_to", CardFragment_.class.getSimpleName());

			FragmentLoader.load(new LoginFragment_(), this, b, false);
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

				// The parent comes from the manifest, and the two flags reuse an existing instance
				// of it while finishing the activities above it.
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
