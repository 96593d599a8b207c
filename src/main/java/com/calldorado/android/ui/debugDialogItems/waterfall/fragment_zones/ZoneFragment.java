/*
 * A page that lists a zone's items in a RecyclerView with drag-and-swipe handling. The zone and
 * listener come through setters after newInstance. The view is made in onCreateView, which calls
 * reload. reload does nothing until both the view and the zone exist. On pause, the zone's item
 * list goes to the activity's listener.
 */
package com.calldorado.android.ui.debugDialogItems.waterfall.fragment_zones;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calldorado.android.ui.debugDialogItems.waterfall.DragStartListener;
import com.calldorado.android.ui.debugDialogItems.waterfall.ItemMoveCallback;
import com.calldorado.android.ui.debugDialogItems.waterfall.RecyclerListAdapter;
import com.calldorado.android.ui.debugDialogItems.waterfall.WaterfallActivity;
import com.calldorado.data.Zone;

/** One page of the waterfall editor: the ad providers of a zone, to reorder, swipe away and tick. */
public class ZoneFragment extends Fragment implements DragStartListener {
	/**
	 * The zone can be set before or after the view is created, and clearZone sets it back to null.
	 */
	private Zone zone;
	private WaterfallActivity.ZonesChangedListener listener;
	private RecyclerView recyclerView;
	private ItemTouchHelper touchHelper;

	public static ZoneFragment newInstance() {
		return new ZoneFragment();
	}

	public void setZone(Zone zone) {
		this.zone = zone;
	}

	public void setListener(WaterfallActivity.ZonesChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		recyclerView = new RecyclerView(inflater.getContext());
		recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
		reload();
		return recyclerView;
	}

	/** Shows the zone's items anew. */
	public void reload() {
		// This guard covers a call before onCreateView has run or after clearZone.
		if (recyclerView == null || zone == null) {
			return;
		}
		RecyclerListAdapter adapter = new RecyclerListAdapter(getContext(), zone.getItems(), this);
		recyclerView.setAdapter(adapter);
		// The previous helper is detached so that only one ItemTouchHelper handles gestures on the
		// list.
		if (touchHelper != null) {
			touchHelper.attachToRecyclerView(null);
		}
		touchHelper = new ItemTouchHelper(new ItemMoveCallback(adapter));
		touchHelper.attachToRecyclerView(recyclerView);
	}

	/** The zone is gone: the page shows nothing. */
	public void clearZone() {
		zone = null;
		if (recyclerView != null) {
			recyclerView.setAdapter(null);
		}
	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		// touchHelper is set by reload; the adapter calls this through DragStartListener when a
		// drag begins.
		touchHelper.startDrag(viewHolder);
	}

	/** Hands the edited items to the activity, which saves them when it pauses. */
	@Override
	public void onPause() {
		// Nothing is handed over when the zone was cleared or no listener was set.
		if (listener != null && zone != null) {
			listener.onZonesUpdated(zone.getItems());
		}
		super.onPause();
	}
}
