/*
 * End-to-end tests of MainActivity's account features: e-mail login, sign-in through outside
 * services, sign-up, profile editing, SMS phone verification, password change and account
 * deletion. Each is driven through the screens against ServerRule. Accounts a test needs are
 * created or updated by running the app's own task classes through call(), and the server's state
 * is read back the same way once the UI has acted. Local state is read from the ConfigStore.
 * Screens are reached through the drawer and found as the fragment in the container, and
 * server.await polls until a screen or snackbar appears, since those follow server round trips.
 */
package com.bridebex.caller.id.login_signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.MainActivity;
import com.bridebex.caller.id.call_blocker.CallBlockerFragment;
import com.bridebex.caller.id.communication.model.User;
import com.bridebex.caller.id.country_picker.CountryPicker;
import com.bridebex.caller.id.explorer.ExploreFragmentNew;
import com.bridebex.caller.id.my_profile.EditProfileFragment;
import com.bridebex.caller.id.search.Country;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.zentarel.AccountTask;
import com.zentarel.ActionListener;
import com.zentarel.ApiResponse;
import com.zentarel.ConfigStore;
import com.zentarel.DeviceUtils;
import com.zentarel.LoginFragment;
import com.zentarel.LoginTask;
import com.zentarel.ProfileFragment;
import com.zentarel.ReportTask;
import com.zentarel.SettingsTask;
import com.zentarel.SignupFragment;
import com.zentarel.UserCreateRequest;
import com.zentarel.UserCreateResponse;
import com.zentarel.UserGetRequest;
import com.zentarel.UserGetResponse;
import com.zentarel.UserLoginCheckRequest;
import com.zentarel.UserLoginCheckResponse;
import com.zentarel.UserLoginRequest;
import com.zentarel.UserTask;
import com.zentarel.UserUpdateRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import server.ServerRule;
import server.TaskAnswer;

