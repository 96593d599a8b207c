/*
 * Binds a NavigationMenuList to drawer rows, reusing each recycled row through a ViewHolder kept
 * in the row's tag. For each position, getView sets the icon and title, shows the counter only for
 * the item with id 4, shows a divider at fixed positions, and shows the selected indicator for the
 * item marked active by NavigationMenuList.selectItem. A tap on a row passes that item's id, not
 * its position, to the NavigationListener. Replacing the list through setNavigationMenuItems does
 * not notify the list view, so the rows stay as they are until the adapter's data is reported
 * changed.
 */
package com.bridebex.caller.id.navigation_drawer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentarel.Logger;
import com.bridebex.arayan.cia.engelle.R;

public class NavigationAdapter extends BaseAdapter {

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {

		TextView menuText, counterText;
		ImageView iconView;
		LinearLayout container;

		View divider, selectedIndicator;
	}

	private static final String TAG = NavigationAdapter.class.getSimpleName();

	private Context context;
	private LayoutInflater inflater;

	private NavigationListener navigationListener;

	private NavigationMenuList navigationMenuItems;

	public NavigationAdapter(Context context, NavigationMenuList navigationMenuItems, NavigationListener navigationListener) {
		this.context = context;
		this.navigationMenuItems = navigationMenuItems;
		this.navigationListener = navigationListener;
		// The context must be an Activity, because it is cast to get the inflater; any other
		// Context throws ClassCastException here.
		inflater = ((Activity) context).getLayoutInflater();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the drawer shows no rows instead of failing.
		return navigationMenuItems != null ? navigationMenuItems.size() : 0;
	}

	@Override
	public NavigationMenuItem getItem(int position) {
		return navigationMenuItems != null ? navigationMenuItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Returns the menu item's own id, the same value the click listener reports.
		return navigationMenuItems != null ? navigationMenuItems.get(position).getId() : 0;
	}

	public NavigationMenuList getNavigationMenuItems() {
		return navigationMenuItems;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Only a fresh row is inflated and gets its holder; a recycled row already carries one in
		// its tag.
		if (view == null) {
			view = inflater.inflate(R.layout.navigation_drawer_item, null);
			viewHolder = new ViewHolder();
			viewHolder.menuText = (TextView) view.findViewById(R.id.navigation_drawer_item_menu_tv);
			viewHolder.iconView = (ImageView) view.findViewById(R.id.navigation_drawer_item_icon_iv);
			viewHolder.counterText = (TextView) view.findViewById(R.id.navigation_drawer_item_counter_tv);
			viewHolder.container = (LinearLayout) view.findViewById(R.id.navigation_drawer_item_ll);
			viewHolder.selectedIndicator = view.findViewById(R.id.navigation_drawer_item_selected);
			viewHolder.divider = view.findViewById(R.id.navigation_drawer_item_divider);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final NavigationMenuItem menuItem = getItem(position);
		viewHolder.iconView.setImageResource(menuItem.getIconResId());
		viewHolder.menuText.setText(menuItem.getTitle());
		// Only the menu item with id 4 shows a counter, hidden while it is zero
		if (menuItem.getId() == 4) {
			viewHolder.counterText.setVisibility(View.VISIBLE);
			viewHolder.counterText.setText(String.valueOf(menuItem.getCounter()));
			if (menuItem.getCounter() == 0) {
				viewHolder.counterText.setVisibility(View.INVISIBLE);
			}
		} else {
			viewHolder.counterText.setVisibility(View.INVISIBLE);
		}
		// The listener is set again on every bind, so a recycled row reports the item it now shows
		// rather than the one it showed before.
		viewHolder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (navigationListener != null) {
					navigationListener.onItemSelected(menuItem.getId());
				} else {
					Logger.logError(TAG, "navigationListener == null");
				}
			}
		});
		// The divider depends on position, not on id: position 4 shows it and position 5 hides it,
		// and INVISIBLE keeps its space so every row has the same height.
		if (position == 0 || position == 4 || position == 6 || position == 8) {
			viewHolder.divider.setVisibility(View.VISIBLE);
		} else {
			viewHolder.divider.setVisibility(View.INVISIBLE);
		}

		Logger.logDebug(TAG, "Nav Item " + menuItem.getTitle() + ", is Active " + menuItem.isActive());
		// GONE removes the indicator from layout, unlike the divider and counter, which only turn
		// INVISIBLE.
		if (menuItem.isActive()) {
			viewHolder.selectedIndicator.setVisibility(View.VISIBLE);
		} else {
			viewHolder.selectedIndicator.setVisibility(View.GONE);
		}

		return view;
	}

	public void setNavigationMenuItems(NavigationMenuList navigationMenuItems) {
		this.navigationMenuItems = navigationMenuItems;
	}
}
