/*
 * Shows an email and password login form. The login button checks connectivity and the inputs,
 * then runs two requests in sequence. LoginTask returns the user id, backup count and
 * profile-completed flag. On success, SettingsTask fetches the full user by that id; it is merged
 * with the login values and the typed email, stored in the app settings, and followed by
 * navigation to the backup screen or the profile, depending on the backupMode argument. A
 * forgot-password link sends a reset request for a valid address. Each request shows the spinner
 * and disables the login button, and its onDismiss undoes both.
 */
package com.bridebex.caller.id.login_signup;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentarel.ActionListener;
import com.zentarel.ApiResponse;
import com.zentarel.BackupRestoreFragment;
import com.zentarel.DeviceUtils;
import com.zentarel.LoginTask;
import com.zentarel.ProfileFragment;
import com.zentarel.RegisterTask;
import com.zentarel.ResultCode;
import com.zentarel.SettingsTask;
import com.zentarel.SnackbarUtils;
import com.zentarel.StringCallback;
import com.zentarel.UserGetRequest;
import com.zentarel.UserGetResponse;
import com.zentarel.UserLoginRequest;
import com.zentarel.UserLoginResponse;
import com.zentarel.UserResetRequest;
import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.SuperFragment;
import com.bridebex.caller.id.communication.model.User;
import com.bridebex.caller.id.views.dialogs.DialogHandler;

public class EmailLoginFragment extends SuperFragment {

    private EditText emailField;
    private EditText passwordField;
    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;

    private Button loginButton;
    private ProgressBar progressBar;
    /**
     * Starts as the user stored in settings; a successful login replaces it with one built from
     * the login response.
     */
    private User user;
    /**
     * Chooses the screen shown after login: true opens backup and restore, false opens the
     * profile.
     */
    private boolean backupMode = false;

    /**
     * The flag travels in the fragment arguments, so it survives the system recreating the
     * fragment, and onCreate reads it back.
     */
    public static EmailLoginFragment newInstance(boolean backupMode) {
        EmailLoginFragment frag = new EmailLoginFragment();
        Bundle args = new Bundle();
        args.putBoolean("backup_constant", backupMode);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created without newInstance has no arguments and keeps backupMode false.
        if (null != getArguments()) {
            backupMode = getArguments().getBoolean("backup_constant");
        }
    }


