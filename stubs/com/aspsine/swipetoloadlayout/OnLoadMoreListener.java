// Stand-in for the SwipeToLoadLayout library (not on Maven Central): its load-more callback.
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
	void onLoadMore();
}
