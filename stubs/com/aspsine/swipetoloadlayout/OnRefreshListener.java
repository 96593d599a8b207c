// Stand-in for the SwipeToLoadLayout library (not on Maven Central): its refresh callback.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
	void onRefresh();
}
