/*
 * Runs on the main looper to put a finished server search onto the in-call overlay. Search items
 * are shown, and a no-result message is shown when the search has no items, or when there is no
 * search, no matched contact and demo mode is off. In every other case the overlay is left
 * unchanged.
 */
package com.calldorado.android.actionreceiver.chain;

import app.broadcast.Preferences;

import com.zentarel.Logger;
import com.zentarel.ContactLookup;
import com.zentarel.SearchResult;

final class SetSearchOnWicRunnable implements Runnable {

    /**
     * Gives access to the receiver's overlay controller, context, PhoneStateData and config.
     */
    final PhoneCallReceiver receiver;
    final SearchResult search;
    final ContactLookup contact;

    SetSearchOnWicRunnable(PhoneCallReceiver phoneCallReceiver, SearchResult search, ContactLookup contact) {
        this.receiver = phoneCallReceiver;
        this.search = search;
        this.contact = contact;
    }

    @Override
    public final void run() {
        // A search with no first item is shown as the no-result message for the call's number, not
        // as an empty result.
        if (search != null) {
            Logger.logInfo(PhoneCallReceiver.LOG_TAG, "setSearchOnWic search = " + search.toString());
            if (SearchResult.getFirstItem(search) == null) {
                receiver.wicController.setMessage(Preferences.getInstance(receiver.context2).noResultText, receiver.phoneStateData.getPhoneNumber());
            } else {
                receiver.wicController.setSearch(search);
            }
        } else if (this.contact == null && !receiver.clientConfig.isDemoMode()) {
            Logger.logError(PhoneCallReceiver.LOG_TAG, "Search was null in WIC ");
            receiver.wicController.setMessage(Preferences.getInstance(receiver.context2).noResultText, receiver.phoneStateData.getPhoneNumber());
        } else {
            return;
        }
        // Refresh and show run only after a message or search has been set; the early return skips
        // both.
        receiver.wicController.refresh();
        receiver.wicController.show();
    }
}
