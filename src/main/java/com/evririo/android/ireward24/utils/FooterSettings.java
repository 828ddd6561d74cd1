/*
 * Shows or hides a clickable footer whose text is a link read from PropertiesManager, and tapping
 * it opens the link in whatever app handles ACTION_VIEW. Activities without a view with id footer
 * are left untouched by both setup and hide.
 */
package com.evririo.android.ireward24.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.PropertiesManager;
import com.evririo.android.ireward24.R;

public class FooterSettings {

	private static View findFooter(Activity activity)
	{
		return activity.findViewById(R.id.footer);
	}
	
	private static TextView findLink(Activity activity) {
		return (TextView) activity.findViewById(R.id.link);
	}

	public static void hideFooter(Activity activity) {
		View footer = findFooter(activity);
		if (footer != null)
		{
			footer.setVisibility(View.GONE);
		}
	}

	public static void setupFooter(Activity activity) {
		View footer = findFooter(activity);
		if (footer != null)
		{
			final Context context = activity.getApplicationContext();
			final String www = PropertiesManager.getFooterLink(context);
			if (www != null && !www.equals("")) {
				TextView link = findLink(activity);
				link.setText(www);
				footer.setVisibility(View.VISIBLE);

				footer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent i = new Intent(Intent.ACTION_VIEW);
						// Needed because the activity is started from the application context
						// rather than from an activity.
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.setData(Uri.parse(addHttpIfNotExist(www)));
						try {
							context.startActivity(i);
						} catch (ActivityNotFoundException e) {
							Toast t = Toast.makeText(App.getAppCtx(),
									R.string.view_activity_not_found,
									Toast.LENGTH_LONG);
							t.setGravity(Gravity.CENTER, 0, 0);
							t.show();
						}
					}
				});
			} else {

				// An empty or null link makes the footer INVISIBLE, keeping its layout space, and
				// removes any listener set by an earlier call.
				footer.setVisibility(View.INVISIBLE);

				footer.setOnClickListener(null);
			}
		}
	}

	public static String addHttpIfNotExist(String url) {
		if (!url.matches("^\\w+?://.*")) {
			url = "http://" + url;
		}

		return url;
	}

}
