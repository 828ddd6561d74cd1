/*
 * Hosts the invitations menu fragment and forwards every activity result to the active Facebook
 * session. Up navigates back to the parent declared for this activity.
 */
package com.evririo.android.ireward24;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.evririo.android.ireward24.fragments.InvitationsMenuFragment_;
import com.evririo.android.ireward24.utils.ActionBarSettings;
import com.evririo.android.ireward24.utils.FragmentLoader;
import com.facebook.Session;

import org.androidannotations.annotations.EActivity;

@EActivity(resName="activity_main")
public class InvitationsActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBarSettings.setActivity(this);
		ActionBarSettings.setImageWithCarret();

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The fragment takes no arguments and is loaded on every onCreate.
		InvitationsMenuFragment_ f = new InvitationsMenuFragment_();
		FragmentLoader.load(f, this);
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

				Intent i =  NavUtils.getParentActivityIntent(this);
				// CLEAR_TOP with SINGLE_TOP returns to an existing parent instance rather than
				// creating another one.
				i.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
				NavUtils.navigateUpTo(this, i);
			}
			break;

			default:
				res = super.onOptionsItemSelected(item);
				break;
		}

		return res;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs first so that fragments and the base activity still receive the result.
		super.onActivityResult(requestCode, resultCode, data);

		// The Facebook Session needs the result of the screens it launched, such as its login
		// dialog, to finish its own flow, so the request code, result code and data are passed
		// through unchanged.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
}
