/*
 * Shows the banner-free upgrade screen: a description, the price of one of two products from the
 * main activity's product list, and a purchase button. getView wires the views. It picks product
 * index 1 when the arguments carry MISC_SPECIAL_OFFER and index 0 otherwise. If the price has not
 * been fetched yet, it shows a spinner until the activity calls back through PriceListener. It
 * then reads a showAds flag from a bundle returned by Calldorado and hides the price tag and
 * button when that flag is false. A tap on the button logs an analytics event and starts the
 * purchase flow for the same product index.
 */
package com.zentarel;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calldorado.Calldorado;
import com.common.ProductInfo;
import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.SuperFragment;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

/**
 * A fragment that offers the banner free upgrade
 */
public class BannerFreeFragment extends SuperFragment implements View.OnClickListener {

    private final static String TAG = "nd";

    TextView priceText;
    TextView priceTagText;
    View buttonLayout;
    private ProgressBar progressBar;
    private ImageView buttonImage;

    /**
     * Product list taken from the main activity in getView; index 1 is shown when hasSpecialOffer
     * is set, index 0 otherwise.
     */
    private ArrayList<ProductInfo> offers;

    /**
     * Passed unchanged as the source argument of every purchase flow started here; nothing in this
     * class changes it from 0.
     */
    private int offerSource = 0;

    // The user visits this fragment as part of an "awesome offer" flow
    private boolean hasSpecialOffer = false;

    private ConfigStore settings;

    /**
     * Handed to the main activity's runWhenPurchasesReady so getView can finish the price display
     * once product data is available.
     */
    public interface PriceListener {
        // Called when we can use the price
        void onLoaded();
    }

    /**
     * The arguments bundle is passed straight through; only the presence of the MISC_SPECIAL_OFFER
     * key is read from it, and its value is ignored.
     */
    public static BannerFreeFragment newInstance(Bundle args) {

        BannerFreeFragment fragment = new BannerFreeFragment();
        fragment.setArguments(args);

        return fragment;
    }
    public BannerFreeFragment() {

    }

