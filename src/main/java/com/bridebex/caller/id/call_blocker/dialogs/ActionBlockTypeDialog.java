/*
 * Shows a two-option dialog that sets the hang-up flag of the given CallBlockerSettings. The
 * constructor stores the settings and listener, then builds the view. The radios start from
 * getHangUpOnBlock and are kept mutually exclusive through setFirstRadioChecked. Only Save writes
 * the first radio's state back with setHangUpOnBlock and reports it to the listener. Cancel
 * dismisses without touching the settings.
 */
package com.bridebex.caller.id.call_blocker.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.zentarel.BooleanListener;
import com.zentarel.CallBlockerSettings;
import com.zentarel.ConfigStore;
import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.MainActivity;

public class ActionBlockTypeDialog extends Dialog {

    private static final String TAG = "ActionBlockTypeDialog";

    private Context context;

    private ConfigStore settingsStore;
    private LayoutInflater inflater;

    private RadioButton firstRadio;
    private RadioButton secondRadio;
    private BooleanListener saveListener;
    private CallBlockerSettings blockSettings;
    private ProgressBar progressBar;


    /**
     * The context must be a MainActivity, because it is cast to reach the application's settings;
     * any other Context throws ClassCastException. initView runs last because it reads the
     * settings and listener fields set just before it.
     */
    public ActionBlockTypeDialog(Context context, CallBlockerSettings mCallBlockerSettings, BooleanListener mSaveListener) {
        super(context);

        this.context = context;
        this.blockSettings = mCallBlockerSettings;
        this.saveListener = mSaveListener;
        settingsStore = ((CIApplication) ((MainActivity) context).getApplication()).getSettings();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView();
    }

    private void initView() {
        View v = inflater.inflate(R.layout.dialog_call_blocker_action, null);

        Button mCancelButton = v.findViewById(R.id.dialog_call_blocker_action2_cancel_btn);
        Button mSaveButton = v.findViewById(R.id.dialog_call_blocker_action2_save_btn);
        progressBar = v.findViewById(R.id.dialog_call_blocker_action2_save_pb);

        firstRadio = v.findViewById(R.id.dialog_call_blocker_action2_radio_1);
        secondRadio = v.findViewById(R.id.dialog_call_blocker_action2_radio_2);

        // The starting state is applied before the listeners are attached, so these first
        // setChecked calls trigger no handler.
        setFirstRadioChecked(blockSettings.getHangUpOnBlock());

        // CompoundButton notifies only when a state actually changes. The two listeners calling
        // back into setFirstRadioChecked therefore stop after one round, once both radios agree.
        firstRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setFirstRadioChecked(isChecked);
            }
        });

        secondRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the second radio turns the first option off, and unchecking it turns
                // the first option on.
                setFirstRadioChecked(!isChecked);
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The setting is written before the listener is told, so a listener that reads the
                // settings already sees the new value.
                blockSettings.setHangUpOnBlock(firstRadio.isChecked());
                saveListener.onToggled(firstRadio.isChecked());
                dismiss();
            }
        });

        // requestWindowFeature has to come before setContentView, or the framework throws. The
        // layout call after setContentView stretches the dialog to the full window width.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(v);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * True checks only the first radio and false checks only the second, so exactly one radio is
     * checked after every call.
     */
    private void setFirstRadioChecked(boolean isChecked) {
        if (isChecked) {
            firstRadio.setChecked(true);
            secondRadio.setChecked(false);
        } else {
            firstRadio.setChecked(false);
            secondRadio.setChecked(true);
        }
    }
}
