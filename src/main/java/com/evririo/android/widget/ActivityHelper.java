package com.evririo.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Display;

import com.evririo.android.ireward24.R;
import com.evririo.android.library.log.Logger;

import eu.inmite.android.lib.dialogs.ProgressDialogFragment;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Helper methods for actions connected with activity lifecycle and dialogs that are showed in activities. */
public class ActivityHelper {
	/**
	 * One indicator reference is kept for the whole process; each successful show overwrites it,
	 * so hideActivityIndicator acts on the latest one shown.
	 */
	private static DialogFragment dialog;

	/** Helper method to check whether screen is equal or wider than specified minWidth */
	public static boolean isScreenEqualOrWiderThan(final int minWidth, final Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        // Width in pixels from the default display, compared directly with minWidth, so minWidth
        // must be given in pixels too.
        int screenWidth = display.getWidth();
        return screenWidth >= minWidth;
    }

	/** gives raw content from file with some raw id */
	@SuppressWarnings("deprecation")
	public static String getRawFileContent(final int rawId, final Context context) {
	    // Any exception below is logged and this initial value is returned, so callers never
	    // receive null.
	    String rawString = "";
	    try {
		    InputStream is = context.getResources().openRawResource(rawId);
			BufferedReader bReader = new BufferedReader(new InputStreamReader(is, "utf-8"));
			StringBuilder rawBuilder = new StringBuilder();
			String line = "";
			// readLine strips line terminators and lines are appended with no separator, so a file
			// "a\nb" yields "ab".
			while ((line = bReader.readLine()) != null) {
				rawBuilder.append(line);
			}
			bReader.close();
			rawString = rawBuilder.toString();
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}
		return rawString;
	}

	// =========================================================================
	// Activity Indicator
	// =========================================================================

	/** shows default activity indicator */
	public static void showActivityIndicator(final FragmentActivity activity) {
		showActivityIndicator(activity, activity.getString(R.string.common_progress));
	}

	/** shows activity indicator with given message */
	public static void showActivityIndicator(final FragmentActivity activity, final int resId) {
		showActivityIndicator(activity, activity.getString(resId));
	}

	/** shows activity indicator with given message */
	public static void showActivityIndicator(final FragmentActivity activity, final String message) {
		Logger.i(" INDICATOR ::: trying to show indicator");
		if (activity != null && !activity.isFinishing()) {
			// A visible indicator is hidden first so two progress dialogs don't stack on top of
			// each other.
			if (dialog != null && dialog.getUserVisibleHint()) { //is visible
				Logger.i(" INDICATOR ::: can't show - dialog is not null and it's showing - trying to hide first");
				hideActivityIndicator();
			}
			ProgressDialogFragment.ProgressDialogBuilder builder = ProgressDialogFragment.createBuilder(activity, activity.getSupportFragmentManager());
			builder.setMessage(message);
			// Neither back nor an outside touch closes it; only hideActivityIndicator removes it.
			builder.setCancelable(false);
			builder.setCancelableOnTouchOutside(false);
			// A failing show is only printed, and the field keeps its previous reference.
			try {
				dialog = builder.show();
				Logger.i(" INDICATOR ::: DIALOG SHOWED");
			}
			catch (Exception e) {
			    e.printStackTrace();
			}
		} else {
			Logger.i(" INDICATOR ::: can't show - activity is null or is finishing");
		}
	}

	// =========================================================================
	// Activity Indicator
	// =========================================================================

	/** hides the activity indicator */
	public static void hideActivityIndicator() {
		Logger.i(" INDICATOR ::: trying to hide indicator");
		// Every branch only logs, so this method never throws.
		if (dialog == null) {
			Logger.i(" INDICATOR ::: can't hide - dialog is null");
		} else if (!dialog.getUserVisibleHint()){
			Logger.i(" INDICATOR ::: can't hide - dialog is not showing");
		} else {
			try {
				// Dismiss failures are logged and swallowed; the field is not cleared, so a later
				// hide still sees the same fragment.
				dialog.dismiss();
				Logger.i(" INDICATOR ::: DIALOG DISMISSED");
			} catch (Exception e) {
				Logger.e(e.getLocalizedMessage());
			}
		}
	}

	// =========================================================================
	// Dialogs
	// =========================================================================

	/** shows Dialog if activity is not null or finishing */
	public static void showDialog(final Activity activity, final Dialog dialog) {
	    if (activity != null && !activity.isFinishing()) {
            // An already showing dialog is dismissed first, so show() starts from a hidden state.
            if (dialog != null && dialog.isShowing()) {
                dismissDialog(dialog);
            }
	    	// Exceptions from show are logged, not rethrown.
	    	try {
	    	    dialog.show();
			} catch (Exception e) {
				Logger.e("error", e);
			}
	    }
	}

	/** dismisses dialog if it's not null */
	public static void dismissDialog(final Dialog dialog) {
	    if (dialog != null) {
    		try {
    			dialog.dismiss();
    		} catch (Exception e) {
    			Logger.e(e.getLocalizedMessage());
    		}
    	}
	}

	/** shows DialogFragment if it's not null and no fragment with the same tag is added */
	public static void showFragmentDialog(final DialogFragment dialog, final FragmentManager fm) {
	    showFragmentDialog(dialog, fm, null);
	}

	/** shows DialogFragment if it's not null and no fragment with the same tag is added */
	public static void showFragmentDialog(final DialogFragment dialog, final FragmentManager fm, final String tag) {
	    // Does nothing when either argument is null.
	    if (fm == null || dialog == null) {
	        return;
	    }
	    // A dialog whose visible hint is set is dismissed before being shown again.
	    if (dialog.getUserVisibleHint()) {
	        dismissFragmentDialog(dialog);
        }
	    try {
	        // Shows only when no fragment with this tag is already in the manager, which prevents
	        // duplicate dialogs.
	        Fragment dialogFragment = fm.findFragmentByTag(tag);
	        if (dialogFragment == null) {
	            dialog.show(fm, tag);
	        }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/** dismisses DialogFragment if it's not null */
	public static void dismissFragmentDialog(final DialogFragment dialog) {
	    if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Logger.e(e.getLocalizedMessage());
            }
        }
	}
	
	/**
	 * Method allow to chech Network connection is available or not?
	 * 
	 */
	 public static boolean isNetworkConnectionAvailable(Context context)
	 {   
	     ConnectivityManager cm =
	         (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

	     // Null when there is no active network; a connection still being set up also counts as
	     // available.
	     NetworkInfo netInfo = cm.getActiveNetworkInfo();
	     if (netInfo != null && netInfo.isConnectedOrConnecting()) 
	     {
	         return true;
	     }
	     return false;
	 }
}
