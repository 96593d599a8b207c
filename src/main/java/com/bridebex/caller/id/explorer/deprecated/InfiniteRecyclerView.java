/*
 * Adds paging to a RecyclerView. A scroll listener watches downward scrolls and compares the last
 * visible position with the item count of a LoadMoreAdapter. When the end comes within a
 * threshold, it calls a LoadMoreListener with the next page number. Three pieces of state work
 * together: loading blocks further requests until finishLoading or setLoading(false),
 * shouldLoadMore turns paging on or off and passes that state to the adapter, and previousTotal
 * lets a shrinking count be read as a reset. The count is read only from a LoadMoreAdapter passed
 * to setAdapter, and positions only from the manager passed to setLayoutManager.
 */
package com.bridebex.caller.id.explorer.deprecated;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

import com.zentarel.LoadMoreAdapter;
import com.zentarel.LoadMoreListener;

public class InfiniteRecyclerView extends RecyclerView {

    /**
     * Number of items from the end at which the next page is requested; setLayoutManager
     * recomputes it.
     */
    private int visibleThreshold = 5;
    /**
     * Page last requested. It is raised before each onLoadMore call and set back to initialPage
     * when the item count shrinks.
     */
    private int currentPage = 0;
    /**
     * Item count seen at the last request or reset; a smaller count later means the data was
     * replaced.
     */
    private int previousTotal = 0;
    /**
     * init overwrites this with false, so the first scroll that qualifies can request a page.
     */
    private boolean loading = true;
    private boolean shouldLoadMore;
    public int initialPage = 0;
    RecyclerView.LayoutManager layoutManager;

    private LoadMoreListener loadMoreListener;
    private LoadMoreAdapter loadMoreAdapter;

    public InfiniteRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public InfiniteRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Field initializers run before the constructor body, so scrollListener is already assigned
     * when it is registered here.
     */
    private void init() {
        addOnScrollListener(scrollListener);
        this.loading = false;
        this.shouldLoadMore = true;
        this.visibleThreshold = 5;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter clears the reference, so a previous LoadMoreAdapter is no longer
        // counted or notified and the count reads as 0.
        if (adapter instanceof LoadMoreAdapter) {
            loadMoreAdapter = (LoadMoreAdapter) adapter;
        } else {
            loadMoreAdapter = null;
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        this.layoutManager = layout;
        // The threshold is counted in items, so it scales with the number of columns. The default
        // 5 with a 3-span grid becomes 15. Each call recomputes it from the default.
        visibleThreshold = 5;
        if (layout instanceof GridLayoutManager) {
            visibleThreshold *= ((GridLayoutManager) layout).getSpanCount();
        } else if (layout instanceof StaggeredGridLayoutManager) {
            visibleThreshold *= ((StaggeredGridLayoutManager) layout).getSpanCount();
        }
    }

    /**
     * Returns the largest entry, for example 9 for {7, 9, 8}, or 0 for an empty array.
     */
    public int findMax(int[] lastPositions) {
        int max = 0;
        for (int i = 0; i < lastPositions.length; i++) {
            if (i == 0) {
                max = lastPositions[i];
            } else if (lastPositions[i] > max) {
                max = lastPositions[i];
            }
        }
        return max;
    }

    private OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only downward scrolls (positive dy) can trigger a request.
            if (dy > 0) {
                // get adapter count
                int totalItemCount = 0;
                if (loadMoreAdapter != null) {
                    totalItemCount = loadMoreAdapter.getCount();
                }
                
                // get last item position
                int lastVisibleItem = 0;
                if (layoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) InfiniteRecyclerView.this.layoutManager;
                    int[] lastVisibleItemPositions = layoutManager.findLastVisibleItemPositions(null);
                    lastVisibleItem = findMax(lastVisibleItemPositions);
                } else if (layoutManager instanceof LinearLayoutManager) {
                    lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                } else if (layoutManager instanceof GridLayoutManager) {
                    lastVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                }

                // you have reset the adapter
                if (totalItemCount < previousTotal) {
                    currentPage = initialPage;
                    previousTotal = totalItemCount;
                    if (totalItemCount == 0) {
                        loading = true;
                    }
                }

                // With paging off and a load outstanding, a larger count means data arrived, so
                // paging is turned back on and the new count recorded.
                if (!shouldLoadMore && loading && (totalItemCount > previousTotal)) {
                    shouldLoadMore = true;
                    loading = false;
                    previousTotal = totalItemCount;
                }

                // if it's really loading data
                if (shouldLoadMore) {
                    // if need to load more data
                    if (!loading && (lastVisibleItem + visibleThreshold) > totalItemCount) {
                        // The page is raised before the callback, so starting from 0 the first
                        // request passes page 1.
                        currentPage++;
                        previousTotal = totalItemCount;

                        setShouldLoadMore(true);
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore(currentPage, totalItemCount);
                        }
                        // Stays true until the owner calls finishLoading or setLoading(false) once
                        // the page has arrived.
                        loading = true;
                    }
                }
            }
        }
    };

    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Clears the busy flag and refreshes the whole adapter so the newly added items are bound.
     */
    public void finishLoading() {
        loading = false;
        if (loadMoreAdapter != null) {
            loadMoreAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps the adapter's loading flag in step and signals one item inserted or removed at
     * position getCount(), just past the items the adapter counts.
     */
    public void setShouldLoadMore(boolean shouldLoadMore) {
        this.shouldLoadMore = shouldLoadMore;
        if (loadMoreAdapter != null) {
            loadMoreAdapter.setLoading(this.shouldLoadMore);
            if (this.shouldLoadMore) {
                loadMoreAdapter.notifyItemInserted(loadMoreAdapter.getCount());
            } else {
                loadMoreAdapter.notifyItemRemoved(loadMoreAdapter.getCount());
            }
        }
    }

}
