/*
 * Shows the user stored in the app settings: picture, name, phone, address and email, plus a
 * button that opens the edit screen. getView binds the views and fills them in the same pass. Each
 * field is set only when the user object has data for it; otherwise its view is hidden, given a
 * fallback, or left as the layout defines it. Phone numbers are put into international form with
 * libphonenumber, and the country code is wrapped in parentheses.
 */
package com.zentarel;

import com.squareup.picasso.Picasso;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.Phonenumber;
import android.support.v4.content.ContextCompat;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.SuperFragment;
import com.bridebex.caller.id.communication.model.User;
import com.bridebex.caller.id.my_profile.EditProfileFragment;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileFragment extends SuperFragment implements View.OnClickListener {

    private CircleImageView profileImage;
    private TextView nameView;
    private TextView phoneView;
    private Button editButton;

    /**
     * The address row is always filled when a user exists, falling back to the SIM country name.
     */
    private LinearLayout addressWrapper;
    private TextView addressView;

    private LinearLayout emailWrapper;
    private TextView emailView;


    public ProfileFragment() {
// Required empty public constructor
    }
    // profile header
    // name, phone, profile pic

    // profile body
    // emial
    // address

    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View getView(View view) {
        // Binding also populates, so the view returned here already shows the stored user.
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        profileImage = (CircleImageView) view.findViewById(R.id.profileImage);
        nameView = (TextView) view.findViewById(R.id.profileName);
        phoneView = (TextView) view.findViewById(R.id.profilePhoneNumber);

        editButton = (Button) view.findViewById(R.id.profileEditProfileButton);
        editButton.setOnClickListener(this);

        addressWrapper = (LinearLayout) view.findViewById(R.id.profileContactDetailAddressWrapper);
        addressView = (TextView) view.findViewById(R.id.profileContactDetailAddress);

        emailWrapper = (LinearLayout) view.findViewById(R.id.profileContactDetailEmailWrapper);
        emailView = (TextView) view.findViewById(R.id.profileContactDetailEmail);

        populateProfile();
    }

    private void populateProfile() {
        // empty profile picture
        BitmapDrawable emptyPicture = (BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.nav_empty_profile);
        // The placeholder's pixel size becomes the target size for the downloaded picture, so both
        // render at the same dimensions.
        int emptyWidth = emptyPicture.getBitmap().getWidth();
        int emptyHeight = emptyPicture.getBitmap().getHeight();

        // With no stored user nothing below runs, and every view keeps its layout defaults.
        User user = getCiaApplication().getSettings().getUser();
        if (user != null) {
            // button state
            user.isPhoneVerified();
            // Removes any icon from the edit button and sets 30 dp horizontal and 7 dp vertical
            // padding, converted to pixels for this screen.
            editButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            editButton.setCompoundDrawablePadding(DeviceUtils.dpToPx(getActivity(), 0));
            editButton.setPadding(DeviceUtils.dpToPx(getActivity(), 30), DeviceUtils.dpToPx(getActivity(), 7), DeviceUtils.dpToPx(getActivity(), 30), DeviceUtils.dpToPx(getActivity(), 7));
            // profile picture
            if (user.getImageUrl() != null && !TextUtils.isEmpty(user.getImageUrl())) {
                // Clears any tint first so the remote photo shows in its own colors; Picasso loads
                // it asynchronously, resized to the placeholder's size.
                profileImage.clearColorFilter();
                Picasso.with(getActivity()).load(user.getImageUrl()).resize(emptyWidth, emptyHeight).into(profileImage);
            } else {
                // Without a URL: placeholder image with white fill and a 2 dp white border.
                profileImage.setImageResource(R.drawable.nav_empty_profile);
                profileImage.setFillColor(getResources().getColor(R.color.white));
                profileImage.setBorderColor(getResources().getColor(R.color.white));
                profileImage.setBorderWidth((int) dpToPx(2, getContext()));
            }
            // name
            if (user.getFirstName() != null && !TextUtils.isEmpty(user.getFirstName()) &&
                    user.getLastName() != null && !TextUtils.isEmpty(user.getLastName())) {
                // The name is shown only when both first and last names are non-empty; otherwise
                // the text view keeps its layout text.
                nameView.setText(user.getFirstName() + " " + user.getLastName());
            }
            // phone
            if (user.getPhone() != null && !TextUtils.isEmpty(user.getPhone())) {
                // Stays null if parsing fails or, for a local number, the SIM gives no dial code;
                // the raw number is then shown.
                String formattedNumber = null;
                // Numbers already in +CC form parse directly; an empty region is passed because
                // the leading plus carries the country.
                if (user.getPhone().startsWith("+")) {
                    try {
                        Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(user.getPhone(), "");
                        formattedNumber = PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    } catch (NumberParseException e) {
                        e.printStackTrace();
                    }
                } else if (user.getPhone().startsWith("00")) {
                    try {
                        // Replaces the 00 international prefix with a plus, so 0049123456 is
                        // parsed as +49123456.
                        Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse("+" + user.getPhone().substring(2), "");
                        formattedNumber = PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    } catch (NumberParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // A local number gets the SIM country's dial code in front, so dial code
                        // 49 and 301234 give +49301234; with no SIM dial code nothing is
                        // formatted.
                        if (DeviceUtils.getSimCountry(getMainActivity()) != null && !TextUtils.isEmpty(DeviceUtils.getSimCountry(getMainActivity()).dialCode)) {
                            Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse("+" + DeviceUtils.getSimCountry(getMainActivity()).dialCode + user.getPhone(), "");
                            formattedNumber = PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                        }
                    } catch (NumberParseException e) {
                        e.printStackTrace();
                    }
                    catch (NullPointerException e){
                        e.printStackTrace();
                    }
                }
                if (formattedNumber != null) {
                    String countryCode = null;
                    String result = null;
                    int spaceIndex = 0;
                    // INTERNATIONAL format puts the first space after the country code, so +1
                    // 415-555-0123 becomes (+1) 415-555-0123.
                    spaceIndex = formattedNumber.indexOf(" ");
                    countryCode = "(" + formattedNumber.substring(0, spaceIndex) + ")";
                    result = countryCode + formattedNumber.substring(spaceIndex);
                    phoneView.setText(result);
                } else {
                    phoneView.setText(user.getPhone());
                }

            } else {
                // With no phone at all, the row is hidden instead of showing an empty line.
                phoneView.setVisibility(View.GONE);
            }
            // location
            if (user.getStreet() != null && !TextUtils.isEmpty(user.getStreet()) &&
                    user.getCity() != null && !TextUtils.isEmpty(user.getCity())) {
                // Needs both street and city; the zip is optional and, when present, comes before
                // the city with a space, and the country is always the SIM country name.
                addressView.setText(user.getStreet() + ",\n" + (TextUtils.isEmpty(user.getZip()) ? "" : user.getZip() + " ") + user.getCity() + ", " + DeviceUtils.getSimCountryName(getActivity()));
            } else {
                // A missing street or city falls back to the SIM country name alone.
                addressView.setText(DeviceUtils.getSimCountryName(getActivity()));
            }
            // email
            if (user.getType() != null) {
                // An email is shown only for users of type normal (any letter case) and only from
                // a non-empty alias; a null type leaves the row as the layout sets it.
                if (!user.getType().equalsIgnoreCase("normal")) {
                    emailWrapper.setVisibility(View.GONE);
                } else {
                    if (user.getAlias() != null && !TextUtils.isEmpty(user.getAlias())) {
                        emailView.setText(user.getAlias());
                    } else {
                        emailWrapper.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private static float dpToPx(float dp, Context context) {
        // Android's baseline density is 160 dpi, so 2 dp at 320 dpi gives 4.0 px.
        float px = dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
        return px;
    }

    @Override
    public String getTitle() {
        return getString(R.string.ax_profile);

    }

    @Override
    public void onClick(View view) {
        // Only the edit button is wired to this listener; clicks on any other view are ignored.
        if (view.getId() == R.id.profileEditProfileButton) {
            getMainActivity().showFragment(EditProfileFragment.newInstance(), getString(R.string.ax_profile_edit_profile), false, true);
        }
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public int fragmentLayoutResource() {
        return R.layout.fragment_profile;
    }

    @Override
    public boolean showSearchIconForFragment() {
        return true;
    }
}
