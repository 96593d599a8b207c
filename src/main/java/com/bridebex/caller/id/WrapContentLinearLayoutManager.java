package com.bridebex.caller.id;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zentarel.Logger;

/**
 * LinearLayoutManager for lists whose data can change before the adapter is told: a layout pass
 * that meets a stale position is skipped instead of crashing.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

	public WrapContentLinearLayoutManager(Context context) {
		super(context);
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		try {
			super.onLayoutChildren(recycler, state);
		} catch (IndexOutOfBoundsException e) {
			Logger.logError("WrapContentLinearLayoutManager", "inconsistent list: " + e.getMessage());
		}
	}
}
