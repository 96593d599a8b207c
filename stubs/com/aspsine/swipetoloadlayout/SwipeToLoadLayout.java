// Stand-in for the SwipeToLoadLayout library (not on Maven Central): a small working
// pull-to-refresh / pull-to-load-more container with the members the app calls.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Children in order: header (shown while refreshing), target (the scrolling view), footer (shown
 * while loading more). Dragging the target down from its top refreshes; dragging it up from its
 * end loads more. setRefreshing(true) and setLoadingMore(true) also fire the listeners.
 */
public class SwipeToLoadLayout extends FrameLayout {

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;
	private boolean refreshEnabled = true;
	private boolean loadMoreEnabled = true;
	private boolean refreshing;
	private boolean loadingMore;
	private float dragRatio = 0.5f;
	private float downY;
	private final int touchSlop;

	public SwipeToLoadLayout(Context context) {
		this(context, null);
	}

	public SwipeToLoadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 2) {
			LayoutParams header = (LayoutParams) getChildAt(0).getLayoutParams();
			header.gravity = android.view.Gravity.TOP;
			LayoutParams footer = (LayoutParams) getChildAt(2).getLayoutParams();
			footer.gravity = android.view.Gravity.BOTTOM;
			getChildAt(0).setVisibility(GONE);
			getChildAt(2).setVisibility(GONE);
		}
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	public void setRefreshEnabled(boolean enabled) {
		refreshEnabled = enabled;
	}

	public void setLoadMoreEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
	}

	public boolean isRefreshEnabled() {
		return refreshEnabled;
	}

	public boolean isLoadMoreEnabled() {
		return loadMoreEnabled;
	}

	public void setDragRatio(float ratio) {
		dragRatio = ratio;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public boolean isLoadingMore() {
		return loadingMore;
	}

	public void setRefreshing(boolean value) {
		if (value && (!refreshEnabled || refreshing || loadingMore)) {
			return;
		}
		refreshing = value;
		showChild(0, value);
		if (value && refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void setLoadingMore(boolean value) {
		if (value && (!loadMoreEnabled || refreshing || loadingMore)) {
			return;
		}
		loadingMore = value;
		showChild(2, value);
		if (value && loadMoreListener != null) {
			loadMoreListener.onLoadMore();
		}
	}

	private void showChild(int index, boolean show) {
		if (getChildCount() > 2) {
			getChildAt(index).setVisibility(show ? VISIBLE : GONE);
		}
	}

	private View target() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			return pullDirection(ev.getY() - downY) != 0;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				return true;
			case MotionEvent.ACTION_UP:
				float dy = (ev.getY() - downY) * dragRatio;
				int direction = pullDirection(dy);
				// a pull of a quarter of the layout's height (after the drag ratio) counts
				if (Math.abs(dy) >= getHeight() / 4f) {
					if (direction > 0) {
						setRefreshing(true);
					} else if (direction < 0) {
						setLoadingMore(true);
					}
				}
				return true;
			default:
				return true;
		}
	}

	/**
	 * 1 for a pull down at the target's top, -1 for a pull up at its end, 0 otherwise.
	 */
	private int pullDirection(float dy) {
		View target = target();
		if (target == null || Math.abs(dy) < touchSlop) {
			return 0;
		}
		if (dy > 0 && refreshEnabled && !target.canScrollVertically(-1)) {
			return 1;
		}
		if (dy < 0 && loadMoreEnabled && !target.canScrollVertically(1)) {
			return -1;
		}
		return 0;
	}
}
