/*
 * Shows the entries of a CallBlockerList in a list view. Each row is inflated once and then
 * recycled through a view holder kept in the view's tag. A row is either a header showing only the
 * item's label, or a content row with an icon, a title, an optional description and an optional
 * action area. The action area holds either a switch or a tappable label. Switch changes are
 * written to the item before ActionListener.onItemToggled is called, a label tap calls
 * onReplacementClick, and rows of type 7 show a count and call onCountClick when tapped.
 */
package com.bridebex.caller.id.call_blocker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bridebex.arayan.cia.engelle.R;

public class CallBlockerMainAdapter extends BaseAdapter {

    /**
     * Used only to get a LayoutInflater for new rows.
     */
    private Context mContext;
    private ActionListener actionListener;
    private CallBlockerList callBlockerList;

    /**
     * Callbacks fired from row widgets; onItemToggled receives the item after its enabled flag has
     * already been changed.
     */
    public interface ActionListener {
        void onItemToggled(CallBlockerItem item, boolean enabled);
        void onReplacementClick();
        void onCountClick();
    }

    public CallBlockerMainAdapter(Context context, CallBlockerList callBlockerList, ActionListener actionListener) {
        mContext = context;
        this.callBlockerList = callBlockerList;
        this.actionListener = actionListener;
    }

    @Override
    public int getCount() {
        // Reads the list on every call, so the list must not be null.
        return callBlockerList.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are added or removed.
        return position;
    }

    @Override
    public CallBlockerItem getItem(int position) {
        return callBlockerList.get(position);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        CallBlockerViewHolder viewHolder;

        // A null view means no row is available for reuse: one is inflated and its child views are
        // cached in a holder kept as the tag, so recycled rows skip the lookups.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.list_item_call_blocker_main, null, false);

            viewHolder = new CallBlockerViewHolder();
            viewHolder.contentLayout =  (LinearLayout)view.findViewById(R.id.list_item_call_blocker_main_content_ll);
            viewHolder.iconImage =      (ImageView)view.findViewById(R.id.call_blocker_list_icon_iv);
            viewHolder.titleText =      (TextView)view.findViewById(R.id.call_blocker_list_switch_header);
            viewHolder.countText =      (TextView)view.findViewById(R.id.call_blocker_list_switch_header_count);
            viewHolder.descriptionText =(TextView)view.findViewById(R.id.call_blocker_list_switch_description);
            viewHolder.toggleSwitch =   (Switch)view.findViewById(R.id.call_blocker_list_switch_switch);
            viewHolder.replacementText =(TextView)view.findViewById(R.id.call_blocker_list_switch_replacement_tv);
            viewHolder.headerLayout=    (LinearLayout)view.findViewById(R.id.list_item_call_blocker_main_header_ll);
            viewHolder.headerText =     (TextView)view.findViewById(R.id.call_blocker_list_item_header_tv);
            viewHolder.actionFrame =    (FrameLayout)view.findViewById(R.id.call_blocker_list_action_fl);
            viewHolder.separator =      view.findViewById(R.id.call_blocker_list_separator);

            view.setTag(viewHolder);
        } else {
            viewHolder = (CallBlockerViewHolder)view.getTag();
        }

        final CallBlockerItem item = getItem(i);

        // A null entry returns the view untouched, so a recycled view keeps whatever the previous
        // row put into it.
        if (item == null) {
            return view;
        }

        // Header and content parts live in the same layout, so each branch sets both visibilities;
        // a recycled view may arrive in either state.
        if (item.isHeader()) {
            viewHolder.contentLayout.setVisibility(View.GONE);
            viewHolder.headerLayout.setVisibility(View.VISIBLE);

            viewHolder.headerText.setText(item.getLabel());
        } else {
            viewHolder.contentLayout.setVisibility(View.VISIBLE);
            viewHolder.headerLayout.setVisibility(View.GONE);

            viewHolder.iconImage.setImageResource(item.getIconResId());
            viewHolder.titleText.setText(item.getTitle());

            // Only null hides the description line; an empty string still shows it.
            if (item.getDescription() == null) {
                viewHolder.descriptionText.setVisibility(View.GONE);
            } else {
                viewHolder.descriptionText.setVisibility(View.VISIBLE);
                viewHolder.descriptionText.setText(item.getDescription());
            }

            if (item.hasAction()) {
                viewHolder.actionFrame.setVisibility(View.VISIBLE);

                if (item.hasSwitch()) {
                    viewHolder.toggleSwitch.setVisibility(View.VISIBLE);
                    viewHolder.replacementText.setVisibility(View.GONE);
                    // The old listener is removed before setChecked; otherwise setting the state
                    // on a recycled switch would fire the previous row's listener and change that
                    // item without any tap.
                    viewHolder.toggleSwitch.setOnCheckedChangeListener(null);
                    viewHolder.toggleSwitch.setChecked(item.isEnabled());

                    viewHolder.toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            // The item is updated first, so the listener and any later redraw of
                            // this row see the new state.
                            item.setEnabled(b);
                            actionListener.onItemToggled(item, b);
                        }
                    });
                } else {
                    viewHolder.toggleSwitch.setVisibility(View.GONE);
                    viewHolder.replacementText.setVisibility(View.VISIBLE);
                    viewHolder.replacementText.setText(item.getLabel());
                    viewHolder.replacementText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            actionListener.onReplacementClick();
                        }
                    });
                }
            } else {
                viewHolder.actionFrame.setVisibility(View.GONE);
            }
        }

        // Runs after both branches, so header and content rows of type 1 or 2 alike get the
        // separator.
        if (item.getType() == 1 || item.getType() == 2) {
            viewHolder.separator.setVisibility(View.VISIBLE);
        } else {
            viewHolder.separator.setVisibility(View.GONE);
        }

        if (item.getType() == 7) {
            // Type 7 rows make the whole content area clickable and show the count in parentheses,
            // e.g. a count of 12 gives "(12)".
            viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionListener.onCountClick();
                }
            });
            viewHolder.countText.setVisibility(View.VISIBLE);
            viewHolder.countText.setText("(" + item.getCount() + ")");
        } else {
            // setOnClickListener makes a view clickable, but passing null does not undo that, so
            // clickable is cleared by hand for views that showed a type 7 row before.
            viewHolder.contentLayout.setOnClickListener(null);
            viewHolder.contentLayout.setClickable(false);
            viewHolder.countText.setVisibility(View.GONE);
        }

        return view;
    }

    class CallBlockerViewHolder {
        LinearLayout contentLayout;
        ImageView iconImage;
        TextView titleText;
        TextView countText;
        TextView descriptionText;
        Switch toggleSwitch;
        TextView replacementText;
        LinearLayout headerLayout;
        TextView headerText;
        FrameLayout actionFrame;
        View separator;
    }

    public CallBlockerList getCallBlockerList() {
        return callBlockerList;
    }

    /**
     * Only swaps the reference; notifyDataSetChanged must follow for the list to redraw.
     */
    public void setCallBlockerList(CallBlockerList callBlockerList) {
        this.callBlockerList = callBlockerList;
    }
}
