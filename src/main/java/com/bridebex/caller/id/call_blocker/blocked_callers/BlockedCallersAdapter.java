/*
 * Lists blocked callers in two sections, the user's own block list and common spammers, each under
 * a text header, with a placeholder text when both are empty. setLists rebuilds the shared
 * displayList from the two source lists for one of four list types. A tap on a header flips the
 * open state of its section and calls setLists with the type that matches the new pair of flags.
 * Caller rows show name and number and pass their item to ContactUnblockListener when the delete
 * icon is tapped. getFilter's SearchFilter filters a snapshot of the current rows by name or
 * number prefix on a worker thread and swaps the result in as displayList. setLists and the filter
 * both lock on the adapter itself.
 */
package com.bridebex.caller.id.call_blocker.blocked_callers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentarel.DeviceUtils;
import com.zentarel.Logger;
import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.call_blocker.call_log.CallLogItem;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class BlockedCallersAdapter extends BaseAdapter implements Filterable {
    private static final String TAG = "BlockedCallersAdapter";

    /**
     * Values accepted by setLists; they choose which sections' items are included, while the
     * headers are added for all four.
     */
    public static final int LIST_TYPE_ALL = 0;
    public static final int LIST_TYPE_MY_LIST = 1;
    public static final int LIST_TYPE_TOP_SPAMMERS = 2;
    public static final int LIST_TYPE_NONE = 4;

    public interface ContactUnblockListener {
        void onUnblockRequested(CallLogItem contact);
    }

    private Context context;
    private ContactUnblockListener contactListener;
    /**
     * Mixed rows: String entries are headers or the empty placeholder, CallLogItem entries are
     * callers; getView and the filter tell them apart by type.
     */
    private ArrayList<Object> displayList;
    /**
     * Holds the rows as they were when the first search after the last setLists began; null means
     * the next search copies displayList again.
     */
    private ArrayList<Object> backupDisplayList;
    /**
     * setLists calls isEmpty on both source lists, so neither may be null.
     */
    private ArrayList<CallLogItem> myBlockList;
    private ArrayList<CallLogItem> commonSpammersList;
    private SearchFilter mFilter;
    /**
     * Open state of the own and spammer sections; both start true to match the LIST_TYPE_ALL build
     * in the constructor.
     */
    private boolean myListOpen = true;
    private boolean topListOpen = true;

    public BlockedCallersAdapter(Context context, ArrayList<CallLogItem> myBlockList, ArrayList<CallLogItem> commonSpammersList, ContactUnblockListener contactListener) {
        this.context = context;
        this.contactListener = contactListener;
        this.myBlockList = myBlockList;
        this.commonSpammersList = commonSpammersList;

        setLists(LIST_TYPE_ALL);
    }

    /**
     * Rebuilds displayList in place from the two source lists. If both lists are empty, a single
     * placeholder text is shown whatever listType is. Otherwise every list type starts with the
     * own-list header, and the spammers header follows the own section when there are spammers.
     */
    public void setLists(int listType) {
        // Locked on the adapter, so a search cannot copy displayList while it is half rebuilt.
        synchronized (this) {
        // The next search starts from the rebuilt list, not from an older copy.
        backupDisplayList = null;
        if (this.displayList == null) {
            this.displayList = new ArrayList<>();
        } else {
            // Cleared in place; after a search this is the list the filter published, which is
            // then reused.
            displayList.clear();
        }
        if (myBlockList.isEmpty() && commonSpammersList.isEmpty()) {
            displayList.add(context.getString(R.string.blocked_list_empty));
        } else {
            // A value outside the four cases adds nothing and leaves displayList empty.
            switch (listType) {
                // Example: 2 own items and 3 spammers give own header, 2 items, spammers header
                // and 3 items, 7 rows in all; with no spammers the second header is left out.
                case LIST_TYPE_ALL:
                    displayList.add(context.getString(R.string.blocked_list_own_header));
                    displayList.addAll(myBlockList);
                    if (!commonSpammersList.isEmpty()) {
                        displayList.add(context.getString(R.string.blocked_list_top_header));
                    }
                    displayList.addAll(commonSpammersList);
                    break;
                // Own items only: the same lists give own header, 2 items and spammers header, 4
                // rows.
                case LIST_TYPE_MY_LIST:
                    displayList.add(context.getString(R.string.blocked_list_own_header));
                    displayList.addAll(myBlockList);
                    if (!commonSpammersList.isEmpty()) {
                        displayList.add(context.getString(R.string.blocked_list_top_header));
                    }
                    break;
                // Spammer items only: own header, spammers header and 3 items for the same lists,
                // 5 rows.
                case LIST_TYPE_TOP_SPAMMERS:
                    displayList.add(context.getString(R.string.blocked_list_own_header));
                    if (!commonSpammersList.isEmpty()) {
                        displayList.add(context.getString(R.string.blocked_list_top_header));
                    }
                    displayList.addAll(commonSpammersList);
                    break;
                // Headers only, so both sections appear collapsed.
                case LIST_TYPE_NONE:
                    displayList.add(context.getString(R.string.blocked_list_own_header));
                    if (!commonSpammersList.isEmpty()) {
                        displayList.add(context.getString(R.string.blocked_list_top_header));
                    }
                    break;
            }
        }
        }
        // Called after the lock is released.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts the current rows, filtered or not.
        return displayList.size();
    }

    @Override
    public Object getItem(int i) {
        return displayList.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // 1 marks a text row and 0 a caller row; both use the same layout with one part hidden.
        int viewType = 0;
        if (getItem(i) instanceof String) {
            viewType = 1;
        } else {
            viewType = 0;
        }

        ViewHolder holder;

        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.list_item_blocked_callers, null, false);


            holder.headerLayout = (LinearLayout)view.findViewById(R.id.list_item_header_ll);
            holder.headerText = (TextView)view.findViewById(R.id.list_item_header_tv);
            holder.callersLayout = (LinearLayout)view.findViewById(R.id.list_item_blocked_callers_ll);
            holder.nameText = (TextView)view.findViewById(R.id.list_item_blocked_callers_name_tv);
            holder.deleteIcon = (ImageView)view.findViewById(R.id.list_item_blocked_callers_delete_iv);
            holder.numberText = (TextView)view.findViewById(R.id.list_item_blocked_callers_number_tv);
            holder.divider = view.findViewById(R.id.list_item_call_log_divider);

            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
            // A recycled view may carry the delete listener of another caller; it is dropped here
            // and set again below for caller rows.
            holder.deleteIcon.setOnClickListener(null);
        }

        if (viewType != 0) {

            String txt = (String) getItem(i);

            if (txt == null) {
                return view;
            }

            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.callersLayout.setVisibility(View.GONE);

            holder.headerText.setText(txt);

            // The section is chosen by comparing the shown text with the own header string,
            // ignoring case; any other text, the empty placeholder included, is handled as the
            // spammers header.
            holder.headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The text is read at tap time, so it reflects whatever row this recycled view
                    // shows then.
                    if (holder.headerText.getText().toString().equalsIgnoreCase(context.getString(R.string.blocked_list_own_header))) {
                        // The new list type follows from the flags after the tap: both open gives
                        // ALL, only own gives MY_LIST, only spammers gives TOP_SPAMMERS and
                        // neither gives NONE. Example: with both open, a tap on the own header
                        // gives TOP_SPAMMERS and sets myListOpen to false.
                        if (myListOpen && topListOpen) {
                            setLists(LIST_TYPE_TOP_SPAMMERS);
                            myListOpen = false;
                        } else if (myListOpen && !topListOpen){
                            setLists(LIST_TYPE_NONE);
                            myListOpen = false;
                        } else if (!myListOpen && topListOpen) {
                            setLists(LIST_TYPE_ALL);
                            myListOpen = true;
                        } else {
                            setLists(LIST_TYPE_MY_LIST);
                            myListOpen = true;
                        }
                    }
                    else {
                        // Same table for the spammers header, flipping topListOpen instead; e.g.
                        // own closed and spammers open, a tap gives NONE.
                        if (myListOpen && topListOpen) {
                            setLists(LIST_TYPE_MY_LIST);
                            topListOpen = false;
                        } else if (myListOpen && !topListOpen) {
                            setLists(LIST_TYPE_ALL);
                            topListOpen = true;
                        } else if (!myListOpen && topListOpen) {
                            setLists(LIST_TYPE_NONE);
                            topListOpen = false;
                        } else {
                            setLists(LIST_TYPE_TOP_SPAMMERS);
                            topListOpen = true;
                        }
                    }
                }
            });
        } else {

            final CallLogItem callLog = (CallLogItem)getItem(i);

            if (callLog == null) {
                return view;
            }
            holder.callersLayout.setVisibility(View.VISIBLE);
            holder.headerLayout.setVisibility(View.GONE);

            // A name counts as missing when it is null, empty or the text "null" in any case; the
            // number is tested the same way.
            if (callLog.getName() == null || callLog.getName().equalsIgnoreCase("") || callLog.getName().equalsIgnoreCase("null")) {
                if (callLog.getNumber() == null || callLog.getNumber().equalsIgnoreCase("") || callLog.getNumber().equalsIgnoreCase("null")) {
                    holder.nameText.setText("");
                    // Neither name nor number: a blank name line and no number line.
                    holder.numberText.setVisibility(View.GONE);
                } else {
                    holder.numberText.setVisibility(View.VISIBLE);
                    // Numbers under four characters, e.g. "112", are shown as the name with the
                    // prefix string beneath; longer ones appear alone in the name line.
                    if (callLog.getNumber().length() < 4) {
                        holder.nameText.setText(callLog.getNumber());
                        holder.numberText.setText(context.getString(R.string.prefix));
                        holder.numberText.setVisibility(View.VISIBLE);
                    } else {
                        holder.nameText.setText(callLog.getNumber());
                        holder.numberText.setVisibility(View.GONE);
                    }
                }
            } else {
                // With a name, the number goes on the second line when present.
                holder.nameText.setText(callLog.getName());
                if (callLog.getNumber() == null || callLog.getNumber().equalsIgnoreCase("") || callLog.getNumber().equalsIgnoreCase("null")) {
                    holder.numberText.setVisibility(View.GONE);
                } else {
                    holder.numberText.setVisibility(View.VISIBLE);
                    holder.numberText.setText(callLog.getNumber());
                }

            }

            // Hands this row's item to the listener; the adapter removes nothing from its lists
            // itself.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    contactListener.onUnblockRequested(callLog);
                }
            });
        }

        return view;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    static class ViewHolder {
        LinearLayout headerLayout;
        TextView headerText;
        LinearLayout callersLayout;
        TextView nameText;
        ImageView deleteIcon;
        TextView numberText;
        View divider;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so every search goes through the same filter instance.
        if (mFilter == null) {
            mFilter = new SearchFilter();
        }
        return mFilter;
    }

    class SearchFilter extends Filter {
        private SearchFilter() {
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // The unfiltered list is copied on the first filtering call after setLists, and reused
            // until the next setLists.
            ArrayList<Object> backup;
            synchronized (BlockedCallersAdapter.this) {
                if (backupDisplayList == null) {
                    backupDisplayList = new ArrayList<>(displayList);
                }
                backup = backupDisplayList;
            }
            // An empty or null query restores a copy of the full snapshot, headers included.
            if (constraint == null || constraint.length() == 0) {
                results.values = new ArrayList<>(backup);
                results.count = backup.size();
            } else {

                ArrayList<Object> values = new ArrayList<>();
                // Only caller rows can match; headers and the placeholder drop out of any
                // non-empty search.
                for (Object object : backup) {
                    if (object instanceof CallLogItem) {
                        CallLogItem callLogItem = (CallLogItem)object;

                        Logger.logDebug(TAG, "filtering. constraint = " + constraint);

                        // Case-insensitive name prefix, e.g. "an" matches "Anna".
                        if (callLogItem.getName() != null && (callLogItem.getName()).toUpperCase().startsWith(constraint.toString().toUpperCase())) {
                            Logger.logDebug(TAG, "filtering name. constraint = " + constraint + ",      item.getName() = " + callLogItem.getName());
                            values.add(callLogItem);

                        } else {
                            String itemNumber = "";
                            // A constraint starting with '+' is compared with the raw number. Any
                            // other constraint is compared with the result of getBaseNumber and
                            // with the raw number.
                            if (constraint.length() <= 0 || constraint.charAt(0) != '+') {
                                itemNumber = callLogItem.getNumber();
                                if (itemNumber == null) {
                                    // With no number, the name itself goes through getBaseNumber,
                                    // so a name written like a number can match a digit query.
                                    itemNumber = getBaseNumber(callLogItem.getName());
                                } else {
                                    // Example: number "+4915123" parses to national number 15123,
                                    // so the query "151" matches through the base number although
                                    // the raw number does not.
                                    itemNumber = getBaseNumber(callLogItem.getNumber());
                                }
                            } else {
                                // For a '+' query both tests below compare the raw number.
                                itemNumber = callLogItem.getNumber();
                            }
                            Logger.logDebug(TAG, "filtering. baseNumber = " + itemNumber + ",     filtering. constraint = " + constraint);
                            // Either the base number or the raw number may start with the query;
                            // e.g. "0151" matches a raw "01511234", which getBaseNumber also
                            // returns unchanged.
                            if ((itemNumber != null && itemNumber.startsWith(constraint.toString()))
                                    || (callLogItem.getNumber() != null && callLogItem.getNumber().startsWith(constraint.toString()))) {
                                Logger.logDebug(TAG, "filtering number. constraint = " + constraint + ",      item.getNumber() = " + callLogItem.getNumber());
                                values.add(callLogItem);
                            }
                        }
                    }
                }
                results.values = values;
                results.count = values.size();
            }
            return results;
        }

        /**
         * Numbers starting with '+', "00" or '(' go through parsing or prefix stripping. Any other
         * number, a national one with its trunk zero included, comes back unchanged. Null or
         * single-character input gives null.
         */
        public String getBaseNumber(String number) {
            if (number != null && number.length() > 1) {
                // The length check above keeps substring(0, 2) from throwing.
                if (number.charAt(0) == '+' || number.substring(0, 2).equals("00")
                        || number.charAt(0) == '(') {
                    try {
                        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
                        // The region argument is empty, so the number must carry its own country
                        // code to parse; otherwise the catch below takes over.
                        Phonenumber.PhoneNumber parsedNumber = util.parse(number, "");
                        String countryCode = "" + parsedNumber.getCountryCode();
                        // The national number is a long, so it comes back as plain digits with no
                        // leading zero.
                        String basePhone = "" + parsedNumber.getNationalNumber();
                        return basePhone;
                    } catch (NumberParseException e) {
                        // Parsing failed: strip a known country code prefix by hand
                        if (DeviceUtils.countryCodes == null) {
                            // Fills the shared country code map the first time it is needed.
                            DeviceUtils.getAllCountries();
                        }
                        // Codes are tried in the map's iteration order, and the first entry that
                        // matches decides the result.
                        Iterator iterator = DeviceUtils.countryCodes.entrySet().iterator();

                        while(iterator.hasNext()) {
                            Map.Entry<?, ?> entry = (Map.Entry<?, ?>)iterator.next();
                            String countryCode = "" + entry.getValue();
                            // 43 is the char code of '+'. With code "49": "+4915" gives "15" here
                            // and "004915" gives "15" from the next branch. The single-'0' branch
                            // after that matches no code, as no code starts with 0.
                            if (number.charAt(0) == 43 && number.length() > countryCode.length() && number.substring(1, countryCode.length() + 1).equals(countryCode)) {
                                return number.substring(countryCode.length() + 1);
                            } else if (number.substring(0, 2).equals("00") && number.length() > countryCode.length() + 1 && number.substring(2, countryCode.length() + 2).equals(countryCode)) {
                                return number.substring(countryCode.length() + 2);
                            } else if (number.substring(0, 1).equals("0") && number.length() > countryCode.length() + 1 && number.substring(1, countryCode.length() + 1).equals(countryCode)) {
                                return number.substring(countryCode.length() + 1);
                            } else if (number.charAt(0) == '(' && number.contains(")") && number.length() > number.indexOf(')') && number.substring(0, number.indexOf(')')).contains(countryCode)) {
                                return number.substring(number.indexOf(')') + 1);
                            }
                        }
                        // No code matched: null, so only the raw number can match in
                        // performFiltering.
                        return null;
                    }
                } else {
                    return number;
                }
            } else {
                return null;
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering; the result list becomes displayList,
            // while backupDisplayList keeps the snapshot for later searches.
            if (results.values != null) {
                displayList = (ArrayList<Object>) results.values;
            } else {
                displayList = new ArrayList<>();
            }

            // With no rows left, the list is told its data is invalid rather than changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    class ArrayFilter extends Filter {
        private Object lock;

        private ArrayFilter () {
            lock = new Object();
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            Logger.logDebug(TAG, "performFiltering ");

            if (backupDisplayList == null) {
                synchronized (lock) {
                    Logger.logDebug(TAG, "performFiltering listCopy lock");
                    backupDisplayList = new ArrayList<>(displayList);
                }
            }

            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    Logger.logDebug(TAG, "performFiltering results.values lock");
                    ArrayList<Object> list = new ArrayList<>(backupDisplayList);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                String prefixString = prefix.toString().toLowerCase();

                if (prefixString.startsWith("+")) {
                    prefixString = prefixString.replaceAll("\\+", "");
                } else if (prefixString.startsWith("00")) {
                    prefixString = prefixString.replaceAll("00", "");
                }

                final ArrayList<Object> values;

                {
                    Logger.logDebug(TAG, "performFiltering adding.values lock");
                    final ArrayList<Object> list = backupDisplayList;

                    final int count = list.size();
                    final ArrayList<Object> newValues = new ArrayList<>(count);

                    for (int i = 0; i < count; i++) {
                        Object object = list.get(i);

                        if (!(object instanceof CallLogItem)) {
                            continue;
                        }

                        CallLogItem callLogItem = (CallLogItem) object;

                        if (callLogItem.getName() != null && callLogItem.getName().toLowerCase().startsWith(prefixString)) {
                            newValues.add(0, object);
                        } else if (callLogItem.getNumber() != null && callLogItem.getNumber().startsWith(prefixString)) {
                            newValues.add(0, object);
                        } else {
                            // Match the prefix against every single word of name and number
                            String[] words = new String[0];
                            if (callLogItem.getName() != null) {
                                String[] someWords = callLogItem.getName().split(" ");
                                String[] tmp = new String[words.length + someWords.length];
                                System.arraycopy(words, 0, tmp, 0, words.length);
                                System.arraycopy(someWords, 0, tmp, words.length, someWords.length);
                                words = tmp;
                            }

                            if(callLogItem.getNumber() != null) {
                                String[] someWords = callLogItem.getNumber().split(" ");
                                String[] tmp = new String[words.length + someWords.length];
                                System.arraycopy(words, 0, tmp, 0, words.length);
                                System.arraycopy(someWords, 0, tmp, words.length, someWords.length);
                                words = tmp;
                            }

                            int wordCount = words.length;

                            for(int i2 = 0; i2 < wordCount; ++i2) {
                                String word = words[i2];

                                if (word.startsWith(prefixString)) {
                                    newValues.add(object);
                                    break;
                                }
                            }
                        }
                    }

                    values = newValues;
                }

                results.values = values;
                results.count = values.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            Logger.logDebug(TAG, "performFiltering publishResults");
            //noinspection unchecked
            if (results.values != null) {
                displayList = (ArrayList<Object>) results.values;
            } else {
                displayList = new ArrayList<>();
            }

            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Swaps the source reference only; the rows change on the next setLists call.
     */
    public void setMyBlockList(ArrayList<CallLogItem> myBlockList) {
        this.myBlockList = myBlockList;
    }

    /**
     * Like setMyBlockList, for the spammer source.
     */
    public void setCommonSpammersList(ArrayList<CallLogItem> commonSpammersList) {
        this.commonSpammersList = commonSpammersList;
    }
}
