/*
 * First step of a signup flow hosted by SignupFragment. It collects an email and a password typed
 * twice, checks them on focus loss and again on submit, and then sends UserLoginCheckRequest for
 * the email through ReportTask. Only a response with return code 5555 moves the flow on: the email
 * and password are copied into the host's page 1, which must be a SignupStep2Fragment, and the
 * host switches to that page. Any other outcome shows an error snackbar, and onDismiss re-enables
 * the button and puts focus back on the email field.
 */
package com.bridebex.caller.id.login_signup;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentarel.ActionListener;
import com.zentarel.ApiResponse;
import com.zentarel.DeviceUtils;
import com.zentarel.Logger;
import com.zentarel.ReportTask;
import com.zentarel.ResultCode;
import com.zentarel.SignupFragment;
import com.zentarel.SnackbarUtils;
import com.zentarel.UserLoginCheckRequest;
import com.zentarel.UserLoginCheckResponse;
import com.bridebex.arayan.cia.engelle.R;

@SuppressLint("ValidFragment")
public class SignupStep1Fragment extends Fragment {

    private EditText emailField;
    private EditText passwordField;
    private EditText repeatPasswordField;
    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout repeatPasswordLayout;
    private View rootView;
    private Button submitButton;
    private ProgressBar progressBar;
    /**
     * Host fragment; registerUser reads its page 1 and switches pages through it.
     */
    private SignupFragment signupFragment;

