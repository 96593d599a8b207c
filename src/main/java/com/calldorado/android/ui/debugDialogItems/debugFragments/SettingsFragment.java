/*
 * Builds a read-only debug page entirely in code: a vertical column of black TextViews separated
 * by dividers, wrapped in a scroll view from DebugConfigClient. The text views show premium state,
 * target SDK, aftercall creation details, the user's aftercall settings and a stored cardListSize.
 * The last section is a row of four buttons that picks the card type. The button matching the
 * stored card type starts green, and a tap turns the tapped button green, resets the others to
 * black and writes that button's index back to client config. The four button fields are filled
 * while the row is built and are read later by the click listeners.
 */
package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.ui.debugDialogItems.DebugConfigClient;
import com.calldorado.data.Setting;
import com.calldorado.data.SyncReply;
import com.calldorado.util.NetworkUtils;

public class SettingsFragment extends BaseDebugFragment {
    public static final String TAG = "QPF";

    /**
     * Set at the start of createContentView; createCardSettingsView reads these fields, so it must
     * run after they are assigned.
     */
    Context context;
    /**
     * One field per card-type button, assigned in the build loop; click handlers reset each one to
     * black and skip any that are still null.
     */
    Button totalTimeButton, callTimeButton, callsButton, ranButton;

    CalldoradoApplication application;
    ClientConfig clientConfig;


    @Override
    protected final int getLayoutId() {

        // The view argument of createContentView is not used, and the returned scroll view is
        // built there from scratch.
        return -1;
    }

