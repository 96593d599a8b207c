/*
 * Shows a sign-in screen with Google, Facebook, e-mail and sign-up buttons, and turns a Google or
 * Facebook sign-in into an app account. Google sign-in goes through a GET_ACCOUNTS permission
 * check and a GoogleSignInClient activity result. Facebook sign-in goes through the LoginManager
 * callback and a Graph profile request. Both build a User and pass it to loginOrSignUpSocial,
 * which asks the server whether the alias is known and then chains either create-then-update or
 * login-then-fetch requests; each chain stores the user in settings and calls
 * navigateToNextScreen. The backup flag from newInstance picks the screen that follows, and each
 * provider has a progress bar that stays visible while its requests run.
 */
package com.zentarel;

import android.support.v4.content.ContextCompat;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.SuperFragment;
import com.bridebex.caller.id.communication.model.User;
import com.bridebex.caller.id.login_signup.EmailLoginFragment;
import com.bridebex.caller.id.views.dialogs.DialogHandler;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login fragment with Facebook, Google and E-Mail options
 */
public class LoginFragment extends SuperFragment implements FacebookCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private final String logTag = LoginFragment.class.getSimpleName();
    private View rootView;
    /**
     * Created and registered in getView, then given every activity result in onActivityResult;
     * that call dereferences it directly, so getView must run before any result arrives.
     */
    private CallbackManager callbackManager;

    /**
     * Assigned in getView from each button's own layout; setProgressVisible null-checks them, so
     * calls made before the view exists do nothing.
     */
    private ProgressBar googleProgressBar;
    private ProgressBar facebookProgressBar;
    private ProgressBar emailProgressBar;

    /**
     * These values are both the switch labels in performLoginAction and the first argument of
     * setProgressVisible, whose cases 0, 1 and 2 line up with Google, Facebook and e-mail;
     * actionSignUp (4) matches no case there, so it has no progress bar.
     */
    private final int actionGoogle = 0;
    private final int actionFacebook = 1;
    private final int actionEmail = 2;
    private final int actionSignUp = 4;

    /**
     * Used by onConnectionFailed and by the Play services error dialog; onActivityResult watches
     * for it to clear resolvingError and, on RESULT_OK, to reconnect.
     */
    private static final int requestResolve = 1002; //Google sign in error resolvence request code
    /**
     * Read from the fragment arguments in onCreate, passed on to the e-mail and sign-up screens,
     * and used by navigateToNextScreen to choose between the backup/restore and profile screens.
     */
    private boolean backupMode = false;

    /**
     * Set to true only by the Google button. handleGoogleAccount acts only while it is true and
     * clears it, so one tap yields at most one server login from a sign-in result;
     * onConnectionFailed also tries to resolve errors only while it is set.
     */
    private boolean googleSignInRequested; //Flag to work only on login from toggling buttons
    /**
     * Created in onCreate from the fragment context; it shows the dialog that leads to the app
     * settings page after a permanent permission denial.
     */
    private DialogHandler dialogHandler;
    //Google Login
    private GoogleApiClient googleApiClient;
    /**
     * Becomes true when a resolution activity or error dialog is started, and false again when the
     * requestResolve result arrives in onActivityResult.
     */
    private boolean resolvingError = false;
    /**
     * Built in getView with an e-mail scope; startGoogleSignIn reads it, so Google sign-in depends
     * on getView having run first.
     */
    GoogleSignInClient googleSignInClient;
    /**
     * Request code for the Google sign-in intent; onActivityResult sends results with this code to
     * handleGoogleSignInResult.
     */
    private static final int RC_SIGN_IN = 99;


    /**
     * Stores the flag under "backup_constant", which onCreate reads back; fragments made without
     * this factory have no arguments and keep backupMode false.
     */
    public static LoginFragment newInstance(boolean isBackup) {
        LoginFragment newFragment = new LoginFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("backup_constant", isBackup);
        newFragment.setArguments(arguments);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was not created through newInstance, so the
        // default false is kept in that case.
        if (getArguments() != null) {
            backupMode = getArguments().getBoolean("backup_constant");
        }
        dialogHandler = new DialogHandler(getContext());

    }

    /**
     * Takes the inflated root view and wires all four buttons. They share one item layout, so the
     * image, title, wrapper and progress bar are looked up inside each button's view instead of
     * rootView, because the child IDs repeat.
     */
    @Override
    public View getView(View rootView) {
        this.rootView = rootView;

        View googleView = rootView.findViewById(R.id.fragment_login_sign_in_google);
        googleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the action runs, so the sign-in result that
                // handleGoogleAccount later receives is accepted.
                googleSignInRequested = true;
                performLoginAction(actionGoogle);
            }
        });
        ImageView imgViewGoogle = googleView.findViewById(R.id.buttonLayoutImage);
        TextView viewGoogle = googleView.findViewById(R.id.buttonLayoutTitle);
        RelativeLayout itemLayout = googleView.findViewById(R.id.buttonLayoutWrapper);
        googleProgressBar = googleView.findViewById(R.id.buttonLayoutPb);

        imgViewGoogle.setBackgroundResource(R.color.social_google);
        imgViewGoogle.setImageResource(R.drawable.ic_login_button_google);
        viewGoogle.setText(R.string.login_google);
        itemLayout.setBackgroundColor(getResources().getColor(R.color.dgray_lgray));
        // A fresh CallbackManager is registered with this fragment as the FacebookCallback.
        // LoginManager then reports onSuccess, onCancel or onError once onActivityResult hands the
        // login activity's result to callbackManager.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, this);

        View fbView = rootView.findViewById(R.id.fragment_login_sign_in_facebook);
        fbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performLoginAction(actionFacebook);
            }
        });
        ImageView imgViewFb = fbView.findViewById(R.id.buttonLayoutImage);
        TextView viewFb = fbView.findViewById(R.id.buttonLayoutTitle);
        RelativeLayout itemLayoutFb = fbView.findViewById(R.id.buttonLayoutWrapper);
        facebookProgressBar = fbView.findViewById(R.id.buttonLayoutPb);

        imgViewFb.setBackgroundResource(R.color.social_facebook);
        imgViewFb.setImageResource(R.drawable.ic_login_button_facebook);
        viewFb.setText(R.string.login_facebook);
        itemLayoutFb.setBackgroundColor(getResources().getColor(R.color.dgray_lgray));

        View mailView = rootView.findViewById(R.id.fragment_login_sign_in_email);
        mailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performLoginAction(actionEmail);
            }
        });
        ImageView imgView = mailView.findViewById(R.id.buttonLayoutImage);
        TextView view = mailView.findViewById(R.id.buttonLayoutTitle);
        RelativeLayout itemLayoutMail = mailView.findViewById(R.id.buttonLayoutWrapper);
        // Only the Google, Facebook and e-mail buttons keep a progress bar reference; the sign-up
        // button below reuses the layout but its bar is never stored.
        emailProgressBar = mailView.findViewById(R.id.buttonLayoutPb);
        imgView.setBackgroundResource(R.color.turquoise);
        imgView.setImageResource(R.drawable.ic_login_button_email);
        view.setText(R.string.login_email);
        itemLayoutMail.setBackgroundColor(getResources().getColor(R.color.dgray_lgray));

        View registerView = rootView.findViewById(R.id.fragment_login_sign_up);
        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performLoginAction(actionSignUp);
            }
        });
        ImageView imgViewSU = registerView.findViewById(R.id.buttonLayoutImage);
        TextView viewSU = registerView.findViewById(R.id.buttonLayoutTitle);
        RelativeLayout itemLayoutMailSU = registerView.findViewById(R.id.buttonLayoutWrapper);
        imgViewSU.setBackgroundResource(R.color.black_000);
        imgViewSU.setImageResource(R.drawable.ic_login_button_sign_up);
        viewSU.setText(R.string.ax_signup);
        itemLayoutMailSU.setBackgroundColor(getResources().getColor(R.color.dgray_lblack));

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        googleSignInClient = GoogleSignIn.getClient(getMainActivity(), gso);
        // The root was also kept in the rootView field, because later snackbars are anchored to
        // it.
        return this.rootView;

    }

    @Override
    public String getTitle() {
        return getString(R.string.login);
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public int fragmentLayoutResource() {
        // getView dereferences the four button views it finds here, so this layout must contain
        // every one of those IDs.
        return R.layout.fragment_login;
    }


    @Override
    public boolean showSearchIconForFragment() {
        return true;
    }


    /**
     * Every result goes first to super and to callbackManager, so the Facebook SDK can pick out
     * its own request codes; after that, the two Google request codes are handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        Logger.logError(logTag, "Result code: " + resultCode + " and Request code: " + requestCode);
        // getSignedInAccountFromIntent turns the returned intent into a completed Task; a
        // cancelled or failed sign-in comes out as an ApiException in handleGoogleSignInResult.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        }
        if (requestCode == requestResolve) {
            resolvingError = false;
            // Any result other than OK clears the request flag, so a later connection failure does
            // not start another resolution.
            if (resultCode != Activity.RESULT_OK) {
                googleSignInRequested = false; //if user cancels signin dont resolve
            }
            // Connecting only when the client is neither connecting nor connected keeps repeated
            // results from issuing overlapping connect calls.
            if (resultCode == Activity.RESULT_OK && !googleApiClient.isConnecting() && !googleApiClient.isConnected()) { //for multiple sign ins without filling dialog
                googleApiClient.connect();
            }
        }
    }

    /**
     * Sends a button tap to its flow: Google sign-in, Facebook login, the e-mail login screen or
     * the sign-up screen.
     */
    private void performLoginAction(int actionGL) {
        switch (actionGL) {
            case actionGoogle:
                // On API 23 and later GET_ACCOUNTS is a runtime permission. If it is missing,
                // request code 1 is sent and onRequestPermissionsResult resumes sign-in once it is
                // granted. Earlier versions grant it at install time, so sign-in starts at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.GET_ACCOUNTS)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{android.Manifest.permission.GET_ACCOUNTS}, 1);
                    } else {
                        Log.d(logTag, "onCreate: Permission Approved");
                        setProgressVisible(0, true);
                        startGoogleSignIn();
                    }
                } else {
                    startGoogleSignIn();
                }
                break;
            case actionFacebook:
                // Asks for the user_birthday and email read permissions; the outcome returns
                // through onActivityResult and callbackManager to onSuccess, onCancel or onError.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("user_birthday", "email"));
                break;
            case actionEmail:
                // Records a behavioural analytics event, then opens the e-mail login screen with
                // the same backupMode.
                CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                        .setCategory("Login")
                        .setLabel("Email")
                        .setAction("click_loginemail")
                        .build());
                getMainActivity().showFragment(EmailLoginFragment.newInstance(backupMode), getString(R.string.login), false, true);
                break;
            case actionSignUp:
                // Opens the sign-up screen and passes the same backupMode on.
                getMainActivity().showFragment(SignupFragment.newInstance(backupMode), getString(R.string.ax_signup), false, true);

                break;

        }
    }


    /**
     * This method handle Facebook responses.
     */
    @Override
    public void onSuccess(Object result) {
        // The callback is implemented without a type parameter, so the result arrives as Object;
        // the cast relies on LoginManager delivering a LoginResult.
        handleFacebookLoginSuccess((LoginResult) result);
    }


    /**
     * Returns early when detached, because the tracker needs the activity's context. Otherwise it
     * logs the success, shows the Facebook progress bar and starts an asynchronous Graph "me"
     * request whose callback turns the profile into a User.
     */
    public void handleFacebookLoginSuccess(LoginResult result) {
        if (getActivity() == null)
            return;
        Logger.logInfo(logTag, "Facebook onSuccess");
        CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                .setCategory("Login")
                .setLabel("Facebook")
                .setAction("click_facebook_succes")
                .build());
        setProgressVisible(1, true);

        GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {

                try {
                    Logger.logDebug(logTag, "REponse=" + response.toString());
                    // A JSONException from parsing is caught here, so the snackbar and
                    // progress-bar code below still runs.
                    handleFacebookProfile(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The Graph callback arrives asynchronously; isAdded guards getString and the view
                // work in case the fragment was removed in the meantime.
                if (isAdded()) {

                    SnackbarUtils.showStyled(rootView, getString(R.string.login_facebook), R.drawable.ic_snackbar_success);
                    setProgressVisible(1, false);
                }
            }
        });

        Bundle parameters = new Bundle();
        // handleFacebookProfile reads only id, name and birthday from this field list.
        parameters.putString("fields", "id,name,email,gender,birthday");
        request.setParameters(parameters);
        request.executeAsync();

    }


    /**
     * These two functions handle Facebook error events
     */
    @Override
    public void onCancel() {
        // Cancellation only logs, records a failed event and shows a snackbar; the Facebook
        // progress bar is shown only after success, so nothing needs hiding here.
        if (getActivity() == null)
            return;
        Logger.logError(logTag, "Facebook onCancel");
        CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                .setCategory("Login")
                .setLabel("Facebook")
                .setAction("click_facebook_failed")
                .build());
        SnackbarUtils.showStyled(this.rootView, getString(R.string.error_facebook_cancelled), R.drawable.ic_snackbar_error);
    }

    @Override
    public void onError(FacebookException e) {
        if (getActivity() == null)
            return;
        CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                .setCategory("Login")
                .setLabel("Facebook")
                .setAction("click_facebook_failed")
                .build());
        Logger.logError(logTag, "Facebook onError " + e.toString());
        // The exception text is appended to the localized message, so the user sees the SDK's
        // reason.
        SnackbarUtils.showStyled(this.rootView, getString(R.string.error_facebook_error) + e.toString(), R.drawable.ic_snackbar_error);
    }


    /**
     * Google API client connection callback.
     */
    @Override
    public void onConnected(Bundle bundle) {
        // Apart from logging, nothing happens on connect, and it returns early when detached;
        // Google accounts are handled on the activity-result path instead.
        Log.d(logTag, "onConnected: starts");
        if (getActivity() == null)
            return;
    }


    @Override
    public void onConnectionSuspended(int i) {
        if (getActivity() == null)
            return;
        // The tracker, progress bar and snackbar sit in one try block; a NullPointerException from
        // any of them is swallowed, so a suspension never throws out of this callback.
        try {

            CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                    .setCategory("Login")
                    .setLabel("Google")
                    .setAction("click_google_failed")
                    .build());
            setProgressVisible(actionGoogle, false);
            // i is the suspension cause from GoogleApiClient, shown after a space at the end of
            // the message.
            SnackbarUtils.showStyled(this.rootView, getString(R.string.error_google_connection_suspended) + " " + i, R.drawable.ic_snackbar_error);

        } catch (NullPointerException e) {
        }
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Could not connect to Google Play Services. The user may need to resolve an error in order to sign in.
        if (getActivity() == null)
            return;
        // The Google bar is hidden and the failure is recorded before any recovery is tried,
        // whether or not the user started sign-in.
        setProgressVisible(actionGoogle, false);
        CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                .setCategory("Login")
                .setLabel("Google")
                .setAction("click_google_failed")
                .build());
        Logger.logError(logTag, "GOOGLE FAILED errorCode: " + connectionResult.getErrorCode());
        Logger.logError(logTag, "GOOGLE FAILED errorMessage: " + connectionResult.getErrorMessage());

        // Recovery is tried only for a sign-in the user started; otherwise the failure is only
        // logged and tracked.
        if (googleSignInRequested) {
            // A resolvable failure launches the resolution activity with requestResolve, and its
            // result comes back to onActivityResult. If that intent cannot be sent, the client
            // simply connects again. An unresolvable failure shows the Play services error dialog
            // instead.
            if (connectionResult.hasResolution()) {
                Log.d(logTag, "onConnectionFailed: 1");
                Log.d(logTag, "onConnectionFailed: " + connectionResult.getResolution());
                try {
                    resolvingError = true;
                    connectionResult.startResolutionForResult(getActivity(), requestResolve);
                    Log.d(logTag, "onConnectionFailed: " + connectionResult.getErrorMessage());
                    Log.d(logTag, "onConnectionFailed: " + connectionResult.getErrorCode());
                } catch (IntentSender.SendIntentException e) {
                    Log.d(logTag, "onConnectionFailed: 2");
                    // There was an error with the resolution intent. Try again.
                    googleApiClient.connect();
                }
            } else {
                Log.d(logTag, "onConnectionFailed: 3");
                showErrorDialog(connectionResult.getErrorCode());
                // Set after the dialog is shown; it is reset when a requestResolve result reaches
                // onActivityResult.
                resolvingError = true;
            }
        }
    }

    /* Creates a dialog for an error message */
    private void showErrorDialog(int errorCode) {
        // Create a fragment for the error dialog
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        // Pass the error that should be displayed
        Bundle args = new Bundle();
        // The code travels in the fragment arguments under "dialog_error", which
        // ErrorDialogFragment reads back in onCreateDialog; arguments also survive when the dialog
        // fragment is recreated.
        args.putInt("dialog_error", errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(getFragmentManager(), "errordialog");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both values are set together by getUpdates and getUserUpdates, so if a completed login
        // returns the user here, this screen is skipped and navigation goes straight on.
        if (getCiaApplication().getSettings().getUser() != null && getCiaApplication().getSettings().getLoggedInNew()) {
            navigateToNextScreen();
        }
    }

    /**
     * This is a dialog fragment that you can add to a parent Activity to render a Google Play services
     * error dialog.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the error dialog from Google Play services
            int errorCode = getArguments().getInt("dialog_error");
            // The Play services dialog gets requestResolve as its request code, the same code
            // onConnectionFailed uses for resolutions.
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(
                    getActivity(),
                    errorCode,
                    requestResolve);

            return dialog;
        }

        /**
         * Left empty, so dismissing the dialog starts no further action in this fragment.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
        }
    }


    // FACEBOOK //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void handleFacebookProfile(GraphResponse response) throws JSONException {
        // Builds a "facebook" User from the Graph response and passes it to loginOrSignUpSocial
        // with the Facebook action.
        User user = new User();


        //Retrieving data from response
        user.setType("facebook");

        JSONObject json = response.getJSONObject();
        // opt returns null for absent keys, so each field is set only when present. The Facebook
        // id becomes the alias, which the server check uses together with the type.
        if (json.opt("id") != null)
            user.setAlias((String) json.get("id"));

        // The first word is the first name and the rest is the last name. For example, "first
        // middle last" gives first "first" and last "middle last", while a one-word name gives an
        // empty last name because the loop never runs.
        if (json.opt("name") != null) {
            String nameString = json.getString("name").toString();
            String[] nameArray = nameString.split(" ");
            user.setFirstName(nameArray[0]);
            if (nameArray.length == 2) {
                user.setLastName(nameArray[1]);
            } else {
                String lastNameString = "";
                // Joins the remaining words with single spaces; the final word is appended without
                // a trailing space.
                for (int i = 1; i < nameArray.length; i++) {
                    if (i == nameArray.length - 1) {
                        lastNameString += nameArray[i];
                    } else
                        lastNameString += nameArray[i] + " ";
                }
                user.setLastName(lastNameString);
            }
        }

        if (json.opt("birthday") != null) {
            String birthdayString = json.getString("birthday");
            Logger.logDebug(logTag, "Birthday: " + birthdayString);

            // The Graph birthday is month first, for example "07/04/1990", which is reformatted
            // below to "04.07.1990". The English locale keeps parsing independent of the device
            // language. If parsing fails, the date stays null and no birthday is set.
            SimpleDateFormat inputFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
            Date standardDbDate = null;

            try {
                standardDbDate = inputFormatter.parse(birthdayString);
            } catch (ParseException e) {
                e.printStackTrace();

            }
            // Birthdays without a year cannot be parsed and are skipped
            if (standardDbDate != null) {
                SimpleDateFormat outputFormatter = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
                String outputText = outputFormatter.format(standardDbDate);
                user.setBirthday(outputText);
                System.out.println("Birthday date: " + user.getBirthday());
            }
        }


        // The profile picture URL is built from the alias, so it points at the 200 by 200 picture
        // for the Facebook id read above.
        final String imageUrl = "https://graph.facebook.com/" + user.getAlias() + "/picture?width=200&height=200";
        Logger.logInfo("Facebook", "Image url: " + imageUrl);
        user.setImageUrl(imageUrl);
        // Passing actionFacebook makes the server-request chain drive the Facebook progress bar.
        loginOrSignUpSocial(user, actionFacebook);
        Logger.logInfo("Facebook JSON", json.toString());
    }

    /**
     * This function performs login or sign up for a user that is logged in with social network.
     *
     * @param user     An user object that contains user login information
     * @param actionFB The login action whose progress bar is shown
     */
    public void loginOrSignUpSocial(final User user, final int actionFB) {
        // Returns early when detached. Otherwise it sends the alias and type as a login check
        // through ReportTask. The listener's onResultSelected handles success, onOfferSelected
        // handles failure, and onDismiss hides the provider's progress bar.
        if (getActivity() == null)
            return;
        Log.d(logTag, "loginOrSignUpSocial alias = " + user.getAlias() + ", type = " + user.getType());
        setProgressVisible(actionFB, true);
        final UserLoginCheckRequest userLoginCheckRequest = new UserLoginCheckRequest(user.getAlias(), user.getType());
        new ReportTask(getActivity(), new ActionListener() {
            @Override
            public void onResultSelected(ApiResponse response) {
                Logger.logDebug(logTag, "loginOrSignUpSocial onSuccess " + response.toString());

                // With return code 5555 the chain goes to fetchUserId, which creates and then
                // updates the account; any other code goes to fetchUserDetails, which logs in and
                // then fetches.
                if (((UserLoginCheckResponse) response).getReturnCode() == 5555) {
                    fetchUserId(user, actionFB);
                } else {
                    fetchUserDetails(user, actionFB);
                }
            }

            @Override
            public void onOfferSelected(ResultCode errorCode) {
                // On failure, a Facebook user is logged out of the SDK, so the next tap starts a
                // fresh Facebook login. The generic message has "##" replaced by the error code
                // text.
                if (user.getType().equalsIgnoreCase("facebook"))
                    LoginManager.getInstance().logOut();
                if (getMainActivity() != null)
                    SnackbarUtils.showStyled(rootView, getString(R.string.error_generic).replaceAll("##", errorCode.toString()), R.drawable.ic_snackbar_error);
                Logger.logError(logTag, "loginOrSignUpSocial onFailed errorCode.getErrorCode(): " + errorCode.getCode());
            }

            @Override
            public void onDismiss() {
                setProgressVisible(actionFB, false);
                Logger.logDebug(logTag, "loginOrSignUpSocial always");
            }
        }, userLoginCheckRequest);
    }

    /**
     * Logs the user in by alias and type through LoginTask. On success it copies the server user
     * id and backup count into the local User, records whether the profile is complete, and
     * continues with getUpdates.
     */
    private void fetchUserDetails(final User user, final int actionFb) {
        setProgressVisible(actionFb, true);
        Logger.logDebug(logTag, "getUser ");
        UserLoginRequest userLoginRequest = new UserLoginRequest(user.getAlias(), false, user.getType());
        new LoginTask(getActivity(), new ActionListener() {
            @Override
            public void onResultSelected(ApiResponse response) {
                Logger.logDebug(logTag, "getUser onSuccess " + response.toString());

                if (getMainActivity() == null)
                    return;
                UserLoginResponse userLoginResponse = ((UserLoginResponse) response);
                user.setUserId(userLoginResponse.getUserId());
                // The backup count arrives as a string; a non-numeric value makes parseInt throw
                // NumberFormatException inside this callback.
                user.setBackupCount(Integer.parseInt(userLoginResponse.getContactBackupCount()));

                // A value of "false" in any letter case, or an empty string, means incomplete; any
                // other value, such as "true", counts as complete.
                if (userLoginResponse.getProfileCompleted().equalsIgnoreCase("false") || userLoginResponse.getProfileCompleted().isEmpty()) {
                    getCiaApplication().getSettings().setProfileCompleted(false);
                } else {
                    getCiaApplication().getSettings().setProfileCompleted(true);
                }

                getUpdates(user, actionFb);
            }

            @Override
            public void onOfferSelected(ResultCode errorCode) {
                if (getMainActivity() != null)
                    SnackbarUtils.showStyled(rootView, getString(R.string.error_generic).replaceAll("##", errorCode.toString()), R.drawable.ic_snackbar_error);
            }

            @Override
            public void onDismiss() {
                setProgressVisible(actionFb, false);
            }
        }, userLoginRequest);
    }


    /**
     * Creates the account through UserTask. The user id from the response replaces any id already
     * on the User, including the Google account id set in handleGoogleAccount; getUserUpdates then
     * sends the full profile.
     */
    private void fetchUserId(User user, int actionFb) {
        setProgressVisible(actionFb, true);
        UserCreateRequest userCreateRequest = new UserCreateRequest(user.getAlias(), user.getType());
        new UserTask(getActivity(), new ActionListener() {
            @Override
            public void onResultSelected(ApiResponse response) {
                UserCreateResponse userCreateResponse = ((UserCreateResponse) response);
                user.setUserId(userCreateResponse.getUserId());
                getUserUpdates(user, actionFb);

            }

            @Override
            public void onOfferSelected(ResultCode errorCode) {
                if (getMainActivity() != null)
                    SnackbarUtils.showStyled(rootView, getString(R.string.error_generic).replaceAll("##", errorCode.toString()), R.drawable.ic_snackbar_error);
            }

            @Override
            public void onDismiss() {
                setProgressVisible(actionFb, false);
            }
        }, userCreateRequest);
    }

    /**
     * Sends the whole local User through AccountTask. On success, that local object becomes the
     * stored current user, the logged-in flag is set, the header is refreshed and navigation moves
     * on.
     */
    private void getUserUpdates(User user, final int actionFb) {

        setProgressVisible(actionFb, true);

        UserUpdateRequest accountRequest = new UserUpdateRequest(user);
        new AccountTask(getActivity(), new ActionListener() {
            @Override
            public void onResultSelected(ApiResponse response) {

                // The user is written before the logged-in flag, so onResume never sees the flag
                // without a stored user.
                if (getCiaApplication() != null && user != null) {
                    getCiaApplication().getSettings().setUser(user);
                    getCiaApplication().getSettings().setLoggedInNew(true);
                    Logger.logDebug(logTag, "getUserUpdates: " + getCiaApplication().getSettings().getUser());
                }
                if (getMainActivity() != null && getCiaApplication() != null) {
                    // A NullPointerException from the header refresh is caught and printed, so
                    // navigation below still happens.
                    try {
                        getMainActivity().updateProfileHeader(getCiaApplication().getSettings().getLoggedInNew());
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                }
                // Runs even when the application is null; navigateToNextScreen checks the activity
                // itself.
                navigateToNextScreen();
            }

            @Override
            public void onOfferSelected(ResultCode errorCode) {
                if (getMainActivity() != null)
                    SnackbarUtils.showStyled(rootView, getString(R.string.error_generic).replaceAll("##", errorCode.toString()), R.drawable.ic_snackbar_error);
            }

            @Override
            public void onDismiss() {
                setProgressVisible(actionFb, false);
            }
        }, accountRequest);

    }

    /**
     * Clears the main activity's back stack, then shows the backup/restore screen in backup mode
     * and the profile screen otherwise. Both onResume and the two request chains use it.
     */
    private void navigateToNextScreen() {
        if (getMainActivity() != null) {
            getMainActivity().clearBackStack();
            if (backupMode) {
                getMainActivity().showFragment(BackupRestoreFragment.newInstance(),
                        getString(R.string.cia_menu_backup), true, true);
            } else {
                getMainActivity().showFragment(ProfileFragment.newInstance(),
                        getString(R.string.ax_profile), true, true);
            }
        }

    }

    /**
     * Fetches the server's copy of the user by id through SettingsTask. The server copy is stored,
     * but image URL, type and backup count are copied from the local User because they came from
     * the provider or the login response.
     */
    private void getUpdates(final User user, final int actionFb) {

        setProgressVisible(actionFb, true);

        UserGetRequest settingsRequest = new UserGetRequest(user.getUserId());
        new SettingsTask(getActivity(), new ActionListener() {
            @Override
            public void onResultSelected(ApiResponse response) {
                if (getMainActivity() != null) {
                    User newUser = ((UserGetResponse) response).getUser();
                    newUser.setImageUrl(user.getImageUrl());
                    newUser.setType(user.getType());
                    newUser.setBackupCount(user.getBackupCount());
                    if (getCiaApplication() != null) {
                        getCiaApplication().getSettings().setLoggedInNew(true);
                        getCiaApplication().getSettings().setUser(newUser);
                        Logger.logDebug(logTag, "getUpdates: " + getCiaApplication().getSettings().getUser());
                    }
                    getMainActivity().updateProfileHeader(getCiaApplication().getSettings().getLoggedInNew());
                    navigateToNextScreen();
                }
            }

            @Override
            public void onOfferSelected(ResultCode errorCode) {
                if (getMainActivity() != null)
                    SnackbarUtils.showStyled(rootView, getString(R.string.error_generic).replaceAll("##", errorCode.toString()), R.drawable.ic_snackbar_error);
            }

            @Override
            public void onDismiss() {
                setProgressVisible(actionFb, false);
            }
        }, settingsRequest);
    }


    /**
     * Maps action 0, 1 and 2 to the Google, Facebook and e-mail bars and ignores any other value.
     * GONE is used instead of INVISIBLE, so a hidden bar takes no space in the button layout.
     */
    private void setProgressVisible(int action, boolean visible) {
        switch (action) {
            case 0:
                if (googleProgressBar != null)
                    if (visible)
                        googleProgressBar.setVisibility(View.VISIBLE);
                    else
                        googleProgressBar.setVisibility(View.GONE);
                break;
            case 1:
                if (facebookProgressBar != null)
                    if (visible)
                        facebookProgressBar.setVisibility(View.VISIBLE);
                    else
                        facebookProgressBar.setVisibility(View.GONE);
                break;
            case 2:
                if (emailProgressBar != null)
                    if (visible)
                        emailProgressBar.setVisibility(View.VISIBLE);
                    else
                        emailProgressBar.setVisibility(View.GONE);
                break;
        }
    }

    private void startGoogleSignIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        Log.d(logTag, "signIn: Starting Activity for Google");

        // Started from the fragment, so the result comes back to this fragment's onActivityResult
        // under RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException for a failed or cancelled sign-in; in that case only
            // the status code is logged.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            handleGoogleAccount(account);
            Log.d(logTag, "handleSignInResult: account email" + account.getEmail());
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w(logTag, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Acts only for a sign-in the user started, and clears the flag first so a repeated result is
     * ignored. It records success, hides the Google bar, builds a "google" User from the account
     * and hands it to loginOrSignUpSocial, which shows the bar again.
     */
    private void handleGoogleAccount(GoogleSignInAccount account) {
        if (googleSignInRequested) {
            googleSignInRequested = false;
            Log.d(logTag, "onConnected: starts 2");
            CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                    .setCategory("Login")
                    .setLabel("Google")
                    .setAction("click_google_succes")
                    .build());
            Logger.logInfo(logTag, "OnConnected!!!!");
            setProgressVisible(actionGoogle, false);

            StringBuilder str = new StringBuilder("");
            User user = new User();

            if (account != null) {
                if (account.getDisplayName() != null)
                    user.setNickName(account.getDisplayName());

            }

            if (account != null && account.getId() != null) {
                user.setUserId(account.getId());
            }
            if (account != null) {
                // Missing given or family names become empty strings, so the User never holds null
                // name parts from this path.
                String familyName = account.getFamilyName() != null ? account.getFamilyName() : "";
                String givenName = account.getGivenName() != null ? account.getGivenName() : "";
                user.setFirstName(givenName);
                user.setLastName(familyName);
            }

            // The account e-mail becomes the alias, the key the server login check looks up
            // together with the type "google".
            user.setAlias(account.getEmail());

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // Keeps the photo URL up to its '?' and appends "?sz=200"; for example
            // "…/photo.jpg?sz=50" becomes "…/photo.jpg?sz=200". A null photo URL or one without
            // '?' throws, the catch logs it, and the image URL stays unset.
            try {
                final String googleImgUrl = account.getPhotoUrl().toString();

                // Replace the query part to request a 200px picture
                user.setImageUrl(googleImgUrl.substring(0, googleImgUrl.indexOf('?')) + "?sz=200");
            } catch (Exception e) {
                Logger.logDebug("TAG", "Loading Picture FAILED");
                e.printStackTrace();
            }
            Logger.logError(logTag, str.toString());
            user.setType("google");

            loginOrSignUpSocial(user, actionGoogle);
        }
    }

    /**
     * Shown after a permanent denial. Its confirm callback opens this app's system settings page
     * in a new task, where the permission can be granted by hand, then dismisses the dialog.
     */
    private void showPermissionDeniedDialog() {
        dialogHandler.showPermissionDialog(getString(R.string.permission_google_login), new ConfigListener() {
            @Override
            public void onConfigChanged() {
                Intent intent = new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getActivity().getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dialogHandler.dismissDialog();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the GET_ACCOUNTS request in performLoginAction; an empty result array, as
        // for an interrupted request, is ignored.
        if (requestCode == 1 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startGoogleSignIn();
            } else {
                boolean showExplainRequest = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    showExplainRequest = shouldShowRequestPermissionRationale(android.Manifest.permission.GET_ACCOUNTS);
                }

                // A short toast appears if the system would still show a rationale, meaning the
                // user can be asked again, or if the permission is now granted. Otherwise asking
                // is no longer possible, so the settings dialog is shown instead.
                if ((ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) || showExplainRequest) {
                    Toast.makeText(getContext(), R.string.permission_required, Toast.LENGTH_SHORT).show();
                } else {
                    Log.d(logTag, "onRequestPermissionsResult: denied don't show");
                    showPermissionDeniedDialog();
                }
            }
        }
    }


}// end of LoginFragment class
