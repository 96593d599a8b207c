/*
 * Lets the signed-in user edit their profile. It loads the stored User into the form, lets them
 * change the picture, birthday, gender, public switch and country flag, and sends the edited User
 * to the server when Save in the toolbar is pressed. Before saving, an unverified phone number
 * goes through SMS verification. That path runs verifyNumber, then either the phone dialog and
 * startVerify or a permission request, and onRequestPermissionsResult (or onResume after a trip to
 * the system settings) calls verifyNumber again. The `user` field is the one working copy that
 * every handler edits in place. Each server reply checks getActivity() or isAdded() before
 * touching views.
 */
package com.bridebex.caller.id.my_profile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import android.support.v4.content.ContextCompat;
import com.zentarel.ConfigListener;
import com.zentarel.ActionListener;
import com.zentarel.ResultCode;
import com.zentarel.UserDeleteRequest;
import com.zentarel.UserUpdateRequest;
import com.zentarel.UserPasswordRequest;
import com.zentarel.ApiResponse;
import com.zentarel.StatusTask;
import com.zentarel.AccountTask;
import com.zentarel.FeedbackTask;
import com.zentarel.DoneCallback;
import com.zentarel.SignupDialogListener;
import com.zentarel.InputDialogListener;
import com.zentarel.DialogConfirmListener;
import com.zentarel.DialogSubmitListener;
import com.zentarel.ProfileFragment;
import com.zentarel.Logger;
import com.zentarel.CountryCodeDialog;
import com.zentarel.SnackbarUtils;
import com.zentarel.DeviceUtils;
import com.zentarel.VerificationDialog;
import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.SuperFragment;
import com.bridebex.caller.id.communication.model.User;
import com.bridebex.caller.id.country_picker.CountryPicker;
import com.bridebex.caller.id.country_picker.CountryPickerListener;
import com.bridebex.caller.id.explorer.ExploreFragmentNew;
import com.bridebex.caller.id.views.CustomSpinnerBlackTitle;
import com.bridebex.caller.id.views.CustomSpinnerWhiteTitle;
import com.bridebex.caller.id.views.spinners.SpinnerAdapter;
import com.bridebex.caller.id.views.spinners.SpinnerEnum;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * One instance handles clicks for several views and changes of the public-profile switch, so
 * onClick picks its action by view id rather than using one listener per view.
 */
