/*
 * Fills the settings RecyclerView with a fixed list of nine rows whose kind comes from viewTypes.
 * Type 0 rows get a ListHeaderViewHolder, type 1 a SwitchViewHolder and type 2 a
 * ListDisplayViewHolder, and each holder picks its label, description and behaviour from its
 * adapter position. Switch holders write toggles into the shared SettingsData, report the key to
 * the SettingsFragment through onSettingChanged and push the store's current flags to Calldorado.
 * Display rows open dialogs, feedback or terms through the fragment and call onReset on the
 * CountListener, while taps on the position-4 header call onIncrement. The build version row acts
 * only once the fragment's click count is three or more.
 */
package com.bridebex.caller.id.settings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.zentarel.DisplayTimeDialog;
import com.zentarel.SettingsFragment;
import com.zentarel.SettingsData;
import com.zentarel.PlacementDialog;
import com.zentarel.Logger;
import com.calldorado.Calldorado;
import com.calldorado.android.ui.SettingsActivity;
import com.bridebex.arayan.cia.engelle.R;

/**
 * Used to populate the RecyclerView in the Settings screen, implements different views
 * based on view types
 */
public class SettingsAdapter extends RecyclerView.Adapter {
    Context context;
    private static String TAG = "SettingsAdapter";
    private final int VIEW_TYPE_HEADER = 0;
    private final int VIEW_TYPE_SWITCH = 1;
    private final int VIEW_TYPE_DISPLAY = 2;
    int[] typesFull = {0, 1, 1, 2, 2, 1, 0, 2, 2, 0, 1, 2, 2, 2};
    int[] typesShort = {0, 1, 1, 2, 2, 1, 0, 1, 2, 2, 2};
    /**
     * Row kind per adapter position, using the VIEW_TYPE values, and its length fixes the item
     * count at nine. For example, position 5 maps to 1, so it becomes a switch row, and position 4
     * maps to 0, a header.
     */
    int[] viewTypes = {0, 1, 2, 2, 0, 1, 2, 2, 2};
    private SettingsData settingsStore;
    /**
     * Receives onIncrement from taps on the position-4 header and onReset from every display-row
     * tap.
     */
    private final SettingsFragment.CountListener listener;
    private SettingsFragment settingsTracker;
    /**
     * Read once in the constructor and used both in the log line and for the clipboard copy on the
     * build version row.
     */
    private String clientId;
    private String clientIdLabel;

    public SettingsAdapter(Context context, SettingsData settingsStore, SettingsFragment settingsTracker, SettingsFragment.CountListener listener) {
        this.settingsStore = settingsStore;
        this.context = context;
        this.settingsTracker = settingsTracker;
        this.listener = listener;
        // clientid stuff
        Bundle b = new Bundle();
        // The request bundle carries these keys and is passed to Calldorado.b. The bundle it
        // returns replaces b, and its cfgGuid entry becomes the client ID. If that entry is
        // absent, clientId is null and the label reads "Client ID null".
        b.putString("cfgGuid", null);
        b.putString("apid", null);
        b.putInt("rseq", 0);
        b.putString("adidString", null);
        b.putBoolean("showAds", true);
        b = Calldorado.b(context, b);
        clientId = b.getString("cfgGuid");
        clientIdLabel = "Client ID " + clientId;
        Log.d(TAG, "SettingsAdapter: clid= " + clientId);

    }

    /**
     * Inflates the view for the given view type
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return this.createItemViewHolder(viewGroup, viewType);

    }

    /**
     * Inflates the layout for the view type with the parent given but not attached, since
     * RecyclerView attaches the row itself. Switch and display holders receive the shared store
     * and fragment, while header holders need neither. Only 0, 1 and 2 appear in viewTypes, so
     * getItemViewType never leads to the null default.
     */
    public BaseViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        BaseViewHolder viewHolder;

