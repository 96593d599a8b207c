/*
 * Collects a country dial prefix and a number prefix, then hands both to a StringPairListener. The
 * starting country comes from the SIM dial code and is shown as "+code" with a flag found through
 * MainActivity's ISO map. Tapping the flag or the label opens a CountryPickerDialog, and its
 * choice replaces the prefix, ISO code, label and flag together. Save sends the pair on and
 * dismisses when the field has text, and otherwise shows prefix_error_empty on the input layout.
 * The context must be a MainActivity, because it is cast to reach the helper.
 */
package com.bridebex.caller.id.call_blocker.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentarel.CountryPickerDialog;
import com.zentarel.DeviceUtils;
import com.zentarel.Logger;
import com.zentarel.StringPairListener;
import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.MainActivity;
import com.bridebex.caller.id.search.CountryPickerListener2;
import com.bridebex.caller.id.search.SearchUtil;
import com.bridebex.caller.id.search.Country;

import java.util.List;

public class PrefixBlockDialog extends Dialog implements View.OnClickListener{

    private static final String TAG = "PrefixBlockDialog";

    private Context context;

    private LayoutInflater inflater;

    private EditText phoneEditText;
    private StringPairListener blockListener;
    private ProgressBar progressBar;

    private Button cancelButton;
    private Button saveButton;
    private TextInputLayout inputLayout;

    private ImageView flagImage;
    private TextView countryCodeText;

    private Dialog countryDialog;
    /**
     * Loaded once in initView and reused by every picker opened from onClick.
     */
    private List<Country> countries;
    /**
     * Dial code as digits with no plus sign, for example "45". Only initView and the picker
     * callback change it, and save sends it as the first value of the pair.
     */
    private String countryPrefix;
    private String countryIso;


    /**
     * initView runs last because it uses the context and listener fields set just before it.
     */
    public PrefixBlockDialog(Context context, StringPairListener mBlockListener) {
        super(context);

        this.context = context;
        this.blockListener = mBlockListener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView();
    }

    private void initView() {
        View v = inflater.inflate(R.layout.dialog_call_blocker_prefix, null);

        inputLayout = v.findViewById(R.id.dialog_block_til);
        phoneEditText = v.findViewById(R.id.dialog_block_et);

        cancelButton = v.findViewById(R.id.dialog_block_cancel_btn);
        saveButton = v.findViewById(R.id.dialog_block_btn);
        progressBar = v.findViewById(R.id.dialog_block_pb);
        countryCodeText = v.findViewById(R.id.dialog_block_country_code_tv);

        countries = DeviceUtils.getAllCountries();
        int countryCode = 0;
        // Integer.valueOf throws NumberFormatException unless getSimDialCode returns digits. An
        // empty value falls back to 45.
        if (!DeviceUtils.getSimDialCode(context).isEmpty()) {
            countryCode = Integer.valueOf(DeviceUtils.getSimDialCode(context));
        } else {
            countryCode = 45;
        }
        // The stored prefix is the one the label shows, so an empty SIM value gives 45 too.
        countryPrefix = String.valueOf(countryCode);
        // Looks up the ISO code by the numeric dial code, for the flag only. The picker path goes
        // the other way, from ISO code to dial code.
        countryIso = ((MainActivity) context).getMainHelper().getIsoCodes().get(countryCode);

        // The label adds the plus sign, so code 45 is shown as "+45".
        countryCodeText.setText("+" + countryCode);
        countryCodeText.setOnClickListener(this);
        flagImage = v.findViewById(R.id.dialog_call_blocker_action_flag);
        flagImage.setOnClickListener(this);
        flagImage.setImageDrawable(SearchUtil.getFlagDrawable(countryIso, context));


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any earlier error first, so a valid retry does not keep showing it.
                inputLayout.setErrorEnabled(false);
                if (!TextUtils.isEmpty(phoneEditText.getText().toString())) {
                    String prefixNumber = phoneEditText.getText().toString();
                    Logger.logDebug(TAG, "countryPrefix to be stored " + countryPrefix + ", prefix number to be store " + prefixNumber);
                    // The typed text is passed on exactly as entered, with no trimming or digit
                    // check. Only a completely empty field is rejected.
                    blockListener.onPairSelected(countryPrefix, prefixNumber);
                    dismiss();
                } else {
                    inputLayout.setErrorEnabled(true);
                    inputLayout.setError(context.getString(R.string.prefix_error_empty));
                }

            }
        });

        // The keyboard's Done action takes the same path as tapping Save, including the empty-text
        // check. Returning true consumes Done; any other action returns false and gets default
        // handling.
        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveButton.performClick();
                    return true;
                }
                return false;
            }
        });

        // requestWindowFeature has to come before setContentView, or the framework throws. The
        // layout call then stretches the dialog to the full window width.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(v);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        // A new picker is built on every click. countryDialog holds the latest one so its own
        // callback can dismiss it.
        countryDialog = new CountryPickerDialog(context, countries, new CountryPickerListener2() {
            @Override
            public void onCountrySelected(Country country) {
                // The lower-cased ISO code serves both for the flag and as the key into
                // getCountryCodes.
                countryIso = country.isoCode.toLowerCase();
                Logger.logDebug(TAG, "countryCode "+countryIso);
                // If the map has no entry for the ISO code, String.valueOf turns the null into the
                // text "null", which becomes both the stored prefix and the label.
                countryPrefix = String.valueOf(((MainActivity) context).getMainHelper().getCountryCodes().get(country.isoCode.toLowerCase()));
                countryCodeText.setText("+" + countryPrefix);
                flagImage.setImageDrawable(SearchUtil.getFlagDrawable(countryIso, context));
                countryDialog.dismiss();

            }
        });
        countryDialog.show();
    }
}
