// Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout (a small replacement of that library,
// which no registry serves): a FrameLayout where a downward drag, longer than the touch slop, that
// starts on a pullable view ready for a pull starts a refresh when the finger lifts.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

public class PullToRefreshLayout extends FrameLayout {
	List<View> pullableViews = Collections.emptyList();
	Class<?> delegateClass;
	ViewDelegate delegate;
	OnRefreshListener listener;

	private final int touchSlop;
	private boolean refreshing;
	private View pulledView;
	private float startY;

	public PullToRefreshLayout(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * This only clears the flag, while the library also hides its refresh header here.
	 */
	public void setRefreshComplete() {
		refreshing = false;
	}

	/** Takes the touch from the child once it is a pull. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return track(event);
	}

	/** Also keeps a pull that no child took from the start. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return track(event) || pulledView != null;
	}

	private boolean track(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				pulledView = refreshing ? null : readyViewAt(event.getX(), event.getY());
				startY = event.getY();
				return false;
			case MotionEvent.ACTION_MOVE:
				return pulledView != null && event.getY() - startY > touchSlop;
			case MotionEvent.ACTION_UP:
				View view = pulledView;
				pulledView = null;
				// The library starts a refresh during the drag once it covers a set share of the
				// layout's height, but this stub waits for the finger to lift and needs only the
				// touch slop.
				if (view != null && event.getY() - startY > touchSlop) {
					refreshing = true;
					if (listener != null) {
						listener.onRefreshStarted(view);
					}
				}
				return false;
			default:
				pulledView = null;
				return false;
		}
	}

	private View readyViewAt(float x, float y) {
		for (View view : pullableViews) {
			if (view == null || !view.isShown()) {
				continue;
			}
			Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
			offsetDescendantRectToMyCoords(view, rect);
			if (!rect.contains((int) x, (int) y)) {
				continue;
			}
			boolean ready = delegate != null && delegateClass.isInstance(view)
					? delegate.isReadyForPull(view, x - rect.left, y - rect.top)
					: !view.canScrollVertically(-1);
			if (ready) {
				return view;
			}
		}
		return null;
	}
}
