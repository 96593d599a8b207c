/*
 * Handles a switch toggle for the unknown-contacts setting. It writes the new state into the
 * holder's shared SettingsData and reports the unknownContacts key to the holder's fragment. It
 * then sends the store's flags to Calldorado, as the caller-ID switch does in SettingsAdapter.
 */
package com.bridebex.caller.id.settings;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.calldorado.Calldorado;

class UnknownContactsListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * The adapter supplies only the context, while the store and fragment come from the holder's
     * package-visible fields.
     */
    final SettingsAdapter adapter;
    final SettingsAdapter.SwitchViewHolder holder;

    UnknownContactsListener(SettingsAdapter adapter, SettingsAdapter.SwitchViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            holder.settingsStore.setUnknownContacts(true);
            holder.settingsTracker.onSettingChanged("unknownContacts");
        } else {
            holder.settingsStore.setUnknownContacts(false);
            holder.settingsTracker.onSettingChanged("unknownContacts");
        }

        // The store is read after the write, so the new unknown-contacts value is sent along with
        // the current caller-ID and call-info flags.
        Calldorado.setCallerIdSettings(adapter.context, holder.settingsStore.isCiaEnabled(), holder.settingsStore.isCallInfoEnabled(), true, holder.settingsStore.isCallInfoEnabled(), true, holder.settingsStore.isCallInfoEnabled(), true, holder.settingsStore.isCallInfoEnabled(), holder.settingsStore.isUnknownContacts(), true, false);
        Bundle b = new Bundle();

        Calldorado.a(adapter.context, b);
    }
}
