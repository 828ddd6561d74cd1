/*
 * Runs the app once under Robolectric against the test server and prints what a user would see.
 * show writes the shown fragment's name, its visible views through print, and the latest alert
 * dialog if it is showing. print and texts recurse through the view tree and turn fields, list
 * rows, clickable views and plain texts into lines. With a login property, the test dismisses the
 * start dialog, opens the login form, fills and submits it, and prints again once a new dialog
 * appears or the start screen has finished loading.
 */
package com.quatalin.tavria;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.evririo.android.ireward24.ServerTest;
import com.evririo.android.ireward24.fragments.StartFragment_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command (not part of the test run): starts the replacement server, then the launcher as
 * its users start it, and prints the screen and any dialog over it. With -Dlogin=... -Dpassword=...
 * it logs in through the login screen and prints the desktop.
 */
public class StartApp extends ServerTest {

	@Test
	public void start() throws Exception {
		System.out.println("\nLoyalty server (stubs/server/LoyaltyServer.java, data stubs/server/data.json) on http://127.0.0.1:"
				+ server.getPort() + "/");
		final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		show(a);
		String login = System.getProperty("login");
		if (login != null) {
			// Assumes a dialog is showing at launch; getLatestAlertDialog gives null when none was
			// shown, and this line would then throw.
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			// This click on buttonLogin opens the login form; the click on the same id below
			// submits it.
			a.findViewById(R.id.buttonLogin).performClick();
			waitFor(() -> a.findViewById(R.id.editTextLogin) != null);
			((EditText) a.findViewById(R.id.editTextLogin)).setText(login);
			((EditText) a.findViewById(R.id.editTextPassword)).setText(System.getProperty("password", ""));
			System.out.println("Logging in as " + login);
			// Kept so the wait below can tell a newly shown dialog from this one.
			final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			a.findViewById(R.id.buttonLogin).performClick();
			// && binds tighter than ||, so this waits for a new dialog, or for StartFragment_
			// shown with its loader gone.
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before || a.getSupportFragmentManager()
					.findFragmentById(R.id.fp) instanceof StartFragment_ && a.findViewById(R.id.loader).getVisibility() == View.GONE);
			show(a);
		}
	}

	private static void show(MainActivity a) {
		StringBuilder out = new StringBuilder("\n=== Screen: ").append(a.getSupportFragmentManager().findFragmentById(R.id.fp)
				.getClass().getSimpleName()).append(" ===\n");
		print(a.findViewById(R.id.fp), out);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d != null && d.isShowing()) {
			out.append("=== Dialog ===\n  ").append(shadowOf(d).getTitle()).append("\n  ").append(shadowOf(d).getMessage()).append('\n');
			// Walks the button constants from BUTTON_NEUTRAL (-3) up to BUTTON_POSITIVE (-1),
			// passing BUTTON_NEGATIVE (-2) on the way.
			for (int b = AlertDialog.BUTTON_NEUTRAL; b <= AlertDialog.BUTTON_POSITIVE; b++)
				if (d.getButton(b) != null && d.getButton(b).getVisibility() == View.VISIBLE)
					out.append("  [").append(d.getButton(b).getText()).append("]\n");
		}
		System.out.println(out);
	}

	/** Visible texts, one a line; [..] marks what can be tapped, <id: text> a field. */
	private static void print(View v, StringBuilder out) {
		// A hidden view hides its whole subtree, so the walk stops here.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof EditText) {
			out.append("  <").append(v.getResources().getResourceEntryName(v.getId())).append(": ")
					.append(((TextView) v).getText()).append(">\n");
		} else if (v instanceof AdapterView) {
			Adapter items = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; items != null && i < items.getCount(); i++)
				out.append("  [").append(texts(items.getView(i, null, (ViewGroup) v)).trim()).append("]\n");
		} else if (v.isClickable()) {
			out.append("  [").append(texts(v).trim()).append("]\n");
		} else if (v instanceof TextView && ((TextView) v).length() > 0) {
			out.append("  ").append(((TextView) v).getText()).append('\n');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/**
	 * Joins the text of every TextView under v, depth first, each prefixed with a space, which the
	 * callers trim.
	 */
	private static String texts(View v) {
		if (v instanceof TextView)
			return " " + ((TextView) v).getText();
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s.append(texts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}
}
