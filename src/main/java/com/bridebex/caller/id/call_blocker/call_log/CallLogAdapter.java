/*
 * Binds a list of call log entries to rows that show a name or number, a call-type icon and a
 * checkbox, and collects the entries the user checks. getView reuses inflated rows through a view
 * holder stored as the row's tag. Each bind installs a fresh checkbox listener that writes the
 * checked state into the item and adds the item to or removes it from selectedItems.
 * getSelectedItems hands out that same list.
 */
package com.bridebex.caller.id.call_blocker.call_log;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridebex.arayan.cia.engelle.R;

import java.util.ArrayList;

public class CallLogAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<CallLogItem> callBlockerList;
    /**
     * Changed only by the checkbox listeners; removal goes through CallLogItem.equals, so it drops
     * the first entry with the same number.
     */
    private ArrayList<CallLogItem> selectedItems;

    public CallLogAdapter(Context mContext, ArrayList<CallLogItem> callBlockerList) {
        this.mContext = mContext;
        this.callBlockerList = callBlockerList;
        selectedItems = new ArrayList<CallLogItem>();
    }

    @Override
    public int getCount() {
        return callBlockerList.size();
    }

    @Override
    public CallLogItem getItem(int position) {
        return callBlockerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CallLogViewHolder viewHolder;
        View v = convertView;

        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.list_item_call_log, null, false);

            viewHolder = new CallLogViewHolder();
            viewHolder.nameView = (TextView) v.findViewById(R.id.list_item_call_log_name_tv);
            viewHolder.iconView = (ImageView) v.findViewById(R.id.list_item_call_log_iv);
            viewHolder.numberView = (TextView) v.findViewById(R.id.list_item_call_log_number_tv);
            viewHolder.checkBox = (CheckBox) v.findViewById(R.id.list_item_call_log_cb);
            viewHolder.divider = v.findViewById(R.id.list_item_call_log_divider);

            v.setTag(viewHolder);
        } else {
            viewHolder = (CallLogViewHolder) v.getTag();
            // A recycled row still carries the previous item's listener. Clearing it first stops
            // setChecked below from writing this row's state into the old item and its selection.
            viewHolder.checkBox.setOnCheckedChangeListener(null);
        }

        final CallLogItem item = getItem(position);
        if (item == null)
            return v;

        // A null or empty name, or the literal text "null" in any case, falls back to showing the
        // number.
        if (item.getName() != null && !item.getName().equalsIgnoreCase("") && !item.getName().equalsIgnoreCase("null"))
            viewHolder.nameView.setText(item.getName());
        else
            viewHolder.nameView.setText(item.getNumber());

        // 0 = missed, 1 = outgoing, 2 = incoming
        switch (item.getType()) {
            // Any other type matches no case, so the icon keeps whatever image the view already
            // had.
            case 0:
                viewHolder.iconView.setImageResource(R.drawable.ic_call_missed);
                break;
            case 1:
                viewHolder.iconView.setImageResource(R.drawable.ic_call_out);
                break;
            case 2:
                viewHolder.iconView.setImageResource(R.drawable.ic_call_in);
                break;
        }

        viewHolder.numberView.setText(item.getNumber());

        // Keeping the checkbox unfocusable lets the list row itself still receive item clicks.
        viewHolder.checkBox.setFocusable(false);
        viewHolder.checkBox.setChecked(item.isSelected());

        // The listener captures this row's item, so a toggle marks that item and keeps
        // selectedItems in step with its selected flag.
        viewHolder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setSelected(isChecked);
                if (isChecked)
                    selectedItems.add(item);
                else
                    selectedItems.remove(item);
            }
        });

        return v;
    }


    /**
     * Returns the adapter's own list, not a copy, so later checkbox changes show up in it.
     */
    public ArrayList<CallLogItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Caches the row's child views so that rebinding a recycled row skips the findViewById
     * lookups.
     */
    class CallLogViewHolder {
        TextView nameView;
        ImageView iconView;
        TextView numberView;
        CheckBox checkBox;
        View divider;
    }
}
