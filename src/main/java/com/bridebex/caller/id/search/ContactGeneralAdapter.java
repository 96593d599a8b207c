/*
 * Shows the user's past phone searches from a SearchCache as a RecyclerView list, keeping only
 * entries whose timestamp is at or after SearchCache.getClearLogTimestamp(). The constructor fills
 * the list once through setNewUIList, and the Filter rebuilds a fresh list from the cache on every
 * query and hands it to refill. The Filter's rebuild applies the same timestamp rule as
 * setNewUIList. mUIList is the single backing list that binding, filtering, remove and refill all
 * read or change. A tap or long press on a row passes the entry bound to that row to the
 * SearchEntryListener.
 */
package com.bridebex.caller.id.search;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import com.zentarel.CachedSearch;
import android.support.v4.content.ContextCompat;
import com.zentarel.Logger;
import com.bridebex.arayan.cia.engelle.R;
import com.ivankocijan.magicviews.views.MagicTextView;

import java.util.ArrayList;

public class ContactGeneralAdapter extends RecyclerView.Adapter<ContactGeneralAdapter.ContactGeneralHolder> implements
        Filterable {
    private static final String TAG = ContactGeneralAdapter.class.getSimpleName();

    /**
     * Rows currently shown. setNewUIList and setList replace the reference, while remove and
     * refill change whichever list object it holds in place, including one handed in through
     * setList.
     */
    private ArrayList<CachedSearch> mUIList;
    private LayoutInflater mInflater;
    private SearchEntryListener mListener;
    private com.bridebex.caller.id.search.Country selectedCountry;
    private Context context;
    private SearchCache searchCache;

    public ContactGeneralAdapter(Context context, PhoneSearchFragment phoneSearchFragment, SearchEntryListener listener, SearchCache searchCache, com.bridebex.caller.id.search.Country selectedCountry) {
        // The inflater comes from the fragment's activity, not from the context parameter, so the
        // fragment must already be attached when the adapter is built.
        this.mInflater = LayoutInflater.from(phoneSearchFragment.getActivity());
        this.mListener = listener;
        this.selectedCountry = selectedCountry;
        this.context = context;
        this.searchCache = searchCache;
        // Must run after searchCache is assigned, because setNewUIList reads from it.
        setNewUIList();
    }


    /**
     * Rebuilds mUIList from the cache without calling any notify method, so a later call needs its
     * own adapter notification. Example: with a clear timestamp of 1000, an entry stamped 999 is
     * dropped and one stamped 1000 is kept.
     */
    public void setNewUIList(){
        mUIList = new ArrayList<>();
        ArrayList<CachedSearch> cacheList = searchCache.getCacheList();
        for (CachedSearch searchEntry : cacheList){
            if(searchEntry.getTimestamp() >= SearchCache.getClearLogTimestamp()){
                mUIList.add(searchEntry);
            }
        }
    }

    @Override
    public ContactGeneralHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.general_search_phone_list_item, parent, false);
        return new ContactGeneralHolder(view);
    }

    /**
     * Takes the caller's list as is, without copying it and without notifying the adapter.
     */
    public void setList(ArrayList<CachedSearch> list) {
        this.mUIList = list;
    }

    @Override
    public void onBindViewHolder(final ContactGeneralHolder holder, final int position) {
        CachedSearch performedSearch = mUIList.get(position);
        // The upper text shows the raw number and the lower text shows its formatted form.
        holder.nameText.setText(performedSearch.getPhoneNumber());
        holder.phoneText.setText(performedSearch.getFormattedPhoneNumber());

        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.round_initial_shape);
        // The color is chosen from the row position, not from the entry, so after a removal a
        // search can show in a different color.
        int contactColor = CachedSearch.getContactColor(context, position);
        drawable.setColorFilter(contactColor, PorterDuff.Mode.SRC_ATOP);
        // setBackground exists only from API 16 (Jelly Bean), so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            holder.initialsText.setBackgroundDrawable(drawable);
        } else {
            holder.initialsText.setBackground(drawable);
        }


        // Holds the entry that is at this position at bind time; both listeners below send this
        // captured entry even if the list shifts later.
        final CachedSearch search= new ArrayList<>(mUIList).get(position);

        holder.initialsText.setText(performedSearch.getInitials(search));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSearchClicked(search);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The bound position can be stale after earlier removals, so the holder's current
                // adapter position is passed to the listener instead.
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION) {
                    // With no valid position, such as during a pending layout, the press is
                    // consumed and the listener is not called.
                    return true;
                }
                mListener.onSearchRemoved(search, currentPosition);
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        return mUIList.size();
    }

    public ArrayList<CachedSearch> getmUIList() {
        return mUIList;
    }

    /**
     * pos must be a valid index into mUIList; notifyItemRemoved then lets the view animate just
     * that one row away.
     */
    public void remove(int pos) {
        this.mUIList.remove(pos);
        notifyItemRemoved(pos);
    }

    /**
     * Replaces the contents in place; null or empty input leaves the list empty. A full
     * notifyDataSetChanged follows in either case.
     */
    public void refill(ArrayList<CachedSearch> items) {
        mUIList.clear();
        if (items != null && items.size() != 0) {
            mUIList.addAll(items);
        }

        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // Android runs performFiltering on a worker thread and publishResults on the UI thread, so
        // mUIList is only changed in publishResults.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                Logger.logDebug(TAG, "filtering charsequence = " + constraint);

                FilterResults results = new FilterResults();
                // An empty or null query shows the whole history that lies after the clear
                // timestamp.
                if(constraint == null || constraint.length() == 0) {
                    Logger.logDebug(TAG, "filtering2. constraint = " + constraint + "baselist.size() = " + searchCache.getCacheList().size());
                    ArrayList<CachedSearch> tempList = new ArrayList<>();

                    for(CachedSearch entry : searchCache.getCacheList()){
                        if(entry.getTimestamp() >= SearchCache.getClearLogTimestamp()) {
                            tempList.add(entry);
                        }
                    }
                    results.values=tempList;
                    results.count=tempList.size();
                } else {
                    Logger.logDebug(TAG, "filtering1. constaint = " + constraint);
                    ArrayList<CachedSearch> list = new ArrayList<>();

                    // Keeps entries whose local number starts with the constraint, ignoring case.
                    for(CachedSearch entry : searchCache.getCacheList()){
                        // The clear timestamp applies here as well. Example: the query "55" keeps
                        // the local number "5551234" but drops "1555".
                        if(entry.getTimestamp() >= SearchCache.getClearLogTimestamp() &&
                                entry.getLocalNumber().toLowerCase().startsWith(constraint.toString().toLowerCase())){
                            list.add(entry);
                        }
                    }

                    results.values=list;
                    results.count=list.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null) {
                    // Both branches of performFiltering store a new ArrayList in values, so this
                    // cast holds.
                    refill((ArrayList<CachedSearch>) results.values);
                }
            }
        };
    }


    /**
     * Looks up the row's views once per holder so that binding only sets their values.
     */
    public class ContactGeneralHolder extends RecyclerView.ViewHolder {
        public MagicTextView initialsText;
        public MagicTextView nameText;
        public MagicTextView phoneText;
        public ImageView historyIcon;
        public ContactGeneralHolder(View itemView) {
            super(itemView);
            initialsText = (MagicTextView) itemView.findViewById(R.id.search_general_initials_text);
            nameText = (MagicTextView) itemView.findViewById(R.id.search_general_name_text);
            phoneText = (MagicTextView) itemView.findViewById(R.id.search_general_phone_text);
            historyIcon = (ImageView) itemView.findViewById(R.id.search_history_icon);
        }
    }
}
