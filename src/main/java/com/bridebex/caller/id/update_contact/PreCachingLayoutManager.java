/*
 * Extends LinearLayoutManager so that RecyclerView lays out items beyond the visible area, using a
 * fixed amount of extra space.
 */
package com.bridebex.caller.id.update_contact;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A layout manager that adds some pre-caching to the end of the scroll
 */
public class PreCachingLayoutManager extends LinearLayoutManager {

    private Context context;
    private int extraSpace = -1;

    public PreCachingLayoutManager(Context context) {
        super(context);
        this.context = context;
    }

    public PreCachingLayoutManager(Context context, int extraSpace) {
        super(context);
        this.context = context;
        this.extraSpace = extraSpace;
    }

    public PreCachingLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.context = context;
    }

    /**
     * Returns the constructor's extraSpace when it is positive; the default of -1, or 0 or any
     * negative value, falls back to 600 pixels, so new PreCachingLayoutManager(context, 0) still
     * gets 600.
     */
    @Override
    public int getExtraLayoutSpace(RecyclerView.State state) {
        if (extraSpace > 0) {
            return extraSpace;
        }
        return 600;
    }
}
