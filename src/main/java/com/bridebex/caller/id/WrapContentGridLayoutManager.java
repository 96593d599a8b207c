package com.bridebex.caller.id;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zentarel.Logger;

/**
 * GridLayoutManager for grids whose data can change before the adapter is told: a layout pass
 * that meets a stale position is skipped instead of crashing.
 */
public class WrapContentGridLayoutManager extends GridLayoutManager {

	public WrapContentGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		try {
			super.onLayoutChildren(recycler, state);
		} catch (IndexOutOfBoundsException e) {
			Logger.logError("WrapContentGridLayoutManager", "inconsistent grid: " + e.getMessage());
		}
	}
}
