// Stand-in for ActionBar-PullToRefresh's ActionBarPullToRefresh (a small replacement of that
// library, which no registry serves): the wizard that sets up a PullToRefreshLayout.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

public final class ActionBarPullToRefresh {
	private ActionBarPullToRefresh() {
	}

	public static SetupWizard from(Activity activity) {
		// The activity argument is ignored here, while the library keeps it to place its progress
		// header in the action bar.
		return new SetupWizard();
	}

	public static final class SetupWizard {
		private ViewGroup container;
		private View[] pullableViews = new View[0];
		private Class<?> delegateClass;
		private ViewDelegate delegate;
		private OnRefreshListener listener;

		/** The group's children move into the layout, and the layout fills the group. */
		public SetupWizard insertLayoutInto(ViewGroup container) {
			this.container = container;
			return this;
		}

		/** Null views are skipped. */
		public SetupWizard theseChildrenArePullable(View... views) {
			pullableViews = views;
			return this;
		}

		public SetupWizard useViewDelegate(Class<?> viewClass, ViewDelegate delegate) {
			delegateClass = viewClass;
			this.delegate = delegate;
			return this;
		}

		public SetupWizard listener(OnRefreshListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Unlike the library, setup adds no header view and only moves the children and copies
		 * these settings into the layout.
		 */
		public void setup(PullToRefreshLayout layout) {
			if (container != null) {
				while (container.getChildCount() > 0) {
					View child = container.getChildAt(0);
					container.removeViewAt(0);
					layout.addView(child);
				}
				container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			layout.pullableViews = Arrays.asList(pullableViews);
			layout.delegateClass = delegateClass;
			layout.delegate = delegate;
			layout.listener = listener;
		}
	}
}
