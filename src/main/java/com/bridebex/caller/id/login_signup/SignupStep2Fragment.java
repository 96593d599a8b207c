/*
 * Collects the second signup step (first and last name, phone with a country prefix, optional
 * gender and birthday) and registers the account in two server calls. A click on the signup button
 * validates the fields, builds a User, and passes it to registerUser. registerUser creates the
 * account from the email and password, which are set from outside and kept across recreation. On
 * success updateUserData sends the profile, stores the user in the app settings, clears the back
 * stack, and opens either the backup screen or the profile screen depending on launchParams. Focus
 * and text listeners give per-field error feedback before submission.
 */
package com.bridebex.caller.id.login_signup;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentarel.ActionListener;
import com.zentarel.AccountTask;
import com.zentarel.ApiResponse;
import com.zentarel.BackupRestoreFragment;
import com.zentarel.CountryCodeDialog;
import com.zentarel.DatePickerFragment;
import com.zentarel.Logger;
import com.zentarel.DeviceUtils;
import com.zentarel.ProfileFragment;
import com.zentarel.ResultCode;
import com.zentarel.SignupFragment;
import com.zentarel.SnackbarUtils;
import com.zentarel.UserCreateRequest;
import com.zentarel.UserCreateResponse;
import com.zentarel.UserTask;
import com.zentarel.UserUpdateRequest;
import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.MainActivity;
import com.bridebex.caller.id.communication.model.User;
import com.bridebex.caller.id.views.CustomSpinnerBlackTitle;
import com.bridebex.caller.id.views.CustomSpinnerWhiteTitle;
import com.bridebex.caller.id.views.spinners.SpinnerAdapter;
import com.bridebex.caller.id.views.spinners.SpinnerEnum;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Create this fragment through newInstance. launchParams is set there, and a fragment the system
 * recreates takes it in onCreate from its parent fragment. updateUserData reads
 * launchParams.backupConstant after a successful update.
 */
@SuppressLint("ValidFragment")
public class SignupStep2Fragment extends Fragment {

    private static final String TAG = SignupStep2Fragment.class.getSimpleName();

    private View rootView;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText phoneField;
    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;
    private TextInputLayout phoneLayout;
    private TextView genderLabel;
    private TextView prefixView;
    private TextView phoneDescription;
    private Spinner genderSpinner;
    private TextView dateView;
    private Button signupButton;
    private ProgressBar progressBar;

    /**
     * Used only to build the UserCreateRequest in registerUser; set through setPassword and saved
     * to the instance-state bundle so it survives recreation.
     */
    private String password;
    private String email;
    /**
     * Stays null until the user picks a non-header spinner item; populateUser then leaves the
     * user's gender unset.
     */
    private String gender;
    /**
     * Tells a date picked in the dialog apart from whatever text the date view starts with, so
     * only a real choice becomes the birthday.
     */
    private boolean dateSelected = false;

    /* FIELDS VALIDATION */
    private final String digitsPattern = "[0-9]+";

    // Used to display date-picker
    private int day;
    /**
     * Together with day and year, holds the date the picker opens on; month is 1-based here and
     * converted to 0-based when passed to the dialog.
     */
    private int month;
    private int year;


    /**
     * Supplies backupConstant, which decides the screen shown after a successful profile update.
     */
    private SignupFragment launchParams;

    /**
     * Bundle keys for the email and password, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String STATE_EMAIL = "state_email";
    private static final String STATE_PASSWORD = "state_password";

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; launchParams
     * is then null until onCreate fills it.
     */
    public SignupStep2Fragment() {

    }

