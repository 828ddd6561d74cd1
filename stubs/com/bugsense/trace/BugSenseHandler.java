// Stand-in for BugSense's crash reporter BugSenseHandler: an outside service, so it reports nothing.
package com.bugsense.trace;

import android.content.Context;

public final class BugSenseHandler {
	private BugSenseHandler() {
	}

	/**
	 * Empty here, whereas BugSense's handler starts a crash-reporting session.
	 */
	public static void initAndStartSession(Context context, String apiKey) {
	}
}
