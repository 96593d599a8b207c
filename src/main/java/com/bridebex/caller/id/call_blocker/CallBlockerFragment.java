/*
 * Builds the call-blocker screen. It has a list of toggles and links backed by
 * CallBlockerSettings, and a floating action sheet whose three entries start blocking by contact,
 * by prefix or by single number. getView caches the views and builds the sheet; initMainMenu then
 * fills the list and matches it to the block preferences read back from Calldorado, and
 * initFabMenu binds the sheet menu. Toggles and menu entries check runtime permissions first; when
 * any is missing they call requestPermissions with codes 11 to 15, and onRequestPermissionsResult
 * finishes or reverts the matching action. Choices are written to settings, blocks are also passed
 * to Calldorado, and each new block ends with refreshCounts and a broadcast.
 */
package com.bridebex.caller.id.call_blocker;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zentarel.BlockedCallersFragment;
import com.zentarel.BooleanListener;
import com.zentarel.CallBlockerSettings;
import com.zentarel.ConfigListener;
import com.zentarel.ConfigStore;
import com.zentarel.ContactBlockFragment;
import android.support.v4.content.ContextCompat;
import com.zentarel.FabSheet;
import com.zentarel.FabSheetListener;
import com.zentarel.Logger;
import com.zentarel.StringPairListener;
import com.zentarel.TunnelRequests;
import com.calldorado.Calldorado;
import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.SuperFragment;
import com.bridebex.caller.id.call_blocker.dialogs.ActionBlockTypeDialog;
import com.bridebex.caller.id.call_blocker.dialogs.NumberBlockDialog;
import com.bridebex.caller.id.call_blocker.dialogs.PrefixBlockDialog;
import com.bridebex.caller.id.views.dialogs.DialogHandler;
import com.google.android.gms.analytics.HitBuilders;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Overrides the SuperFragment hooks getView, getTitle, canGoBack, fragmentLayoutResource and
 * showSearchIconForFragment; instances come from newInstance.
 */
public class CallBlockerFragment extends SuperFragment {
    private static final String TAG = "CallBlockerFragment";

