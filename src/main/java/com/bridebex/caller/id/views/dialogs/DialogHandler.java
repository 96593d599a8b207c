/*
 * Builds and shows the app's dialogs from one Context, each inflated from its own layout into an
 * untitled Dialog. Button clicks go to caller-supplied listeners or callbacks, and several dialogs
 * hand the Dialog itself back so the caller decides when to close it. State is shared across
 * calls: every show method replaces rootView. currentDialog points at the latest forgot-password,
 * notification, change-password, permission or deeplink dialog, so dismissDialog can close it. The
 * contact-update dialog and its progress bar are kept for callers to reach through the getters.
 */
package com.bridebex.caller.id.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentarel.ConfigCallback;
import com.zentarel.ConfigListener;
import com.zentarel.StringCallback;
import com.zentarel.SignupDialogListener;
import com.zentarel.InputDialogListener;
import com.zentarel.DialogConfirmListener;
import com.zentarel.DialogSubmitListener;
import com.zentarel.Dismissible;
import com.zentarel.DismissListener;
import com.zentarel.Logger;
import com.zentarel.DeviceUtils;
import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class DialogHandler {
    private Context context;
    /**
     * Holds the layout of whichever dialog was shown last, because every show method overwrites
     * it. Click handlers therefore capture the views they need as final locals instead of reading
     * this field later.
     */
    private View rootView;
    private LayoutInflater inflater;
    private Dialog contactUpdateDialog;
    private ProgressBar contactUpdateProgressBar;
    /**
     * The latest dialog from the five methods that assign it. The other dialogs are local and
     * never stored here.
     */
    private Dialog currentDialog;

    public DialogHandler(Context context){
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Used by showDeeplinkDialog. One of the two methods is called per button press, before the
     * dialog closes.
     */
    public interface DeeplinkChoiceListener{
        void onYes();
        void onNo();
    }

    /**
     * Shows a terms prompt that touching outside cannot dismiss. Accept closes it and calls
     * callback.onConfigComplete. Read opens the terms page in a web dialog and logs an event. Back
     * finishes the activity.
     */
    public void showTermsDialog(final Activity activity, final ConfigCallback callback) {
        // Built on the handler's context; the activity argument is only used for finishing and for
        // the tracker.
        final Dialog d = new Dialog(context);
        rootView = inflater.inflate(R.layout.dialog_terms_and_conditions, null);

        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(rootView);
        Window window = d.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        d.show();
        d.setCanceledOnTouchOutside(false);

        d.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key-up of Back is handled, so finish runs once per press. Returning
                // true consumes the key, so Back never just closes the prompt and leaves the
                // activity running.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    activity.finish();

                    if (dialog != null)
                        dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        Button termsRead = (Button)rootView.findViewById(R.id.dialogTermsRead);
        Button termsAccept = (Button)rootView.findViewById(R.id.dialogTermsAccept);

        termsRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms dialog stays open underneath, so closing the web dialog returns the
                // user to the accept button.
                showWebViewDialog("http://company.example/terms-conditions/");

                // Event - Read Terms & Conditions
                Tracker mTracker = CIApplication.getInstance(activity.getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Terms & Conditions")
                        .setLabel("Read")
                        .setAction("click_read")
                        .build());
            }
        });

        termsAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                callback.onConfigComplete();
            }
        });
    }

    /**
     * Shows url in a full-screen WebView dialog with a close icon. A progress bar stays visible
     * until a page finishes loading.
     */
    public void showWebViewDialog(String url) {
        final Dialog d = new Dialog(context);

        rootView = inflater.inflate(R.layout.dialog_webview, null);

        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(rootView);

        d.setCancelable(true);
        // Width and height are set through the window attributes so the dialog fills the screen.
        // The other dialogs here use full width with wrapped height.
        WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        d.getWindow().setAttributes(lp);

        d.show();

        WebView wv = (WebView) d.findViewById(R.id.dialog_webview_wv);
        // JavaScript is enabled for the page at url and for any page reached from it.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        ImageView closeIcon  = (ImageView) d.findViewById(R.id.closeIcon);
        closeIcon.setVisibility(View.VISIBLE);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        final ProgressBar pb = (ProgressBar) d.findViewById(R.id.dialog_webview_pb);
        pb.setVisibility(View.VISIBLE);
        Logger.logDebug("Terms Dialog", "webviewTermsDialog");
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.logDebug("Terms Dialog", "setWebViewClient shouldOverrideUrlLoading");
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.logDebug("Terms Dialog", "setWebViewClient onPageStarted ");
            }

            @Override
            public void onPageFinished(WebView wv, String url) {
                Logger.logInfo("Terms Dialog", "setWebViewClient onPageFinished: " + url);
                // The bar is hidden after every finished load. pb comes from this dialog's layout,
                // so the null check only matters if that view is absent.
                if (pb != null) {
                    pb.setVisibility(View.GONE);
                    Logger.logInfo("Terms Dialog", "setWebViewClient onPageFinished inside");
                }
            }
        });

        wv.loadUrl(url);
        d.show();
    }

    /**
     * Shows a dialog that cannot be cancelled; only its cancel button closes it. The dialog and
     * its bar are kept in fields so the caller can update progress and dismiss it when the work
     * ends.
     */
    public void showContactUpdateDialog(String title, String message, final DismissListener listener) {
        contactUpdateDialog = new Dialog(context);
        rootView = inflater.inflate(R.layout.dialog_contact_update, null);

        contactUpdateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contactUpdateDialog.setContentView(rootView);
        Window window = contactUpdateDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        contactUpdateDialog.show();
        contactUpdateDialog.setCancelable(false);

        TextView contactUpdateTitle = (TextView)rootView.findViewById(R.id.dialogContactUpdateTitle);
        TextView contactUpdateSubtitle = (TextView)rootView.findViewById(R.id.dialogContactUpdateSubtitle);
        contactUpdateProgressBar = (ProgressBar)rootView.findViewById(R.id.dialogContactUpdateProgressBar);
        Button contactUpdateCancel = (Button)rootView.findViewById(R.id.dialogContactUpdateCancel);

        contactUpdateTitle.setText(title);
        contactUpdateSubtitle.setText(message);

        contactUpdateCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactUpdateDialog.dismiss();

                // listener may be null; cancel then only closes the dialog.
                if(listener!=null)
                    listener.onDismiss();
            }
        });
    }

    /**
     * Asks for an email and passes it to callback only when it is non-empty and
     * DeviceUtils.isValidEmail accepts it. Otherwise an error shows and the dialog stays open.
     */
    public void showForgotPasswordDialog(final StringCallback callback) {
        currentDialog = new Dialog(context);
        rootView = inflater.inflate(R.layout.dialog_forgot_pass, null);

        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(rootView);
        Window window = currentDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        currentDialog.show();
        currentDialog.setCanceledOnTouchOutside(false);


        // Copied to a final local so the buttons close this dialog even after a later show call
        // replaces currentDialog. The other tracked dialogs use the same pattern.
        final Dialog forgotDialog = currentDialog;
        final EditText et = (EditText) rootView.findViewById(R.id.dialog_forgot_email_et);
        final TextInputLayout til = (TextInputLayout) rootView.findViewById(R.id.dialog_forgot_email_til);
        Button cancel = (Button) rootView.findViewById(R.id.dialog_forgot_cancel_btn);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotDialog.dismiss();
            }
        });

        final Button send = (Button) rootView.findViewById(R.id.dialog_forgot_reset_btn);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEmpty is checked first, so isValidEmail never sees empty text.
                if (TextUtils.isEmpty(et.getText()) || !DeviceUtils.isValidEmail(et.getText().toString())) {
                    til.setErrorEnabled(true);
                    til.setError(context.getString(R.string.email_invalid));
                } else {
                    til.setErrorEnabled(false);
                    // The callback runs before dismiss, while the dialog is still showing.
                    callback.onResult(et.getText().toString());
                    forgotDialog.dismiss();
                }
            }
        });

        // The keyboard's Done action triggers the send button's click, so validation is the same
        // as tapping it.
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    send.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Shows a header and text with one OK button. Unlike most dialogs here, touching outside also
     * closes it.
     */
    public void showNotificationDialog(String header, String content) {
        currentDialog = new Dialog(context);
        rootView = inflater.inflate(R.layout.dialog_notification, null);

        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(rootView);
        Window window = currentDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        currentDialog.show();
        currentDialog.setCanceledOnTouchOutside(true);

        TextView headerText = (TextView) rootView.findViewById(R.id.dialog_notification_header_tv);
        TextView contentText = (TextView) rootView.findViewById(R.id.dialog_notification_content_tv);

        headerText.setText(header);
        contentText.setText(content);

        Button sendButton = (Button) rootView.findViewById(R.id.dialog_notification_ok_btn);
        final Dialog notificationDialog = currentDialog;

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationDialog.dismiss();
            }
        });
    }

    /**
     * Checks each field when it loses focus and again on submit. Only when every check passes does
     * it pass the dialog and all three strings to listener.onInput. The dialog stays open until
     * the listener dismisses it.
     */
    public void showChangePasswordDialog(final InputDialogListener listener) {
        currentDialog = new Dialog(context);
        rootView = inflater.inflate(R.layout.dialog_change_pass, null);

        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(rootView);
        Window window = currentDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        currentDialog.show();

        final TextInputLayout oldPassInput = (TextInputLayout)rootView.findViewById(R.id.dialogChangePassCurrentTextInput);
        final TextInputLayout newPassInput = (TextInputLayout)rootView.findViewById(R.id.dialogChangePassNewTextInput);
        final TextInputLayout repeatPassInput = (TextInputLayout)rootView.findViewById(R.id.dialogChangePassRepeatTextInput);

        final EditText oldPass = (EditText)rootView.findViewById(R.id.dialogChangePassCurrent);
        final EditText newPass = (EditText)rootView.findViewById(R.id.dialogChangePassNew);
        final EditText newPassRepeat = (EditText)rootView.findViewById(R.id.dialogChangePassRepeat);

        oldPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // The current password needs at least 6 characters. For example, 'abc12' (5
                    // characters) shows ax_error_oldpass when focus leaves the field.
                    if (TextUtils.isEmpty(oldPass.getText()) || oldPass.getText().toString().length() < 6) {
                        oldPassInput.setErrorEnabled(true);
                        oldPassInput.setError(context.getString(R.string.ax_error_oldpass));
                    } else {
                        oldPassInput.setErrorEnabled(false);
                    }
                }
            }
        });

        newPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Same six-character minimum as the old password; length() counts the
                    // characters now in the field.
                    if (TextUtils.isEmpty(newPass.getText()) || newPass.length() < 6) {
                        newPassInput.setErrorEnabled(true);
                        newPassInput.setError(context.getString(R.string.ax_error_pass_short));
                    } else {
                        newPassInput.setErrorEnabled(false);
                    }
                }
            }
        });

        newPassRepeat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // The strings are compared exactly, so a trailing space in only one field
                    // counts as a mismatch.
                    if (!newPass.getText().toString().equals(newPassRepeat.getText().toString())) {
                        repeatPassInput.setErrorEnabled(true);
                        repeatPassInput.setError(context.getString(R.string.ax_error_password));
                    } else {
                        repeatPassInput.setErrorEnabled(false);
                    }
                }
            }
        });

        final Dialog passwordDialog = currentDialog;
        Button cancel = (Button)rootView.findViewById(R.id.dialogChangePassCancelButton);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordDialog.dismiss();
            }
        });

        Button changeButton = (Button)rootView.findViewById(R.id.dialogChangePassChangeButton);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Earlier errors are cleared first, so only the check that fails now shows an
                // error.
                oldPassInput.setError(null);
                newPassInput.setError(null);
                repeatPassInput.setError(null);

                // The checks run in order and stop at the first failure. With old '12345' and new
                // passwords 'secret1' and 'secret2', only the old-password error shows. With old
                // '123456', the mismatch error appears under the repeat field.
                if (TextUtils.isEmpty(oldPass.getText()) || oldPass.getText().toString().length() < 6) {
                    oldPassInput.setError(context.getString(R.string.ax_error_oldpass));
                } else if (newPass.length() < 6) {
                    newPassInput.setError(context.getString(R.string.ax_error_pass_short));
                } else if (!newPass.getText().toString().equals(newPassRepeat.getText().toString())) {
                    repeatPassInput.setError(context.getString(R.string.ax_error_password));
                } else {
                    // The dialog goes to the listener with the text of all three fields; it is not
                    // dismissed here.
                    listener.onInput(passwordDialog, oldPass.getText().toString(), newPass.getText().toString(), newPassRepeat.getText().toString());
                }
            }
        });
    }

    /**
     * Closes only the dialog held in currentDialog, which is null until one of the five tracked
     * dialogs has been shown.
     */
    public void dismissDialog() {
        if(currentDialog != null)
            currentDialog.dismiss();
    }

    /**
     * Both buttons pass the dialog to listener: change calls onConfirm and remove calls onCancel.
     * Neither closes the dialog, so the listener must dismiss it.
     */
    public void showChangeProfileImageDialog(final SignupDialogListener listener) {
        final Dialog d = new Dialog(context);
        rootView = inflater.inflate(R.layout.dialog_change_profile_image, null);

        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(rootView);
        Window window = d.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        d.show();

        Button profileImageChange = (Button)rootView.findViewById(R.id.dialogChangeProfileImageChange);
        Button profileImageRemove = (Button)rootView.findViewById(R.id.dialogChangeProfileImageRemove);

        profileImageChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm(d);
            }
        });

        profileImageRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel(d);
            }
        });
    }

    /**
     * Cancel closes the dialog directly. Delete only calls listener.onConfirm with the dialog,
     * which stays open until the listener dismisses it.
     */
    public void showDeleteAccountDialog(final DialogConfirmListener listener) {

        final Dialog d = new Dialog(context);

        rootView = inflater.inflate(R.layout.dialog_delete_account, null);

        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(rootView);
        Window window = d.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        d.show();

        Button delete = (Button)rootView.findViewById(R.id.dialogDeleteAccountDelete);
        Button cancel = (Button)rootView.findViewById(R.id.dialogDeleteAccountCancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm(d);
            }
        });
    }

    /**
     * OK passes the raw field text, which may be empty and is not trimmed, to listener.onSubmit
     * along with the dialog. Nothing is checked here and the dialog stays open.
     */
    public void showNumberVerifyDialog(final DialogSubmitListener listener) {
        final Dialog d = new Dialog(context);
        rootView = inflater.inflate(R.layout.dialog_number_verify, null);

        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(rootView);
        Window window = d.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        d.show();

        final EditText numberField = (EditText)rootView.findViewById(R.id.dialogNumberVerifyEditText);
        Button cancel = (Button)rootView.findViewById(R.id.dialogNumberVerifyCancel);
        Button ok = (Button)rootView.findViewById(R.id.dialogNumberVerifyOk);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSubmit(d, numberField.getText().toString());
            }
        });
    }

    /**
     * Cancel dismisses the dialog. The settings button only calls listener.onConfigChanged and
     * leaves the dialog open, so dismissDialog can close it later.
     */
    public void showPermissionDialog(String content, final ConfigListener listener) {
        currentDialog = new Dialog(context);
        rootView = inflater.inflate(R.layout.dialog_permission, null);

        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(rootView);
        Window window = currentDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        currentDialog.show();

        TextView text = (TextView) rootView.findViewById(R.id.dialog_permission_content);
        Button cancel = (Button) rootView.findViewById(R.id.dialog_notification_cancel);
        Button settings = (Button) rootView.findViewById(R.id.dialog_notification_gotosettings);
        final Dialog permissionDialog = currentDialog;

        text.setText(content);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
            }
        });

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfigChanged();
            }
        });
    }

    /**
     * Each button calls the listener first and then dismisses, so the listener runs while the
     * dialog is still showing. Touching outside is disabled, but Back still cancels the dialog by
     * default without calling onYes or onNo.
     */
    public void showDeeplinkDialog(String header, String text, final DeeplinkChoiceListener listener) {
        currentDialog = new Dialog(context);
        rootView = inflater.inflate(R.layout.dialog_notification_deeplink, null);

        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(rootView);
        Window window = currentDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        currentDialog.show();
        currentDialog.setCanceledOnTouchOutside(false);

        TextView headerView = (TextView) rootView.findViewById(R.id.dialog_notification_deeplink_header_tv);
        TextView contentView = (TextView) rootView.findViewById(R.id.dialog_notification_deeplink_content_tv);
        Button yesButton = (Button) rootView.findViewById(R.id.dialog_notification_deeplink_yes_btn);
        Button noButton = (Button) rootView.findViewById(R.id.dialog_notification_deeplink_no_btn);
        final Dialog deeplinkDialog = currentDialog;

        headerView.setText(header);
        contentView.setText(text);

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNo();
                deeplinkDialog.dismiss();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onYes();
                deeplinkDialog.dismiss();
            }
        });
    }

    /**
     * Remove closes this dialog and then asks dismissible to dismiss itself; cancel only closes
     * the dialog.
     */
    public void showSearchRemoveEntryDialog(final Dismissible dismissible) {
        final Dialog d = new Dialog(context);
        rootView = inflater.inflate(R.layout.dialog_search_remove_entry, null);

        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(rootView);
        Window window = d.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        d.show();

        Button cancel = (Button)rootView.findViewById(R.id.dialogSearchRemoveEntryCancel);
        Button remove = (Button)rootView.findViewById(R.id.dialogSearchRemoveEntryRemove);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                dismissible.dismiss();
            }
        });
    }

    /**
     * Null until showContactUpdateDialog has run; after that it returns the most recent
     * contact-update dialog.
     */
    public Dialog getContactUpdateDialog() {
        return contactUpdateDialog;
    }

    /**
     * Assigned in the same call as the dialog, so it is null in the same cases.
     */
    public ProgressBar getContactUpdateProgressBar() {
        return contactUpdateProgressBar;
    }

}
