/*
 * Keeps one activity's support action bar and its custom title view in static fields, so
 * setActivity must run for each activity before any other setter. It inflates a layout holding a
 * title text and a logo image. The public setters then show exactly one of the two, and the caret
 * variants also turn on the up button.
 */
package com.evririo.android.ireward24.utils;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.android.ireward24.R;

public class ActionBarSettings {
	private static ActionBarActivity activity;
	private static ActionBar actionBar;

	private static ImageView image;
	private static TextView text;

	public static void setActivity(ActionBarActivity activityACB) {
		activity = activityACB;
		setActionBarEmpty();
	}

	/**
	 * Clears text and image first, so when the bar is missing or hidden they stay null and setText
	 * and setImage do nothing for this activity.
	 */
	private static View setActionBarEmpty() {
		actionBar = activity.getSupportActionBar();
		View custom = null;
		text = null;
		image = null;
		if (actionBar != null && actionBar.isShowing()) {

			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);

			custom = LayoutInflater.from(activity).inflate(
					R.layout.actionbar_layout, null);
			actionBar.setCustomView(custom, layout);

			text = (TextView) custom.findViewById(R.id.textViewTitle);
			image = (ImageView) custom.findViewById(R.id.imageViewLogo);

			// Hides the home icon and the built-in title so only the inflated custom view is
			// drawn.
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		}

		return custom;
	}

	public static void setText(String desc) {
		if (text != null && image != null) {
			text.setText(desc);
			text.setVisibility(View.VISIBLE);
			image.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the actionBar stored by setActivity, turning the home area back on as an up button with
	 * R.drawable.empty as its icon.
	 */
	private static void setCarretVisible() {
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.empty);
	}

	public static void setImage() {
		if (text != null && image != null) {
			text.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);
		}
	}

	public static void setImageWithCarret() {
		ActionBarSettings.setImage();
		setCarretVisible();
	}

	public static void setTextWithCarret(String desc) {
		ActionBarSettings.setText(desc);
		setCarretVisible();
	}
}
