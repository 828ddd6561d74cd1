// Stand-in for ActionBar-PullToRefresh's ViewDelegate: says whether a view may be pulled at x, y
// (relative to the view).
package uk.co.senab.actionbarpulltorefresh.library.viewdelegates;

import android.view.View;

public interface ViewDelegate {
	boolean isReadyForPull(View view, float x, float y);
}