    @Override
    public View getView(View v) {

        buttonLayout = v.findViewById(R.id.bannerFreeButtonLayout);
        buttonLayout.setOnClickListener(this);
        settings = getCiaApplication().getSettings();

        // If getArguments() contains the flag to show special offers, we show one
        if (getArguments() != null && getArguments().containsKey("MISC_SPECIAL_OFFER")) {

            hasSpecialOffer = true;
        }

            buttonImage = (ImageView) buttonLayout.findViewById(R.id.buttonLayoutImage);
        TextView textView = (TextView) buttonLayout.findViewById(R.id.buttonLayoutTitle);

        // Default look of the button icon; the spinner branch below clears it, and onLoaded
        // restores these same two resources.
        buttonImage.setBackgroundResource(R.color.button_light_color);
        buttonImage.setImageResource(R.drawable.ic_bannerfree_star);

        textView.setText(R.string.cia_bannerfree_button);

            // Retrieve references to our TextViews and the button
        priceText = (TextView) v.findViewById(R.id.bannerFreePrice);
        priceTagText = (TextView) v.findViewById(R.id.bannerFreePriceTag);

        ImageView bannerImage = (ImageView) v.findViewById(R.id.banner_free_img);

        // Both priceText branches show the same description; only the price tag depends on the
        // list and its first two entries being present. If the list or either entry is missing,
        // the price tag keeps whatever text the layout gives it.
        offers = getMainActivity().getProductList();
        if (offers == null || offers.get(0) == null || offers.get(1) == null) {

            priceText.setText(getString(R.string.cia_bannerfree_desc));
        } else {
            priceText.setText(getString(R.string.cia_bannerfree_desc));
            if (hasSpecialOffer) {
                priceTagText.setText(String.valueOf(offers.get(1).getPrice()));
            } else {
                priceTagText.setText(String.valueOf(offers.get(0).getPrice()));
            }
        }

        // A price tag equal to the fetching_price string, compared ignoring case, is taken to mean
        // the price has not loaded yet.
        if (priceTagText.getText().toString().equalsIgnoreCase(getString(R.string.fetching_price))) {
            // Price isn't fetched yet. Show a spinner
            progressBar = (ProgressBar) v.findViewById(R.id.buttonLayoutPb);
            progressBar.setVisibility(View.VISIBLE);

            // Hide the "dot" image view
            buttonImage.setImageBitmap(null);
            buttonImage.setBackgroundResource(com.calldorado.android.R.color.colorPrimary);

            // The callback swaps the spinner back out for the star icon and writes the price from
            // the cached offers list: index 1 for the special offer, 0 otherwise.
            getMainActivity().runWhenPurchasesReady(new PriceListener() {
                @Override
                public void onLoaded() {
                    // We have the price.
                    progressBar.setVisibility(View.GONE);
                    buttonImage.setBackgroundResource(R.color.button_light_color);
                    buttonImage.setImageResource(R.drawable.ic_bannerfree_star);

                    if(hasSpecialOffer && offers != null && offers.size() > 0){
                        priceTagText.setText(String.valueOf(offers.get(1).getPrice()));
                    }
                    else if(offers != null && offers.size() > 0) {
                        priceTagText.setText(String.valueOf(offers.get(0).getPrice()));
                    }
                }
            });
        }

        Logger.logDebug(TAG, "Premium level: " +
                CIApplication.getInstance(getActivity().getApplicationContext()).
                        getSettings().getPremium());
        // The request bundle sets showAds to false before the call, and the returned bundle's
        // showAds flag decides the layout below.
        Bundle superOfferBundle = new Bundle();
        superOfferBundle.putBoolean("showAds", false);
        Bundle returnBundle = Calldorado.b(getContext(), superOfferBundle);

        // Debug logging of every key in the returned bundle; it has no effect on the UI.
        for (String key: returnBundle.keySet()) {
            Logger.logDebug(TAG, "Key = " + key + ", value = " + returnBundle.get(key));
        }

        // When showAds comes back false, the price tag and button are hidden, as in
        // showAlreadyBought except that the button stays clickable; otherwise all three views are
        // made visible.
        if (!returnBundle.getBoolean("showAds")) {
            // Check if the user already has banner free from Calldorado
            priceText.setText(R.string.cia_bannerfree_already_bought);
            priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            priceText.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf"));
            priceTagText.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
        } else {
            priceText.setVisibility(View.VISIBLE);
            priceTagText.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
        }

        return v;
    }

    @Override
    public void onDestroy() {
        // Clears the activity's from-Calldorado flag when this fragment goes away, before the
        // superclass teardown.
        getMainActivity().setFromCalldorado(false);
        super.onDestroy();
    }

    /**
     * Switches the screen to the purchased state and, unlike the showAds branch in getView, also
     * makes the button unclickable. It uses views found in getView, so that method must have run
     * first.
     */
    public void showAlreadyBought() {
        // Update the UI to show that the user has already bought
        priceText.setText(R.string.cia_bannerfree_already_bought);
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        priceText.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf"));
        priceTagText.setVisibility(View.GONE);

        buttonLayout.setClickable(false);
        buttonLayout.setVisibility(View.GONE);

    }

    @Override
    public String getTitle() {
        return getString(R.string.cia_bannerfree);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

        // Only the banner-free button is registered with this listener; the id check still keeps
        // any other view from starting a purchase.
        if (v.getId() == R.id.bannerFreeButtonLayout) {

            CIApplication.getInstance(getActivity().getApplicationContext())
                    .getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER)
                    .send(new HitBuilders.EventBuilder()
                            .setCategory("Banner Free")
                            .setLabel("Go Banner Free Now")
                            .setAction("click_gobannerfreenow")
                            .build());

            Logger.logDebug(TAG,"awesomeOffer " + hasSpecialOffer);

            // Reads the product list afresh from the activity rather than the cached offers field:
            // index 1 for the special offer, index 0 otherwise, with offerSource passed as the
            // source.
            if (hasSpecialOffer) {
                getMainActivity().startPurchaseFlow(getMainActivity().getProductList()
                        .get(1).getSku(), offerSource);
            } else {
                getMainActivity().startPurchaseFlow(getMainActivity().getProductList().get(0).getSku(), offerSource);
            }

        }

    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public int fragmentLayoutResource() {
        return R.layout.fragment_banner_free;
    }

    @Override
    public boolean showSearchIconForFragment() {
        return false;
    }
}
