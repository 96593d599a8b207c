/*
 * Callback pair through which a history row reports a tap or a removal request.
 */
package com.bridebex.caller.id.search;

import com.zentarel.CachedSearch;

public interface SearchEntryListener {
    void onSearchClicked(CachedSearch cachedSearch);
    void onSearchRemoved(CachedSearch cachedSearch, int index);
}