    private FabButton fabButton;
    private ListView menuListView;
    private ListView mainListView;
    private View fabSheetView;
    private View overlayView;
    private FabSheet fabSheet;
    /**
     * Created in initMainMenu; refreshCounts and the permission result handler dereference it, so
     * both throw NullPointerException if they run before initMainMenu.
     */
    private CallBlockerMainAdapter mainAdapter;
    private CallBlockerFabAdapter fabAdapter;
    /**
     * Shared store for the toggles, the hang-up flag and the prefix, number, country-code and
     * common-spammer maps; nearly every handler below reads or writes it.
     */
    private CallBlockerSettings settings;
    private ConfigStore configStore;
    /**
     * Positions are fixed by initMainMenu: index 1 is the row with id 2, index 2 the row with id
     * 3, index 4 the row with id 5. Code that calls get(index) depends on this order, while other
     * code looks rows up with findById.
     */
    CallBlockerList blockerList;
    private DialogHandler dialogHandler;
    /**
     * Required before either number toggle is switched on and before the prefix or number dialog
     * opens; requested under codes 11, 12, 14 and 15.
     */
    final String[] callPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE
    };
    final String[] callLogPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG
    };
    /**
     * Checked before contact blocking starts; the phone and contact permissions are requested
     * together under code 13.
     */
    final String[] contactPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
    };
    /**
     * Kept as fields so onRequestPermissionsResult can dismiss them for codes 14 and 15; each
     * stays null until its dialog is first built in startDialog.
     */
    NumberBlockDialog numberBlockDialog;
    PrefixBlockDialog prefixBlockDialog;

    @Override
    public View getView(View v) {

        fabButton = (FabButton) v.findViewById(R.id.fragment_call_blocker_fab);
        mainListView = (ListView) v.findViewById(R.id.fragment_call_blocker_lv);
        menuListView = (ListView) v.findViewById(R.id.fragment_call_blocker_bsl_menu_lv);
        fabSheetView = v.findViewById(R.id.fragment_call_blocker_fab_sheet);
        overlayView = v.findViewById(R.id.fragment_call_blocker_overlay);


        // FabSheet customization
        int fabSheetColor = getResources().getColor(R.color.ax_dark_gray);
        int fabColor = getResources().getColor(com.calldorado.android.R.color.colorPrimary);

        // Used later by showSettingsPermissionDialog, so it must exist before any permission
        // answer arrives.
        dialogHandler = new DialogHandler(getContext());

        // The sheet links the fab, the sheet panel and the overlay and is given the two colors
        // above.
        fabSheet = new FabSheet<>(fabButton, fabSheetView, overlayView, fabSheetColor, fabColor);
        // canFab tracks whether the sheet is open or opening: it turns true when opening starts
        // and false as soon as closing starts, and canGoBack reads it to decide whether a back
        // press closes the sheet.
        fabSheet.setListener(new FabSheetListener() {
            @Override
            public void onOpenStart() {
                super.onOpenStart();
                canFab = true;
            }

            @Override
            public void onOpenEnd() {
                super.onOpenEnd();
                canFab = true;
            }

            @Override
            public void onCloseEnd() {
                super.onCloseEnd();
            }

            @Override
            public void onCloseStart() {
                canFab = false;
                super.onCloseStart();
            }
        });

        // Must come before initMainMenu, which reads these settings while building rows and
        // attaching callbacks.
        settings = CIApplication.getInstance(getCiaApplication()).getCountryStore();
        configStore = getCiaApplication().getSettings();


        // Main Menu
        initMainMenu();

        // Fab menu
        initFabMenu();

        return v;
    }

    /**
     * Builds the seven rows, overwrites their state with the preferences returned by Calldorado,
     * attaches the adapter and its callbacks, and finally sets the block-action label from the
     * stored hang-up flag.
     */
    private void initMainMenu() {
        blockerList = new CallBlockerList();
        // Rows with ids 0, 4 and 6 carry only a label string and no icon, description or toggle
        // state. onItemToggled switches on these ids, not on positions.
        blockerList.add(new CallBlockerItem(0, 0, null, null, false,
                getString(R.string.what_to_block_header), true, false, false));
        // The initial toggle comes from settings but is overwritten below with the value read back
        // from Calldorado.
        blockerList.add(new CallBlockerItem(2,
                R.drawable.ic_call_blocker_hidden_numbers, getString(R.string.setting_hidden_numbers_header),
                getString(R.string.setting_hidden_numbers_description), settings.getBlockHiddenNumbers(), null, false, true, true));
        blockerList.add(new CallBlockerItem(3,
                R.drawable.ic_call_blocker_international_numbers, getString(R.string.setting_international_numbers_header),
                getString(R.string.setting_international_numbers_description), settings.getBlockInternationalNumbers(), null, false, true, true));
        blockerList.add(new CallBlockerItem(4, 0, null, null, false,
                getString(R.string.how_to_block), true, false, false));
        blockerList.add(new CallBlockerItem(5, R.drawable.ic_call_blocker_action, getString(R.string.ax_block), null, false,
                getString(R.string.block_action_hang_up), false, false, true));
        blockerList.add(new CallBlockerItem(6, 0, null, null, false,
                getString(R.string.blocked_list_own_header), true, false, false));
        // refreshCounts writes the combined blocked total into this row.
        blockerList.add(new CallBlockerItem(7, R.drawable.nav_block, getString(R.string.block_blocked_callers), null, false, null, false, false, false));



        // Defaults handed to Calldorado.b are both blocks off and "HangUp"; the bundle it returns
        // is read with the same three keys.
        Bundle callBlockerPreferences = new Bundle();
        callBlockerPreferences.putBoolean("willBlockHidden", false);
        callBlockerPreferences.putBoolean("willBlockInternationals", false);
        callBlockerPreferences.putString("howToBlock", "HangUp");
        Bundle cdoCallBlockerPreferences = Calldorado.b(getContext(), callBlockerPreferences);
        boolean willBlockHiddenNumbers = cdoCallBlockerPreferences.getBoolean("willBlockHidden");
        boolean willBlockInternations = cdoCallBlockerPreferences.getBoolean("willBlockInternationals");
        String howToBlock = cdoCallBlockerPreferences.getString("howToBlock");

        Log.d(TAG, "generateMainMenu: " + "willBlockHidden" + willBlockHiddenNumbers);
        Log.d(TAG, "generateMainMenu: " + "willBlockInternationals" + willBlockInternations);
        Log.d(TAG, "generateMainMenu: " + "howToBlock" + howToBlock);

        // get(1) and get(2) are list positions, which land on the rows with ids 2 and 3.
        blockerList.get(1).setToggled(willBlockHiddenNumbers);
        blockerList.get(2).setToggled(willBlockInternations);
        // For "HangUp" or "Mute" the row label and the hang-up setting follow the value; any other
        // string leaves both unchanged here.
        if (howToBlock.equals("HangUp")) {
            Log.d(TAG, "generateMainMenu: 1");

            blockerList.get(4).setLabel(getString(R.string.block_action_hang_up));
            settings.setHangUpOnBlock(true);

        } else if (howToBlock.equals("Mute")) {

            blockerList.get(4).setLabel(getString(R.string.block_action_mute_call));
            Log.d(TAG, "generateMainMenu: 2");
            settings.setHangUpOnBlock(false);
        }


        mainAdapter = new CallBlockerMainAdapter(getActivity(), blockerList, new CallBlockerMainAdapter.ActionListener() {

            @Override
            public void onItemToggled(CallBlockerItem item, boolean on) {
                // Dispatches on the toggled row's id; the toggles built above have ids 2 and 3.
                switch (item.getId()) {
                    case 1:
                        if (on) {
                            CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER)
                                    .send(new HitBuilders.EventBuilder()
                                            .setCategory("Call Blocker")
                                            .setLabel("Common Spammer On")
                                            .setAction("click_commonspammers_on")
                                            .build());
                        } else {
                            CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER)
                                    .send(new HitBuilders.EventBuilder()
                                            .setCategory("Call Blocker")
                                            .setLabel("Common Spammer Off")
                                            .setAction("click_commonspammers_off")
                                            .build());
                        }
                        settings.setBlockCommonSpammers(on);
                        break;
                    case 2:
                        Logger.logDebug(TAG, "enabled " + on);

                        // When this is switched on without callPermissions, the request starts
                        // under code 11 but the setting below is still saved as on. The code 11
                        // branch of onRequestPermissionsResult then turns the row and both
                        // settings off if the user refuses.
                        if (on) {

                            // Runtime permission
                            if (hasPermissions(getContext(), callPermissions)) {
                                CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER)
                                        .send(new HitBuilders.EventBuilder()
                                                .setCategory("Call Blocker")
                                                .setLabel("Hidden Numbers On")
                                                .setAction("click_hiddennumbers_on")
                                                .build());
                            } else {
                                requestPermissions(callPermissions, 11);
                            }
                        } else {
                            CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER)
                                    .send(new HitBuilders.EventBuilder()
                                            .setCategory("Call Blocker")
                                            .setLabel("Hidden Numbers Off")
                                            .setAction("click_hiddennumbers_off")
                                            .build());
                        }
                        // Hidden-number blocking and the caller-id enabled flag are always written
                        // together with the same value.
                        settings.setBlockHiddenNumbers(on);
                        settings.setCallerIdEnabled(getActivity().getApplicationContext(), on);
                        break;
                    case 3:

                        // Same pattern as id 2: a missing permission starts request code 12 while
                        // the setting is saved as on, and code 12 reverts it on refusal.
                        if (on) {

                            // Runtime permission
                            if (hasPermissions(getContext(), callPermissions)) {
                                CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER)
                                        .send(new HitBuilders.EventBuilder()
                                                .setCategory("Call Blocker")
                                                .setLabel("International Numbers On")
                                                .setAction("click_internationalnumbers_on")
                                                .build());

                            } else {
                                requestPermissions(callPermissions, 12);
                            }
                        } else {
                            CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER)
                                    .send(new HitBuilders.EventBuilder()
                                            .setCategory("Call Blocker")
                                            .setLabel("International Numbers Off")
                                            .setAction("click_internationalnumbers_off")
                                            .build());
                        }
                        // International blocking and caller-id visibility are written together,
                        // both here and in the code 12 result branch.
                        settings.setBlockInternationalNumbers(on);
                        settings.setCallerIdVisible(getActivity().getApplicationContext(), on);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onReplacementClick() {
                CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER)
                        .send(new HitBuilders.EventBuilder()
                                .setCategory("Call Blocker")
                                .setLabel("How to Block")
                                .setAction("click_howtoblock_action")
                                .build());
                ActionBlockTypeDialog actionBlockTypeDialog = new ActionBlockTypeDialog(getMainActivity(), settings, new BooleanListener() {
                    @Override
                    public void onToggled(boolean hangup) {
                        // findById(5) reaches the same row as get(4). The label change and redraw
                        // are skipped while mainAdapter is null, but the setting and the
                        // Calldorado block type below are still written.
                        if (mainAdapter != null) {

                            mainAdapter.getCallBlockerList().findById(5).setLabel(hangup ?
                                    getString(R.string.block_action_hang_up) : getString((R.string.block_action_mute_call)));
                            mainAdapter.notifyDataSetChanged();
                        }
                        // The hang-up flag and the Calldorado block type are set together so the
                        // two agree: true maps to HangUp and false to Mute.
                        settings.setHangUpOnBlock(hangup);
                        if (hangup) {
                            com.calldorado.Calldorado.setBlockType(getActivity().getApplicationContext(), com.calldorado.Calldorado.BlockType.HangUp);
                            CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER)
                                    .send(new HitBuilders.EventBuilder()
                                            .setCategory("Call Blocker")
                                            .setLabel("How to Block")
                                            .setAction("click_hangup")
                                            .build());
                        } else {
                            com.calldorado.Calldorado.setBlockType(getActivity().getApplicationContext(), com.calldorado.Calldorado.BlockType.Mute);
                            CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER)
                                    .send(new HitBuilders.EventBuilder()
                                            .setCategory("Call Blocker")
                                            .setLabel("How to Block")
                                            .setAction("click_mute")
                                            .build());
                        }
                    }
                });
                actionBlockTypeDialog.show();
            }

            @Override
            public void onCountClick() {
                getMainActivity().showFragment(BlockedCallersFragment.newInstance(), getString(R.string.block_blocked_callers), false, false);
            }
        });

        mainListView.setAdapter(mainAdapter);


        // Runs after the adapter exists and overrides the label set earlier, so the row reflects
        // the stored hang-up flag even when Calldorado returned a value other than HangUp or Mute.
        mainAdapter.getCallBlockerList().findById(5).setLabel(settings.getHangUpOnBlock() ? getString(R.string.block_action_hang_up) : getString((R.string.block_action_mute_call)));
    }

    @Override
    public void onResume() {
        // Recomputes the blocked total each time the fragment resumes, so entries changed on other
        // screens are counted.
        super.onResume();
        refreshCounts();
        Logger.logDebug(TAG, "onResume callblocker frag");
    }

    /**
     * The total is the sum of three map sizes: 2 prefixes, 3 numbers and 1 common spammer give 6
     * on row id 7. Each map is counted on its own, so a key present in two maps counts twice.
     */
    public void refreshCounts() {
        int numberMapSize = settings.getPrefixMap().size();
        int numberSize = settings.getNumberMap().size();
        int commonSpammerSize = settings.getCommonSpammersMap().size();

        int overallSize = numberMapSize + numberSize + commonSpammerSize;

        mainAdapter.getCallBlockerList().findById(7).setCount(overallSize);
        mainAdapter.notifyDataSetChanged();

        Logger.logDebug(TAG, "numberMapSize: " + numberSize);
        Logger.logDebug(TAG, "commonSpammerSize: " + commonSpammerSize);
    }

    // Fab action menu
    private void initFabMenu() {
        final ArrayList<FabItem> list = new ArrayList<>();
        list.add(new FabItem(getString(R.string.blocker_action_menu_from_contacts)));
        list.add(new FabItem(getString(R.string.block_prefix_dialog_header)));
        list.add(new FabItem(getString(R.string.blocker_action_menu_enter_number)));

        fabAdapter = new CallBlockerFabAdapter(getActivity(), list);

        menuListView.setAdapter(fabAdapter);

        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                CIApplication.getInstance(getActivity().getApplicationContext())
                        .getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER)
                        .send(new HitBuilders.EventBuilder()
                                .setCategory("Call Blocker")
                                .setLabel("Block New Number")
                                .setAction("click_blocknewnumber")
                                .build());
                // Starts the flow for the tapped position, then closes the sheet.
                startDialog(position);
                fabSheet.close();
            }
        });
    }

    /**
     * Returns false at the first permission that is not granted, and true when all are granted. It
     * also returns true when the array is empty or when context or permissions is null, because
     * the loop is then skipped.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if ( context != null && permissions != null ) {
            for (String permission : permissions ) {
                if ( ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED ) {
                    Log.d(TAG, "hasPermissions: " + "NO permission" + permission);
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean showRationaleCallLog = false;
        boolean showRationalePhone = false;
        boolean showRationaleContact = false;

        Log.d(TAG, "onRequestPermissionsResult: " + "starts");

        // shouldShowRequestPermissionRationale is false both after the user chose not to be asked
        // again and before the first request, so a false flag means another system prompt may not
        // appear. Below Marshmallow the flags keep their false start values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            showRationalePhone = shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
            showRationaleCallLog = shouldShowRequestPermissionRationale(Manifest.permission.READ_CALL_LOG);
            showRationaleContact = shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
        }

        // A granted permission never sends the user to the settings page
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            showRationalePhone = true;
        }
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED){
            showRationaleCallLog = true;
        }
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED){
            showRationaleContact = true;
        }
        Log.d(TAG, "onRequestPermissionsResult: " + "showRationaleCallLog" +showRationaleCallLog);
        Log.d(TAG, "onRequestPermissionsResult: " + "showRationalePhone" +showRationalePhone);
        Log.d(TAG, "onRequestPermissionsResult: " + "showRationaleContact" +showRationaleContact);

        // Code 11 comes from switching on the hidden-numbers row (id 2).
        if ( requestCode == 11 ) {// Hiddennumbers
            Log.d(TAG, "onRequestPermissionsResult: " + "starts1");

            // Success means every returned permission is granted again now; grantResults is
            // checked only for length. An empty grantResults, as after an interrupted request,
            // counts as refusal.
            if (grantResults.length > 0 && hasPermissions(getContext(), permissions)) {
                // The row was already switched on in onItemToggled, so only the settings and the
                // event are written here.
                settings.setBlockHiddenNumbers(true);
                settings.setCallerIdEnabled(getActivity().getApplicationContext(), true);
                CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER)
                        .send(new HitBuilders.EventBuilder()
                                .setCategory("Call Blocker")
                                .setLabel("Hidden Numbers On")
                                .setAction("click_hiddennumbers_on")
                                .build());
            } else {
                if (showRationalePhone) {
                    Toast.makeText(getContext(), R.string.permission_required, Toast.LENGTH_SHORT).show();
                } else {
                    showSettingsPermissionDialog();
                }
                // Reverts the row at index 1 (id 2) and both settings that onItemToggled saved as
                // on.
                blockerList.get(1).setToggled(false);
                mainAdapter.notifyDataSetChanged();
                settings.setBlockHiddenNumbers(false);
                settings.setCallerIdEnabled(getActivity().getApplicationContext(), false);
            }

        } else if ( requestCode == 12 ) { // International numbers
            Log.d(TAG, "onRequestPermissionsResult: " + "starts1");

            if (grantResults.length > 0 && hasPermissions(getContext(), permissions)) {
                CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER)
                        .send(new HitBuilders.EventBuilder()
                                .setCategory("Call Blocker")
                                .setLabel("International Numbers On")
                                .setAction("click_internationalnumbers_on")
                                .build());
                // Unlike code 11, the row is set on again explicitly before the settings are
                // saved.
                blockerList.get(2).setToggled(true);
                mainAdapter.notifyDataSetChanged();
                settings.setBlockInternationalNumbers(true);
                settings.setCallerIdVisible(getActivity().getApplicationContext(), true);
            } else {
                if (showRationalePhone) {
                    Toast.makeText(getContext(), R.string.permission_required, Toast.LENGTH_SHORT).show();
                } else {
                    showSettingsPermissionDialog();
                }
                // Index 2 is the row with id 3; both of its settings are written as off.
                blockerList.get(2).setToggled(false);
                mainAdapter.notifyDataSetChanged();
                settings.setBlockInternationalNumbers(false);
                settings.setCallerIdVisible(getActivity().getApplicationContext(), false);
            }

        } else if ( requestCode == 13 ) {
            if (grantResults.length > 0 && hasPermissions(getContext(), permissions)) {
                Log.d(TAG, "onRequestPermissionsResult: " + "has permissions");

                // pendingContacts is set only on this path, not when startDialog opens the contact
                // screen because the permissions were already held.
                getMainActivity().pendingContacts = true;
                getMainActivity().showFragment(ContactBlockFragment.newInstance(), getString(R.string.blocker_action_menu_from_contacts), false, false);
                CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER)
                        .send(new HitBuilders.EventBuilder()
                                .setCategory("Call Blocker")
                                .setLabel("Block New Number")
                                .setAction("click_blockfromcontacts")
                                .build());
            } else {
                // The toast needs both the phone and the contact flags to be true; if either is
                // false, the settings dialog opens instead.
                if (showRationalePhone && showRationaleContact) {
                   Toast.makeText(getContext(), R.string.permission_required, Toast.LENGTH_SHORT).show();
                } else {
                    showSettingsPermissionDialog();
                }
            }
        } else if (requestCode == 14){
            if (grantResults.length > 0 && hasPermissions(getContext(), permissions)) {
                if (prefixBlockDialog != null) {
                    prefixBlockDialog.dismiss();
                }
                if (numberBlockDialog != null) {
                    numberBlockDialog.dismiss();
                }
            } else {
                if (showRationalePhone) {
                    Toast.makeText(getContext(), R.string.permission_required, Toast.LENGTH_SHORT).show();
                } else {
                    showSettingsPermissionDialog();
                }
            }
        } else if (requestCode == 15){
            if (grantResults.length > 0 && hasPermissions(getContext(), permissions)) {
                if (prefixBlockDialog != null) {
                    prefixBlockDialog.dismiss();
                }
                if (numberBlockDialog != null) {
                    numberBlockDialog.dismiss();
                }
            } else {
                if (showRationalePhone) {
                    Toast.makeText(getContext(), R.string.permission_required, Toast.LENGTH_SHORT).show();
                } else {
                    showSettingsPermissionDialog();
                }
            }
        }
    }



    /**
     * The position comes from the action-sheet menu. Each case checks its permission set and runs
     * its flow when the set is held; otherwise it requests with its own code (13 contacts, 14
     * prefix, 15 number) so the result handler knows which flow asked.
     */
    private void startDialog(int position) {
        Log.d(TAG, "startDialog: " + "position" + position);
        switch (position) {
            case 0:
                if (hasPermissions(getContext(), contactPermissions)) {
                    getMainActivity().showFragment(ContactBlockFragment.newInstance(), getString(R.string.blocker_action_menu_from_contacts), false, false);
                    CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER)
                            .send(new HitBuilders.EventBuilder()
                                    .setCategory("Call Blocker")
                                    .setLabel("Block New Number")
                                    .setAction("click_blockfromcontacts")
                                    .build());
                } else {
                    requestPermissions(contactPermissions, 13);
                }
                break;
            case 1:
                Log.d(TAG, "startDialog: " + "Prefix starts");

                if (hasPermissions(getContext(), callPermissions)) {
                    prefixBlockDialog = new PrefixBlockDialog(getMainActivity(), new StringPairListener() {


                        @Override
                        public void onPairSelected(String pre, String number) {

                            // The prefix map uses the number part as key with a null value. The
                            // same map instance is handed back to setPrefixMap after the change.
                            settings.getPrefixMap().put(number, null);
                            settings.setPrefixMap(settings.getPrefixMap());

                            // The country code pre is recorded as a key in its own map in the same
                            // way.
                            settings.getCountryCodeMap().put(pre, null);
                            settings.setCountryCodeMap(settings.getCountryCodeMap());
                            // refreshCounts reads the updated prefix map, so it must follow the
                            // put above.
                            refreshCounts();
                            Calldorado.blockPrefix(getActivity().getApplicationContext(), pre, number);

                            // send broadcast for blocked call
                            Intent intent = new Intent("com.bridebex.caller.id.BLOCK");
                            getMainActivity().sendBroadcast(intent);
                        }
                    });

                    prefixBlockDialog.show();

                    CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER)
                            .send(new HitBuilders.EventBuilder()
                                    .setCategory("Call Blocker")
                                    .setLabel("Block New Number")
                                    .setAction("click_block_prefix")
                                    .build());
                } else {
                    requestPermissions(callPermissions, 14);
                }
                break;
            case 2:
                Log.d(TAG, "startDialog: " + "Block number starts" + position);
                if (hasPermissions(getContext(), callPermissions)) {
                    numberBlockDialog = new NumberBlockDialog(getMainActivity(), new StringPairListener() {
                        @Override
                        public void onPairSelected(String pre, String number) {
                            // The map value is a minute-resolution timestamp in yyyy.MM.dd HH:mm
                            // form, and the same string is given to Calldorado.
                            Date date = new Date();
                            String dateString = "" + new SimpleDateFormat("yyyy.MM.dd HH:mm").format(date);
                            // The formatted number is the map key and the duplicate check uses it,
                            // while Calldorado.blockNumber below receives the raw number and pre.
                            String formattedNumber = TunnelRequests.formatPhoneNumber(getActivity().getApplicationContext(), number, null, pre);

                            // A number already stored under this key is ignored entirely: no map
                            // write, Calldorado call, count refresh or broadcast.
                            if (!settings.getNumberMap().containsKey(formattedNumber)) {
                                settings.getNumberMap().put(formattedNumber, dateString);
                                settings.setNumberMap(settings.getNumberMap());
                                Logger.logDebug(TAG, "Formatted number: " + formattedNumber);
                                Logger.logDebug(TAG, "number: " + number);
                                Logger.logDebug(TAG, "pre: " + pre);

                                settings.getCountryCodeMap().put(pre, null);
                                settings.setCountryCodeMap(settings.getCountryCodeMap());
                                com.calldorado.Calldorado.blockNumber(getActivity().getApplicationContext(), pre, number, dateString);
                                // Runs after the put so row id 7 includes the new entry; the
                                // broadcast follows.
                                refreshCounts();
                                Intent intent = new Intent("com.bridebex.caller.id.BLOCK");
                                getMainActivity().sendBroadcast(intent);
                            }
                        }
                    });

                    numberBlockDialog.show();

                    CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER)
                            .send(new HitBuilders.EventBuilder()
                                    .setCategory("Call Blocker")
                                    .setLabel("Block New Number")
                                    .setAction("click_block_prefix")
                                    .build());
                } else {
                    requestPermissions(callPermissions, 15);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.cia_menu_blocker);
    }

    @Override
    public boolean canGoBack() {
        if ( canFab ) {
            fabSheet.close();
            return false;
        }
        return true;
    }

    public static CallBlockerFragment newInstance() {
        return new CallBlockerFragment();
    }

    /**
     * Shows the in-app permission dialog. Its callback opens this app's system details page, where
     * the permissions can be granted after the system prompt stops appearing.
     */
    private void showSettingsPermissionDialog() {
        dialogHandler.showPermissionDialog(getString(R.string.permission_required_call_blocker), new ConfigListener() {
            @Override
            public void onConfigChanged() {
                // A package URI built from this app's package name selects the app details screen
                // for this app.
                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getContext().getPackageName(), null));
                // Show Android settings page
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The dialog is dismissed before the settings page starts so it is not left open
                // behind it.
                dialogHandler.dismissDialog();
                startActivity(i);
            }
        });
    }

    @Override
    public int fragmentLayoutResource() {
        return R.layout.fragment_call_blocker;
    }

    @Override
    public boolean showSearchIconForFragment() {
        return false;
    }
}
