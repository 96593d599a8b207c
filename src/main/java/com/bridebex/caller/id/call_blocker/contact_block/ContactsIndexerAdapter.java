/*
 * Shows contacts as a list grouped under one-letter header rows, with a fast-scroll section index,
 * checkbox selection and a text filter. The constructor builds sections from each name's first
 * character. It also builds a flat displayList of header strings interleaved with CallLogItem rows
 * and records each header's row in alphaIndexer. getView tells headers from contacts by the
 * entry's type and switches one shared layout between them. Checkbox changes update selectedItems
 * and then call the ContactListener. ArrayFilter replaces displayList with matching contacts,
 * after which the section methods find rows by each row's first letter rather than by header
 * positions.
 */
package com.bridebex.caller.id.call_blocker.contact_block;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zentarel.Logger;
import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.call_blocker.call_log.CallLogItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class ContactsIndexerAdapter extends BaseAdapter implements Filterable, SectionIndexer {
    private static final String TAG = "ContactsIndexerAdapter";
    private Context context;
    private ArrayList<CallLogItem> callBlockerList, selectedItems;
    /**
     * Maps each section letter to the row of its header in the unfiltered displayList.
     */
    private HashMap<String, Integer> alphaIndexer;
    private String[] sections;
    /**
     * Rows shown by the list: String entries are headers and CallLogItem entries are contacts;
     * filtering swaps in a new list.
     */
    private ArrayList<Object> displayList;
    /**
     * Snapshot of the full displayList taken on the first filter run; every later query filters
     * this snapshot, not the current results.
     */
    private ArrayList<Object> filteredDisplayList;
    private ContactListener contactListener;
    private ArrayFilter mFilter;
    private ArrayList<String> nameList, numberList;

    /**
     * Called after each checkbox toggle, once selectedItems already reflects the change.
     */
    public interface ContactListener {
        void onSelectionChanged();
    }

    public ContactsIndexerAdapter(Context context, ArrayList<CallLogItem> callBlockerList, ContactListener contactListener) {
        this.context = context;
        selectedItems = new ArrayList<>();
        this.callBlockerList = callBlockerList;
        this.contactListener = contactListener;

        alphaIndexer = new HashMap<>();

        int size = callBlockerList.size();
        // Collects the first letters; each letter's position in displayList is set below. Every
        // name must be non-null and non-empty, or substring throws.
        for (int i = size - 1; i >= 0; i--) {
            CallLogItem el = callBlockerList.get(i);
            alphaIndexer.put(el.getName().substring(0, 1), i);
        }

        Set<String> keys = alphaIndexer.keySet();

        ArrayList<String> sectionList = new ArrayList<>();

        for (String key : keys) {
            sectionList.add(key);
        }

        // Natural String order is case-sensitive, so a lowercase initial sorts after every
        // uppercase one.
        Collections.sort(sectionList);

        sections = new String[sectionList.size()];
        sectionList.toArray(sections);

        displayList = new ArrayList<>();

        for (String sectionHeader : sectionList) {
            // A section starts at its header row, e.g. [Ann, Bob] give A→0 and B→2.
            alphaIndexer.put(sectionHeader, displayList.size());
            displayList.add(sectionHeader);
            // Each contact lands under the header equal to its first character, keeping
            // callBlockerList order within the section.
            for (CallLogItem contactClass : callBlockerList) {
                if (contactClass.getName().startsWith(sectionHeader))
                    displayList.add(contactClass);
            }
        }

        nameList = new ArrayList<>();
        numberList = new ArrayList<>();
        for (CallLogItem item: callBlockerList) {
            nameList.add(item.getName());
            numberList.add(item.getNumber());
        }
    }

    @Override
    public int getPositionForSection(int section) {
        // Scans from the requested section onward and returns the first row whose letter matches,
        // which works whether or not header rows survived filtering. For example, with sections
        // [A, B] and a filtered list holding only Bob, section 0 finds no A row and returns 0
        // through B. If no row matches, it returns the last row, or 0 on an empty list.
        for (int s = section; s < sections.length; s++) {
            for (int i = 0; i < displayList.size(); i++) {
                if (sections[s].equals(sectionKey(displayList.get(i))))
                    return i;
            }
        }
        return Math.max(0, displayList.size() - 1);
    }

    /**
     * A contact's key is the first character of its name and a header's key is its own text, so
     * both compare against the section strings.
     */
    private String sectionKey(Object o) {
        return o instanceof CallLogItem ? ((CallLogItem) o).getName().substring(0, 1) : (String) o;
    }

    @Override
    public int getSectionForPosition(int position) {
        Logger.logDebug("getSectionForPosition", "called pos: " + position);
        // An in-range row maps directly to the index of its letter in sections.
        if (position >= 0 && position < displayList.size()) {
            int index = Arrays.asList(sections).indexOf(sectionKey(displayList.get(position)));
            if (index >= 0)
                return index;
        }
        // Out-of-range positions fall back to header starts and pick the last section whose header
        // row is at or before the position; e.g. A→0, C→4 and position 9 give 1.
        int section = 0;
        while (section + 1 < sections.length && alphaIndexer.get(sections[section + 1]) <= position) {
            section++;
        }
        return section;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getCount() {
        return displayList.size();
    }

    @Override
    public Object getItem(int position) {
        return displayList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // One layout serves both kinds of row, so the type of the entry decides which half is
        // shown.
        boolean isHeader = getItem(position) instanceof String;
        final ContactViewHolder viewHolder;
        View v = convertView;

        if (v == null) {
            viewHolder = new ContactViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.list_item_call_log, null, false);

            //header
            viewHolder.headerLayout = (LinearLayout) v.findViewById(R.id.list_item_header_ll);
            viewHolder.headerView = (TextView) v.findViewById(R.id.list_item_header_tv);

            //contacts
            viewHolder.contentLayout = (LinearLayout) v.findViewById(R.id.list_item_call_log_ll);
            viewHolder.nameView = (TextView) v.findViewById(R.id.list_item_call_log_name_tv);
            viewHolder.iconView = (ImageView) v.findViewById(R.id.list_item_call_log_iv);
            viewHolder.numberView = (TextView) v.findViewById(R.id.list_item_call_log_number_tv);
            viewHolder.checkBox = (CheckBox) v.findViewById(R.id.list_item_call_log_cb);
            viewHolder.divider = v.findViewById(R.id.list_item_call_log_divider);

            v.setTag(viewHolder);
        } else {
            viewHolder = (ContactViewHolder) v.getTag();
            // Cleared before setChecked below so that a recycled row's old listener does not
            // change the previous contact's selection.
            viewHolder.checkBox.setOnCheckedChangeListener(null);
        }

        Logger.logDebug(TAG, "isHeader " + isHeader);

        if (isHeader) {
            String headerTitle = (String) getItem(position);

            if (headerTitle == null)
                return v;

            viewHolder.headerLayout.setVisibility(View.VISIBLE);
            viewHolder.contentLayout.setVisibility(View.GONE);
            viewHolder.headerView.setText(headerTitle);
        } else {
            final CallLogItem item = (CallLogItem) getItem(position);

            if (item == null)
                return v;

            viewHolder.contentLayout.setVisibility(View.VISIBLE);
            viewHolder.headerLayout.setVisibility(View.GONE);

            // Contact rows never show the call-type icon.
            viewHolder.iconView.setVisibility(View.GONE);
            viewHolder.nameView.setText(item.getName());

            viewHolder.numberView.setText(item.getNumber());

            // Unfocusable so that the row can still take list item clicks.
            viewHolder.checkBox.setFocusable(false);
            viewHolder.checkBox.setChecked(item.isSelected());

            viewHolder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.setSelected(isChecked);
                    if (isChecked)
                        selectedItems.add(item);
                    else
                        selectedItems.remove(item);

                    // Runs after selectedItems is updated, so the listener sees the new selection
                    // through getSelectedItems.
                    contactListener.onSelectionChanged();
                }
            });
        }

        return v;
    }

    class ContactViewHolder {
        LinearLayout contentLayout, headerLayout;
        TextView nameView, headerView;
        ImageView iconView;
        TextView numberView;
        CheckBox checkBox;
        View divider;
    }

    /**
     * Returns the adapter's live list, which the checkbox listeners keep changing.
     */
    public ArrayList<CallLogItem> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public Filter getFilter() {
        // One filter instance is created on the first request and then reused.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ArrayFilter extends Filter {
        /**
         * Guards the snapshot copy and the copy handed out for an empty query.
         */
        private Object lock = new Object();

        private ArrayFilter() {}

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            Logger.logDebug(TAG, "performFiltering ");
            // The snapshot is taken before any result is published, so it holds the full list with
            // headers.
            if (filteredDisplayList == null) {
                synchronized (lock) {
                    Logger.logDebug(TAG, "performFiltering listCopy lock");
                    filteredDisplayList = new ArrayList<Object>(displayList);
                }
            }

            // A null or empty query returns a copy of the whole snapshot, headers included.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    Logger.logDebug(TAG, "performFiltering results.values lock");
                    ArrayList<Object> list = new ArrayList<Object>(filteredDisplayList);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                String prefixString = prefix.toString().toLowerCase();

                // A query starting with "+" loses every plus. One starting with "00" loses that
                // leading "00", so "0090" becomes "90".
                if (prefixString.startsWith("+"))
                    prefixString = prefixString.replaceAll("\\+", "");
                else if (prefixString.startsWith("00"))
                    prefixString = prefixString.substring(2);

                Logger.logDebug(TAG, "performFiltering adding.values lock");
                ArrayList<Object> contactList = filteredDisplayList;

                int count = contactList.size();

                final ArrayList<Object> newValues = new ArrayList<Object>(count);

                for (int i = 0; i < count; i++) {
                    Object listObj = contactList.get(i);

                    // Header rows are skipped, so any non-empty query yields contacts only.
                    if (!(listObj instanceof CallLogItem))
                        continue;

                    CallLogItem contact = (CallLogItem) listObj;

                    final String valueText = contact.getName().toLowerCase();
                    final String valuePhone = contact.getNumber().toLowerCase();


                    // First match against the whole, non-splitted value
                    if (valueText.startsWith(prefixString) || valuePhone.startsWith(prefixString)) {
                        // Whole-value matches are inserted at the front, so they come before word
                        // matches and appear in reverse list order; e.g. "an" over [Ann, Andy]
                        // gives [Andy, Ann].
                        newValues.add(0, listObj);
                    } else {
                        // A name that matches no prefix is split on single spaces, so "smi" finds
                        // "John Smith", which is then appended in list order.
                        final String[] words = contact.getName().split(" ");
                        final int wordCount = words.length;

                        // Then match against each word of the name
                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].toLowerCase().startsWith(prefixString)) {
                                newValues.add(listObj);
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            Logger.logDebug(TAG, "performFiltering publishResults");
            if (results.values != null) {
                // The cast holds because both branches of performFiltering store an
                // ArrayList<Object> in values.
                displayList = (ArrayList<Object>) results.values;
            } else {
                displayList = new ArrayList<Object>();
            }
            // An empty result calls notifyDataSetInvalidated, telling observers the data is no
            // longer valid, instead of reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