    /**
     * The parent is kept as a direct reference, not in the arguments, so it is set only on
     * instances made here. A page the system recreates takes it in onCreateView from its parent
     * fragment. registerUser relies on it.
     */
    public static SignupStep1Fragment newInstance(SignupFragment frag) {
        SignupStep1Fragment fragment = new SignupStep1Fragment();
        fragment.signupFragment = frag;
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (signupFragment == null) {
            signupFragment = (SignupFragment) getParentFragment();
        }
        rootView = inflater.inflate(R.layout.fragment_signup_1, container, false);
        submitButton = (Button) rootView.findViewById(R.id.include_btn2);
        progressBar = (ProgressBar) rootView.findViewById(R.id.include_btn_pb2);
        emailField = (EditText) rootView.findViewById(R.id.fragment_signup_email_et);
        passwordField = (EditText) rootView.findViewById(R.id.fragment_signup_pass_et);
        repeatPasswordField = (EditText) rootView.findViewById(R.id.fragment_signup_pass_repeat_et);

        emailLayout = (TextInputLayout) rootView.findViewById(R.id.fragment_signup_email_til);
        passwordLayout = (TextInputLayout) rootView.findViewById(R.id.fragment_signup_pass1_til);
        repeatPasswordLayout = (TextInputLayout) rootView.findViewById(R.id.fragment_signup_pass2_til);

        submitButton.setText(R.string.ax_update);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Errors are cleared before validation, so only the first failing check leaves a
                // message.
                clearErrors();
                if (validateInputs(v)) {
                    registerUser(emailField.getText().toString());
                }
            }
        });

        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // A valid address clears the error when the field loses focus; an invalid one
                    // shows email_invalid.
                    if (DeviceUtils.isValidEmail(emailField.getText().toString())) {
                        emailLayout.setError(null);
                    } else {
                        emailLayout.setErrorEnabled(true);
                        emailLayout.setError(getString(R.string.email_invalid));
                    }
                }
            }
        });
        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Same 6-character minimum that validateInputs applies on submit.
                    if (!TextUtils.isEmpty(passwordField.getText().toString()) && passwordField.getText().toString().length() >= 6) {
                        passwordLayout.setError(null);
                    } else {
                        passwordLayout.setErrorEnabled(true);
                        passwordLayout.setError(getString(R.string.password_invalid));
                    }
                }
            }
        });
        repeatPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Only the length is checked on focus loss; whether both passwords match is
                    // checked only on submit.
                    if (!TextUtils.isEmpty(repeatPasswordField.getText().toString()) && repeatPasswordField.getText().toString().length() >= 6) {
                        repeatPasswordLayout.setError(null);
                    } else {
                        repeatPasswordLayout.setErrorEnabled(true);
                        repeatPasswordLayout.setError(getString(R.string.password_repeat_invalid));
                    }
                }
            }
        });

        repeatPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Done on the last field submits through the button's click handler, so the
                    // same checks run; other actions return false and are not consumed.
                    submitButton.performClick();
                    return true;
                }
                return false;
            }
        });
        return rootView;
    }

    /**
     * Shows the spinner and disables the button so the request cannot be sent twice while it is
     * pending.
     */
    private void registerUser(String email) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (submitButton != null) {
            submitButton.setEnabled(false);
        }
        // Only the email and the fixed "normal" type are sent at this step; the password is passed
        // to step 2 locally.
        UserLoginCheckRequest reportRequest = new UserLoginCheckRequest(email, "normal");
        new ReportTask(getActivity(), new ActionListener() {
            @Override
            public void onResultSelected(ApiResponse response) {
                UserLoginCheckResponse mResponse = (UserLoginCheckResponse) response;
                // Only code 5555 advances. Any other code shows the default error text without the
                // code, unlike onOfferSelected, which inserts it.
                if (mResponse.getReturnCode() == 5555) {
                    ((SignupStep2Fragment) signupFragment.getFragment(1)).setEmail(emailField.getText().toString());
                    ((SignupStep2Fragment) signupFragment.getFragment(1)).setPassword(passwordField.getText().toString());
                    // The page switches only after step 2 holds both values.
                    signupFragment.setPage(1);
                } else {
                    // getString needs the fragment attached, and rootView anchors the snackbar, so
                    // both are checked first.
                    if (isAdded() && rootView != null) {
                        SnackbarUtils.showStyled(rootView, getString(R.string.cia_error_default), R.drawable.ic_snackbar_error);
                    }
                }
            }

            @Override
            public void onOfferSelected(ResultCode result) {
                if (isAdded() && rootView != null) {
                    SnackbarUtils.showStyled(rootView, getString(R.string.error_generic).replaceAll("##", result.toString()), R.drawable.ic_snackbar_error);
                }
            }

            // Restores the button, returns focus to the email field and hides the keyboard if the
            // activity still exists. Each step is null-guarded because the view may have been
            // destroyed while the request ran.
            @Override
            public void onDismiss() {
                Logger.logDebug("Signup 1", "always");
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (submitButton != null) {
                    submitButton.setEnabled(true);
                    submitButton.invalidate();
                }
                if (emailField != null) {
                    emailField.requestFocus();
                    emailField.requestFocusFromTouch();
                }
                if (getActivity() != null) {
                    DeviceUtils.hideKeyboard(getActivity());
                }
            }
        }, reportRequest);
    }

    /**
     * Focus moves to the button first, so a field losing focus runs its listener, which may set an
     * error. The three setError(null) calls that follow wipe those errors, so validateInputs
     * starts clean.
     */
    private void clearErrors() {
        submitButton.requestFocus();
        submitButton.requestFocusFromTouch();
        emailLayout.setError(null);
        passwordLayout.setError(null);
        repeatPasswordLayout.setError(null);
    }

    /**
     * Checks run in order: email, password length, repeat length, then equality. Each failure
     * focuses the relevant field and returns false.
     */
    private boolean validateInputs(View v) {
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
        if (TextUtils.isEmpty(repeatPasswordField.getText().toString()) || repeatPasswordField.getText().toString().length() < 6) {
            repeatPasswordField.requestFocus();
            repeatPasswordField.requestFocusFromTouch();
            repeatPasswordLayout.setErrorEnabled(true);
            repeatPasswordLayout.setError(getString(R.string.password_repeat_invalid));
            return false;
        }
        // For example, "secret1" and "secret2" both pass the length checks but differ, so both
        // layouts show password_not_matching and focus goes to the first password.
        if (!passwordField.getText().toString().equals(repeatPasswordField.getText().toString())) {
            passwordField.requestFocus();
            passwordField.requestFocusFromTouch();

            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(getString(R.string.password_not_matching));

            repeatPasswordLayout.setErrorEnabled(true);
            repeatPasswordLayout.setError(getString(R.string.password_not_matching));
            return false;
        }

        return true;
    }
}
