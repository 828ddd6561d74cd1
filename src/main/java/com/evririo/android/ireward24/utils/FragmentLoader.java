/*
 * Swaps the fragment shown in the activity's R.id.fp container. Overloads can attach arguments and
 * record the swap on the back stack, so Back restores the previous fragment.
 */
package com.evririo.android.ireward24.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;

import com.evririo.android.ireward24.R;

public class FragmentLoader {

	static ActionBarActivity mActivity;

	public static void load(Fragment frg, FragmentActivity context) {
		FragmentTransaction ft = context.getSupportFragmentManager()
				.beginTransaction();
		// replace removes any fragments already in the container before adding frg, and commit
		// schedules the change rather than applying it at once.
		ft.replace(R.id.fp, frg);
		ft.commit();
	}

	public static void load(Fragment frg, FragmentActivity context, boolean addToBackStack) {
		FragmentTransaction ft = context.getSupportFragmentManager()
				.beginTransaction();
		ft.replace(R.id.fp, frg);
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}

	public static void load(Fragment frg, FragmentActivity context, Bundle b, boolean addToBackStack) {
		FragmentTransaction ft = context.getSupportFragmentManager()
				.beginTransaction();
		// Arguments are set before commit so the fragment has them when attached; a null bundle
		// leaves its existing arguments.
		if (b != null) {
			frg.setArguments(b);
		}
		ft.replace(R.id.fp, frg);
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}

	public static void load(Fragment frg, FragmentActivity context, Bundle b) {
		FragmentTransaction ft = context.getSupportFragmentManager()
				.beginTransaction();
		if (b != null) {
			frg.setArguments(b);
		}
		ft.replace(R.id.fp, frg);
		ft.commit();
	}

	public static void clearBackStack(FragmentActivity context) {
		FragmentManager fm = context.getSupportFragmentManager();
		// Each popBackStack(null, POP_BACK_STACK_INCLUSIVE) call requests popping every entry, and
		// the pops run asynchronously after the loop.
		for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
			fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

}
