package com.calldorado.android.actionreceiver.chain;

import app.broadcast.Preferences;

import com.calldorado.android.Logger;
import com.calldorado.android.contact.Contact;
import com.calldorado.data.Search;

/**
 * Posted to the main looper with the server result and the resolved contact, to update the
 * overlay.
 */
final class SetSearchOnWicRunnable implements Runnable {

    final PhoneCallReceiver receiver;
    final Search search;
    final Contact contact;

    SetSearchOnWicRunnable(PhoneCallReceiver phoneCallReceiver, Search search, Contact contact) {
        this.receiver = phoneCallReceiver;
        this.search = search;
        this.contact = contact;
    }

    @Override
    public final void run() {
        if (search != null) {
            Logger.info(PhoneCallReceiver.LOG_TAG, "setSearchOnWic search = " + search.toString());
            if (Search.getFirstItem(search) == null) {
                receiver.wicController.setMessage(Preferences.getInstance(receiver.context2).noResultText, receiver.phoneStateData.getPhoneNumber());
            } else {
                receiver.wicController.setSearch(search);
            }
        } else if (this.contact == null && !receiver.clientConfig.isDemoMode()) {
            Logger.error(PhoneCallReceiver.LOG_TAG, "Search was null in WIC ");
            receiver.wicController.setMessage(Preferences.getInstance(receiver.context2).noResultText, receiver.phoneStateData.getPhoneNumber());
        } else {
            return;
        }
        receiver.wicController.refresh();
        receiver.wicController.show();
    }
}