        switch (viewType) {

            case VIEW_TYPE_HEADER: {
                View listHeaderView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_settings_list_header, viewGroup, false);
                viewHolder = new ListHeaderViewHolder(listHeaderView);
                return viewHolder;
            }
            case VIEW_TYPE_SWITCH: {
                View switchView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_settings_switch_element, viewGroup, false);
                viewHolder = new SwitchViewHolder(switchView, settingsStore, settingsTracker);
                return viewHolder;
            }
            case VIEW_TYPE_DISPLAY: {
                View listDisplayView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_settings_list_display, viewGroup, false);
                viewHolder = new ListDisplayViewHolder(listDisplayView, settingsStore, settingsTracker);
                return viewHolder;
            }
            default: {
                return null;
            }
        }
    }

    /**
     * binding the viewHolder with its item, function is called in onBindViewHolder
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because every holder comes from createItemViewHolder, and all of those
        // extend BaseViewHolder.
        this.bindViewHolder(((BaseViewHolder) viewHolder), position);
    }

    public void bindViewHolder(BaseViewHolder viewHolder, int position) {
        // The position is passed straight through, because each holder decides its content from
        // the position alone rather than from a data list.
        viewHolder.bindItem(position);
        Logger.logDebug(TAG, "onBindViewHolder");
    }

    /**
     * get the view type of the item given its position in the adapter structure
     */
    @Override
    public int getItemViewType(int position) {
        String s = " ";
        // The country is only logged and has no effect on the returned type.
        s = context.getResources().getConfiguration().locale.getCountry();
        Log.d(TAG, s);
        // RecyclerView asks only for positions below getItemCount, which is viewTypes.length, so
        // the index stays in range.
        return viewTypes[position];

    }

    /**
     * get the total amount of items in the adapter
     */
    @Override
    public int getItemCount() {
        return viewTypes.length;
    }

    /**
     * Shared base for the three holders, mapping a position to its header and description strings.
     * The settingsStore and settingsTracker fields are filled only by the switch and display
     * subclasses and stay null in ListHeaderViewHolder.
     */
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        SettingsData settingsStore;
        SettingsFragment settingsTracker;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bindItem(int position);

        /**
         * Gives the header text for each position in the same order as viewTypes; for example,
         * position 8 gives the build version label and position 4 the other header. Positions
         * above 8 give null.
         */
        public String getHeaderText(int position, View view) {
            switch (position) {
                case 0:
                    return view.getResources().getString(R.string.call_information);
                case 1:
                    return view.getResources().getString(R.string.enable_call_information);
                case 2:
                    return view.getResources().getString(R.string.call_information_display_time);
                case 3:
                    return view.getResources().getString(R.string.placement_call_information);
                case 4:
                    return view.getResources().getString(R.string.other_header);
                case 5:
                    return view.getResources().getString(R.string.action_notifications);
                case 6:
                    return view.getResources().getString(R.string.ax_settings_feedback);
                case 7:
                    return view.getResources().getString(R.string.cia_terms_head);
                case 8:
                    return view.getResources().getString(R.string.ax_settings_build_version);
                default:
                    return null;
            }
        }

        /**
         * Only position 5, the notification switch, has a description, and callers hide the
         * description view when they get null.
         */
        public String getDescriptionText(int position, View view) {
            // null signals that the item has no description
            switch (position) {
                case 0:
                    return null;
                case 1:
                    return null;
                case 2:
                    return null;
                case 3:
                    return null;
                case 4:
                    return null;
                case 5:
                    return view.getResources().getString(R.string.notification_toggle_content);
                case 6:
                    return null;
                case 7:
                    return null;
                case 8:
                    return null;
                default:
                    return null;
            }
        }
    }

    public class ListHeaderViewHolder extends BaseViewHolder {
        protected View rootView;
        protected TextView headerView;

        public ListHeaderViewHolder(View view) {
            super(view);
            rootView = view;
            headerView = (TextView) rootView.findViewById(R.id.settings_list_item_header);

        }

        @Override
        public void bindItem(int position) {
            // Header rows show only the header text and take no description.
            headerView.setText(super.getHeaderText(position, rootView));
            // Only the position-4 header reacts to taps: each short tap calls onIncrement on the
            // count listener.
            if (position == 4) {
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onIncrement();
                    }
                });
                // A long press on the same header opens the app's debug options.
                rootView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Starts the activity from the adapter's context, and returning true
                        // consumes the long press so it is not also handled as a click.
                        context.startActivity(new Intent(context, DebugModeActivity.class));
                        return true;
                    }
                });
            } else {
                // Other headers clear both listeners, because a recycled holder that once showed
                // position 4 would otherwise keep them.
                rootView.setOnClickListener(null);
                rootView.setOnLongClickListener(null);
            }
        }
    }

    public class SwitchViewHolder extends BaseViewHolder {
        protected View rootView;
        protected TextView headerView;
        protected TextView descriptionView;
        protected Switch switchView;
        protected View separatorView;

        public SwitchViewHolder(View view, SettingsData settingsStore, SettingsFragment settingsTracker) {
            super(view);
            rootView = view;
            this.settingsStore = settingsStore;
            headerView = (TextView) rootView.findViewById(R.id.settings_list_switch_header);
            descriptionView = (TextView) rootView.findViewById(R.id.settings_list_switch_description);
            switchView = (Switch) rootView.findViewById(R.id.settings_list_switch_switch);
            this.settingsTracker = settingsTracker;
            separatorView = rootView.findViewById(R.id.settings_list_separator);
        }

        @Override
        public void bindItem(int position) {
            headerView.setText(super.getHeaderText(position, rootView));
            String descriptionText = super.getDescriptionText(position, rootView);
            // With no description the view is set to GONE, so the row reserves no space for it.
            if (descriptionText != null) {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(descriptionText);
            } else {
                descriptionView.setVisibility(View.GONE);
            }


            // Each position binds its own store flag and listener to the same Switch view.
            if (position == 1) {
                bindCiaSwitch();
            }
            if (position == 2) {
                bindCallInfoSwitch();
            }
            if (position == 5) {
                bindNotificationSwitch();

            }
        }


        private void bindNotificationSwitch() {
            separatorView.setVisibility(View.GONE);
            // Detaching the old listener before setChecked stops the programmatic change on a
            // recycled holder from firing that listener and writing a stale value into the store.
            switchView.setOnCheckedChangeListener(null);
            switchView.setChecked(settingsStore.isNotificationEnabled());
            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Writes the new state first, then reports the enableNotification key to the
                    // fragment.
                    settingsStore.setNotificationEnabled(isChecked);
                    settingsTracker.onSettingChanged("enableNotification");
                }
            });
        }

        private void bindCiaSwitch() {
            separatorView.setVisibility(View.GONE);
            // Uses the same detach-then-set order as the notification switch, for the same reason.
            switchView.setOnCheckedChangeListener(null);
            switchView.setChecked(settingsStore.isCiaEnabled());
            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Both branches write isChecked to the store and report the enableCIA key;
                    // only the stored value differs.
                    if (isChecked) {
                        settingsStore.setCiaEnabled(true);
                        settingsTracker.onSettingChanged("enableCIA");
                    } else {
                        settingsStore.setCiaEnabled(false);
                        settingsTracker.onSettingChanged("enableCIA");
                    }

                    // Flags are reread from the store after the write, so the call carries the new
                    // caller-ID value together with the current call-info and unknown-contacts
                    // values. Call info fills four slots, each followed by true.
                    Calldorado.setCallerIdSettings(context, settingsStore.isCiaEnabled(), settingsStore.isCallInfoEnabled(), true, settingsStore.isCallInfoEnabled(), true, settingsStore.isCallInfoEnabled(), true, settingsStore.isCallInfoEnabled(), settingsStore.isUnknownContacts(), true, false);
                    Bundle b = new Bundle();
                    Calldorado.a(context, b);

                }
            });
        }

        /**
         * binds the call info switch
         */
        private void bindCallInfoSwitch() {
            separatorView.setVisibility(View.VISIBLE);
            // The store's value is applied to the switch before this row's new listener is
            // attached.
            switchView.setChecked(settingsStore.isCallInfoEnabled());
            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        settingsStore.setCallInfoEnabled(true);
                        settingsTracker.onSettingChanged("showCallInfo");
                    } else {
                        settingsStore.setCallInfoEnabled(false);
                        settingsTracker.onSettingChanged("showCallInfo");
                    }
                    // This is the same settings call as in the caller-ID switch, so either toggle
                    // sends an argument list built entirely from the store.
                    Calldorado.setCallerIdSettings(context, settingsStore.isCiaEnabled(), settingsStore.isCallInfoEnabled(), true, settingsStore.isCallInfoEnabled(), true, settingsStore.isCallInfoEnabled(), true, settingsStore.isCallInfoEnabled(), settingsStore.isUnknownContacts(), true, false);
                    Bundle b = new Bundle();
                    Calldorado.a(context, b);

                }
            });
        }

    }

    /**
     * View holder class for settings list items of the display types
     */
    public class ListDisplayViewHolder extends BaseViewHolder {
        protected View rootView;
        protected TextView headerView;
        protected TextView valueView;
        protected TextView descriptionView;
        protected View separatorView;

        public ListDisplayViewHolder(View view, SettingsData settingsStore, SettingsFragment settingsTracker) {
            super(view);
            rootView = view;
            headerView = (TextView) rootView.findViewById(R.id.settings_list_display_header);
            valueView = (TextView) rootView.findViewById(R.id.settings_list_display_value);
            descriptionView = (TextView) rootView.findViewById(R.id.settings_list_display_description);
            this.settingsStore = settingsStore;
            this.settingsTracker = settingsTracker;
            separatorView = rootView.findViewById(R.id.settings_list_separator);
        }

        @Override
        public void bindItem(int position) {
            String headerText = super.getHeaderText(position, rootView);

            // A null header becomes an empty string, so a reused row never keeps the previous
            // header text.
            if (headerText != null) {
                headerView.setText(headerText);
            } else {
                headerView.setText("");
            }
            String descriptionText = super.getDescriptionText(position, rootView);

            // Description handling matches the switch rows: it is shown only when text exists and
            // collapsed otherwise.
            if (descriptionText != null) {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(descriptionText);
            } else {
                descriptionView.setVisibility(View.GONE);
            }



            // Clears any long press left over from the build version row, since only
            // bindBuildVersion sets one again. Every display position in viewTypes (2, 3, 6, 7, 8)
            // then sets its own click listener, replacing the old one.
            rootView.setOnLongClickListener(null);
            if (position == 2) {
                bindCallDisplayTime();
            }
            if (position == 3) {
                bindPlacement();
            }
            if (position == 6) {
                bindFeedback();
            }
            if (position == 7) {
                bindTerms();
            }
            if (position == 8) {
                bindBuildVersion();
            }


        }

        private void bindCallDisplayTime() {

            separatorView.setVisibility(View.VISIBLE);
            // Shows the store's current label, and the dialog opened on tap receives the same
            // store and fragment.
            valueView.setText(settingsStore.getDisplayTimeLabel());
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DisplayTimeDialog.create(settingsTracker, settingsStore, context).show();
                    // Each display-row tap calls onReset on the count listener after opening its
                    // target.
                    listener.onReset();
                }
            });
        }

        private void bindPlacement() {

            separatorView.setVisibility(View.VISIBLE);
            // Shows the store's current placement label, and tapping opens the placement dialog
            // with the same store and fragment.
            valueView.setText(settingsStore.getPlacementLabel());
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlacementDialog.create(settingsTracker, settingsStore, context).show();
                    listener.onReset();
                }
            });
        }

        private void bindFeedback() {
            separatorView.setVisibility(View.VISIBLE);
            // This row has no value text, and the empty string also clears a value left over from
            // a recycled row.
            valueView.setText("");

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Feedback sending is delegated to the fragment, followed by the usual count
                    // reset.
                    settingsTracker.sendFeedback();
                    listener.onReset();
                }
            });
        }

        private void bindTerms() {
            separatorView.setVisibility(View.VISIBLE);
            // Empty value text again clears anything a recycled row showed, and the tap hands
            // opening the terms to the fragment.
            valueView.setText("");
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    settingsTracker.openTerms();
                    listener.onReset();
                }

            });
        }

        private void bindBuildVersion() {
            separatorView.setVisibility(View.VISIBLE);
	        // Shows the version string held by the store.
	        valueView.setText(settingsStore.getVersion());


            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.logDebug(TAG, "handleBuildVersion");
                    // the button only works once the click count has reached three
                    if (settingsTracker.getClickCount() >= 3) {
                        // With three or more counted clicks, the tap opens the library's settings
                        // screen and toggles two config flags. Below that, it only resets the
                        // count.
                        Intent intent = new Intent(context, SettingsActivity.class);
                        context.startActivity(intent);

                        // config first carries both flags as false into Calldorado.b. The two
                        // values read back from the returned bundle are then inverted and written
                        // into config, which goes to Calldorado.a. For example, if cfgQWCB comes
                        // back true and cfgIIFB false, config ends with cfgQWCB false and cfgIIFB
                        // true.
                        Bundle config = new Bundle();
                        config.putBoolean("cfgQWCB", false);
                        config.putBoolean("cfgIIFB", false);
                        Bundle cdoBundle = Calldorado.b(context, config);
                        boolean quickCard = cdoBundle.getBoolean("cfgQWCB");
                        boolean isnImFront = cdoBundle.getBoolean("cfgIIFB");
                        config.putBoolean("cfgQWCB", !quickCard);
                        config.putBoolean("cfgIIFB", !isnImFront);
                        Calldorado.a(context, config);

                        // The toast shows the values as read, before the inversion.
                        Toast.makeText(context, "debug=" + quickCard + "iifb= " + isnImFront, Toast.LENGTH_SHORT).show();

                    }

                    // Runs whether or not the gate opened.
                    listener.onReset();
                }
            });

            //copy clientID to clipboard
            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Copies the client ID read in the constructor as plain text labelled
                    // ClientID, replacing the current clip, and returns true to consume the long
                    // press.
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(
                            Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("ClientID", clientId);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "Client ID is copied to clipboard", Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
        }


    }


}
