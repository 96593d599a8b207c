/*
 * Asked to load more items for the range given by from and to.
 */
package com.zentarel;

public interface LoadMoreListener {
    void onLoadMore(int from, int to);
}
