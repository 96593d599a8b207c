/*
 * Runs the opt-in screen, an activity that loads a bundled HTML page into a WebView and picks a US
 * or EEA variant of it. The page reaches this activity through an OptinJsInterface exposed to its
 * scripts as Android, and results go back by evaluating page functions such as permissionCallback
 * and dialogResponse. Load timing and visibility are written to the shared ClientConfig, while
 * back presses, pauses and permission results are routed to the permission handler, which holds
 * the activity that started the flow.
 */
package com.calldorado.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.broadcast.ScrapeLauncher;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.zentarel.Logger;
import com.calldorado.android.R;
import com.calldorado.android.ui.SettingsActivity;
import com.calldorado.data.Setting;
import com.calldorado.util.NetworkUtils;
import com.calldorado.util.ThirdPartyLibraries;
import com.calldorado.util.OverlayPermissionUtils;

import java.util.Locale;

public class DynamicOptIn extends Activity {
    private static final String TAG = DynamicOptIn.class.getSimpleName();
    /**
     * Package-private so the dialog runnables in this package can run scripts on it.
     */
    WebView webView;
    private String cdoUrl;
    private ClientConfig clientConfig;
    /**
     * Set once the page first reaches 100% progress and never reset, so the first-load work runs
     * once per activity instance.
     */
    private boolean pageLoaded = false;
    /**
     * Set on back press so the onPause that follows skips its settings update.
     */
    private boolean backPressed = false;
    /**
     * Back presses within this many milliseconds of lastBackTime are swallowed; 0 by default, so
     * none is blocked until it is set.
     */
    private int backBlockDelay = 0;
    private long lastBackTime = 0;
    private LinearLayout loadingLayout;
    private LinearLayout tryAgainLayout;
    private TextView progressText;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.clientConfig = CalldoradoApplication.getInstance(this).getClientConfig();
        // The class check result is kept locally and also stored in a static flag that the static
        // getter below returns.
        boolean cuebiqDetected = ThirdPartyLibraries.cuebiqDetected = NetworkUtils.classExists("com.cuebiq.cuebiqsdk.CuebiqSDK");
        this.clientConfig.setOptinCreateTime(System.currentTimeMillis());
        Logger.logDebug("timing", "optin create activity " + (this.clientConfig.getOptinCreateTime() - this.clientConfig.getOptinStartTime()));
        Logger.logDebug(TAG, "Started from " + getIntent().getStringExtra("from"));
        this.cdoUrl = "file:///android_asset/optin16-cdo50/index.html";
        if (NetworkUtils.isUserInUSA(getApplicationContext()) && cuebiqDetected) {
            Logger.logDebug(TAG, "onCreate: CU Html");
            this.cdoUrl = this.cdoUrl.replace("index.html", "index_usa_organic.html");
        }
        if (CalldoradoApplication.getInstance(this).isEeaMode()) {
            // After the US replacement the URL no longer contains index.html, so this does nothing
            // and the US variant takes precedence.
            this.cdoUrl = this.cdoUrl.replace("index.html", "index_eea.html");
        }
        Logger.logDebug(TAG, "cdoUrl = " + this.cdoUrl);
        View frameLayout = View.inflate(this, R.layout.cdo_activity_dynamic_optin, null);
        this.loadingLayout = (LinearLayout) frameLayout.findViewById(R.id.activity_dynamic_optin_loading_ll);
        this.tryAgainLayout = (LinearLayout) frameLayout.findViewById(R.id.activity_dynamic_optin_tryagain_ll);
        this.progressText = (TextView) frameLayout.findViewById(R.id.spinner_progress_tv);
        try {
            this.webView = (WebView) frameLayout.findViewById(R.id.activity_dynamic_optin_wv);
            this.webView.loadUrl(this.cdoUrl);
            this.webView.setBackgroundColor(Color.TRANSPARENT);
            this.webView.setVerticalScrollBarEnabled(false);
            this.webView.setHorizontalScrollBarEnabled(false);
            this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            this.webView.getSettings().setAppCacheEnabled(true);
            this.webView.getSettings().setJavaScriptEnabled(true);
            // Exposes the interface object's script-callable methods to the page as
            // window.Android; JavaScript must be on for the page to use them.
            this.webView.addJavascriptInterface(new OptinJsInterface(this), "Android");
            this.webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public final void onProgressChanged(WebView webView, int newProgress) {
                    // Progress can reach 100 more than once, so pageLoaded guards the first-load
                    // work: hiding both overlays, marking the opt-in visible, sending the
                    // optin_web_shown stat and recording load time.
                    if (newProgress == 100 && !DynamicOptIn.this.pageLoaded) {
                        DynamicOptIn.this.tryAgainLayout.setVisibility(View.GONE);
                        DynamicOptIn.this.loadingLayout.setVisibility(View.GONE);
                        DynamicOptIn.this.pageLoaded = true;
                        DynamicOptIn.this.clientConfig.setOptinVisible(true);
                        StatsReceiver.broadcastStats(DynamicOptIn.this, "optin_web_shown", null);
                        DynamicOptIn.this.clientConfig.setOptinLoadedTime(System.currentTimeMillis());
                        Logger.logDebug("timing", "web page loaded " + (DynamicOptIn.this.clientConfig.getOptinLoadedTime() - DynamicOptIn.this.clientConfig.getOptinStartTime()));
                    }
                    DynamicOptIn.this.progressText.setText(newProgress + "%");
                }
            });
            this.webView.setWebViewClient(new WebViewClient() {
                @Override
                public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                    // Load errors only show a toast with the code and description; the page flow
                    // is not changed here.
                    Toast.makeText(DynamicOptIn.this, "Webview errorcode=" + errorCode + ", error message=" + description, Toast.LENGTH_LONG).show();
                }
            });
            this.loadingLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        setContentView(frameLayout);
    }

    @Override
    protected void onPause() {
        // Equivalent to: no back press, EEA mode on, EEA terms not yet accepted and the user is
        // new; only then are settings updated on pause.
        if (!(this.backPressed || !CalldoradoApplication.getInstance(this).isEeaMode() || this.clientConfig.isEeaTermsAccepted() || !this.clientConfig.isNewUser())) {
            updateSettings();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        this.clientConfig.setOptinVisible(false);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Set before the block check, so even a swallowed press makes the next onPause skip
        // updateSettings.
        this.backPressed = true;
        try {
            // Example: lastBackTime 10000 and delay 2000 block a press at 11500 (1500 < 2000) but
            // not at 12000; a blocked press also skips super.onBackPressed, so the activity stays
            // open.
            if (System.currentTimeMillis() - this.lastBackTime < this.backBlockDelay) {
                Logger.logDebug(TAG, "Back blocked!");
                return;
            }
            if (CalldoradoApplication.getInstance(this).isEeaMode()) {
                // In EEA mode the handler gets an empty result and settings are updated; no back
                // stat is sent.
                CalldoradoPermissionHandler.onPermissionsResult(new String[0], new int[0]);
                updateSettings();
            } else {
                // Outside EEA: a settings screen that started the flow is closed, an empty result
                // is reported when no permission is missing, and otherwise the flow continues with
                // false.
                if (CalldoradoPermissionHandler.getActivity() instanceof SettingsActivity) {
                    ((SettingsActivity) CalldoradoPermissionHandler.getActivity()).finish();
                } else if (CalldoradoPermissionHandler.getMissingPermissions(this) == null || CalldoradoPermissionHandler.getMissingPermissions(this).isEmpty()) {
                    CalldoradoPermissionHandler.onPermissionsResult(new String[0], new int[0]);
                } else {
                    CalldoradoPermissionHandler.continueFlow(this, false);
                }
                StatsReceiver.broadcastStats(this, "optin_web_click_back", null);
            }
        } catch (Exception e) {
            // Any failure still reports an empty result, so the handler is not left without one.
            CalldoradoPermissionHandler.onPermissionsResult(new String[0], new int[0]);
        }
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0 is handled; each result maps to a digit: 0 granted, 1 denied with a
        // rationale still allowed, 2 denied with no rationale to show.
        if (requestCode == 0 && grantResults != null && grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    updatePermissionStatusString(permissions[i], 0);
                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        updatePermissionStatusString(permissions[i], 1);
                    } else {
                        updatePermissionStatusString(permissions[i], 2);
                    }
                }
            }
        }
    }

    // Stores the status digit of the permission at its index in the saved status string
    private void updatePermissionStatusString(String permission, int status) {
        // Example: stored "000", index 1, status 2 gives "0" + "2" + "0" = "020"; for the last
        // index no suffix is appended.
        String statuses = PreferenceManager.getDefaultSharedPreferences(this).getString("permissionDeniedDoNotAskAgainStatus", "000");
        int index = CalldoradoPermissionHandler.getPermissionIndex(permission);
        // An index of -1 or past the string's end stores nothing and sends no page callback, but
        // the two checks below still run.
        if (index != -1 && index < statuses.length()) {
            String updated = statuses.substring(0, index);
            updated = updated + status;
            if (index < statuses.length() - 1) {
                updated = updated + statuses.substring(index + 1);
            }
            sendPermissionCallback(permission, status);
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("permissionDeniedDoNotAskAgainStatus", updated).commit();
        }
        // Above API 27 the call-log status digit is also saved under its own key.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 && permission.equals("android.permission.READ_CALL_LOG")) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("newCallLogPermissionStatus", String.valueOf(status)).commit();
        }
        if (permission.equals("android.permission.ACCESS_COARSE_LOCATION")) {
            Logger.logDebug(TAG, "updatePermissionStatusString: cuebiq updated");
            // Any coarse location result, granted or not, starts the permission check of the
            // handler the application instance returns.
            CalldoradoApplication.getInstance(getApplicationContext()).getCuebiqHandler().invokeCuebiqPermissionCheck();
        }
    }

    private void updateSettings() {
        Activity activity = CalldoradoPermissionHandler.getActivity();
        // A settings update is always requested; the settings screen is refreshed only when it
        // started the flow and permissions are still not all granted.
        NetworkUtils.requestSettingsUpdate(this, false, "updateSettings");
        if (!CalldoradoPermissionHandler.permissionsGranted(this) && (activity instanceof SettingsActivity)) {
            ((SettingsActivity) activity).refreshSettings();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void sendPermissionCallback(String permission, int status) {
        // Both arguments are quoted as strings, e.g.
        // permissionCallback('android.permission.READ_CALL_LOG', '2').
        this.webView.evaluateJavascript("permissionCallback('" + permission + "', '" + status + "')", null);
    }

    public final String buildUrlParams() {
        // lang is the locale text before the first underscore, e.g. en_US gives en.
        String params = "lang=" + Locale.getDefault().toString().split("_")[0] + "&sdkInt=" + Build.VERSION.SDK_INT + "&targetSdk=" + NetworkUtils.getTargetSdkVersion(this) + "&cdoVersion=" + CalldoradoApplication.getInstance(this).getSdkVersion() + "&newUser=" + CalldoradoApplication.getInstance(this).getClientConfig().isNewUser();
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // Height is reduced by the top of the visible frame, e.g. 1920 pixels with a top of 63
            // gives height=1857; if measuring fails the string is returned without width and
            // height.
            return params + "&width=" + displayMetrics.widthPixels + "&height=" + (displayMetrics.heightPixels - rect.top);
        } catch (Exception e) {
            e.printStackTrace();
            return params;
        }
    }

    public final boolean isUserInUSA() {
        Logger.logDebug(TAG, "isUserInUSA: userInUSA starts");
        return NetworkUtils.isUserInUSA(getApplicationContext());
    }

    public static boolean hasCuebiqSdk() {
        Logger.logDebug(TAG, "hasCuebiqSDKClass: starts");
        return ThirdPartyLibraries.cuebiqDetected;
    }

    /**
     * Together with setBackBlockDelay this sets the window in which onBackPressed ignores presses.
     */
    public final void setLastBackTime(long time) {
        this.lastBackTime = time;
    }

    public final void setBackBlockDelay(int delay) {
        this.backBlockDelay = delay;
    }

    public final void handleOptInResult() {
        // Finishing first closes this activity whichever branch follows; the rest still runs in
        // this call.
        finish();
        if (CalldoradoPermissionHandler.permissionsGranted(this)) {
            Activity activity = CalldoradoPermissionHandler.getActivity() != null ? CalldoradoPermissionHandler.getActivity() : this;
            ClientConfig config = CalldoradoApplication.getInstance(activity).getClientConfig();
            boolean locationGranted;
            // Without phone state every contacts flag is on and every phone flag off;
            // with it the phone flags are on and the contacts flags follow the contacts permission
            boolean contactsFlag;
            boolean phoneFlag;
            if (OverlayPermissionUtils.hasPermission(activity, "android.permission.READ_PHONE_STATE")) {
                // With phone state held, the location flag follows coarse location; without it the
                // flag is true.
                locationGranted = OverlayPermissionUtils.hasPermission(activity, "android.permission.ACCESS_COARSE_LOCATION");
                contactsFlag = OverlayPermissionUtils.hasPermission(activity, "android.permission.WRITE_CONTACTS");
                phoneFlag = true;
            } else {
                contactsFlag = true;
                phoneFlag = false;
                locationGranted = true;
            }
            Setting setting = new Setting(true, contactsFlag, phoneFlag, contactsFlag, phoneFlag, contactsFlag, phoneFlag, contactsFlag, phoneFlag, locationGranted, true);
            config.setSettings(setting, TAG);
            // The opt-in count goes up on each granted result, and the scrape launcher is started
            // with the activity chosen above.
            config.setOptinCount(config.getOptinCount() + 1);
            new ScrapeLauncher().launch(activity, TAG);
            Logger.logDebug(TAG, "TRIGGER FROM WEB OPTIN after handling permissions");
            try {
                if (activity instanceof SettingsActivity) {
                    ((SettingsActivity) activity).refreshSettings();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // When the handler holds a settings screen and all permissions are granted, it stays open
        // unless opt-in is still needed and phone state is held; then the flow continues if
        // overlays cannot be drawn, or the screen closes if they can. With permissions missing it
        // closes. For any other activity the flow continues from it with false when overlays are
        // allowed, or from this activity with true when not.
        if (CalldoradoPermissionHandler.getActivity() != null) {
            if (CalldoradoPermissionHandler.getActivity() instanceof SettingsActivity) {
                Activity activity = (SettingsActivity) CalldoradoPermissionHandler.getActivity();
                if (CalldoradoPermissionHandler.permissionsGranted(this)) {
                    if (needsOptIn() && OverlayPermissionUtils.hasPermission(this, "android.permission.READ_PHONE_STATE")) {
                        if (!OverlayPermissionUtils.canDrawOverlays(this)) {
                            CalldoradoPermissionHandler.continueFlow(activity, true);
                            return;
                        }
                        activity.finish();
                        return;
                    }
                    return;
                }
                activity.finish();
            } else if (OverlayPermissionUtils.canDrawOverlays(this)) {
                CalldoradoPermissionHandler.continueFlow(CalldoradoPermissionHandler.getActivity(), false);
            } else {
                CalldoradoPermissionHandler.continueFlow(this, true);
            }
        }
    }

    public final void applyEeaState(boolean enabled) {
        ClientConfig config = CalldoradoApplication.getInstance(this).getClientConfig();
        // The EEA state is delegated with the given flag; the logs only report the resulting
        // country, mode and terms values.
        NetworkUtils.updateEeaState(this, enabled, false);
        Logger.logDebug(TAG, "isCountryInEEA " + NetworkUtils.isCountryInEEA(this));
        Logger.logDebug(TAG, "isEEAModeEnabled " + NetworkUtils.isEEAModeEnabled(this));
        Logger.logDebug(TAG, "isEEATermsAccepted " + config.isEeaTermsAccepted());
    }

    public final boolean needsOptIn() {
        ClientConfig config = CalldoradoApplication.getInstance(this).getClientConfig();
        if (CalldoradoApplication.getInstance(this).isEeaMode()) {
            // In EEA mode opt-in is needed only after the terms are accepted, e.g. enabled and not
            // completed but terms not accepted gives false; outside EEA, enabled and not completed
            // is enough.
            return config.isOptinEnabled() && !config.isOptinCompleted() && config.isEeaTermsAccepted();
        } else {
            return config.isOptinEnabled() && !config.isOptinCompleted();
        }
    }

    public void onTryAgain(View view) {
        // Without a connection only a toast is shown and the overlays stay as they are.
        if (NetworkUtils.isConnected(this)) {
            this.loadingLayout.setVisibility(View.VISIBLE);
            this.tryAgainLayout.setVisibility(View.GONE);
            this.webView.loadUrl(this.cdoUrl);
            return;
        }
        Toast.makeText(this, "No network available", Toast.LENGTH_SHORT).show();
    }
}
