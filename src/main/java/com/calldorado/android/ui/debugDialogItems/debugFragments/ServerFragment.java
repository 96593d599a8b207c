/*
 * Builds a scrollable debug page entirely in code that shows the client configuration and lets a
 * tester change it. createContentView first stores the context, the application object and its
 * ClientConfig in fields. It then stacks these views vertically: a text block of third-party
 * conditions, buttons to send and fetch the debug config, a password-gated staging switch, a
 * demo-mode switch that restarts ad loading, two rows of numbered buttons for fan layout and fan
 * zone, and the config's string form. Every control writes straight into the shared ClientConfig.
 * The numbered rows keep their buttons in fields so that one click can recolor its whole row.
 */
package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.zentarel.Logger;
import com.calldorado.android.ad.AdLoadingJobService;
import com.calldorado.android.ad.AdLoadingService;
import com.calldorado.android.ui.debugDialogItems.DebugActivity;
import com.calldorado.android.ui.debugDialogItems.DebugConfigClient;
import com.calldorado.util.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ServerFragment extends BaseDebugFragment {
    public static final String TAG = "ServerFragment";
    /**
     * Fan zone row buttons, assigned by createFanZoneRow in index order 0 to 5, so a click in that
     * row can reset all of them to white.
     */
    Button fanZone0Button;
    Button fanZone1Button;
    Button fanZone2Button;
    Button fanZone3Button;
    Button fanZone4Button;
    Button fanZone5Button;

    /**
     * Fan layout row buttons, assigned by createFanLevelRow in index order 0 to 4 for the same
     * whole-row recoloring.
     */
    Button fanLevel0Button;
    Button fanLevel1Button;
    Button fanLevel2Button;
    Button fanLevel3Button;
    Button fanLevel4Button;

    /**
     * Assigned at the start of createContentView; the row builders and the demo-mode callbacks
     * read this field, so they only work after that assignment.
     */
    Context context;

    CalldoradoApplication app;
    /**
     * The single config object that every control on this page reads from and writes to, with no
     * local copy kept.
     */
    ClientConfig config;

    @Override
    protected final int getLayoutId() {
        // No layout resource is used: -1 is returned while createContentView constructs the whole
        // view tree in code.
        return -1;
    }

    @Override
    protected final View createContentView(View view) {
        // These three assignments must come first because everything below, including the helper
        // methods called later, reads context and config.
        context = getContext();
        app = CalldoradoApplication.getInstance(context);
        config = app.getClientConfig();
        ViewGroup scrollView = DebugConfigClient.createScrollView(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        TextView tpcText = new TextView(context);
        tpcText.setTextColor(Color.BLACK);

        // The text is built once when the view is created, so later config changes do not show
        // here until the page is rebuilt.
        String conditions = "3rd party default conditions:" + "\n";
        conditions += "FROM SERVER" + "\n";
        conditions += "Tutela: " + config.getTutelaServerCondition() + "\n";
        conditions += "Tenjin: " + config.getTenjinServerCondition() + "\n";
        conditions += "P3: " + config.getP3ServerCondition() + "\n";
        conditions += "Cuebiq: " + config.getCuebiqServerCondition() + "\n\n";
        conditions += "FROM CLIENT" + "\n";
        // Unlike the server lines, each client condition is combined with the client defaults
        // through NetworkUtils.joinUrl before display.
        conditions += "Tutela: " + NetworkUtils.joinUrl(config.getClientDefaults(),config.getTutelaClientCondition()) + "\n";
        conditions += "Tenjin: " + NetworkUtils.joinUrl(config.getClientDefaults(),config.getTenjinClientCondition()) + "\n";
        conditions += "P3: " + NetworkUtils.joinUrl(config.getClientDefaults(),config.getP3ClientCondition()) + "\n";
        conditions += "Cuebiq: " + NetworkUtils.joinUrl(config.getClientDefaults(),config.getCuebiqClientCondition());
        tpcText.setText(conditions);

        linearLayout.addView(tpcText);
        linearLayout.addView(createDivider());
        Button sendButton = new Button(getContext());
        sendButton.setText("Send config");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback disables the button and changes its label while the send runs, then
                // restores both in onFinish, which blocks repeated taps during a send.
                DebugConfigClient.sendConfig(getContext(), new DebugConfigClient.DebugConfigCallback() {
                    @Override
                    public void onStart() {
                        sendButton.setEnabled(false);
                        sendButton.setText("Sending config...");
                    }

                    @Override
                    public void onFinish() {
                        sendButton.setEnabled(true);
                        sendButton.setText("Send config");
                    }
                });
            }

        });
        linearLayout.addView(sendButton);

        LinearLayout configView = new LinearLayout(getContext());
        configView.setOrientation(LinearLayout.HORIZONTAL);


        TextView text = new TextView(context);
        text.setTextColor(Color.BLACK);
        text.setText(" Debug config");

        CheckBox checkBox = new CheckBox(getContext());
        // The box starts from the stored flag, and each toggle is saved at once by the listener
        // below with no confirmation.
        checkBox.setChecked(config.isDebugConfig());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Both entries of the tint list are dark gray, so the box shows dark gray whichever
            // state entry matches; the tint is applied only from Lollipop on.
            int[][] color = {{0}, {1}};
            int[] colorTint = {Color.DKGRAY, Color.DKGRAY};
            checkBox.setButtonTintList(new ColorStateList(color, colorTint));
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                config.setDebugConfig(isChecked);
            }
        });

        Button updateButton = new Button(getContext());
        updateButton.setText("Update config");
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This works like the send button but fetches the config instead, using its own
                // label during the request.
                DebugConfigClient.fetchConfig(getContext(), new DebugConfigClient.DebugConfigCallback() {
                    @Override
                    public void onStart() {
                        updateButton.setEnabled(false);
                        updateButton.setText("Getting config...");
                    }

                    @Override
                    public void onFinish() {
                        updateButton.setEnabled(true);
                        updateButton.setText("Update config");
                    }
                });
            }
        });

        configView.addView(text);
        configView.addView(checkBox);
        configView.addView(updateButton);
        linearLayout.addView(configView);


        linearLayout.addView(createDivider());
        LinearLayout productionView = new LinearLayout(getContext());
        productionView.setOrientation(LinearLayout.HORIZONTAL);

        CheckBox productionCheckBox = new CheckBox(getContext());
        // A checked box means staging, so the label offers the opposite target: checked shows
        // "Switch to production".
        productionCheckBox.setChecked(config.isStaging());
        productionCheckBox.setTextColor(Color.BLACK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int[][] color = {{0}, {1}};
            int[] colorTint = {Color.DKGRAY, Color.DKGRAY};

            productionCheckBox.setButtonTintList(new ColorStateList(color, colorTint));

        }

        productionCheckBox.setText((productionCheckBox.isChecked()?"Switch to production":"Switch to staging"));
        productionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // the box put back after a failed password: nothing to ask
                if (isChecked == config.isStaging()) {
                    return;
                }
                // Trace: staging is false and the user checks the box, so isChecked is true and
                // differs from the stored value. The dialog opens; success stores true, and
                // failure or cancel puts the box back to false.
                PasswordCallback callback = new PasswordCallback() {
                    @Override
                    public void onPasswordCorrect() {
                        // The box already shows the new state by the time this runs, so this call
                        // only confirms it; the label, the flag and both URLs are then switched to
                        // match.
                        productionCheckBox.setChecked(isChecked);
                        productionCheckBox.setText(isChecked?"Switch to production":"Switch to staging");
                        config.setStaging(isChecked);

                        //Switching live within app
                        config.setServerUrl((isChecked)?"https://staging-traffic.vendor.example":"https://traffic.vendor.example");
                        config.setStatsUrl((isChecked)?"https://staging-traffic.vendor.example":"https://stats.vendor.example/r/Report.ashx");
                        // Clearing the synced flag after both URLs change marks the config as not
                        // yet synced with the newly chosen server.
                        config.setServerSynced(false);
                    }

                    @Override
                    public void onPasswordFailed() {
                        // Restoring the stored value fires the listener again with a value equal
                        // to config.isStaging(), which returns early instead of reopening the
                        // dialog.
                        productionCheckBox.setChecked(config.isStaging());
                    }
                };
                // The dialog is rebuilt on every real toggle with a fresh EditText, so no earlier
                // input carries over.
                AlertDialog.Builder passwordPrompt = new AlertDialog.Builder(getContext());
                passwordPrompt.setTitle("Restricted");
                passwordPrompt.setMessage("Enter the password");

                EditText editText = new EditText(getContext());
                passwordPrompt.setView(editText);

                passwordPrompt.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String dialogContent = editText.getText().toString();
                        // Empty input is treated as a failure without any comparison, and the box
                        // reverts.
                        if (!TextUtils.isEmpty(dialogContent)) {
                            // The password is today's date in the form ddMMEyy
                            String password = new SimpleDateFormat("ddMMEyy").format(new Date()).toString();
                            if (password.equals(dialogContent)) {
                                Toast.makeText(getContext(), "Match!", Toast.LENGTH_SHORT).show();
                                if (callback != null) {
                                    callback.onPasswordCorrect();
                                }
                            } else {
                                Toast.makeText(getContext(), "Wrong no match", Toast.LENGTH_SHORT).show();
                                if (callback != null) {
                                    callback.onPasswordFailed();
                                }
                            }
                        } else {
                            Toast.makeText(getContext(), "Wrong empty", Toast.LENGTH_SHORT).show();
                            if (callback != null) {
                                callback.onPasswordFailed();
                            }
                        }
                    }

                });
                // Cancelling with back or an outside touch goes through the cancel listener below,
                // which counts as a failure so the box never stays in an unconfirmed state.
                passwordPrompt.setCancelable(true);

                passwordPrompt.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if(callback!=null){
                            callback.onPasswordFailed();
                        }

                    }
                });
                passwordPrompt.show();
            }
        });


        productionView.addView(productionCheckBox);
        linearLayout.addView(productionView);

        linearLayout.addView(createDivider());
        LinearLayout demoView = new LinearLayout(getContext());
        demoView.setOrientation(LinearLayout.HORIZONTAL);

        CheckBox demoCheckBox = new CheckBox(getContext());
        // Demo mode starts from the stored flag; each toggle saves it at once and then takes one
        // of the two paths below.
        demoCheckBox.setChecked(config.isDemoMode());
        demoCheckBox.setText("Demo mode ");
        demoCheckBox.setTextColor(Color.BLACK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int[][] color = {{0}, {1}};
            int[] colorTint = {Color.DKGRAY, Color.DKGRAY};

            demoCheckBox.setButtonTintList(new ColorStateList(color, colorTint));

        }

        demoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                config.setDemoMode(isChecked);
                if (isChecked) {
                    // Enabling sets debug time to -1 and disabling sets it to 0; the updated
                    // config is then handed to the ad loader.
                    config.setDebugTime(-1);
                    CalldoradoApplication.getInstance(context).getAdLoader().setConfig(config);

                    // Trigger ad loading repeatedly for demo mode
                    for (int i = 0; i < 20; i++) {
                        // Each of the 20 passes sends one start request, to the job service on
                        // Android M and later and to the plain service before that, with no wait
                        // between requests.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            AdLoadingJobService.start(context, "REBOOT_INTENT");
                        } else {
                            AdLoadingService.start(context, "REBOOT_INTENT");
                        }
                    }

                } else {
                    config.setDebugTime(0);

                    // Only below Lollipop is the ad loading service bound, with BIND_AUTO_CREATE,
                    // which creates the service if it is not running; newer versions only log.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        Intent bindIntent = new Intent(context, AdLoadingService.class);

                        context.bindService(bindIntent, new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName className, IBinder service) {
                                Logger.logDebug(TAG, "binding to AdLoadingService to set debug time");
                                // While bound, the debug flag is raised, the ad loader's queue is
                                // cleared and it receives the current config before a new start.
                                DebugActivity.debugEnabled = true;
                                CalldoradoApplication.getInstance(context).getAdLoader().clearQueue();
                                CalldoradoApplication.getInstance(context).getAdLoader().setConfig(config);

                                // The outer check limits this path to versions below Lollipop, so
                                // the service start followed by unbinding this connection is the
                                // branch taken here.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    AdLoadingJobService.start(context, "REBOOT_INTENT");
                                } else {
                                    AdLoadingService.start(context, "REBOOT_INTENT");
                                    context.unbindService(this);
                                }
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName arg0) {
                                // The flag is lowered when the system reports the service lost.
                                DebugActivity.debugEnabled = false;
                                Logger.logDebug(TAG, "unbinding from AdLoadingService");
                            }
                        }, Context.BIND_AUTO_CREATE);
                    } else {
                        Logger.logDebug(TAG, "Nothing in demo-mode when above lollipop here");
                    }
                }
            }
        });

        demoView.addView(demoCheckBox);
        linearLayout.addView(demoView);




        linearLayout.addView(createDivider());
        // Both row builders read the context field, which is why they are called here after it was
        // set at the top of this method.
        linearLayout.addView(createFanLevelRow());
        linearLayout.addView(createDivider());
        linearLayout.addView(createFanZoneRow());
        linearLayout.addView(createDivider());

        TextView configText = new TextView(context);
        configText.setTextColor(Color.BLACK);
        // This is a snapshot of config.toString() taken when the view is built; toggles above do
        // not refresh it.
        configText.setText(config.toString());
        linearLayout.addView(configText);
        scrollView.addView(linearLayout);


        return scrollView;
    }

    /**
     * The page name in the arguments is the same "Server" that getPageName returns.
     */
    public static ServerFragment newInstance() {
        Bundle args = new Bundle();
        args.putString("PAGE_NAME_KEY", "Server");

        ServerFragment fragment = new ServerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a label plus five 40dp-wide buttons numbered 0 to 4; the one equal to the stored fan
     * layout starts green and the others start white.
     */
    private LinearLayout createFanLevelRow() {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(context);
        textView.setLayoutParams(textParams);
        textView.setText("FAN Layout: ");
        textView.setTextColor(Color.BLACK);
        layout.addView(textView);

        // Example: with a stored layout of 2, the button labelled "2" starts green; tapping "4"
        // turns every row button white, then "4" green, and stores 4.
        for (int i = 0; i < 5; i++) {
            final int fanLevel = i;
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(NetworkUtils.dpToPx(context, 40),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The stored value is read again on each pass rather than once, so all buttons compare
            // against the same stored value.
            int currentLevel = CalldoradoApplication.getInstance(context).getClientConfig().getFanLayout();
            Button button = new Button(context);
            button.setLayoutParams(buttonParams);
            button.setText(String.valueOf(i));
            if (currentLevel == i) {
                button.setTextColor(Color.GREEN);
            } else {
                button.setTextColor(Color.WHITE);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The fields are read at click time, and by then the loop has filled all five,
                    // so the null checks only matter if a listener runs before the row is
                    // complete.
                    if (fanLevel0Button != null) {
                        fanLevel0Button.setTextColor(Color.WHITE);
                    }

                    if (fanLevel1Button != null) {
                        fanLevel1Button.setTextColor(Color.WHITE);
                    }

                    if (fanLevel2Button != null) {
                        fanLevel2Button.setTextColor(Color.WHITE);
                    }

                    if (fanLevel3Button != null) {
                        fanLevel3Button.setTextColor(Color.WHITE);
                    }

                    if (fanLevel4Button != null) {
                        fanLevel4Button.setTextColor(Color.WHITE);
                    }

                    button.setTextColor(Color.GREEN);
                    // The choice is saved to the config immediately, with no separate save step.
                    CalldoradoApplication.getInstance(context).getClientConfig().setFanLayout(fanLevel);
                }
            });

            // Each button is stored in the field matching its index so that later clicks can
            // recolor it; rebuilding the row replaces these fields with the new buttons.
            switch (i) {
                case 0:
                    fanLevel0Button = button;
                    break;
                case 1:
                    fanLevel1Button = button;
                    break;
                case 2:
                    fanLevel2Button = button;
                    break;
                case 3:
                    fanLevel3Button = button;
                    break;
                case 4:
                    fanLevel4Button = button;
                    break;

            }

            layout.addView(button);
        }

        return layout;
    }

    /**
     * Same pattern as createFanLevelRow, but with six buttons, 0 to 5, compared against and saved
     * to the fan zone.
     */
    private LinearLayout createFanZoneRow() {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);


        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(context);
        textView.setLayoutParams(textParams);
        textView.setText("FAN Zones: ");
        textView.setTextColor(Color.BLACK);
        layout.addView(textView);

        // Example: with a stored zone of 0, button "0" starts green; tapping "5" whitens all six,
        // greens "5" and saves 5.
        for (int i = 0; i < 6; i++) {
            final int fanZone = i;
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(NetworkUtils.dpToPx(context, 40),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            int currentZone = CalldoradoApplication.getInstance(context).getClientConfig().getFanZone();
            Button button = new Button(context);
            button.setLayoutParams(buttonParams);
            button.setText(String.valueOf(i));
            if (currentZone == i) {
                button.setTextColor(Color.GREEN);
            } else {
                button.setTextColor(Color.WHITE);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fanZone0Button != null) {
                        fanZone0Button.setTextColor(Color.WHITE);
                    }

                    if (fanZone1Button != null) {
                        fanZone1Button.setTextColor(Color.WHITE);
                    }

                    if (fanZone2Button != null) {
                        fanZone2Button.setTextColor(Color.WHITE);
                    }

                    if (fanZone3Button != null) {
                        fanZone3Button.setTextColor(Color.WHITE);
                    }

                    if (fanZone4Button != null) {
                        fanZone4Button.setTextColor(Color.WHITE);
                    }

                    if (fanZone5Button != null) {
                        fanZone5Button.setTextColor(Color.WHITE);
                    }

                    button.setTextColor(Color.GREEN);
                    // As in the layout row, the chosen zone is written to the config the moment
                    // the button is tapped.
                    CalldoradoApplication.getInstance(context).getClientConfig().setFanZone(fanZone);
                }
            });

            // Index 5 fills fanZone5Button, which only this row has; the layout row stops at index
            // 4.
            switch (i) {
                case 0:
                    fanZone0Button = button;
                    break;
                case 1:
                    fanZone1Button = button;
                    break;
                case 2:
                    fanZone2Button = button;
                    break;
                case 3:
                    fanZone3Button = button;
                    break;
                case 4:
                    fanZone4Button = button;
                    break;
                case 5:
                    fanZone5Button = button;
                    break;

            }

            layout.addView(button);
        }

        return layout;
    }

    @Override
    public final void onHidden() {

    }

    @Override
    public final String getPageName() {
        // This returns the same "Server" name that newInstance puts into the fragment's arguments.
        return "Server";
    }

    /**
     * Called by the password dialog: success applies the staging switch, while a wrong entry,
     * empty input or cancel reverts the checkbox.
     */
    interface PasswordCallback {
        void onPasswordCorrect();
        void onPasswordFailed();
    }

}