    /**
     * launchParams is assigned directly rather than through an arguments bundle, so it lives only
     * on this instance; the onCreate fallback covers recreation.
     */
    public static SignupStep2Fragment newInstance(SignupFragment launchParams) {

        SignupStep2Fragment f = new SignupStep2Fragment();
        f.launchParams = launchParams;

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation launchParams is lost, so the parent fragment is used; this cast fails
        // if the parent is not a SignupFragment.
        if (launchParams == null) {
            launchParams = (SignupFragment) getParentFragment();
        }
        // Restores the credentials only on recreation; on a fresh start they come from setEmail
        // and setPassword.
        if (savedInstanceState != null) {
            email = savedInstanceState.getString(STATE_EMAIL);
            password = savedInstanceState.getString(STATE_PASSWORD);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_EMAIL, email);
        outState.putString(STATE_PASSWORD, password);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is not attached here; the container decides where it goes.
        rootView = inflater.inflate(R.layout.fragment_signup_2, container, false);

        // PROFILE FIELDS
        firstNameField = (EditText) rootView.findViewById(R.id.fragment_signup_2_first_name_et);
        lastNameField = (EditText) rootView.findViewById(R.id.fragment_signup_2_last_name_et);
        phoneField = (EditText) rootView.findViewById(R.id.fragment_signup_2_phone_et);

        // PROFILE LAYOUTS
        firstNameLayout = (TextInputLayout) rootView.findViewById(R.id.fragment_signup_2_first_name_til);
        lastNameLayout = (TextInputLayout) rootView.findViewById(R.id.fragment_signup_2_last_name_til);
        phoneLayout = (TextInputLayout) rootView.findViewById(R.id.fragment_signup_2_phone_til);

        genderLabel = (TextView) rootView.findViewById(R.id.fragment_signup_2_gender_tv);
        prefixView = (TextView) rootView.findViewById(R.id.fragment_signup_2_prefix_tv);
        phoneDescription = (TextView) rootView.findViewById(R.id.fragment_signup_2_phone_description);

        // The SIM country codes drive the prefix UI: none hides it, one fixes it, several make it
        // selectable.
        final ArrayList<String> simCountryCodes = DeviceUtils.getSimCountryCodes(getActivity());
        // With no codes, the prefix and its description are hidden.
        if (simCountryCodes == null || simCountryCodes.size() == 0) {
            prefixView.setVisibility(View.GONE);
            phoneDescription.setVisibility(View.GONE);
        } else {
            // With one code, e.g. "90", the prefix reads "+90" and cannot be changed.
            if (simCountryCodes.size() == 1) {
                prefixView.setText("+" + simCountryCodes.get(0));
                phoneDescription.setVisibility(View.VISIBLE);
            } else {
                // With several codes, the first is shown and a tap opens CountryCodeDialog, whose
                // chosen prefix replaces the text as given.
                prefixView.setText("+" + simCountryCodes.get(0));
                phoneDescription.setVisibility(View.VISIBLE);
                prefixView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new CountryCodeDialog(getActivity(), simCountryCodes, new CountryCodeDialog.CodeSelectListener() {
                            @Override
                            public void onCodeSelected(String prefix) {
                                prefixView.setText(prefix);
                            }
                        });
                    }
                });
            }
        }

        // The gender spinner is the white-title variant; the black-title spinner from the same
        // layout is made invisible, which still keeps its space.
        genderSpinner = (CustomSpinnerWhiteTitle) rootView.findViewById(R.id.fragment_signup_2_spinner);
        ((CustomSpinnerBlackTitle) rootView.findViewById(R.id.fragment_signup_3_spinner)).setVisibility(View.INVISIBLE);
        // Needs genderSpinner assigned first, because it sets the adapter and listener on it.
        bindGenderSpinner();

        dateView = (TextView) rootView.findViewById(R.id.fragment_signup_2_date_tv);
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's text seeds the picker, so an earlier choice reopens on the same date.
                String enteredDate = dateView.getText().toString();
                String[] parts = enteredDate.split("\\.");

                Logger.logDebug(TAG, "enteredDate = " + enteredDate);

                // Example: "07.03.1990" splits to ["07","03","1990"], the leading zeros are
                // dropped, giving day 7, month 3, year 1990.
                try {
                    // Only the day and month parts get a leading zero stripped; the year is parsed
                    // as is.
                    for (int i = 0; i < 2; i++) {
                        if (parts[i] != null && parts[i].length() == 2 && parts[i].charAt(0) == '0') {
                            parts[i] = parts[i].substring(1);
                        }
                    }
                    // date string format is dd.mm.yyyy
                    day = Integer.parseInt(parts[0]);
                    month = Integer.parseInt(parts[1]);
                    year = Integer.parseInt(parts[2]);
                } catch (Exception e) {
                    // set default date
                    day = 15;
                    // Any parse failure, such as text without two dots causing an index error,
                    // falls back to 15 January 1985.
                    month = 1;
                    year = 1985;
                }

                Logger.logDebug(TAG, "enteredDay = " + day + ",      enteredMonth = " + month + ",       enteredYear = " + year);

                Calendar calendarNow = Calendar.getInstance();

                // The dialog takes a 0-based month, so month - 1 is passed; for March this is 2.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                // monthOfYear is 0-based, so 1 is added and single digits are
                                // zero-padded: year 1990, month 2, day 7 becomes "07.03.1990", the
                                // same format parsed above.
                                String monthString = String.valueOf(monthOfYear + 1);
                                String dayString = String.valueOf(dayOfMonth);
                                if (monthString.length() == 1) {
                                    monthString = "0" + monthString;
                                }
                                if (dayString.length() == 1) {
                                    dayString = "0" + dayString;
                                }
                                Logger.logDebug(TAG, "onDateSet()      day = " + dayOfMonth + ",     month = " + monthOfYear + ",      year = " + year);
                                // Marks the birthday as chosen, so populateUser copies the date
                                // text into the user.
                                dateSelected = true;
                                dateView.setText(dayString + "." + monthString + "." + year);
                            }
                        }, year, month - 1, day);

                // Caps the selectable date at today, which rules out future birthdays.
                datePickerDialog.setMaxDate(calendarNow);
                // The dialog opens on the year list first, since a birthday is usually far from
                // the current year.
                datePickerDialog.showYearPickerFirst(true);
                datePickerDialog.setAccentColor(getResources().getColor(R.color.button_light_color));
                datePickerDialog.show(getActivity().getFragmentManager(), DatePickerFragment.class.getSimpleName());
            }
        });

        /* PROFILE BUTTONS AND PROGRESS BAR */
        signupButton = (Button) rootView.findViewById(R.id.include_btn2);
        progressBar = (ProgressBar) rootView.findViewById(R.id.include_btn_pb2);
        signupButton.setText(R.string.ax_signup);
        // The prefix is stored before validation, so it is saved even when validation fails.
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // signup and then save additional data
                DeviceUtils.hideKeyboard(getActivity());
                clearErrors();

                User user = new User();

                // The "+" is removed before storing, so "+90" is stored as "90".
                if (prefixView.getText() != null) {
                    CIApplication.getInstance(getActivity()).getCountryStore().setOwnCountryPrefix(prefixView.getText().toString().replaceAll("\\+", ""));
                }

                // The phone is set after populateUser, which does not touch it; registerUser runs
                // only when every check passes.
                if (validateInputs()) {
                    user = populateUser(user);
                    user.setPhone(phoneField.getText().toString());
                    registerUser(user);
                }
            }
        });

        // On losing focus, flags an empty first name and normalises its case.
        firstNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                Logger.logDebug(TAG, "firstName.OnFocusChangeListener");

                if (!hasFocus) {
                    Logger.logDebug(TAG, "firstName.OnFocusChangeListener    !hasFocus");

                    if (TextUtils.isEmpty(firstNameField.getText().toString())) {
                        Logger.logDebug(TAG, "firstName.OnFocusChangeListener    isEmpty");

                        firstNameLayout.setErrorEnabled(true);
                        firstNameLayout.setError(getString(R.string.first_name_error));
                    } else {
                        firstNameLayout.setError(null);
                    }
                    // Normalises case with English rules: "mARY" becomes "Mary" and "j" becomes
                    // "J"; empty input is left alone.
                    String input = firstNameField.getText().toString();
                    if (input.length() > 0) {
                        input = input.length() > 1 ?
                                input.substring(0, 1).toUpperCase(Locale.ENGLISH) + input.substring(1).toLowerCase(Locale.ENGLISH) :
                                input.substring(0, 1).toUpperCase(Locale.ENGLISH);
                        firstNameField.setText(input);
                    }
                }
            }
        });

        // Same empty check and case normalisation as the first name, with the last-name error
        // text.
        lastNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (TextUtils.isEmpty(lastNameField.getText().toString())) {
                        lastNameLayout.setErrorEnabled(true);
                        lastNameLayout.setError(getString(R.string.last_name_error));
                    } else {
                        lastNameLayout.setError(null);
                    }
                    String input = lastNameField.getText().toString();
                    if (input.length() > 0) {
                        input = input.length() > 1 ?
                                input.substring(0, 1).toUpperCase(Locale.ENGLISH) + input.substring(1).toLowerCase(Locale.ENGLISH) :
                                input.substring(0, 1).toUpperCase(Locale.ENGLISH);
                        lastNameField.setText(input);
                    }
                }
            }
        });


        // On losing focus, an empty, non-digit or shorter-than-4 phone shows the empty-phone
        // message in every case; validateInputs uses a separate message for each.
        phoneField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (TextUtils.isEmpty(phoneField.getText().toString())
                            || phoneField.getText().toString().length() < 4
                            || !phoneField.getText().toString().matches(digitsPattern)) {
                        phoneLayout.setErrorEnabled(true);
                        phoneLayout.setError(getString(R.string.phone_error_empty));
                    } else {
                        phoneLayout.setError(null);
                    }
                }
            }
        });

        // The keyboard's Done action on the phone field submits by clicking the signup button;
        // other actions return false and keep their default handling.
        phoneField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        signupButton.performClick();
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });

        // Checks on each keystroke for emptiness and non-digits only; the minimum length is
        // checked on focus loss and on submit.
        phoneField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(phoneField.getText().toString())) {
                    phoneLayout.setErrorEnabled(true);
                    phoneLayout.setError(getString(R.string.phone_error_empty));
                } else if (!phoneField.getText().toString().matches(digitsPattern)) {
                    phoneLayout.setErrorEnabled(true);
                    phoneLayout.setError(getString(R.string.phone_error_wrong_chars));
                } else {
                    phoneLayout.setError(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return rootView;
    }


    /* HELPER METHODS */

    private User populateUser(User user) {
        // Every account created here gets the type "normal", which registerUser passes in its
        // create request.
        user.setType("normal");
        // A null email leaves the alias unset; updateUserData later sets the alias again
        // unconditionally.
        if (email != null) {
            user.setAlias(email);
        }
        user.setFirstName(firstNameField.getText().toString());
        user.setLastName(lastNameField.getText().toString());
        if (gender != null) {
            user.setGender(gender);
        }
        // Without a picked date the birthday stays unset.
        if (dateSelected) {
            user.setBirthday(dateView.getText().toString());
        }

        return user;
    }

    /**
     * Called from outside before signup; onCreate may overwrite it from the saved bundle on
     * recreation.
     */
    public void setPassword(String pass) {
        this.password = pass;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    private SpinnerAdapter adapter;

    /**
     * Item 0 is a header prompt, not a gender; only items 1 and 2 count as a choice.
     */
    private void bindGenderSpinner() {
        final String sgender[] = {getString(R.string.gender_select_header), getString(R.string.ax_male), getString(R.string.ax_female)};

        adapter = new SpinnerAdapter(getActivity(), R.layout.spinner_title_item, sgender, SpinnerEnum.SIGN_UP, true);
        adapter.setDropDownViewResource(R.layout.spinner_list_item);

        ((CustomSpinnerWhiteTitle) genderSpinner).setShowTextRight(true);

        genderSpinner.setAdapter(adapter);

        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting the header is ignored, so gender keeps any earlier choice and the
                // adapter keeps its highlighted item.
                if (position != 0) {
                    adapter.setCurrentSelectedState(position);
                    // The displayed, localised label becomes both the prompt and the gender value
                    // sent to the server.
                    String selection = genderSpinner.getSelectedItem().toString();
                    genderSpinner.setPrompt(selection);
                    gender = selection;
                    // gender selected
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Returns early if the views are not yet assigned; while showing, the button is disabled so it
     * cannot be clicked twice.
     */
    private void showProgress(boolean show) {
        if (progressBar == null || signupButton == null) {
            return;
        }
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            signupButton.setEnabled(false);
        } else {
            progressBar.setVisibility(View.GONE);
            signupButton.setEnabled(true);
        }
    }

    /**
     * Errors are cleared before validateInputs, so only the current run's failures are shown.
     */
    private void clearErrors() {
        // clear all fields errors before next validation
        firstNameLayout.setError(null);
        lastNameLayout.setError(null);
        phoneLayout.setError(null);
    }


    /**
     * Runs every check so each failing field shows its error, while focus goes only to the first
     * failing field in order first name, last name, phone; digitsPattern must match the whole
     * text, so only ASCII digits pass.
     */
    private boolean validateInputs() {
        boolean inputsValid = true;
        boolean focusSet = false;

        // CHECK FIRST NAME
        if (TextUtils.isEmpty(firstNameField.getText().toString())) {
            Logger.logDebug(TAG, "validInputs()     firstName isEmpty");
            inputsValid = false;
            focusSet = true;
            firstNameField.requestFocus();
            firstNameField.requestFocusFromTouch();
            firstNameLayout.setErrorEnabled(true);
            firstNameLayout.setError(getString(R.string.first_name_error));
        }
        // CHECK LAST NAME
        if (TextUtils.isEmpty(lastNameField.getText().toString())) {
            Logger.logDebug(TAG, "validInputs()     lastName isEmpty");
            inputsValid = false;
            if (!focusSet) {
                lastNameField.requestFocus();
                lastNameField.requestFocusFromTouch();
                focusSet = true;
            }
            lastNameLayout.setErrorEnabled(true);
            lastNameLayout.setError(getString(R.string.last_name_error));
        }
        // CHECK PHONE
        if (TextUtils.isEmpty(phoneField.getText().toString())) {
            Logger.logDebug(TAG, "validInputs()     phone isEmpty");
            inputsValid = false;
            if (!focusSet) {
                phoneField.requestFocus();
                phoneField.requestFocusFromTouch();
                focusSet = true;
            }
            phoneLayout.setErrorEnabled(true);
            phoneLayout.setError(getString(R.string.phone_error_empty));
        }
        // Example: "12a" fails here with the digits-only message.
        if (!TextUtils.isEmpty(phoneField.getText().toString())) {
            if (!phoneField.getText().toString().matches(digitsPattern)) {
                inputsValid = false;
                if (!focusSet) {
                    phoneField.requestFocus();
                    phoneField.requestFocusFromTouch();
                }
                phoneLayout.setErrorEnabled(true);
                phoneLayout.setError(getString(R.string.phone_error_digits_only));
            }
        }
        // Only all-digit input reaches this message, so it never overrides the digits-only error;
        // "123" fails here, "1234" passes.
        if (!TextUtils.isEmpty(phoneField.getText().toString())) {
            if (phoneField.getText().toString().length() < 4) {
                if (phoneField.getText().toString().matches(digitsPattern)) {
                    inputsValid = false;
                    if (!focusSet) {
                        phoneField.requestFocus();
                        phoneField.requestFocusFromTouch();
                    }
                    phoneLayout.setErrorEnabled(true);
                    phoneLayout.setError(getString(R.string.phone_error_not_long_enough));
                }
            }
        }

        return inputsValid;
    }

    /**
     * Shows progress, then creates the account from the email and password; only success moves on
     * to the profile update.
     */
    private void registerUser(final User user) {
        showProgress(true);
        Logger.logDebug(TAG, "Email " + email);
        UserCreateRequest request = new UserCreateRequest(email, password, user.getType());
        new UserTask(getActivity(), new ActionListener() {
            @Override
            public void onResultSelected(ApiResponse response) {
                // The response is cast to UserCreateResponse, and its user id is copied into the
                // user before the profile is sent.
                UserCreateResponse userCreateResponse = (UserCreateResponse)response;
                user.setUserId(userCreateResponse.getUserId());

                updateUserData(user);
            }

            @Override
            public void onOfferSelected(ResultCode resultCode) {
                if (getActivity() != null) {
                    Logger.logError(TAG, "sendNewUser onFailed " + resultCode);
                    SnackbarUtils.showStyled(rootView, getString(R.string.error_generic).replaceAll("##", resultCode.toString()), R.drawable.ic_snackbar_error);
                }
            }

            // Re-enables the button and, if the fragment is still attached, hides the keyboard.
            @Override
            public void onDismiss() {
                showProgress(false);
                if (getActivity() != null) {
                    DeviceUtils.hideKeyboard(getActivity());
                }
            }
        }, request);
    }

    /**
     * Sends the profile of the newly created user; user must already carry the id set in
     * registerUser.
     */
    private void updateUserData(final User user) {
        user.setType("normal");
        user.setAlias(email);
        // The image URL is sent as an empty string.
        user.setImageUrl("");

        showProgress(true);
        UserUpdateRequest request = new UserUpdateRequest(user);
        new AccountTask(getActivity(), new ActionListener() {
            @Override
            public void onResultSelected(ApiResponse response) {
                // Returns without storing anything if the fragment is detached, because every step
                // below needs the activity.
                if (getActivity() == null) {
                    return;
                }
                SnackbarUtils.showStyled(rootView, getString(R.string.ax_thx), R.drawable.ic_snackbar_success);
                ((MainActivity) getActivity()).getApp().getSettings().setUser(user);
                ((MainActivity) getActivity()).getApp().getSettings().setLoggedInNew(true);
                ((MainActivity) getActivity()).updateProfileHeader(((MainActivity) getActivity()).getApp().getSettings().getLoggedInNew());

                // clear fragments from back stack
                ((MainActivity) getActivity()).clearBackStack();

                // The back stack is cleared first, so the backup or profile screen opens on an
                // empty stack.
                if (launchParams.backupConstant) {
                    ((MainActivity) getActivity()).showFragment(BackupRestoreFragment.newInstance(), getString(R.string.cia_menu_backup), true, true);
                }
                else {
                    ((MainActivity) getActivity()).showFragment(ProfileFragment.newInstance(), getString(R.string.ax_profile), true, true);
                }
            }

            // Same failure handling as in registerUser, with its own log text.
            @Override
            public void onOfferSelected(ResultCode resultCode) {
                if (getActivity() != null) {
                    Logger.logError(TAG, "updateData onFailed " + resultCode);
                    SnackbarUtils.showStyled(rootView, getString(R.string.error_generic).replaceAll("##", resultCode.toString()), R.drawable.ic_snackbar_error);
                }
            }

            @Override
            public void onDismiss() {
                // Runs on both success and failure, so the button becomes usable again.
                showProgress(false);
            }
        }, request);
    }

}
