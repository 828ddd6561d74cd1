// Stand-in for ActionBar-PullToRefresh's ActionBarCompat PullToRefreshLayout: the library layout.
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.content.Context;

public class PullToRefreshLayout extends uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout {
	public PullToRefreshLayout(Context context) {
		super(context);
	}
}
