/*
 * Adapter for the draggable list of a zone's items; each row shows a name, a drag handle and three
 * checkboxes. Touching the handle asks the DragStartListener to begin a drag. An ItemTouchHelper
 * callback then calls onItemMove and onItemDismiss, which reorder or remove entries in the
 * ZoneItemList and notify the view. Checkbox changes write straight into the ZoneItem at the row's
 * current position. The adapter edits the list it was given in place, so whoever passed that list
 * sees every change.
 */
package com.calldorado.android.ui.debugDialogItems.waterfall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.view.MotionEventCompat;
import com.zentarel.Logger;
import com.calldorado.android.R;
import com.calldorado.data.ZoneItem;
import com.calldorado.data.ZoneItemList;

import java.util.Collections;

/**
 * Declared with the raw adapter type, so onBindViewHolder casts each holder to ItemViewHolder.
 */
public class RecyclerListAdapter extends RecyclerView.Adapter implements ItemTouchAdapter {

    private static final String TAG = RecyclerListAdapter.class.getSimpleName();
    /**
     * Called with the holder whose handle received ACTION_DOWN.
     */
    final DragStartListener dragListener;
    /**
     * May be null, in which case getItemCount reports 0; it is replaced wholesale by setItems.
     */
    ZoneItemList items;
    private Context context;

    public RecyclerListAdapter(Context context, ZoneItemList items,
            DragStartListener dragListener) {
        this.context = context;
        this.items = items;
        this.dragListener = dragListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cdo_item_waterfall, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final ItemViewHolder itemHolder = (ItemViewHolder) holder;

        final ZoneItem item = items.get(position);

        itemHolder.title.setText(item.getName());

        // Starting the drag on ACTION_DOWN lets the handle drag at once without a long press, and
        // returning false leaves the event to other handlers.
        itemHolder.handle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(itemHolder);
                }
                return false;
            }
        });

        // Each listener is attached before setChecked. Restoring the box therefore fires the new
        // listener and writes the same value back to this row's item, not to the item a recycled
        // holder showed before. The position is read with getAdapterPosition at change time, so it
        // follows later moves rather than the position bound here.
        itemHolder.getNfCheckBox()
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (items != null) {
                            ZoneItem item = items.get(itemHolder.getAdapterPosition());
                            item.setNf(b);
                        }
                    }
                });
        itemHolder.getNfCheckBox().setChecked(item.isNf());

        itemHolder.getTestAdCheckBox()
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (items != null) {
                            ZoneItem item = items.get(itemHolder.getAdapterPosition());
                            item.setTestAd(b);
                        }
                    }
                });

        itemHolder.getTestAdCheckBox().setChecked(item.isTestAd());

        itemHolder.getNetworkCheckBox()
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (items != null) {
                            ZoneItem item = items.get(itemHolder.getAdapterPosition());
                            item.setNetwork(b);
                        }
                    }
                });
        itemHolder.getNetworkCheckBox().setChecked(item.isNetwork());

    }

    @Override
    public void onItemDismiss(int position) {

        // Removes the swiped row; every row below it shifts up by one position.
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {

        // Swaps the two entries and animates the move; for example, on [A, B, C] a move from 0 to
        // 1 gives [B, A, C].
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Changes the listData for the recyclerview
     *
     * @param items Listdata
     */
    public final void setItems(ZoneItemList items) {
        // Rebinds every row; from then on moves, swipes and checkboxes edit this new list in
        // place.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Clears all items in the recyclerview
     */
    public final void clearItems() {

        // Removes from the front size times and then sends one range notification. With 3 items,
        // index 0 is removed three times and rows 0 to 2 are reported removed. An empty list does
        // nothing and logs nothing.
        final int size = items.size();
        if (size > 0) {
            Logger.logDebug(TAG, "Clearing size is " + String.valueOf(size));
            for (int i = 0; i < size; i++) {
                items.remove(0);
            }
            notifyItemRangeRemoved(0, size);
        }
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public final TextView title;
        public final ImageView handle;
        private CheckBox nfCheckBox;
        private CheckBox testAdCheckBox;
        private CheckBox networkCheckBox;

        /**
         * Finds the row's views once in the item layout so every later bind reuses them.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.text);
            handle = (ImageView) itemView.findViewById(R.id.handle);
            nfCheckBox = itemView.findViewById(R.id.item_waterfall_nf_cb);

            testAdCheckBox = itemView.findViewById(R.id.item_waterfall_test_ad_cb);

            networkCheckBox = itemView.findViewById(R.id.item_waterfall_network_cb);
        }

        public final CheckBox getNfCheckBox() {
            return nfCheckBox;
        }

        public final CheckBox getTestAdCheckBox() {
            return testAdCheckBox;
        }

        public final CheckBox getNetworkCheckBox() {
            return networkCheckBox;
        }
    }
}
