/*
 * Base RecyclerView adapter that holds a loading flag and makes subclasses report their item count
 * through getCount.
 */
package com.zentarel;

import android.support.v7.widget.RecyclerView;

public abstract class LoadMoreAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {

    private boolean loading = false;

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public abstract int getCount();
}
