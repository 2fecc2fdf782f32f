// Stand-in for the Android-PullToRefresh library 1.x (not served by any registry): a container that refreshes on a pull down.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {
	private static final int PULL_THRESHOLD_DP = 60;

	private final T refreshableView;
	private final int touchSlop;
	private final float pullThreshold;
	private OnRefreshListener onRefreshListener;
	private boolean refreshing;
	private boolean disableScrollingWhileRefreshing = true;
	private boolean pulling;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullThreshold = PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Makes the inner view; called from the constructor, so it must not use fields of the subclass. */
	protected abstract T createRefreshableView(Context context);

	/** Whether the inner view is scrolled to its top, so a drag down is a pull. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public final void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing) {
		this.disableScrollingWhileRefreshing = disableScrollingWhileRefreshing;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * Only clears the flag; the real method also hides the loading header and scrolls the view
	 * back.
	 */
	public final void onRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			pulling = false;
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (refreshing) {
				return disableScrollingWhileRefreshing;
			}
			pulling = startsPull(event);
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			pulling = false;
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (!pulling && !refreshing) {
				pulling = startsPull(event);
			}
		} else if (action == MotionEvent.ACTION_UP) {
			// Refreshes on release past the threshold, with nothing drawn meanwhile; the real view
			// drags a loading header along with the finger.
			if (pulling && event.getY() - downY >= pullThreshold) {
				refreshing = true;
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			}
			pulling = false;
		} else if (action == MotionEvent.ACTION_CANCEL) {
			pulling = false;
		}
		return true;
	}

	private boolean startsPull(MotionEvent event) {
		return event.getY() - downY > touchSlop && isReadyForPull();
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