    @Override
    protected final View createContentView(View view) {
        context = getContext();
        application = CalldoradoApplication.getInstance(context);
        clientConfig = application.getClientConfig();
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );

        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParams);


        TextView isPremiumTextView = new TextView(context);
        isPremiumTextView.setTextColor(Color.BLACK);
        SyncReply syncReply = clientConfig.getSyncReply();
        // "Is premium" is the negation of isNonPremium(), and "Sku from cdo" prints null until a
        // sync reply exists.
        isPremiumTextView.setText("\nPremium details: \n" +
                "\nIs premium = " + !clientConfig.isNonPremium() +
                "\nOwned items = " + clientConfig.getOwnedItems() +
                "\nActive subs = " + clientConfig.getActiveSubs() +
                "\nSku from app = " + clientConfig.getSkuFromApp() +
                "\nSku from cdo = " + (syncReply != null ? syncReply.getSku() : null));
        linearLayout.addView(isPremiumTextView);
        linearLayout.addView(createDivider());

        TextView sdkTextView = new TextView(context);

        sdkTextView.setTextColor(Color.BLACK);
        sdkTextView.setText("Target SDK = " + NetworkUtils.getTargetSdkVersion(context));
        linearLayout.addView(sdkTextView);
        linearLayout.addView(createDivider());

        TextView aftercallInfo = new TextView(context);

        aftercallInfo.setText("Aftercall created at = " + clientConfig.getAftercallCreatedAt() + "\n" +
                "Load type = " + clientConfig.getAftercallLoadType());
        aftercallInfo.setTextColor(Color.BLACK);

        linearLayout.addView(aftercallInfo);
        linearLayout.addView(createDivider());

        TextView userAfterCallSettings = new TextView(context);

        Setting setting = clientConfig.getSettings();
        // The labels do not all match the getters; for example, both noAnswer lines show isRedial
        // and isRedialInContacts.
        userAfterCallSettings.setText("User aftercall settings: \n" +
                        "\n" +
                        "isWic = " + setting.isWic() + "\n" +
                        "isWic_in_contacts = " + setting.isWicInContacts() + "\n" +
                        "noAnswer = " + setting.isRedial() + "\n" +
                        "noAnswer_in_contacts = " + setting.isRedialInContacts() + "\n" +
                        "isMissed_call = " + setting.isMissedCall() + "\n" +
                        "isMissed_call_in_contacts = " + setting.isMissedCallInContacts() + "\n" +
                        "isCompleted_call = " + setting.isCompletedCall() + "\n" +
                        "isCompleted_call_in_contacts = " + setting.isCompletedCallInContacts() + "\n" +
                        "isShow_unknown_caller = " + setting.isUnknownCaller() + "\n" +
                        "isLocation_enabled = " + setting.isLocationEnabled());

        userAfterCallSettings.setTextColor(Color.BLACK);
        linearLayout.addView(userAfterCallSettings);
        linearLayout.addView(createDivider());

        TextView cardListTextView = new TextView(context);

        cardListTextView.setTextColor(Color.BLACK);
        // Reads the int stored under cardListSize in the default shared preferences, and shows 0
        // when the key is absent.
        cardListTextView.setText("cardListSize: " +
                PreferenceManager.getDefaultSharedPreferences(context).getInt("cardListSize", 0) + "\n");
        linearLayout.addView(cardListTextView);
        linearLayout.addView(createDivider());

        View cardSettings = createCardSettingsView();
        linearLayout.addView(cardSettings);

        // The whole column goes into one scroll view, so the page scrolls when the text is taller
        // than the screen.
        ViewGroup scrollView = DebugConfigClient.createScrollView(context);

        scrollView.addView(linearLayout);

        return scrollView;
    }

    /**
     * Creates a new instance of the fragment
     * @return returns the fragment
     */
    public static SettingsFragment newInstance() {
        Bundle args = new Bundle();
        args.putString("PAGE_NAME_KEY", "Settings");
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns a vertical LinearLayout, despite the variable name, holding a title and a horizontal
     * row of the four card-type buttons.
     */
    private View createCardSettingsView() {
        LinearLayout scrollView = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        scrollView.setLayoutParams(layoutParams);
        scrollView.setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(context);
        textView.setText("Caller info card settings:");
        textView.setTextColor(Color.BLACK);
        scrollView.addView(textView, layoutParams);

        LinearLayout linearLayout = new LinearLayout(context);

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        linearLayout.setLayoutParams(layoutParams2);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);


        // Indices 0 to 3 map to the labels ran, calls/t, callT/t and totalT, and each index is
        // also the card type that its button saves.
        for (int i = 0; i < 4; i++) {

            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // Read on each pass and compared with the index; for example, a stored type of 2
            // starts the third button, callT/t, in green.
            final int cardType = CalldoradoApplication.getInstance(context).getClientConfig().getCardType();
            int selected = i;

            final Button newButton = new Button(context);

            newButton.setLayoutParams(layoutParams1);

            // The numeric text is replaced by the switch below, because every index from 0 to 3
            // has a case.
            newButton.setText("" + i);
			if(cardType ==i){
				newButton.setTextColor(Color.GREEN);
			} else {
				
				newButton.setTextColor(Color.BLACK);
			}
            // selected is the effectively final copy of the index for the click listener.
            newButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					// Resets all four buttons before greening the tapped one, so exactly one stays
					// green; tapping calls/t while ran is green turns ran black and calls/t green.
					if(ranButton != null){
						ranButton.setTextColor(Color.BLACK);
					}				
					if(callsButton != null){				
						callsButton.setTextColor(Color.BLACK);
					}					
					if(callTimeButton != null){					
						callTimeButton.setTextColor(Color.BLACK);
					}				
					if(totalTimeButton != null){				
						totalTimeButton.setTextColor(Color.BLACK);
					}					
						newButton.setTextColor(Color.GREEN);
					

                    // Saves the index at once; there is no confirmation and no further refresh of
                    // the page.
                    CalldoradoApplication.getInstance(context).getClientConfig().setCardType(selected);
                }
            });
            // Besides labelling the button, each case stores it in its field, and the listeners
            // read those fields only at click time, after all four are assigned.
            switch (selected){
                case 0: {
                    newButton.setText("ran");
                    ranButton = newButton;
                    break;
				}
                case 1: {
                    newButton.setText("calls/t");
                    callsButton = newButton;
                    break;
					}
                case 2: {
                    newButton.setText("callT/t");
                    callTimeButton = newButton;
                    break;
					}
                case 3: {
                    newButton.setText("totalT");
                    totalTimeButton = newButton;
                    break;
					}

            }
            linearLayout.addView(newButton);

        }
        scrollView.addView(linearLayout);

        return scrollView;
    }

    /**
     * Does nothing, since this page needs no action when it is hidden.
     */
    @Override
    public final void onHidden() {

    }

    /**
     * Matches the PAGE_NAME_KEY value that newInstance stores.
     */
    @Override
    public final String getPageName() {
        return "Settings";
    }
}
