/*
 * Shows a NotificationList as rows, sorted newest first once in the constructor, and reuses
 * recycled rows through a ViewHolder kept in their tags. Each bind shows the dot only for unseen
 * items, a lighter background for unread ones, and a relative time from DeviceUtils.timeAgo in the
 * counter view. A tap passes the bound NotificationItem itself to the NotificationListener.
 * setNotificationList swaps the list without sorting it, unlike the constructor.
 */
package com.bridebex.caller.id.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentarel.DeviceUtils;
import com.bridebex.arayan.cia.engelle.R;

public class NotificationAdapter extends BaseAdapter {

	public interface NotificationListener {

		void onNotificationClick(NotificationItem item);
	}

	class ViewHolder {

		FrameLayout mainLayout;
		ImageView dotView;
		TextView headerView, contentView, counterView;
		View divider;
	}

	private Context mContext;
	private NotificationList notificationList;
	private NotificationListener notificationListener;

	public NotificationAdapter(Context context, NotificationList list, NotificationListener notificationListener) {
		this.mContext = context;
		// Sorts the caller's list in place, so its order changes too; the list must not be null.
		list.sortByTimestamp();
		this.notificationList = list;
		this.notificationListener = notificationListener;
	}

	@Override
	public int getCount() {
		return notificationList.size();
	}

	@Override
	public NotificationItem getItem(int position) {
		return notificationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids follow the current sort order, not the items.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item_notification, null, false);
			viewHolder = new ViewHolder();
			viewHolder.mainLayout = (FrameLayout) view.findViewById(R.id.list_item_notification_main_fl);
			viewHolder.dotView = (ImageView) view.findViewById(R.id.list_item_notification_dot_iv);
			viewHolder.headerView = (TextView) view.findViewById(R.id.list_item_notification_header_tv);
			viewHolder.contentView = (TextView) view.findViewById(R.id.list_item_notification_content_tv);
			viewHolder.counterView = (TextView) view.findViewById(R.id.list_item_notification_counter_tv);
			viewHolder.divider = view.findViewById(R.id.list_item_divider);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final NotificationItem item = getItem(position);
		// A null entry returns the row without binding, so it keeps whatever the row showed
		// before.
		if (item == null) {
			return view;
		}
		if (item.isSeen()) {
			viewHolder.dotView.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.dotView.setVisibility(View.VISIBLE);
		}
		if (item.isRead()) {
			viewHolder.mainLayout.setBackgroundColor(mContext.getResources().getColor(R.color.list_bg));
		} else {
			viewHolder.mainLayout.setBackgroundColor(mContext.getResources().getColor(R.color.list_bg_light));
		}
		viewHolder.headerView.setText(item.getHeader());
		viewHolder.contentView.setText(item.getContent());
		viewHolder.counterView.setText(DeviceUtils.timeAgo(item.getTimestamp()));
		// The listener is rebuilt on each bind so that a recycled row reports its current item.
		viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (notificationListener != null) {
					notificationListener.onNotificationClick(item);
				}
			}
		});
		return view;
	}

	/**
	 * The new list is used in the order it was given, with no newest-first sort.
	 */
	public void setNotificationList(NotificationList list) {
		this.notificationList = list;
	}
}