    @Override
    public View getView(View v) {
        // login
        progressBar = (ProgressBar) v.findViewById(R.id.include_btn_pb2);

        TextView forgotPasswordTV = (TextView) v.findViewById(R.id.fragment_email_forgot_tv);
        SpannableString spanString = new SpannableString(getString(R.string.ax_main_login_form_forgot_password));
        // The underline spans the whole text, from 0 to its length.
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        forgotPasswordTV.setText(spanString);
        forgotPasswordTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View clickedView) {
                new DialogHandler(getActivity()).showForgotPasswordDialog(new StringCallback() {
                    @Override
                    public void onResult(String resultData) {
                        // The dialog's text is sent only if it is a valid email; otherwise an
                        // error snackbar appears on the tapped view. The keyboard is hidden in
                        // both cases.
                        if (DeviceUtils.isValidEmail(resultData)) {
                            sendPasswordReset(resultData);
                        } else {
                            SnackbarUtils.showStyled(clickedView, getString(R.string.email_invalid), R.drawable.ic_snackbar_error);
                        }
                        DeviceUtils.hideKeyboard(getActivity());
                    }
                });
            }
        });

        emailField = (EditText) v.findViewById(R.id.fragment_email_login_et);
        passwordField = (EditText) v.findViewById(R.id.fragment_email_pass_et);

        emailLayout = (TextInputLayout) v.findViewById(R.id.dialog_login_email_til);
        passwordLayout = (TextInputLayout) v.findViewById(R.id.dialog_login_pass_til);

        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks the email only when the field loses focus, and clears the error once the
                // address is valid.
                if (!hasFocus) {
                    if (!DeviceUtils.isValidEmail(emailField.getText().toString())) {
                        emailLayout.setErrorEnabled(true);
                        emailLayout.setError(getString(R.string.email_invalid));
                    } else {
                        emailLayout.setErrorEnabled(false);
                    }
                }
            }
        });

        loginButton = (Button) v.findViewById(R.id.include_btn2);
        loginButton.setText(getString(R.string.login));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before the inputs, so without a network no field errors
                // are shown. The keyboard is hidden on every path.
                if (!DeviceUtils.isNetworkAvailable(getMainActivity())) {
                    SnackbarUtils.show(getMainActivity().getCoordinatorLayout(), (getString(R.string.error_no_internet)));
                } else {
                    if (validateInputs()) {
                        login(emailField.getText().toString(), passwordField.getText().toString());
                    }
                }
                DeviceUtils.hideKeyboard(getActivity());
            }
        });

        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key goes through the same checks as the login button. Returning true
                // consumes it, and other actions return false so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginButton.performClick();
                    return true;
                }
                return false;
            }
        });


        user = getCiaApplication().getSettings().getUser();
        return v;
    }

    /**
     * Clears both errors, then checks the email before the password and stops at the first
     * failure, so at most one error shows. A password needs at least 6 characters: "abcde" fails,
     * "abcdef" passes.
     */
    private boolean validateInputs() {
        emailLayout.setErrorEnabled(false);
        passwordLayout.setErrorEnabled(false);
        if (TextUtils.isEmpty(emailField.getText().toString()) || !DeviceUtils.isValidEmail(emailField.getText().toString())) {
            emailLayout.setErrorEnabled(true);
            emailLayout.setError(getString(R.string.email_invalid));
            emailField.requestFocus();
            emailField.requestFocusFromTouch();
            return false;
        }
        if (TextUtils.isEmpty(passwordField.getText().toString()) || passwordField.getText().toString().length() < 6) {
            passwordField.requestFocus();
            passwordField.requestFocusFromTouch();
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(getString(R.string.password_invalid));
            return false;
        }
        return true;
    }

    /**
     * Uses the same spinner and button as login, so the login button stays disabled while a reset
     * is in flight until onDismiss restores it.
     */
    private void sendPasswordReset(String email) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (loginButton != null) {
            loginButton.setEnabled(false);
        }
        UserResetRequest reportRequest = new UserResetRequest(email);
        new RegisterTask(getActivity(), new ActionListener() {
            @Override
            public void onResultSelected(ApiResponse response) {
                SnackbarUtils.showStyled(rootLayout, getString(R.string.email_sent), R.drawable.ic_snackbar_success);
            }

            @Override
            public void onOfferSelected(ResultCode result) {
                if (getMainActivity() != null) {
                    // The "##" placeholder in the generic error text is replaced by the result's
                    // text. "##" holds no regex metacharacters, so replaceAll treats it literally.
                    SnackbarUtils.showStyled(rootLayout, getString(R.string.error_generic).replaceAll("##", result.toString()), R.drawable.ic_snackbar_error);
                }
            }

            @Override
            public void onDismiss() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (loginButton != null) {
                    loginButton.setEnabled(true);
                }
            }
        }, reportRequest);
    }

    @Override
    public String getTitle() {
        return getString(R.string.login);
    }

    private void login(String email, String password) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (loginButton != null) {
            loginButton.setEnabled(false);
        }

        // The false flag and the "normal" type are fixed for every email login; the same type is
        // stamped on both user objects below.
        UserLoginRequest loginRequest = new UserLoginRequest(email, password, false, "normal");
        new LoginTask(getActivity(), new ActionListener() {
            @Override
            public void onResultSelected(ApiResponse response) {
                // Stops before the second request if the activity is gone, so nothing is stored.
                if (getMainActivity() == null) {
                    return;
                }
                UserLoginResponse loginResponse = (UserLoginResponse) response;
                user = new User();
                user.setType("normal");
                user.setUserId(loginResponse.getUserId());
                // The backup count arrives as a string; Integer.parseInt throws
                // NumberFormatException unless it is a decimal integer.
                user.setBackupCount(Integer.parseInt(loginResponse.getContactBackupCount()));
                // Only "false" in any letter case, or an empty string, counts as incomplete; any
                // other value, such as "true" or "1", marks the profile completed.
                if(loginResponse.getProfileCompleted().equalsIgnoreCase("false") || loginResponse.getProfileCompleted().isEmpty()){
                    getCiaApplication().getSettings().setProfileCompleted(false);
                }else{
                    getCiaApplication().getSettings().setProfileCompleted(true);
                }

                // Keeps the spinner on and the button disabled for the second request, whose
                // onDismiss restores them.
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (loginButton != null) {
                    loginButton.setEnabled(false);
                }
                UserGetRequest getRequest = new UserGetRequest(user.getUserId());
                new SettingsTask(getActivity(), new ActionListener() {
                    @Override
                    public void onResultSelected(ApiResponse response) {
                        User omniUser = ((UserGetResponse) response).getUser();
                        // The fetched user takes the backup count from the login step and the
                        // typed email as alias before it is saved.
                        omniUser.setBackupCount(user.getBackupCount());
                        omniUser.setType("normal");
                        omniUser.setAlias(email);
                        // Checked after the merge but before any settings are written, so nothing
                        // is persisted if the activity is gone.
                        if (getMainActivity() == null) {
                            return;
                        }
                        // The logged-in flag is written before the user and then read back to
                        // refresh the profile header.
                        getCiaApplication().getSettings().setLoggedInNew(true);
                        getCiaApplication().getSettings().setUser(omniUser);
                        getMainActivity().updateProfileHeader(getCiaApplication().getSettings().getLoggedInNew());
                        if (backupMode) {
                            getMainActivity().showFragment(BackupRestoreFragment.newInstance(), getString(R.string.cia_menu_backup), true, true);
                        } else {
                            getMainActivity().showFragment(ProfileFragment.newInstance(), getString(R.string.ax_profile), true, true);
                        }
                    }

                    @Override
                    public void onOfferSelected(ResultCode result) {
                        if (getMainActivity() != null) {
                            SnackbarUtils.showStyled(rootLayout, getString(R.string.error_generic).replaceAll("##", result.toString()), R.drawable.ic_snackbar_error);
                        }
                    }

                    @Override
                    public void onDismiss() {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (loginButton != null) {
                            loginButton.setEnabled(true);
                        }
                    }
                }, getRequest);
            }

            @Override
            public void onOfferSelected(ResultCode resultCode) {
                switch (resultCode.getCode()) {
                    case 511:
                    case 548:
                    case 600:
                    default:
                        break;
                }
                // getString needs the fragment attached, so the snackbar is skipped once it is
                // detached.
                if (isAdded()) {
                    SnackbarUtils.showStyled(rootLayout, getString(R.string.error_generic).replaceAll("##", resultCode.toString()), R.drawable.ic_snackbar_error);
                }
            }

            @Override
            public void onDismiss() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (loginButton != null) {
                    loginButton.setEnabled(true);
                }
            }
        }, loginRequest);
    }


    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public int fragmentLayoutResource() {
        return R.layout.fragment_email_login;
    }

    @Override
    public boolean showSearchIconForFragment() {
        return true;
    }

}
