/*
 * Turns a list of FabItem entries into menu rows: each row layout is inflated once, its text and
 * icon views are cached in a ViewHolder kept as the view's tag, and recycled views are rebound
 * with the item's label and a selector background.
 */
package com.bridebex.caller.id.call_blocker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridebex.arayan.cia.engelle.R;

import java.util.ArrayList;

public class CallBlockerFabAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; getCount and getItem read it directly.
     */
    private ArrayList<FabItem> callBlockerList;
    private Context mContext;

    public CallBlockerFabAdapter(Context context, ArrayList<FabItem> list) {
        mContext = context;
        callBlockerList = list;
    }

    @Override
    public int getCount() {
        return this.callBlockerList.size();
    }

    @Override
    public FabItem getItem(int position) {
        return this.callBlockerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_call_blocker_fab_menu, null, false);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.list_item_call_blocker_fab_menu_tv);
            holder.iconView = (ImageView) convertView.findViewById(R.id.list_item_call_blocker_fab_icon_iv);
            // Recycled views later reuse this holder instead of searching the layout again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FabItem item = getItem(position);
        // A null entry leaves the recycled view's old label and icon state unchanged.
        if (item == null) {
            return convertView;
        }
        // Only the fourth menu entry shows its icon
        if (position == 3) {
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            // Hiding the icon here resets recycled views that last showed the icon row.
            holder.iconView.setVisibility(View.GONE);
        }
        holder.textView.setText(item.getLabel());
        convertView.setBackgroundResource(R.drawable.spinner_selector);
        return convertView;
    }

    class ViewHolder {
        TextView textView;
        ImageView iconView;
    }
}
