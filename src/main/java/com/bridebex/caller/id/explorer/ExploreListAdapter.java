/*
 * Lays out a RecyclerView list of call or message entries and mixes Facebook native ad rows in at
 * a spacing worked out from the screen height. getItemViewType decides for each adapter position
 * whether the row is an entry (1) or an ad (2). getItemCount and getEntry both replay that
 * decision position by position, to count rows and to map a position back to an index in entries,
 * so all three depend on the same showAds, adFailed and ratio state. Entry rows show a name or
 * number, a contact photo or coloured initials, and a call-type icon. Ad rows request a NativeAd
 * at most once per 30 seconds per position, and filter rebuilds the visible list from the snapshot
 * taken at construction.
 */
package com.bridebex.caller.id.explorer;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentarel.Entry;
import com.zentarel.ProfileClickListener;
import com.zentarel.CachedSearch;
import com.zentarel.Logger;
import com.zentarel.DeviceUtils;
import com.zentarel.CallHelper;
import com.calldorado.Calldorado;
import com.zentarel.ContactLookup;
import com.zentarel.ContactProvider;
import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;

import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ExploreListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = ExploreListAdapter.class.getSimpleName();
    private static final String adPlacementDefault = "YOUR_PLACEMENT_ID_DEFAULT";
    private static final String adPlacementOne = "YOUR_PLACEMENT_ID_1";
    private static final String adPlacementTwo = "YOUR_PLACEMENT_ID_2";
    private static final String adPlacementThree = "YOUR_PLACEMENT_ID_3";
    private static final String adPlacementFour = "YOUR_PLACEMENT_ID_4";
    private static final String adPlacementFive = "YOUR_PLACEMENT_ID_5";
    private static final String adPlacementSix = "YOUR_PLACEMENT_ID_6";
    private static final String adPlacementSeven = "YOUR_PLACEMENT_ID_7";
    /**
     * Picks the placement for the next ad request; loadAdIntoHolder reads it, advances it and
     * wraps 4 back to 1, so successive loads use placements one, two, three, one and so on.
     */
    private int adRotationIndex = 1; //index of ad rotation
    /**
     * Once true, getItemViewType returns 1 for every position, so there are no ad rows and
     * getItemCount equals entries.size(); an ad error sets it and a successful load clears it.
     */
    private boolean adFailed = false;
    /**
     * Maps an adapter position to the time in milliseconds its ad was last requested;
     * shouldLoadNewBanner reads it to hold off reloading the same slot for 30 seconds.
     */
    private HashMap<Integer, Long> adLoadTimes = new HashMap();
    private Context context;
    /**
     * The list shown, held by reference: filter clears and refills this same list object, so the
     * list the caller passed in changes along with it.
     */
    private List<Entry> entries;
    /**
     * A copy of every entry passed to the constructor; filter searches this copy, so entries added
     * to the caller's list afterwards are not seen by filter.
     */
    private List<Entry> allEntries;
    private int callType;
    private ProfileClickListener profileClickListener;
    /**
     * The number of rows that fit on screen, in px: screen height over row height. Each
     * getItemViewType call recomputes it, and ad slots fall on multiples of round(ratio + 1).
     */
    float ratio;
    private MediaView mediaView;
    private boolean showAds;


    public ExploreListAdapter(Context context, List<Entry> entries, int callType) {
        this.context = context;
        this.entries = entries;
        this.callType = callType;

        allEntries = new ArrayList<>();
        allEntries.addAll(entries);

        // With a null context the ads setup is skipped and showAds stays false.
        if (context != null) {
            showAds = CIApplication.getInstance(context.getApplicationContext()).isShowAds();

            Bundle bundleData = new Bundle();
            bundleData.putBoolean("showAds", false);
            // This result replaces the value read from CIApplication just above, so only the
            // boolean read back under the "showAds" key decides whether ads show; false is put
            // into the bundle before the call.
            showAds = Calldorado.b(context, bundleData).getBoolean("showAds");

        }




    }

    /**
     * Returns 1 for an entry row and 2 for an ad row.
     */
    @Override
    public int getItemViewType(int position) {


        // Worked example: on a screen 1920 px tall with density 3, a row is 87 × 3 = 261 px, ratio
        // is 1920 / 261 ≈ 7.36 and round(8.36) = 8, so with ads on, positions 1, 8, 16, 24 and so
        // on are ad rows.
        int rowHeightDp = 87; //87dp approx size of one row
        Log.d("rowHeightDp", "RowHeightDp" + rowHeightDp);
        float rowHeightPx = dpToPx(rowHeightDp); //convert dp to px
        Log.d("rowHeightPx", "RowHeightPx" + rowHeightPx);
        float screenHeightPx = getScreenHeightPx(); //get the display maxHeight in px
        Log.d("screenHeightPx", "screenHeightPx" + screenHeightPx);


        float screenHeightDp = convertPxToDp(screenHeightPx, context);

        Log.d("screenHeightDp", "screenHeightDp" + (float) Math.round(screenHeightDp));

        if (rowHeightPx != 0) {
            ratio = screenHeightPx / rowHeightPx; //total rows for the display


            Log.d("Ratio", "ratio" + ratio);
        }

        // The condition below makes position 1 an ad slot whenever ads have not failed, and never
        // position 0, so the first row is always an entry.
        Log.d(TAG, "getItemViewType: shouldShowAds" + showAds);
        //if position is not 0 and divisible by the ratio, or position is 1, AND adFailed is false
        if ((position != 0 && position % Math.round((ratio + 1)) == 0 && !adFailed) || (position == 1 && !adFailed)) {
           /*
      * ratio returns the number of rows of items that fit the display
      * If they show ads and the adapter position is not 0 and is divisible by the calculated ratio
      * */

            if (!showAds) {
                return 1;
            } else {
                entries.size();
                int spaceBtwAds = getScreenHeightPx() / dpToPx(79);
                // A row is an ad only when it falls on a slot and showAds is true; with showAds
                // false every position is an entry.
                return 2;
            }
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {


        // Both view types inflate the same layout, and the viewType branch below only switches
        // which child views show.
        View view = LayoutInflater.from(context).inflate(R.layout.explore_list_item, parent, false);
        final ExploreItemViewHolder viewHolder = new ExploreItemViewHolder(view);

        Log.d(TAG, "shouldShowAds: " + showAds);

        if (viewType == 2) { //set up the row for showing an ad
            // An ad row starts with the entry wrapper hidden and the progress bar showing;
            // onAdLoaded hides the progress bar once the ad arrives.
            viewHolder.wrapper.setVisibility(View.INVISIBLE);
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.image.setVisibility(View.INVISIBLE);
            viewHolder.initialText.setVisibility(View.INVISIBLE);
            viewHolder.adButton.setVisibility(View.VISIBLE);
            viewHolder.adIcon.setVisibility(View.VISIBLE);
            viewHolder.ratingBar.setVisibility(View.GONE);
            viewHolder.callButton.setVisibility(View.GONE);
            viewHolder.typeText.setText(context.getString(R.string.cia_sponsored));
            viewHolder.typeText.setCompoundDrawablePadding(DeviceUtils.dpToPx(context, 0.0f));


        } else if (viewType == 1) { //set up the row for showing an entry

            viewHolder.wrapper.setVisibility(View.VISIBLE);
            viewHolder.adIcon.setVisibility(View.GONE);
            viewHolder.ratingBar.setVisibility(View.GONE);
            viewHolder.callButton.setVisibility(View.VISIBLE);
            viewHolder.adButton.setVisibility(View.GONE);


            // Click listeners are attached only to entry holders. The position is read at click
            // time through getAdapterPosition and mapped by getEntry, so after a filter or an ad
            // error the click reaches the entry now in that row; NO_POSITION, which is reported
            // while a layout is pending, is ignored.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (profileClickListener != null) {
                        int position = viewHolder.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            profileClickListener.onProfileClicked(position, getEntry(position).getPhone());
                        }
                    }
                }
            });

            // The call button uses the same lookup, so it dials the phone number of the entry
            // currently in the row, not of the entry bound when the holder was created.
            viewHolder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int position = viewHolder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        CallHelper.startCall(context, getEntry(position).getPhone());
                    }
                }


            });

        }


        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Ad rows are extra rows with no entry of their own: for an ad row getEntry gives the
        // entry above it, which is fetched here but not shown.
        Entry entry = getEntry(position);
        final ExploreItemViewHolder viewHolder = (ExploreItemViewHolder) holder;

        if (getItemViewType(position) == 1) { //entry item layout

            holder.itemView.setId((int) entry.getId());
            String firstName = "";
            String lastName = "";

            if (entry.getName() != null && !TextUtils.isEmpty(entry.getName())) {

                // Only the first and last space-separated words are kept: "Ann Marie Lee" shows as
                // "Ann Lee" with the initials "AL", and "Cher" shows as "Cher " with the initial
                // "C". The loop sets the same two values on every pass.
                String[] tokens = entry.getName().split(" ");
                for (int j = 0; j < tokens.length; j++) {
                    if (tokens.length == 1) {
                        firstName = tokens[0];
                        lastName = "";
                    } else {
                        firstName = tokens[0];
                        lastName = tokens[tokens.length - 1];
                    }
                }

                viewHolder.nameText.setText(firstName + " " + lastName);
                viewHolder.itemView.setEnabled(true);
                viewHolder.callButton.setEnabled(true);

            } else if (entry.getPhone() != null) {
                // An empty number or the values "-1" and "-2" show the ax_profile_public text and
                // disable both the row click and the call button. Any other number is shown as it
                // is and enables both again, which matters because holders are reused.
                if (entry.getPhone().isEmpty() || entry.getPhone().equals("-1") || entry.getPhone().equals("-2")) {
                    viewHolder.nameText.setText(R.string.ax_profile_public);
                    viewHolder.itemView.setEnabled(false);
                    viewHolder.callButton.setEnabled(false);
                } else {
                    viewHolder.nameText.setText(entry.getPhone());
                    viewHolder.itemView.setEnabled(true);
                    viewHolder.callButton.setEnabled(true);
                }
            }

            // The contacts lookup runs only on the first bind of each entry; setRead marks it, so
            // later binds reuse whatever imageUrl the lookup stored, even an empty one.
            if (!entry.isRead()) {
                entry.setRead(true);

                String imageUrl = entry.getImageUrl();

                if (TextUtils.isEmpty(imageUrl)) {

                    try {
                        // If the number matches a contact with a photo, the contact's content URI
                        // is stored as the image URL, so Picasso loads it like any other URL; the
                        // stream is opened only to check that a photo exists. A matching contact
                        // without a photo stores an empty URL, and an exception is printed and
                        // leaves the URL as it was.
                        ContactLookup contact = ContactProvider.getInstance().getContactByPhone(context, entry.getPhone());
                        if (contact != null) {
                            Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getId());
                            InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), person);
                            if (is != null) {
                                imageUrl = person.toString();
                                entry.setImageUrl(imageUrl);
                                is.close();
                            } else {
                                entry.setImageUrl("");
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // A non-empty URL, from the entry or from the contact lookup, shows the image resized
            // to explore_list_image_size in both directions; otherwise initials are drawn on a
            // coloured background.
            if (entry.getImageUrl() != null && !TextUtils.isEmpty(entry.getImageUrl())) {
                Logger.logInfo(TAG, "entry.getImageUrl() != null");
                viewHolder.image.setVisibility(View.VISIBLE);
                viewHolder.initialText.setVisibility(View.INVISIBLE);
                Picasso.with(context)
                        .load(entry.getImageUrl())
                        .resize(context.getResources().getDimensionPixelSize(R.dimen.explore_list_image_size), context.getResources().getDimensionPixelSize(R.dimen.explore_list_image_size))
                        .into(viewHolder.image);
            } else {
                Logger.logDebug(TAG, "Tryin image by contact! " + entry.getPhone());
                viewHolder.image.setVisibility(View.INVISIBLE);
                viewHolder.initialText.setVisibility(View.VISIBLE);
                // With no name, "?" is shown. Otherwise the initials come from the firstName and
                // lastName split above, upper-cased with the English locale, so letters such as i
                // keep their usual capitals whatever the device locale.
                if (entry.getName() == null || TextUtils.isEmpty(entry.getName())) {
                    viewHolder.initialText.setText("?");
                } else {
                    if (firstName.length() > 0 && lastName.length() > 0) {
                        String firstLetterStr = firstName.substring(0, 1).toUpperCase(Locale.ENGLISH);
                        String lastLetterStr = lastName.substring(0, 1).toUpperCase(Locale.ENGLISH);
                        String initials = firstLetterStr + lastLetterStr;
                        viewHolder.initialText.setText(initials);
                    } else if (firstName.length() > 0) {
                        String firstLetterStr = firstName.substring(0, 1).toUpperCase(Locale.ENGLISH);
                        viewHolder.initialText.setText(firstLetterStr);
                    }
                }


                // The colour depends on the adapter position, not on the entry, so the same
                // contact can change colour when a filter or an ad row moves it. It is applied
                // only if the background is a GradientDrawable or a ColorDrawable.
                Drawable strokeDrawable = viewHolder.initialText.getBackground();
                if (strokeDrawable instanceof GradientDrawable) {
                    ((GradientDrawable) strokeDrawable).setColor(CachedSearch.getContactColor(context, position));
                } else if (strokeDrawable instanceof ColorDrawable) {
                    ((ColorDrawable) strokeDrawable).setColor(CachedSearch.getContactColor(context, position));
                }
            }
            viewHolder.typeText.setText(DeviceUtils.formatDateTime(entry.getDate()));
            // A call type fixed for the whole adapter picks the icon for every row: 1 gives
            // ic_call_in, 2 ic_call_out, 3 ic_call_missed and -1 ic_text_message. Any other value
            // falls through to each entry's own type with the same mapping, and every icon gets 5
            // dp of padding before the text.
            if (callType == 1) {
                viewHolder.typeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_in, 0, 0, 0);
                viewHolder.typeText.setCompoundDrawablePadding(DeviceUtils.dpToPx(context, 5.0f)); //5 dp padding between the icon and call count
            } else if (callType == 2) {
                viewHolder.typeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_out, 0, 0, 0);
                viewHolder.typeText.setCompoundDrawablePadding(DeviceUtils.dpToPx(context, 5.0f));
            } else if (callType == 3) {
                viewHolder.typeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_missed, 0, 0, 0);
                viewHolder.typeText.setCompoundDrawablePadding(DeviceUtils.dpToPx(context, 5.0f));
            } else if (callType == -1) {
                viewHolder.typeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_text_message, 0, 0, 0);
                viewHolder.typeText.setCompoundDrawablePadding(DeviceUtils.dpToPx(context, 5.0f));
            } else {
                {
                    viewHolder.typeText.setText(DeviceUtils.formatDateTime(entry.getDate()));
                    if (entry.getType() == 1) {
                        viewHolder.typeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_in, 0, 0, 0);
                        viewHolder.typeText.setCompoundDrawablePadding(DeviceUtils.dpToPx(context, 5.0f)); //5 dp padding between the icon and call count
                    } else if (entry.getType() == 2) {
                        viewHolder.typeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_out, 0, 0, 0);
                        viewHolder.typeText.setCompoundDrawablePadding(DeviceUtils.dpToPx(context, 5.0f));
                    } else if (entry.getType() == 3) {
                        viewHolder.typeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_missed, 0, 0, 0);
                        viewHolder.typeText.setCompoundDrawablePadding(DeviceUtils.dpToPx(context, 5.0f));
                    } else if (entry.getType() == -1) {
                        viewHolder.typeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_text_message, 0, 0, 0);
                        viewHolder.typeText.setCompoundDrawablePadding(DeviceUtils.dpToPx(context, 5.0f));
                    }
                }
            }

        } else { //entry Ad Layout




           /*
           * Load an ad into this card if the card has not been loaded recently
           *
           *
           * */
            if (shouldLoadNewBanner(position) || !Integer.valueOf(position).equals(viewHolder.itemView.getTag())) {
                /*
                *   Load new ads into the card if 30+ seconds have passed since the ad's last load,
                *   or if this card has not loaded the ad for this position
                * */
                viewHolder.itemView.setTag(position);
                // The tag records which position the holder's ad was loaded for. A holder recycled
                // to a different ad position fails the tag check and loads a fresh ad, while
                // rebinding the same position within 30 seconds keeps the current ad.
                loadAdIntoHolder(viewHolder);
                // The time is stamped when the request is sent, not when the ad arrives, so a
                // request that fails also holds off another load for this position for 30 seconds.
                adLoadTimes.put(position, System.currentTimeMillis());
            }
            viewHolder.wrapper.setBackgroundColor(context.getResources().getColor(R.color.list_bg_ad));

            viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.list_bg_ad));
            viewHolder.typeText.setTextColor(context.getResources().getColor(R.color.turquise_txt));
            viewHolder.adButton.setTextColor(context.getResources().getColor(R.color.turquise_txt));

        }
    }

    /**
     * Returns true when the position has no recorded load or its last load was at least 30 000 ms
     * ago; for example, a load stamped at t and a bind at t + 29 999 ms gives false, and a bind at
     * t + 30 000 ms gives true.
     */
    private boolean shouldLoadNewBanner(int position) {
        if (adLoadTimes.containsKey(position)) {
            if ((System.currentTimeMillis() - adLoadTimes.get(position)) >= 30 * 1000) {
                Logger.logDebug(TAG, "shouldLoadNewBanner" + " Load new with key");
                return true;
            } else {
                Logger.logDebug(TAG, "shouldLoadNewBanner" + " Don't Load new ");
                return false;
            }
        } else {
            Logger.logDebug(TAG, " shouldLoadNewBanner" + " Load new without key");
            return true;
        }
    }

    /**
     * Picks a placement by rotation, swaps the holder's previous NativeAd for a new one and
     * requests it. The result is applied later in the listener callbacks, so by then the holder
     * may be showing another position.
     */
    private void loadAdIntoHolder(final ExploreItemViewHolder viewHolder) {
        // adRotationIndex starts at 1 and only changes in this method, so the switch sees 1, 2, 3
        // and then 1 again.
        if (adRotationIndex == 4) {
            adRotationIndex = 1; //reset the ad rotation
        }

        String adPlacementId = "";
        switch (adRotationIndex) {
            default:
                adPlacementId = adPlacementDefault;
                break;
            case 1:
                adPlacementId = adPlacementOne;
                break;
            case 2:
                adPlacementId = adPlacementTwo;
                break;
            case 3:
                adPlacementId = adPlacementThree;
                break;
        }

        adRotationIndex++; //take the ad rotation index to the next ad


        final NativeAd nativeAd = new NativeAd(context, adPlacementId); //facebook native ad
        // The holder's earlier ad is unregistered from its views and destroyed before the new one
        // takes its place, so the row never has two ads registered for clicks.
        if (viewHolder.nativeAd != null) {
            viewHolder.nativeAd.unregisterView();
            viewHolder.nativeAd.destroy();
        }
        // Storing the new ad on the holder is what lets onAdLoaded tell an outdated result from
        // the current one.
        viewHolder.nativeAd = nativeAd;
        // The callbacks write into the holder captured here, unless a later ad has replaced this
        // one there.
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.logDebug("Explore", "Ad error message: " + adError.getErrorMessage() + " code " + adError.getErrorCode());

                // Ad rows are disabled for all positions, then the full refresh lays out every
                // row again with adFailed set.
                adFailed = true;
                notifyDataSetChanged();


                // The error is also sent as a custom Answers event, but only when Fabric has been
                // initialised.
                if (Fabric.isInitialized()) {
                    Answers.getInstance().logCustom(new CustomEvent("ExplorerListAdapter, Ad error message: " + adError.getErrorMessage() + " code " + adError.getErrorCode()));
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.logDebug("Explore", "Ad success: " + ad);
                // If the holder was given a newer ad while this one was loading, this result is
                // dropped, so a slow response can't overwrite the newer ad's texts.
                if (viewHolder.nativeAd != nativeAd) {
                    return;
                }

                // Advertiser names longer than 20 characters go to adNameText, cut to 23
                // characters that end in "..."; shorter names go to nameText unchanged.
                String adText = nativeAd.getAdvertiserName();
                Logger.logDebug(TAG, "adText " + adText);
                Logger.logDebug(TAG, "charCount " + adText.length());

                // Worked example: a 30-character name keeps its first 23 characters, and
                // truncateText turns those into the first 20 plus "...", 23 characters in all.
                if (adText.length() > 22) {
                    viewHolder.nameText.setVisibility(View.GONE);
                    viewHolder.adNameText.setVisibility(View.VISIBLE);
                    String newTest = adText.substring(0, Math.min(adText.length(), 23));
                    newTest = truncateText(newTest);
                    Logger.logDebug(TAG, "newTest " + newTest);
                    viewHolder.adNameText.setText(newTest);
                } else if (adText.length() == 21) {
                    viewHolder.nameText.setVisibility(View.GONE);
                    viewHolder.adNameText.setVisibility(View.VISIBLE);
                    String text = adText + "..";
                    String newTest = text.substring(0, Math.min(text.length(), 23));
                    newTest = truncateText(newTest);
                    Logger.logDebug(TAG, "newTest " + newTest);
                    viewHolder.adNameText.setText(newTest);

                } else if (adText.length() == 22) {
                    viewHolder.nameText.setVisibility(View.GONE);
                    viewHolder.adNameText.setVisibility(View.VISIBLE);
                    // For a 22-character name one "." brings it to 23, and the result is again the
                    // first 20 characters plus "...".
                    String text = adText + ".";
                    String newTest = text.substring(0, Math.min(text.length(), 23));
                    newTest = truncateText(newTest);
                    Logger.logDebug(TAG, "newTest " + newTest);
                    viewHolder.adNameText.setText(newTest);

                } else {
                    // Names of 20 characters or fewer.
                    viewHolder.nameText.setVisibility(View.VISIBLE);
                    viewHolder.adNameText.setVisibility(View.GONE);
                    viewHolder.nameText.setText(adText);
                }


                // A successful load clears adFailed.
                adFailed = false;
                mediaView = new MediaView(context);
                RelativeLayout.LayoutParams matchParents = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                mediaView.setLayoutParams(matchParents);

                viewHolder.adButton.setText(nativeAd.getAdCallToAction());

                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.image.setVisibility(View.VISIBLE);

                viewHolder.initialText.setVisibility(View.VISIBLE);

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(viewHolder.adIcon);
                clickableViews.add(viewHolder.nameText);
                clickableViews.add(viewHolder.adNameText);
                clickableViews.add(viewHolder.adButton);

                // Ties the ad to the whole row, with the icon, both name views and the button as
                // the views that count as ad clicks.
                nativeAd.registerViewForInteraction(viewHolder.itemView, mediaView, viewHolder.adIcon, Arrays.asList(viewHolder.adIcon, viewHolder.nameText, viewHolder.adNameText, viewHolder.adButton)); //register the views that invoke an ad click

                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);

                viewHolder.adChoicesContainer.setVisibility(View.VISIBLE);
                // Clearing the container first stops a recycled holder from stacking up one
                // AdChoicesView per load.
                viewHolder.adChoicesContainer.removeAllViews();
                viewHolder.adChoicesContainer.addView(adChoicesView);

            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        });

        // Request an ad
        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);

    }


    /**
     * Rebuilds entries from allEntries and refreshes the whole list. An empty string restores
     * every entry. Otherwise an entry is kept if its name contains the query, ignoring case, or if
     * its number, reduced to digits and dots, contains the query.
     */
    public void filter(String words) {

        Log.d(TAG, "filter: words" + words);

        entries.clear();

        if (words.isEmpty()) {
            entries.addAll(allEntries); //show all entries if the filtering words is empty
        } else {

            for (Entry entry : allEntries) {
                Log.d(TAG, "PhoneNumber" + entry.getPhone());
                // Example: "+1 (555) 010-0" becomes "15550100", so the query "555" matches it, but
                // "(555" does not, because the query is not cleaned the same way.
                String shortNumber = entry.getPhone() != null ? entry.getPhone().replaceAll("[^0-9.]", "") : ""; //Remove all characters except digits and dots

                Log.d(TAG, "ShortPhoneNumber" + shortNumber);
                if (entry.getName() != null) {
                    if (entry.getName().toLowerCase().contains(words.toLowerCase())) {
                        // The contains check stops an entry that matches on both name and number
                        // from being added twice; List.contains compares with equals.
                        if (!entries.contains(entry)) {
                            entries.add(entry); //Add entries whose name matches
                        }
                    }
                } else {
                    Log.d(TAG, "Entry has no name");
                }
                if (entry.getPhone() != null) {

                    if (shortNumber.contains(words.toLowerCase())) {
                        if (!entries.contains(entry)) {
                            entries.add(entry); //Add entries whose number matches
                        }
                    }

                } else {
                    Log.d(TAG, "Entry has no number");
                }
            }
        }


        // A full refresh is needed because the row count and the ad positions both follow from
        // entries.size() through getItemCount.
        notifyDataSetChanged();


    }

    /**
     * Every entry gets its own row, and each ad slot before the last entry adds one row more.
     */
    @Override
    public int getItemCount() {
        // Worked example with ad slots at 1 and every 8th position: ten entries start the count at
        // 10, position 1 raises it to 11, position 8 to 12, and 16 is past the end, so there are
        // twelve rows. The bound i < count grows as ad rows are found, so slots inside the added
        // rows are checked too.
        int count = entries.size();
        for (int i = 1; i < count; i++) {
            if (getItemViewType(i) == 2) {
                count++;
            }
        }
        return count;
    }

    /**
     * The entry shown at an adapter position: the position less the ad rows up to it.
     */
    public Entry getEntry(int position) {
        // Example with ad slots at 1 and 8: position 3 gives index 2, position 7 gives 6, ad
        // position 8 also gives 6, and position 0 always gives 0. Each call replays
        // getItemViewType for every position up to the one asked for, so the work grows with the
        // position.
        int index = position;
        for (int i = 1; i <= position; i++) {
            if (getItemViewType(i) == 2) {
                index--;
            }
        }
        return entries.get(index);
    }

    /**
     * Holds the same child views for both row types; onCreateViewHolder and the bind code switch
     * which of them are visible.
     */
    public static class ExploreItemViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mainLayout;
        FrameLayout wrapper;
        ImageView image;
        TextView initialText;
        TextView nameText;
        TextView typeText;
        ImageButton callButton;
        ProgressBar progressBar;

        AdIconView adIcon;
        RatingBar ratingBar;
        Button adButton;
        FrameLayout adChoicesContainer;
        TextView adNameText;
        /**
         * The ad this holder currently owns. loadAdIntoHolder destroys it before replacing it, and
         * onAdLoaded checks against it to drop outdated results; it stays null in entry holders.
         */
        NativeAd nativeAd;

        public ExploreItemViewHolder(View itemView) {
            super(itemView);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.exploreListItemMain);
            adNameText = (FontFitTextView) itemView.findViewById(R.id.exploreListItemNameAds);
            wrapper = (FrameLayout) itemView.findViewById(R.id.exploreListItemWrapper);
            image = (ImageView) itemView.findViewById(R.id.exploreListItemImage);
            initialText = (TextView) itemView.findViewById(R.id.exploreListItemInitialTextView);
            nameText = (TextView) itemView.findViewById(R.id.exploreListItemName);
            typeText = (TextView) itemView.findViewById(R.id.exploreListItemType);
            callButton = (ImageButton) itemView.findViewById(R.id.exploreListItemCallButton);
            progressBar = (ProgressBar) itemView.findViewById(R.id.exploreListItemPb);

            adIcon = (AdIconView) itemView.findViewById(R.id.exploreListItemAdImage);
            ratingBar = (RatingBar) itemView.findViewById(R.id.exploreListItemRating);
            adButton = (Button) itemView.findViewById(R.id.exploreListItemAdButton);
            adChoicesContainer = (FrameLayout) itemView.findViewById(R.id.exploreListItemAdChoicesFl);
        }
    }


    /**
     * Until a listener is set, or if null is passed, row clicks do nothing; the call button works
     * either way.
     */
    public void setOnProfileClickListener(ProfileClickListener profileClickListener) {
        this.profileClickListener = profileClickListener;
    }


    /**
     * The height in px of the default display as Display.getSize reports it; getItemViewType
     * divides this by the row height.
     */
    public int getScreenHeightPx() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        Point size = new Point();
        d.getSize(size);
        return size.y;
    }

    /**
     * Uses the density from the system resources, not from the adapter's context, and truncates
     * the result: 87 dp at density 2.75 is 239.25, which returns 239.
     */
    public static int dpToPx(int dp) {


        Logger.logDebug("dpToPx", "dp: " + dp + " px" + (int) (dp * Resources.getSystem().getDisplayMetrics().density));

        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Divides by densityDpi / 160, the dp scale: 1920 px at 480 dpi gives 1920 / 3 = 640 dp.
     */
    public static float convertPxToDp(float px, Context context) {
        float dp = px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
        return dp;
    }

    /**
     * Keeps all but the last three characters and adds "...", so the length stays the same: a
     * 23-character string becomes its first 20 characters plus "...".
     */
    public static String truncateText(String text) {
        int len = text.length();

        if (len < 3) {
            return "Error: The provided string is not greater than four characters long.";
        }

        return text.substring(0, len - 3) + "...";
    }
}