/**
 * The account jobs, each from the drawer's login entry or the profile screen of MainActivity,
 * against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	@Rule
	public ServerRule server = new ServerRule();

	private Application app;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Granted up front so that account lookup and SMS sending and receiving never stop a test
		// at a permission prompt.
		shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.SEND_SMS,
				Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
		settings().setCfgEnabled(true);
	}

	@After
	public void tearDown() {
		// The sign-in tests put a stubbed account into these system properties; clearing them
		// keeps one test's account from reaching the next.
		System.clearProperty("stubs.google.account");
		System.clearProperty("stubs.facebook.account");
		CalldoradoPermissionHandler.setActivity(null);
	}

	@Test
	public void emailLoginFetchesTheUserAndShowsTheProfile() throws Exception {
		createAccount("ann@example.com", "secret1", "normal", "Ann", "Lee");
		start();
		openEmailLogin();
		login("ann@example.com", "secret1");
		await(ProfileFragment.class);
		assertTrue(settings().getLoggedInNew());
		assertEquals("Ann", settings().getUser().getFirstName());
		assertEquals("normal", settings().getUser().getType());
		// The profile shows the first and last name joined by a space.
		assertEquals("Ann Lee", text(R.id.profileName));
		assertEquals("ann@example.com", text(R.id.profileContactDetailEmail));
	}

	@Test
	public void aWrongPasswordShowsItsError() throws Exception {
		createAccount("ann@example.com", "secret1", "normal", "Ann", "Lee");
		start();
		openEmailLogin();
		login("ann@example.com", "wrong12");
		server.await(() -> snackbar() != null);
		// The snackbar text is the assertion message, so a failure shows what was displayed.
		assertTrue(snackbar(), snackbar().contains(app.getString(R.string.error_invalid_password)));
		assertTrue(current() instanceof EmailLoginFragment);
		assertFalse(settings().getLoggedInNew());
	}

	@Test
	public void forgotPasswordSendsTheReset() throws Exception {
		createAccount("ann@example.com", "secret1", "normal", "Ann", "Lee");
		start();
		openEmailLogin();
		click(R.id.fragment_email_forgot_tv);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_forgot_email_et)).setText("ann@example.com");
		dialog.findViewById(R.id.dialog_forgot_reset_btn).performClick();
		server.await(() -> snackbar() != null);
		// Reset requests also answer through a snackbar, here the e-mail-sent text.
		assertEquals(app.getString(R.string.email_sent), snackbar());
	}

	@Test
	public void googleSignInCreatesTheAccount() throws Exception {
		// The stub's photo URL carries the size parameter sz=50.
		System.setProperty("stubs.google.account", "{\"id\":\"g1\",\"email\":\"gina@example.com\","
				+ "\"givenName\":\"Gina\",\"familyName\":\"Moe\",\"photoUrl\":\"https://photos.example/g.png?sz=50\"}");
		start();
		openLogin();
		click(R.id.fragment_login_sign_in_google);
		returnSignInResult();
		await(ProfileFragment.class);
		assertTrue(settings().getLoggedInNew());
		assertEquals("google", settings().getUser().getType());
		assertEquals("gina@example.com", settings().getUser().getAlias());
		// The stored image URL has that size parameter raised from 50 to 200.
		assertEquals("https://photos.example/g.png?sz=200", settings().getUser().getImageUrl());
		// The server reports return code 0 for this alias and type once the account exists; after
		// a deletion the same check gives 5555.
		assertEquals(0, check("gina@example.com", "google"));
	}

	@Test
	public void facebookSignInLogsInAReturningUser() throws Exception {
		// An account of type "facebook", without a password, already exists under the id the stub
		// returns, so the sign-in finds a returning user and the profile counts as completed.
		createAccount("fb77", null, "facebook", "Finn", "Berg");
		System.setProperty("stubs.facebook.account", "{\"id\":\"fb77\",\"name\":\"Finn Berg\",\"birthday\":\"03/15/1990\"}");
		start();
		openLogin();
		click(R.id.fragment_login_sign_in_facebook);
		returnSignInResult();
		await(ProfileFragment.class);
		assertTrue(settings().getLoggedInNew());
		assertTrue(settings().isProfileCompleted());
		assertEquals("facebook", settings().getUser().getType());
		assertEquals("Finn", settings().getUser().getFirstName());
	}

	@Test
	public void signUpChecksItsFieldsAndCreatesTheAccount() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Two active subscriptions with the country codes "dk" and "se" feed the phone-prefix
		// choice in step 2.
		shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
				SubscriptionInfoBuilder.newBuilder().setId(1).setCountryIso("dk").buildSubscriptionInfo(),
				SubscriptionInfoBuilder.newBuilder().setId(2).setCountryIso("se").buildSubscriptionInfo());
		start();
		openLogin();
		click(R.id.fragment_login_sign_up);
		SignupFragment signup = (SignupFragment) current();
		View step1 = signup.getFragment(0).getView();
		type(step1, R.id.fragment_signup_email_et, "new@example.com");
		type(step1, R.id.fragment_signup_pass_et, "secret1");
		type(step1, R.id.fragment_signup_pass_repeat_et, "secret2");
		step1.findViewById(R.id.include_btn2).performClick();
		// A mismatched repeat sets an error on the second password layout and keeps the pager on
		// step 1.
		assertEquals(app.getString(R.string.password_not_matching), error(step1, R.id.fragment_signup_pass2_til));
		type(step1, R.id.fragment_signup_pass_repeat_et, "secret1");
		step1.findViewById(R.id.include_btn2).performClick();
		View step2 = signup.getFragment(1).getView();
		// Step 2 shows only after a server round trip, so the test waits for the pager to reach
		// page 1.
		server.await(() -> ((NonSwipeableViewPager) signup.getView().findViewById(R.id.fragment_signup_vp)).getCurrentItem() == 1);
		// with two SIMs, the phone prefix is chosen from both countries' codes
		step2.findViewById(R.id.fragment_signup_2_prefix_tv).performClick();
		assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());

		type(step2, R.id.fragment_signup_2_first_name_et, "Nina");
		type(step2, R.id.fragment_signup_2_last_name_et, "Holm");
		type(step2, R.id.fragment_signup_2_phone_et, "55a12");
		step2.findViewById(R.id.include_btn2).performClick();
		// "55a12" is refused with the digits-only error; with "5551234" the sign-up completes and
		// the profile opens.
		assertEquals(app.getString(R.string.phone_error_digits_only), error(step2, R.id.fragment_signup_2_phone_til));
		type(step2, R.id.fragment_signup_2_phone_et, "5551234");
		step2.findViewById(R.id.include_btn2).performClick();
		await(ProfileFragment.class);

		assertTrue(settings().getLoggedInNew());
		assertEquals("Nina", settings().getUser().getFirstName());
		// The last name is read back from the server, and a fresh login with the new credentials
		// answers with a response.
		assertEquals("Holm", get(settings().getUser().getUserId()).getLastName());
		assertNotNull(login("new@example.com", "secret1", "normal"));
	}

	@Test
	public void signUpGoesOnInARecreatedScreen() throws Exception {
		start();
		openLogin();
		click(R.id.fragment_login_sign_up);
		// Recreating right after sign-up opens, and again on step 2, checks that both steps keep
		// working in the rebuilt fragments.
		recreate();
		View step1 = ((SignupFragment) current()).getFragment(0).getView();
		type(step1, R.id.fragment_signup_email_et, "new@example.com");
		type(step1, R.id.fragment_signup_pass_et, "secret1");
		type(step1, R.id.fragment_signup_pass_repeat_et, "secret1");
		step1.findViewById(R.id.include_btn2).performClick();
		server.await(() -> ((NonSwipeableViewPager) current().getView().findViewById(R.id.fragment_signup_vp)).getCurrentItem() == 1);
		recreate();
		View step2 = ((SignupFragment) current()).getFragment(1).getView();
		type(step2, R.id.fragment_signup_2_first_name_et, "Nina");
		type(step2, R.id.fragment_signup_2_last_name_et, "Holm");
		type(step2, R.id.fragment_signup_2_phone_et, "5551234");
		step2.findViewById(R.id.include_btn2).performClick();
		await(ProfileFragment.class);
		assertNotNull(login("new@example.com", "secret1", "normal"));
	}

	@Test
	public void theLoginSurvivesARestart() throws Exception {
		createAccount("ann@example.com", "secret1", "normal", "Ann", "Lee");
		start();
		openEmailLogin();
		login("ann@example.com", "secret1");
		await(ProfileFragment.class);

		// A new ConfigStore over the same app reads the login back from storage.
		ConfigStore restarted = new ConfigStore(app);
		assertTrue(restarted.getLoggedInNew());
		assertEquals("ann@example.com", restarted.getUser().getAlias());
		assertEquals("Ann", restarted.getUser().getFirstName());
	}

	@Test
	public void theProfileIsEditedAndSaved() throws Exception {
		loggedIn("5551234", true);
		openEditProfile();
		// Lowercase input is capitalised on save: "anna" is stored as "Anna" and "aarhus" as
		// "Aarhus".
		type(current().getView(), R.id.editProfileFirstname, "anna");
		type(current().getView(), R.id.editProfileCity, "aarhus");
		type(current().getView(), R.id.editProfileEmail, "anna@example.com");
		((Spinner) view(R.id.editProfileOtherDetailSpinnerWhite)).setSelection(2);
		// Spinner position 2 is saved as the female label, and the switch makes the profile
		// public.
		click(R.id.editProfileOtherDetailSwitch);

		click(R.id.editProfileOtherDetailDatePicker);
		DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
		// The month is zero-based, so 2 is March and day 7 shows as "07.03.1990".
		picker.onDayOfMonthSelected(1990, 2, 7);
		picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
		idle();
		assertEquals("07.03.1990", text(R.id.editProfileOtherDetailDatePicker));

		click(R.id.editProfileCountryWrapper);
		CountryPicker countries = (CountryPicker) current().getChildFragmentManager().findFragmentByTag("CountryPicker");
		// The country picker lists more than 100 countries; picking item 0 dismisses it and shows
		// that country's flag.
		assertTrue(((AlertDialog) countries.getDialog()).getListView().getCount() > 100);
		((AlertDialog) countries.getDialog()).getListView().performItemClick(null, 0, 0);
		idle();
		assertNull(current().getChildFragmentManager().findFragmentByTag("CountryPicker"));
		// the first listed, Afghanistan, shows its flag; each listed country has one
		assertEquals(R.drawable.flag_af, shadowOf(((ImageView) view(R.id.editProfileCountryImage)).getDrawable()).getCreatedFromResId());
		// Each country that DeviceUtils lists needs a drawable named "flag_" plus its ISO code;
		// getIdentifier returns 0 when none exists, and the failing code is the message.
		for (Country listed : DeviceUtils.getAllCountries()) {
			assertTrue(listed.isoCode, app.getResources().getIdentifier("flag_" + listed.isoCode, "drawable", app.getPackageName()) != 0);
		}

		click(R.id.editProfileImage);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogChangeProfileImageChange).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picker activity is answered with a media URI, which becomes the stored image URL
		// after saving.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		idle();

		save();
		await(ProfileFragment.class);
		User saved = get(settings().getUser().getUserId());
		assertEquals("Anna", saved.getFirstName());
		assertEquals("Aarhus", saved.getCity());
		assertEquals(app.getString(R.string.ax_female), saved.getGender());
		assertEquals("07.03.1990", saved.getBirthday());
		assertTrue(saved.isPublicProfile());
		// The edited e-mail becomes the local user's alias.
		assertEquals("anna@example.com", settings().getUser().getAlias());
		assertEquals("content://media/external/images/media/7", settings().getUser().getImageUrl());
		assertEquals("Anna Lee", text(R.id.profileName));
	}

	@Test
	public void savingWithoutABirthdaySendsNone() throws Exception {
		loggedIn("5551234", true);
		openEditProfile();
		save();
		await(ProfileFragment.class);
		// With no date picked, the server receives an empty birthday.
		assertEquals("", get(settings().getUser().getUserId()).getBirthday());
	}

	@Test
	public void thePhoneIsVerifiedBySms() throws Exception {
		// An unverified phone makes the editor show the verification button.
		loggedIn("5551234", false);
		openEditProfile();
		assertEquals(View.VISIBLE, view(R.id.editProfileVerificationSmsErrorButton).getVisibility());
		click(R.id.editProfileVerificationSmsErrorButton);
		Dialog verify = ShadowDialog.getLatestDialog();
		verify.findViewById(R.id.dialog_verify_btn).performClick();
		// The code is taken from the SMS the app sent to the profile's phone and is returned below
		// in an incoming-SMS broadcast built from a PDU from that number.
		String code = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
		assertEquals("5551234", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		// The PDU sits in the "pdus" extra, the key that Android's SMS_RECEIVED broadcast uses, as
		// a one-element array.
		app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", (Serializable) new Object[]{deliverPdu("5551234", code)}), null);
		server.await(() -> app.getString(R.string.ax_profile_verify_toast).equals(snackbar()));
		// After the verification snackbar the server holds the phone as verified, and the button
		// is hidden.
		assertTrue(get(settings().getUser().getUserId()).isPhoneVerified());
		assertEquals(View.GONE, view(R.id.editProfileVerificationSmsErrorButton).getVisibility());
	}

	@Test
	public void aNumberEnteredForVerificationIsSent() throws Exception {
		// With no phone on the profile, the button opens a dialog asking for the number, and the
		// entered number is saved on the server.
		loggedIn("", false);
		openEditProfile();
		click(R.id.editProfileVerificationSmsErrorButton);
		Dialog enter = ShadowDialog.getLatestDialog();
		((EditText) enter.findViewById(R.id.dialogNumberVerifyEditText)).setText("5551234");
		enter.findViewById(R.id.dialogNumberVerifyOk).performClick();
		server.await(() -> app.getString(R.string.ax_update_ok).equals(snackbar()));
		assertEquals("5551234", get(settings().getUser().getUserId()).getPhone());
	}

	@Test
	public void thePasswordIsChanged() throws Exception {
		loggedIn("5551234", true);
		openEditProfile();
		click(R.id.editProfileChangePassword);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialogChangePassCurrent)).setText("secret1");
		((EditText) dialog.findViewById(R.id.dialogChangePassNew)).setText("better22");
		((EditText) dialog.findViewById(R.id.dialogChangePassRepeat)).setText("better22");
		// The current password matches the one set at creation and both new fields agree, so the
		// change succeeds and a login with the new password answers.
		dialog.findViewById(R.id.dialogChangePassChangeButton).performClick();
		server.await(() -> snackbar() != null);
		assertEquals(app.getString(R.string.ax_error_pass_ok), snackbar());
		assertNotNull(login("ann@example.com", "better22", "normal"));
	}

	@Test
	public void theAccountIsDeleted() throws Exception {
		loggedIn("5551234", true);
		openEditProfile();
		click(R.id.editProfileDeleteAccount);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogDeleteAccountDelete).performClick();
		await(ExploreFragmentNew.class);
		assertFalse(settings().getLoggedInNew());
		// Deleting returns to the explore screen, clears the local login and leaves the server
		// reporting 5555 for the alias.
		assertEquals(5555, check("ann@example.com", "normal"));
	}

	// --- the screens

	private ConfigStore settings() {
		// The app's ConfigStore, which keeps the login flag and the current user.
		return CIApplication.getInstance(app).getSettings();
	}

	private void start() {
		// Started with the launcher intent, as from the home screen; the controller is kept for
		// recreate().
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		activity = controller.get();
		idle();
	}

	/** The system recreates the activity, as on rotation. */
	private void recreate() {
		// The returned activity replaces the field, since the old instance is destroyed by the
		// recreation.
		activity = controller.recreate().get();
		idle();
	}

	private static void idle() {
		// Runs the tasks due now without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Fragment current() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private void await(Class<? extends Fragment> screen) throws Exception {
		// Waits until the container holds a fragment of that class.
		server.await(() -> screen.isInstance(current()));
	}

	private View view(int id) {
		return current().getView().findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
		idle();
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private static String error(View root, int id) {
		CharSequence error = ((TextInputLayout) root.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	/** The text of the snackbar on screen, or null. */
	private String snackbar() {
		// The whole window is searched, since the snackbar is not part of the current fragment's
		// views.
		TextView view = find(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
		return view == null ? null : view.getText().toString();
	}

	private static TextView find(View root, int id) {
		// isShown skips a view that has the id but is hidden, so a snackbar already gone does not
		// count.
		if (root.getId() == id && root.isShown()) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void openLogin() {
		// Drawer entry 9 opens the login screen, or the profile when a user is logged in, which
		// openEditProfile relies on.
		activity.onItemSelected(9);
		idle();
	}

	private void openEmailLogin() {
		openLogin();
		click(R.id.fragment_login_sign_in_email);
		assertTrue(current() instanceof EmailLoginFragment);
	}

	private void login(String email, String password) {
		type(current().getView(), R.id.fragment_email_login_et, email);
		type(current().getView(), R.id.fragment_email_pass_et, password);
		click(R.id.include_btn2);
	}

	/** Plays the sign-in service's screen: hands its intent back as the result. */
	private void returnSignInResult() {
		// The sign-in screen is started for a result; handing its own intent back with RESULT_OK
		// completes the stubbed sign-in.
		Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, signIn);
		idle();
	}

	/** A logged-in e-mail user, as a login leaves it, with the profile screen's editor open. */
	private void loggedIn(String phone, boolean verified) throws Exception {
		// The account is created and updated on the server first, then copied into the local store
		// with the login flag set, so the app starts as it would after a login.
		User user = createAccount("ann@example.com", "secret1", "normal", "Ann", "Lee");
		user.setPhone(phone);
		user.setPhoneVerified(verified);
		update(user);
		settings().setUser(user);
		settings().setLoggedInNew(true);
	}

	private void openEditProfile() throws Exception {
		start();
		openLogin();
		await(ProfileFragment.class);
		click(R.id.profileEditProfileButton);
		assertTrue(current() instanceof EditProfileFragment);
	}

	private void save() {
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		// The save button is the action view of the toolbar's top-right menu item.
		toolbar.getMenu().findItem(R.id.menuTopRight).getActionView().performClick();
		idle();
	}

	// --- the server, through the app's own tasks

	private ApiResponse call(TaskStarter starter) throws Exception {
		// The TaskAnswer is the listener handed to the task; await waits on it with the server
		// rule and yields the response, which update() treats as a failure when null.
		TaskAnswer answer = new TaskAnswer();
		starter.start(answer);
		return answer.await(server).response;
	}

	/**
	 * Lets each helper build its task and request in a lambda while call() supplies the listener.
	 */
	private interface TaskStarter {
		void start(ActionListener listener);
	}

	private User createAccount(String alias, String password, String type, String first, String last) throws Exception {
		// Without a password the two-argument request is used, as for the "facebook" account.
		UserCreateRequest request = password == null ? new UserCreateRequest(alias, type) : new UserCreateRequest(alias, password, type);
		// The server assigns the user id; the names are then stored by an update.
		UserCreateResponse created = (UserCreateResponse) call(l -> new UserTask(app, l, request));
		User user = new User();
		user.setUserId(created.getUserId());
		user.setAlias(alias);
		user.setType(type);
		user.setFirstName(first);
		user.setLastName(last);
		update(user);
		return user;
	}

	private void update(User user) throws Exception {
		if (call(l -> new AccountTask(app, l, new UserUpdateRequest(user))) == null) {
			fail("user-update failed");
		}
	}

	private User get(String userId) throws Exception {
		return ((UserGetResponse) call(l -> new SettingsTask(app, l, new UserGetRequest(userId)))).getUser();
	}

	private ApiResponse login(String alias, String password, String type) throws Exception {
		return call(l -> new LoginTask(app, l, new UserLoginRequest(alias, password, false, type)));
	}

	private int check(String alias, String type) throws Exception {
		// Only the return code is kept; the tests expect 0 while the account exists and 5555 after
		// its deletion.
		return ((UserLoginCheckResponse) call(l -> new ReportTask(app, l, new UserLoginCheckRequest(alias, type)))).getReturnCode();
	}

	/** An SMS-DELIVER PDU (3GPP 23.040) from the number, its text in UCS-2. */
	private static byte[] deliverPdu(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00);
		pdu.write(0x04);
		// The address length counts digits, not bytes: 7 for "5551234".
		pdu.write(from.length());
		pdu.write(0x81);
		// Digits are packed two to a byte, the first in the low nibble; an odd count pads the last
		// high nibble with 0x0F, so "5551234" gives 0x55, 0x21, 0x43, 0xF4.
		for (int i = 0; i < from.length(); i += 2) {
			int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0x0F;
			pdu.write(high << 4 | (from.charAt(i) - '0'));
		}
		pdu.write(0x00);
		pdu.write(0x08);
		pdu.write(new byte[]{0x62, 0x21, 0x61, 0x21, 0x43, 0x65, 0x00}, 0, 7);
		// The text is written as UTF-16 big-endian after a single byte holding its byte count, so
		// n characters of text give 2n bytes.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		return pdu.toByteArray();
	}
}