public class EditProfileFragment extends SuperFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Working copy taken from settings in initViews. Edits are written into it, sent inside a
	 * UserUpdateRequest, and stored back with setUser only when the server reports success.
	 */
	private User							user;
	private static final String				TAG									= EditProfileFragment.class.getSimpleName();
	/**
	 * Request code for the image picker, checked in onActivityResult. The permission requests use
	 * the separate codes 1 and 2.
	 */
	private static final int				RESULT_LOAD_IMAGE					= 1;
	/**
	 * Text size in dip, applied whenever a birthday string replaces the placeholder label in
	 * setData or onDateSet.
	 */
	private static final int				DATE_PICKER_TEXT_SIZE				= 18;

	private EditText						editProfileFirstname, editProfileLastname, editProfilePhoneNumber, editProfileEmail, editProfileAddress, editProfileZip, editProfileCity;
	private TextInputLayout					editProfileFirstnameTextInput, editProfileLastnameTextInput, editProfilePhoneTextInput;
	private CircleImageView					editProfileImage;
	private ImageView						editProfileImageEditIcon, editProfileCountryImage;
	private Spinner							editProfileOtherDetailSpinner;
	private TextView						editProfileOtherDetailDatePicker, editProfilePhoneCountryCode, editProfilePhoneNumberDescription;
	private LinearLayout					editProfileEmailWrapper, editProfileCountryWrapper;
	private Button							editProfileChangePassword, editProfileDeleteAccount, editProfileVerificationSmsErrorButton;
	private Switch							editProfileOtherDetailSwitch;
	private SpinnerAdapter					spinnerAdapter;
	/**
	 * Set just before the app-details settings screen opens. The next onResume reads it once to
	 * retry verification.
	 */
	private boolean							fromSettings;
	/**
	 * saveAfter of the verification waiting on the SEND_SMS request with code 2.
	 */
	private boolean							pendingSaveAfter;

	/**
	 * Takes no arguments; all state comes from settings when the view is built.
	 */
	public static EditProfileFragment newInstance() {
		return new EditProfileFragment();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag onCreateOptionsMenu would not be called, and the Save action would
		// never appear.
		this.setHasOptionsMenu(true);
	}

	@Override public void onResume() {
		super.onResume();
		// Coming back from the settings screen retries verification without saving afterwards. The
		// flag is cleared so later resumes do not start verification again.
		if (fromSettings) {
			verifyNumber(false);
			fromSettings = false;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu item gets a custom action view. Taps on it do not reach onOptionsItemSelected,
		// so the click listener is set on the action view itself below.
		inflater.inflate(R.menu.menu_top_right, menu);
		MenuItem menuItem = menu.findItem(R.id.menuTopRight);
		menuItem.setActionView(R.layout.top_bar_right_header);

		TextView textView = (TextView) menuItem.getActionView();
		textView.setText(R.string.ax_save_lowercase);

		menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Old errors are cleared first, so after this tap only the first failing field
				// shows an error.
				editProfileFirstnameTextInput.setError(null);
				editProfileLastnameTextInput.setError(null);
				editProfilePhoneTextInput.setError(null);

				// Checks stop at the first empty field, in the order first name, last name, phone.
				// This guarantees saveUserInfo gets non-empty names, which its substring(0, 1)
				// calls need.
				if (TextUtils.isEmpty(editProfileFirstname.getText())) {
					editProfileFirstnameTextInput.setError(getString(R.string.first_name_error));
					return;
				}

				if (TextUtils.isEmpty(editProfileLastname.getText())) {
					editProfileLastnameTextInput.setError(getString(R.string.last_name_error));
					return;
				}

				if (TextUtils.isEmpty(editProfilePhoneNumber.getText())) {
					editProfilePhoneTextInput.setError(getString(R.string.phone_error_empty));
					return;
				}

				// An unverified number runs verification with saveAfter true, so saveUserInfo runs
				// once the verification dialog closes. A verified number saves at once. The flag
				// read here is the one on the in-memory user, which startVerify may have changed
				// earlier.
				if (!user.isPhoneVerified()) {
					verifyNumber(true);
				} else {
					saveUserInfo();
				}
			}
		});

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Binds and fills the given inflated layout and returns that same view.
	 */
	@Override
	public View getView(View view) {
		initViews(view);
		return view;
	}

	@Override
	public String getTitle() {
		return getString(R.string.ax_profile_edit_profile);
	}

	private void initViews(View view) {
		// Resize mode makes the window shrink for the keyboard instead of covering the lower form
		// fields.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		user = getCiaApplication().getSettings().getUser();
		// With no stored user the method returns before any view is looked up. The view fields
		// then stay null and setData does not run.
		if (user == null) {
			return;
		}

		// Initialize all views
		editProfileFirstnameTextInput = (TextInputLayout) view.findViewById(R.id.editProfileFirstnameTextInput);
		editProfileLastnameTextInput = (TextInputLayout) view.findViewById(R.id.editProfileLastnameTextInput);
		editProfilePhoneTextInput = (TextInputLayout) view.findViewById(R.id.editProfilePhoneTextInput);

		editProfileImage = (CircleImageView) view.findViewById(R.id.editProfileImage);
		editProfileImageEditIcon = (ImageView) view.findViewById(R.id.editProfileImageEditIcon);
		editProfileFirstname = (EditText) view.findViewById(R.id.editProfileFirstname);
		editProfileLastname = (EditText) view.findViewById(R.id.editProfileLastname);
		editProfilePhoneCountryCode = (TextView) view.findViewById(R.id.editProfilePhoneCountryCode);
		editProfilePhoneNumberDescription = (TextView) view.findViewById(R.id.editProfilePhoneNumberDescription);

		// The number of SIM country codes decides the prefix UI. With none, the prefix and its
		// description are hidden. With one, the own prefix is shown as fixed text. With several,
		// the prefix can also be tapped to pick another code.
		final ArrayList<String> countryCodes = DeviceUtils.getSimCountryCodes(getActivity());
		if (countryCodes == null || countryCodes.size() == 0) {
			editProfilePhoneCountryCode.setVisibility(View.GONE);
			editProfilePhoneNumberDescription.setVisibility(View.GONE);
		} else if (countryCodes.size() == 1) {
			editProfilePhoneCountryCode.setText(
					"+" + CIApplication.getInstance(getMainActivity()).getCountryStore().getOwnCountryPrefix());
			editProfilePhoneNumberDescription.setVisibility(View.VISIBLE);
		} else {
			editProfilePhoneCountryCode.setText(
					"+" + CIApplication.getInstance(getMainActivity()).getCountryStore().getOwnCountryPrefix());
			editProfilePhoneNumberDescription.setVisibility(View.VISIBLE);
			editProfilePhoneCountryCode.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(final View v) {
					new CountryCodeDialog(getActivity(), countryCodes,
							new CountryCodeDialog.CodeSelectListener() {
								@Override public void onCodeSelected(final String code) {
									// The dialog's code becomes the prefix text. saveUserInfo
									// strips every "+" from it before storing it as the own
									// country prefix.
									editProfilePhoneCountryCode.setText(code);
								}
							});
				}
			});
		}

		editProfilePhoneNumber = (EditText) view.findViewById(R.id.editProfilePhoneNumber);
		editProfileVerificationSmsErrorButton = (Button) view.findViewById(R.id.editProfileVerificationSmsErrorButton);
		editProfileVerificationSmsErrorButton.setOnClickListener(this);

		editProfileEmailWrapper = (LinearLayout) view.findViewById(R.id.editProfileEmailWrapper);
		editProfileEmail = (EditText) view.findViewById(R.id.editProfileEmail);
		editProfileAddress = (EditText) view.findViewById(R.id.editProfileAddress);
		editProfileZip = (EditText) view.findViewById(R.id.editProfileZip);
		editProfileCity = (EditText) view.findViewById(R.id.editProfileCity);
		editProfileCountryWrapper = (LinearLayout) view.findViewById(R.id.editProfileCountryWrapper);
		editProfileCountryWrapper.setOnClickListener(this);
		editProfileCountryImage = (ImageView) view.findViewById(R.id.editProfileCountryImage);

		ImageView profileSpinnerImage = (ImageView) view.findViewById(R.id.profile_spinner);

		// The white-title spinner is the one in use. The black-title one is set INVISIBLE, so it
		// stays hidden but keeps its layout space.
		editProfileOtherDetailSpinner = (CustomSpinnerWhiteTitle) view.findViewById(R.id.editProfileOtherDetailSpinnerWhite);
		CustomSpinnerBlackTitle editProfileOtherDetailSpinnerBlack = (CustomSpinnerBlackTitle) view.findViewById(R.id.editProfileOtherDetailSpinnerBlack);
		editProfileOtherDetailSpinnerBlack.setVisibility(View.INVISIBLE);

		// Position 0 is the header placeholder, 1 is male and 2 is female. onItemSelected ignores
		// position 0, and saveUserInfo treats the header text as "no gender".
		String[] spinnerArray = new String[]{getString(R.string.gender_select_header), getString(R.string.ax_male), getString(R.string.ax_female)};

		spinnerAdapter = new SpinnerAdapter(getActivity(), R.layout.spinner_title_item, spinnerArray, SpinnerEnum.EDIT_PROFILE, true);
		spinnerAdapter.setDropDownViewResource(R.layout.spinner_list_item);
		editProfileOtherDetailSpinner.setAdapter(spinnerAdapter);
		editProfileOtherDetailSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Selecting the header does nothing. For a real choice, the item text becomes the
				// prompt, and saveUserInfo reads the gender from the prompt, not from the selected
				// item. Picking position 2, for example, sets the prompt to the female string and
				// the adapter state to 2.
				if (position != 0) {
					String choosenText = editProfileOtherDetailSpinner.getSelectedItem().toString();
					editProfileOtherDetailSpinner.setPrompt(choosenText);
					spinnerAdapter.setCurrentSelectedState(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// The date label, switch, password, delete, country and SMS-error controls all send their
		// events to this fragment's onClick or onCheckedChanged.
		editProfileOtherDetailDatePicker = (TextView) view.findViewById(R.id.editProfileOtherDetailDatePicker);
		editProfileOtherDetailDatePicker.setOnClickListener(this);

		editProfileOtherDetailSwitch = (Switch) view.findViewById(R.id.editProfileOtherDetailSwitch);
		editProfileOtherDetailSwitch.setOnCheckedChangeListener(this);

		editProfileChangePassword = (Button) view.findViewById(R.id.editProfileChangePassword);
		editProfileChangePassword.setOnClickListener(this);

		editProfileDeleteAccount = (Button) view.findViewById(R.id.editProfileDeleteAccount);
		editProfileDeleteAccount.setOnClickListener(this);

		setData();
	}

	private void setData() {
		// The placeholder avatar's bitmap size is used as the Picasso target size, so a loaded
		// photo is scaled to the default avatar's dimensions.
		BitmapDrawable drawable = (BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.nav_empty_profile);
		int width = drawable.getBitmap().getWidth(), height = drawable.getBitmap().getHeight();
		// Reads the user from settings again and fills every field from it. Null or empty values
		// leave the layout's default text.
		User userinfo = getCiaApplication().getSettings().getUser();
		if (userinfo != null) {
			// With no image URL the placeholder is shown with a white fill and a white border 2 dp
			// wide.
			if (userinfo.getImageUrl() != null && !TextUtils.isEmpty(userinfo.getImageUrl())) {
				Picasso.with(getActivity()).load(userinfo.getImageUrl()).resize(width, height).into(editProfileImage);
			} else {
				editProfileImage.setImageResource(R.drawable.nav_empty_profile);
				editProfileImage.setFillColor(getResources().getColor(R.color.white));
				editProfileImage.setBorderColor(getResources().getColor(R.color.white));
				editProfileImage.setBorderWidth((int) (convertDpToPixel(2, getContext())));
			}

			// Populate values from the login
			if (userinfo.getFirstName() != null && !TextUtils.isEmpty(userinfo.getFirstName())) {
				editProfileFirstname.setText(userinfo.getFirstName());
			}
			if (userinfo.getLastName() != null && !TextUtils.isEmpty(userinfo.getLastName())) {
				editProfileLastname.setText(userinfo.getLastName());
			}
			// The stored phone is shown with its country code stripped. The error button and icon
			// appear when the number is missing or not verified.
			if (userinfo.getPhone() != null && !TextUtils.isEmpty(userinfo.getPhone())) {
				String number = userinfo.getPhone();
				String stripped = DeviceUtils.stripCountryCode(getMainActivity(), number);
				editProfilePhoneNumber.setText(stripped);
				if (userinfo.isPhoneVerified()) {
					hideNumberVerificationFail();
				} else {
					showNumberVerificationFail();
				}
			} else {
				showNumberVerificationFail();
			}
			if (userinfo.getStreet() != null && !TextUtils.isEmpty(userinfo.getStreet())) {
				editProfileAddress.setText(userinfo.getStreet());
			}
			if (userinfo.getZip() != null && !TextUtils.isEmpty(userinfo.getZip())) {
				editProfileZip.setText(userinfo.getZip());
			}
			if (userinfo.getCity() != null && !TextUtils.isEmpty(userinfo.getCity())) {
				editProfileCity.setText(userinfo.getCity());
			}

			// The flag comes from the SIM country ISO code in lower case, so code "fr" looks up
			// drawable "flag_fr". getIdentifier returns 0 when no such drawable exists, and the
			// image is then left unchanged.
			final String code = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso().toLowerCase();
			Logger.logDebug(TAG, "Edit Profile fragment code: " + code);
			String sdCard = "flag_" + code;
			int resourceId = getResources().getIdentifier(sdCard, "drawable", getActivity().getPackageName());
			if (resourceId != 0) {
				editProfileCountryImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), resourceId));
			}
			// The prompt is the stored gender with its first character upper-cased, so "male"
			// becomes "Male". The adapter state comes from a case-insensitive match against the
			// localized male and female strings. Any other value sets state none but still keeps
			// that text as the prompt.
			if (userinfo.getGender() != null && !TextUtils.isEmpty(userinfo.getGender())) {
				String upperCase = userinfo.getGender().toUpperCase();
				String gender = upperCase.charAt(0) + userinfo.getGender().substring(1);
				editProfileOtherDetailSpinner.setPrompt(gender);
				if (userinfo.getGender().equalsIgnoreCase(getString(R.string.ax_male))) {
					spinnerAdapter.setCurrentSelectedState(SpinnerAdapter.selectedStateMale);
				} else if (userinfo.getGender().equalsIgnoreCase(getString(R.string.ax_female))) {
					spinnerAdapter.setCurrentSelectedState(SpinnerAdapter.selectedStateFemale);
				} else {
					spinnerAdapter.setCurrentSelectedState(SpinnerAdapter.selectedStateNone);
				}
			} else {
				editProfileOtherDetailSpinner.setPrompt(getString(R.string.gender_select_header));
				spinnerAdapter.setCurrentSelectedState(SpinnerAdapter.selectedStateNone);
			}
			// Shows the stored birthday text as it is, in the day.month.year form that onDateSet
			// writes.
			if (userinfo.getBirthday() != null && !TextUtils.isEmpty(userinfo.getBirthday())) {
				Logger.logDebug(TAG, "editProfile.setData()     birthday = " + userinfo.getBirthday());
				editProfileOtherDetailDatePicker.setText(userinfo.getBirthday());
				editProfileOtherDetailDatePicker.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DATE_PICKER_TEXT_SIZE);
			}
			// setChecked can fire onCheckedChanged (registered earlier in initViews), which only
			// writes the same value back into user.
			if (userinfo.isPublicProfile()) {
				editProfileOtherDetailSwitch.setChecked(true);
			} else {
				editProfileOtherDetailSwitch.setChecked(false);
			}
			// An account type other than "normal", in any letter case, hides the picture edit
			// icon, the email row and the change-password button. Picture click listeners are
			// attached only for "normal" accounts. A null type leaves the layout defaults and
			// attaches no picture listeners.
			if (userinfo.getType() != null) {
				if (!userinfo.getType().equalsIgnoreCase("normal")) {
					editProfileImageEditIcon.setVisibility(View.GONE);
					editProfileEmailWrapper.setVisibility(View.GONE);
					editProfileEmail.setEnabled(false);
					editProfileChangePassword.setVisibility(View.GONE);
				} else {
					editProfileEmailWrapper.setVisibility(View.VISIBLE);
					editProfileEmail.setEnabled(true);
					if (userinfo.getAlias() != null && !TextUtils.isEmpty(userinfo.getAlias())) {
						editProfileEmail.setText(userinfo.getAlias());
					}
					editProfileChangePassword.setVisibility(View.VISIBLE);
					editProfileImage.setOnClickListener(this);
					editProfileImageEditIcon.setOnClickListener(this);
				}
			}
		}
	}

	/**
	 * Pixels are dp × densityDpi / 160. For example, 2 dp at 480 dpi gives 2 × 3 = 6 px; callers
	 * cast the result to int, which truncates.
	 */
	private static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * Confirming opens the picker. Cancelling resets the avatar to the white placeholder and
	 * clears the URL on the in-memory user only. The server sees the empty URL with the next
	 * update request built from this user.
	 */
	private void updateProfileImage() {
		getMainActivity().getDialogHandler().showChangeProfileImageDialog(new SignupDialogListener() {
			@Override
			public void onConfirm(Dialog dialog) {
				pictureChangeClick();
				dialog.dismiss();
			}

			@Override
			public void onCancel(Dialog dialog) {
				editProfileImage.setImageResource(R.drawable.nav_empty_profile);
				editProfileImage.setFillColor(getResources().getColor(R.color.white));
				editProfileImage.setBorderColor(getResources().getColor(R.color.white));
				editProfileImage.setBorderWidth((int) (convertDpToPixel(2, getContext())));
				user.setImageUrl("");
				getMainActivity().refreshProfileImage();
				dialog.dismiss();
				getMainActivity().updateProfileHeader(getCiaApplication().getSettings().getLoggedInNew());
			}
		});
	}

	/**
	 * Asks for a 1:1 crop at 100×100 with the bitmap returned inline. onActivityResult also
	 * handles a picker that returns only a content Uri.
	 */
	public void pictureChangeClick() {
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("noFaceDetection", false);
		intent.putExtra("return-data", true);

		// The result comes back through onActivityResult with RESULT_LOAD_IMAGE.
		startActivityForResult(intent, RESULT_LOAD_IMAGE);
	}

	/**
	 * Handles results for RESULT_LOAD_IMAGE only. A cancelled pick (not RESULT_OK) leaves
	 * everything unchanged, including the header.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Logger.logDebug(TAG, "onActivityResult " + requestCode + ", resultCode" + resultCode);
		// Same target size as in setData, so a newly picked picture matches the placeholder's
		// dimensions.
		BitmapDrawable drawable = (BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.nav_empty_profile);
		int width = drawable.getBitmap().getWidth(), height = drawable.getBitmap().getHeight();
		if (requestCode == RESULT_LOAD_IMAGE) {
			Logger.logDebug(TAG, "RESULT_LOAD_IMAGE ");
			if (resultCode == Activity.RESULT_OK) {
				Logger.logDebug(TAG, "Activity.RESULT_OK ");
				// Get the result from data
				Bundle extras = intent.getExtras();
				Logger.logDebug(TAG, "extras " + extras + ", imageReturnedIntent stuff " + intent);
				Uri imageUri = null;

				// The inline bitmap is written to MediaStore to get a content Uri string. If
				// insertImage returns null, parsing fails into the catch, imageUri stays null, and
				// the picture is left as it was.
				if (extras != null && extras.getParcelable("data") != null) {
					Logger.logDebug(TAG, "extras != null ");
					Bitmap imageBitmap = extras.getParcelable("data");
					String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), imageBitmap, "Title", null);
					try {
						imageUri = Uri.parse(path);
					} catch (NullPointerException e) {
						Logger.logDebug(TAG, "NullPointerException thrown in Uri.parse(path). path = " + path);
					}
					if (imageUri != null) {
						editProfileImage.clearColorFilter();
						// The URL is now a local content Uri. It reaches the server only with the
						// next UserUpdateRequest built from this user.
						user.setImageUrl(imageUri.toString());
						Picasso.with(getActivity()).load(user.getImageUrl()).resize(width, height).centerCrop().into(editProfileImage);
					}
				} else if (intent != null) {
					imageUri = intent.getData();
					if (imageUri != null) {
						editProfileImage.clearColorFilter();
						user.setImageUrl(imageUri.toString());
						Logger.logDebug(TAG, "user.setImageUrl " + imageUri.toString());
						Picasso.with(getActivity()).load(user.getImageUrl()).resize(width, height).centerCrop().into(editProfileImage);
					}
					Logger.logDebug(TAG, "imageReturnedIntent != null and imageUri " + imageUri);
				}
				// The header is refreshed on every RESULT_OK, even when no image Uri was obtained.
				getMainActivity().updateProfileHeader(getCiaApplication().getSettings().getLoggedInNew());
			}
		}
	}

	/**
	 * -------------------------------------------------------------------------------------- Number Verification
	 * ----------------------------------------------------------------
	 **/


	private void showNumberVerifyDialog(final boolean saveAfter) {
		// Logs an analytics event each time the phone dialog is opened, before anything is
		// submitted.
		Tracker tracker = CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(
                CIApplication.TrackerType.BEHAVIOURAL_TRACKER);
		// Build and send an Event.
		tracker.send(new HitBuilders.EventBuilder().setCategory("Verification")
				.setLabel("Send Verification SMS")
				.setAction("click_sendverificationsms").build());
		getMainActivity().getDialogHandler().showNumberVerifyDialog(new DialogSubmitListener() {
			@Override
			public void onSubmit(final Dialog dialog, final String phone) {
				// An empty submission shows an error snackbar and sends no request.
				if (!TextUtils.isEmpty(phone)) {
					if (getActivity() == null) {
						return;
					}
					// The progress dialog cannot be cancelled, so the user waits until the update
					// request answers.
					final ProgressDialog progress = new ProgressDialog(getActivity());
					progress.setMessage(getResources().getString(R.string.ax_please));
					progress.setCancelable(false);
					progress.setIndeterminate(true);
					progress.show();
					// The new number is sent marked unverified, so the server never holds it as
					// verified before the SMS check.
					user.setPhone(phone);
					user.setPhoneVerified(false);
					final UserUpdateRequest request = new UserUpdateRequest(user);
					new AccountTask(getActivity(), new ActionListener() {
						@Override
						public void onResultSelected(ApiResponse result) {
							// On success, the user is saved to settings and the phone field shows
							// the new number. verification then continues in startVerify with the
							// same saveAfter. If the activity is gone, the progress dialog is not
							// dismissed and verification does not start.
							if (getCiaApplication() != null) {
								getCiaApplication().getSettings().setUser(user);
								if (getActivity() != null) {
									SnackbarUtils.showStyled(rootLayout, getString(R.string.ax_update_ok),
											R.drawable.ic_snackbar_success);
									user.setPhone(phone);
									user.setPhoneVerified(false);
									editProfilePhoneNumber.setText(phone);
									getCiaApplication().getSettings().setUser(user);
									progress.dismiss();
									startVerify(saveAfter);
								}
							}
						}

						// On failure, the "##" marker in the generic error text is replaced by the
						// error code, and verification does not start.
						@Override
						public void onOfferSelected(ResultCode error) {
							Logger.logDebug("EditProfile", "Error code: " + error);
							if (getActivity() != null) {
								progress.dismiss();
								SnackbarUtils.showStyled(rootLayout, getString(R.string.error_generic).replaceAll("##", error.toString()),
										R.drawable.ic_snackbar_error);
							}
						}

						// The phone dialog is closed whenever the task calls onDismiss.
						@Override public void onDismiss() {
							dialog.dismiss();
						}
					}, request);
				} else {
					if (getMainActivity() != null) {
						SnackbarUtils.showStyled(rootLayout, getString(R.string.phone_error_empty),
								R.drawable.ic_snackbar_error);
					}
				}
			}
		});
	}

	/**
	 * Shows the SMS verification dialog for the user's current phone. onDoneWithResult stores the
	 * verified flag on the server and updates the error marker. onDone only closes the dialog.
	 * Both run saveUserInfo afterwards when saveAfter is set and the fragment is still added.
	 */
	private void startVerify(final boolean saveAfter) {
		final VerificationDialog verificationDialog = new VerificationDialog(getActivity(), user.getPhone());
		verificationDialog.show();
		verificationDialog.setListener(new DoneCallback() {
			@Override public void onDoneWithResult(Boolean isFinished) {
				user.setPhoneVerified(isFinished);
				Log.d(TAG, "onVerify: verified" + isFinished);
				// The phone is re-read from the text field, so the stored number matches what the
				// form shows.
				user.setPhone(editProfilePhoneNumber.getText().toString());
				UserUpdateRequest requestUpdate = new UserUpdateRequest(user);
				new AccountTask(getActivity(), new ActionListener() {
					@Override public void onResultSelected(ApiResponse result) {
						if (getCiaApplication() != null) {
							getCiaApplication().getSettings().setUser(user);
							Log.d(TAG, "onSuccess: user" + user.getPhone());
							if (getActivity() != null) {
								// The result toast, the error marker and the analytics event
								// follow the verified flag as stored, not the server's reply
								// contents.
								if (user.isPhoneVerified()) {
									Tracker tracker = CIApplication.getInstance(getActivity().getApplicationContext()).getTracker(
											CIApplication.TrackerType.BEHAVIOURAL_TRACKER);
									// Build and send an Event.
									tracker.send(new HitBuilders.EventBuilder().setCategory("Verification")
											.setLabel("Successful Verification")
											.setAction("view_successfulverification").build());

									SnackbarUtils.showStyled(rootLayout, getString(
	                                        R.string.ax_profile_verify_toast), R.drawable.ic_snackbar_success);
									hideNumberVerificationFail();
								} else {
									SnackbarUtils.showStyled(rootLayout, getString(
	                                        R.string.ax_profile_not_verify), R.drawable.ic_snackbar_error);
									showNumberVerificationFail();
								}
							}
						}
					}

					@Override public void onOfferSelected(ResultCode error) {
						Logger.logDebug("Profile", "Error code: " + error);
						if (getActivity() != null) {
							SnackbarUtils.showStyled(rootLayout, getString(R.string.error_generic).replaceAll("##", error.toString()),
									R.drawable.ic_snackbar_error);
							showNumberVerificationFail();
						}
					}

					@Override public void onDismiss() {

					}
				}, requestUpdate);
				// Dismissing and saving happen right after the update task is started and do not
				// wait for its answer. A saveUserInfo request can therefore be sent while this one
				// is still pending.
				dismissDialogWithCheck(verificationDialog);
				if (saveAfter && isAdded()) {
					saveUserInfo();
				}
			}

			@Override public void onDone() {
				dismissDialogWithCheck(verificationDialog);
				if (saveAfter && isAdded()) {
					saveUserInfo();
				}
			}

		});
	}

	/**
	 * Removes the error icon and its padding; the counterpart of showNumberVerificationFail.
	 */
	private void hideNumberVerificationFail() {
		editProfileVerificationSmsErrorButton.setVisibility(View.GONE);
		editProfilePhoneNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		editProfilePhoneNumber.setCompoundDrawablePadding(
				DeviceUtils.dpToPx(getActivity(), 0));

	}

	/**
	 * Shows the resend button and an error icon at the end of the phone field with 8 dp padding.
	 */
	private void showNumberVerificationFail() {
		editProfileVerificationSmsErrorButton.setVisibility(View.VISIBLE);
		editProfilePhoneNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_snackbar_error, 0);
		editProfilePhoneNumber.setCompoundDrawablePadding(
				DeviceUtils.dpToPx(getActivity(), 8));
	}

	/**
	 * Copies the phone field into user, or "" when empty. An empty number opens the dialog to
	 * enter one. A number with SEND_SMS granted goes straight to verification. Otherwise
	 * permissions are requested with code 2.
	 */
	public void verifyNumber(final boolean saveAfter) {
		user.setPhone(!TextUtils.isEmpty(editProfilePhoneNumber.getText()) ? editProfilePhoneNumber.getText().toString() : "");
		if (user.getPhone() != null) {
			if (TextUtils.isEmpty(user.getPhone())) {
				showNumberVerifyDialog(saveAfter);
			} else {
				if (getActivity() != null && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.SEND_SMS)
						== PackageManager.PERMISSION_GRANTED)) {
					startVerify(saveAfter);
				} else {
					// The permission result arrives in a separate callback, so saveAfter is kept
					// here for onRequestPermissionsResult to pick up under code 2.
					pendingSaveAfter = saveAfter;
					// Three SMS permissions are requested, but only SEND_SMS is checked on the
					// result.
					requestPermissions(new String[]{Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS},
							2);
				}
			}
		}
	}

	/**
	 * -------------------------------------------------------------------------------------- All Other Methods
	 * ----------------------------------------------------------------
	 **/

	private void saveUserInfo() {
		// The names must be non-empty, as the Save handler ensures; the substring(0, 1) calls
		// below depend on it.
		String firstname = editProfileFirstname.getText().toString();
		String lastname = editProfileLastname.getText().toString();
		String phone = editProfilePhoneNumber.getText().toString();
		String email = !TextUtils.isEmpty(editProfileEmail.getText()) ? editProfileEmail.getText().toString() : "";
		String address = !TextUtils.isEmpty(editProfileAddress.getText()) ? editProfileAddress.getText().toString() : "";
		String zip = !TextUtils.isEmpty(editProfileZip.getText()) ? editProfileZip.getText().toString() : "";
		String city = !TextUtils.isEmpty(editProfileCity.getText()) ? editProfileCity.getText().toString() : "";
		// The placeholder texts mean "not set". A prompt equal to the gender header gives "", and
		// a label equal to the birthday title gives "".
		String gender = !editProfileOtherDetailSpinner.getPrompt().toString().equals(getString(R.string.gender_select_header)) ? editProfileOtherDetailSpinner.getPrompt().toString() : "";
		String birthday = !editProfileOtherDetailDatePicker.getText().toString().equals(getString(R.string.ax_profile_birthday)) ? editProfileOtherDetailDatePicker.getText().toString() : "";
		final boolean publicProfile = editProfileOtherDetailSwitch.isChecked();

		// Names get a capital first letter and a lower-case rest in the English locale. "mCDONALD"
		// becomes "Mcdonald", and a single "a" becomes "A".
		user.setFirstName(firstname.length() > 1 ? firstname.substring(0, 1).toUpperCase(Locale.ENGLISH) + firstname.substring(1).toLowerCase(Locale.ENGLISH) : firstname.substring(0, 1).toUpperCase(Locale.ENGLISH));
		user.setLastName(lastname.length() > 1 ? lastname.substring(0, 1).toUpperCase(Locale.ENGLISH) + lastname.substring(1).toLowerCase(Locale.ENGLISH) : lastname.substring(0, 1).toUpperCase(Locale.ENGLISH));
		user.setPhone(phone);
		// The prefix is stored without "+", so "+49" is stored as "49".
		if (editProfilePhoneCountryCode.getText() != null) {
			CIApplication.getInstance(getMainActivity())
					.getCountryStore()
					.setOwnCountryPrefix(editProfilePhoneCountryCode.getText().toString().replaceAll("\\+", ""));
		}
		// The email field is sent as the user's alias.
		user.setAlias(email);
		// For address and city only the first letter is upper-cased and the rest is kept, so "main
		// st" becomes "Main st". Zip is fully upper-cased, so "sw1a" becomes "SW1A". Empty input
		// stores "".
		if (!address.isEmpty() && address.length() > 1) {
			user.setStreet(address.substring(0, 1).toUpperCase(Locale.ENGLISH) + address.substring(1));
		} else if (!address.isEmpty()) {
			user.setStreet(address.substring(0, 1).toUpperCase(Locale.ENGLISH));
		} else {
			user.setStreet("");
		}

		if (!zip.isEmpty() && zip.length() > 1) {
			user.setZip(zip.substring(0, 1).toUpperCase(Locale.ENGLISH) + zip.substring(1).toUpperCase(Locale.ENGLISH));
		} else if (!zip.isEmpty()) {
			user.setZip(zip.substring(0, 1).toUpperCase(Locale.ENGLISH));
		} else {
			user.setZip("");
		}

		if (!city.isEmpty() && city.length() > 1) {
			user.setCity(city.substring(0, 1).toUpperCase(Locale.ENGLISH) + city.substring(1));
		} else if (!city.isEmpty()) {
			user.setCity(city.substring(0, 1).toUpperCase(Locale.ENGLISH));
		} else {
			user.setCity("");
		}

		user.setGender(gender);
		user.setBirthday(birthday);
		user.setPublicProfile(publicProfile);
		// On success the user is stored in settings, the back stack is cleared, and the profile
		// screen and header are shown. On failure the form stays open with an error snackbar.
		UserUpdateRequest request = new UserUpdateRequest(user);
		new AccountTask(getActivity(), new ActionListener() {
			@Override
			public void onResultSelected(ApiResponse result) {
				if (getCiaApplication() != null) {
					getCiaApplication().getSettings().setUser(user);
					if (getActivity() != null) {
						SnackbarUtils.showStyled(rootLayout, getString(R.string.ax_update_ok),
								R.drawable.ic_snackbar_success);
						getMainActivity().clearBackStack();
						getMainActivity().showFragment(ProfileFragment.newInstance(), getString(R.string.ax_profile), true, true);
						getMainActivity().updateProfileHeader(getCiaApplication().getSettings().getLoggedInNew());
					}
				}
			}

			@Override
			public void onOfferSelected(ResultCode error) {
				Logger.logDebug("Profile", "Error code: " + error);
				if (getActivity() != null) {
					SnackbarUtils.showStyled(rootLayout, getString(R.string.error_generic).replaceAll("##", error.toString()),
							R.drawable.ic_snackbar_error);
				}
			}

			@Override public void onDismiss() {

			}
		}, request);
	}

	/**
	 * Layout inflated for this fragment.
	 */
	@Override
	public int fragmentLayoutResource() {
		return R.layout.fragment_edit_profile;
	}

	@Override
	public boolean canGoBack() {
		return true;
	}

	/**
	 * Writes the switch state into user at once. saveUserInfo reads the switch again, so both
	 * paths agree.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			user.setPublicProfile(true);
		} else {
			user.setPublicProfile(false);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.editProfileImage:
				updateProfileImage();
				break;
			case R.id.editProfileImageEditIcon:
				updateProfileImage();
				break;
			case R.id.editProfileOtherDetailDatePicker:
				// The picker is preset from the label text, split on "." as day.month.year. A
				// two-character part loses a leading "0", and parts that fail to parse keep the
				// defaults 1.1.1985. "05.03.1990" becomes day 5, month 3, year 1990. The
				// placeholder label gives "", which fails to parse and keeps every default.
				Calendar now = Calendar.getInstance();
				String birthday = !editProfileOtherDetailDatePicker.getText().toString().equals(getString(R.string.ax_profile_birthday)) ? editProfileOtherDetailDatePicker.getText().toString() : "";
				String[] enteredBirthday = birthday.split("\\.");
				Logger.logDebug(TAG, "enteredBirthday = " + birthday);
				// Strip leading zeros from day and month
				for (int i = 0; i < enteredBirthday.length; i++) {
					if (enteredBirthday[i] != null && enteredBirthday[i].length() == 2) {
						if (enteredBirthday[i].charAt(0) == '0') {
							enteredBirthday[i] = enteredBirthday[i].substring(1);
						}
					}
				}
				int year = 1985;
				int month = 1;
				int day = 1;
				for (int i = 0; i < enteredBirthday.length; i++) {
					if (i == 0) {
						try {
							day = Integer.parseInt(enteredBirthday[i]);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					} else if (i == 1) {
						try {
							month = Integer.parseInt(enteredBirthday[i]);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					} else if (i == 2) {
						try {
							year = Integer.parseInt(enteredBirthday[i]);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
				// The picker's month is zero-based, so one is added and day and month are
				// zero-padded. Year 1990, month index 2, day 5 becomes "05.03.1990". The date goes
				// into user and the label at once.
				DatePickerDialog datePicker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
						String monthStr = String.valueOf(monthOfYear + 1);
						String dayStr = String.valueOf(dayOfMonth);

						if (monthStr.length() == 1) {
							monthStr = "0" + monthStr;
						}
						if (dayStr.length() == 1) {
							dayStr = "0" + dayStr;
						}

						String chosenDate = "" + dayStr + "." + monthStr + "." + year;
						Logger.logDebug(TAG, "setting new birthday_a: " + chosenDate);
						user.setBirthday(chosenDate);
						editProfileOtherDetailDatePicker.setText(chosenDate);
						editProfileOtherDetailDatePicker.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DATE_PICKER_TEXT_SIZE);
					}
				}, year, month - 1, day);
				datePicker.setTitle(getString(R.string.ax_profile_birthday));
				// Dates after today cannot be picked, and the dialog closes when the screen
				// pauses.
				datePicker.setMaxDate(now);
				datePicker.dismissOnPause(true);
				datePicker.setAccentColor(getResources().getColor(R.color.button_light_color));
				datePicker.setThemeDark(false);
				datePicker.show(getMainActivity().getFragmentManager(), "Datepickerdialog");
				break;
			case R.id.editProfileChangePassword:
				updatePassword();
				break;
			case R.id.editProfileDeleteAccount:
				deleteAccount();
				break;
			case R.id.editProfileCountryWrapper:
				// Picking a country only changes the flag image; no field of user is set. The
				// picker is found again by the same "CountryPicker" tag in the child fragment
				// manager to dismiss it.
				CountryPicker.newInstance(new CountryPickerListener() {
					@Override
					public void onSelectCountry(String s, String code) {
						String sdCard = "flag_" + code.toLowerCase(Locale.ENGLISH);
						int resourceId = getResources().getIdentifier(sdCard, "drawable", getActivity().getPackageName());
						if (resourceId != 0) {
							editProfileCountryImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), resourceId));
						}
						((DialogFragment) getChildFragmentManager().findFragmentByTag("CountryPicker")).dismiss();
					}
				}).show(getChildFragmentManager(), "CountryPicker");
				break;
			// Request code 1 is used here, so a granted result runs verifyNumber(false) and does
			// not save afterwards.
			case R.id.editProfileVerificationSmsErrorButton:
				if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.SEND_SMS)
						== PackageManager.PERMISSION_GRANTED) {
					Log.d(TAG, "onClick: Granted Permission");
					verifyNumber(false);
				} else {
					Log.d(TAG, "onClick: requestion permission");
					requestPermissions(new String[]{Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS},
							1);
				}
				break;
		}
	}

	/**
	 * Sends the user id with the old and new password. Result snackbars appear only while the
	 * fragment is still added. The dialog closes when the task calls onDismiss.
	 */
	private void updatePassword() {
		getMainActivity().getDialogHandler().showChangePasswordDialog(new InputDialogListener() {
			@Override
			public void onInput(final Dialog dialog, String oldpass, String newpass, String repass) {
				UserPasswordRequest request = new UserPasswordRequest(user.getUserId(), oldpass, newpass);
				new FeedbackTask(getActivity(), new ActionListener() {
					@Override
					public void onResultSelected(ApiResponse result) {
						if (isAdded()) {
							SnackbarUtils.showStyled(rootLayout, getString(R.string.ax_error_pass_ok),
									R.drawable.ic_snackbar_success);
						}
					}

					@Override
					public void onOfferSelected(ResultCode error) {
						if (isAdded()) {
							SnackbarUtils.showStyled(rootLayout, getString(R.string.error_generic).replaceAll("##", error.toString()),
									R.drawable.ic_snackbar_error);
						}
					}

					@Override public void onDismiss() {
						dialog.dismiss();
					}
				}, request);
			}
		});
	}

	/**
	 * On confirm, the delete request starts and the dialog is closed at once. On success the user
	 * is logged out locally: the logged-in flag is cleared, an empty User is stored, the Facebook
	 * login is signed out, and the explore screen is shown.
	 */
	private void deleteAccount() {
		getMainActivity().getDialogHandler().showDeleteAccountDialog(new DialogConfirmListener() {
			@Override
			public void onConfirm(Dialog dialog) {
				UserDeleteRequest request = new UserDeleteRequest(user.getUserId());
				new StatusTask(getActivity(), new ActionListener() {
					@Override
					public void onResultSelected(ApiResponse result) {
						if (getCiaApplication() != null) {
							getCiaApplication().getSettings().setLoggedInNew(false);
							getCiaApplication().getSettings().setUser(new User());
							LoginManager.getInstance().logOut();
							getMainActivity().clearBackStack();
							getMainActivity().showFragment(ExploreFragmentNew.newInstance(), getString(R.string.action_explore), true, true);
							getMainActivity().updateProfileHeader(getCiaApplication().getSettings().getLoggedInNew());
						}
					}

					@Override
					public void onOfferSelected(ResultCode error) {
						Logger.logDebug("EditProfileFragment", "Error code: " + error);
						if (isAdded()) {
							SnackbarUtils.showStyled(rootLayout, getString(R.string.error_generic).replaceAll("##", error.toString()),
									R.drawable.ic_snackbar_error);
						}
					}

					@Override public void onDismiss() {

					}
				}, request);
				dialog.dismiss();
			}
		});
	}


	/**
	 * Dismisses only a showing dialog whose activity is not finishing, and on API 17 and later not
	 * destroyed, since isDestroyed exists only from that level. A base context that is not an
	 * Activity is dismissed without those checks.
	 */
	public void dismissDialogWithCheck(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
			if (context instanceof Activity) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
						dismissWithTryCatch(dialog);
					}
				} else {
					if (!((Activity) context).isFinishing()) {
						dismissWithTryCatch(dialog);
					}
				}
			} else {
				dismissWithTryCatch(dialog);
			}
		}
	}

	/**
	 * Any exception thrown by dismiss is caught and ignored.
	 */
	public void dismissWithTryCatch(Dialog dialog) {
		try {
			dialog.dismiss();
		} catch (final IllegalArgumentException e) {

		} catch (final Exception e) {

		}
	}

	/**
	 * The dialog's action opens this app's system settings page. fromSettings is set before
	 * starting it so onResume retries verification on return.
	 */
	private void showRationalWithActionSMS() {
		getMainActivity().getDialogHandler().showPermissionDialog("Please enable the SMS permission for the app to send verification message", new ConfigListener() {
			@Override
			public void onConfigChanged() {
				Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.fromParts("package", getContext().getPackageName(), null));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				fromSettings = true;
				startActivity(intent);
				getMainActivity().getDialogHandler().dismissDialog();
			}
		});
	}

	/**
	 * Re-checks SEND_SMS itself instead of reading grantResults. When denied, a false rationale
	 * flag (always the case below API 23) opens the settings dialog, and a true one shows only a
	 * toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d(TAG, "onRequestPermissionsResult: init");
		if (getActivity() != null) {
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.SEND_SMS)
					== PackageManager.PERMISSION_GRANTED) {
				Log.d(TAG, "onClick: Granted Permission");
				// This runs for every request code (1 or 2). Code 2 restarts with the saveAfter
				// of the verification that asked, so a save started from the toolbar resumes.
				verifyNumber(requestCode == 2 && pendingSaveAfter);
			} else {
				Log.d(TAG, "onRequestPermissionsResult: Permission Denied");
				boolean showRationale = false;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					showRationale = shouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS);
				}
				if (!showRationale) {
					Log.d(TAG, "onRequestPermissionsResult: denied don't show");
					showRationalWithActionSMS();
				} else {
					Toast.makeText(getActivity(), "Permission is required to send verification message", Toast.LENGTH_SHORT).show();
				}
			}

		}
	}


	@Override
	public boolean showSearchIconForFragment() {
		return false;
	}
}
