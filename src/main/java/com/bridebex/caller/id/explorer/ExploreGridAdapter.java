/*
 * Feeds a RecyclerView grid of call or message entries, with native ad cards placed between them
 * when ads are enabled. Adapter positions differ from list indexes: getItemViewType works out from
 * the screen height which positions are ad slots, and getItemCount and getItem both walk those
 * slots to map a position to an entry, so all three must agree. Binding an entry fills in the
 * name, initials or contact photo and a call-type icon. Binding an ad slot requests a native ad at
 * most once every 30 seconds per position, rotating through three placements. One failed ad
 * request turns off ad slots for the whole grid and redraws it, and filter narrows the shown list
 * from a full copy made at construction.
 */
package com.bridebex.caller.id.explorer;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v7.widget.CardView;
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
import com.zentarel.CallHelper;
import com.zentarel.DeviceUtils;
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

/**
 * Adapter for the explore grid. Each position shows either an entry card (view type 1) or a native
 * ad card (view type 2). Ad slots are extra items between the entries, so every entry keeps a card.
 */
public class ExploreGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String logTag = ExploreGridAdapter.class.getSimpleName();

    /**
     * Used only by the switch default in loadNativeAd, when the rotation index falls outside 1 to
     * 3.
     */
    private final String placementIdFallback = "FB_PLACEMENT_ID_DEFAULT";

    /**
     * Rotated in order by loadNativeAd, one placement per ad request.
     */
    private final String placementId1 = "FB_PLACEMENT_ID_1";
    private final String placementId2 = "FB_PLACEMENT_ID_2";
    private final String placementId3 = "FB_PLACEMENT_ID_3";

    private final String altPlacementId0 = "FB_ALT_PLACEMENT_ID_0";
    private final String altPlacementId1 = "FB_ALT_PLACEMENT_ID_1";
    private final String altPlacementId2 = "FB_ALT_PLACEMENT_ID_2";
    private final String altPlacementId3 = "FB_ALT_PLACEMENT_ID_3";

    private Context context;
    /**
     * The list the caller passed in, held by reference: filter clears and refills it, and getItem
     * indexes into it.
     */
    private List<Entry> items;
    /**
     * Copy of the entries taken at construction, which filter always draws from.
     */
    private List<Entry> allItems;
    private MediaView mediaView;
    /**
     * Call type for the whole grid; onBindViewHolder uses it to pick the icon and falls back to
     * each entry's own type when it matches none of the known values.
     */
    private int callType;
    private ProfileClickListener profileClickListener;
    /**
     * Screen height in dp divided by 193, rewritten by every getItemViewType call.
     */
    float ratio;
    /**
     * Next placement to use, 1 to 3. It is shared by all holders, so placements rotate in request
     * order across the grid.
     */
    private int nextPlacementIndex = 1;
    /**
     * Set by any ad error and cleared by any ad success. While it is set, getItemViewType reports
     * no ad slots, which also shifts the position-to-entry mapping.
     */
    private boolean adLoadFailed = false;
    private boolean showAds;
    /**
     * Time of the last ad request for each adapter position. Entries stay for the adapter's life,
     * so a reused position reads the earlier time.
     */
    private HashMap<Integer, Long> lastAdLoadTimes = new HashMap<Integer, Long>();

    public ExploreGridAdapter(Context context, List<Entry> items, int type) {
        this.context = context;
        this.items = items;
        this.callType = type;
        allItems = new ArrayList<Entry>();
        allItems.addAll(items);

        // Without a context, showAds keeps its default of false.
        if (context != null) {
            showAds = CIApplication.getInstance(context.getApplicationContext()).isShowAds();
            Bundle bundle = new Bundle();
            bundle.putBoolean("showAds", false);
            // The value read back from this bundle replaces the one taken from the application
            // object, so it alone decides showAds.
            showAds = Calldorado.b(context, bundle).getBoolean("showAds");
        }
    }

    /**
     * Has side effects: it recomputes ratio. onBindViewHolder calls
     * it again for the position being bound.
     */
    @Override
    public int getItemViewType(int position) {
        // Row height in dp of one grid card; only the screen-to-row ratio computed below is used.
        float rowHeightDp = 193;
        Log.d("rowHeightDp", "RowHeightDp" + rowHeightDp);
        // Nonzero at any real density, so it serves only as the guard before the division.
        float rowHeightPx = pxToDp(rowHeightDp, context);
        Log.d("rowHeightPx", "RowHeightPx" + rowHeightPx);
        float screenHeightPx = getScreenHeight();
        Log.d("screenHeightPx", "screenHeightPx" + screenHeightPx);
        // Converts the pixel height to dp: for example, 1920 px at densityDpi 480 gives 640 dp.
        screenHeightPx = Math.round(pxToDp(screenHeightPx, context));
        Log.d("screenHeightDp", "screenHeightDp" + screenHeightPx);

        if (rowHeightPx != 0) {
            // For example, 640 / 193 ≈ 3.32, so ceil gives 4 rows and ad slots fall every 8
            // positions.
            ratio = screenHeightPx / rowHeightDp;
            Log.d("Ratio", "ratio" + ratio);
            Log.d("MathRatio", "ratio" + Math.round(ratio));
        }

        // Ad slots: position 1 and every (2 * rows per screen) positions, unless an ad failed to load
        if (position != 0 && (position % ((int) Math.ceil(ratio) * 2)) == 0 &&
                !adLoadFailed && position != ratio || position == 1 && !adLoadFailed) {

            // Because && binds tighter than ||, position 1 is an ad slot on its own terms. Any
            // other nonzero multiple of the spacing is also one, unless it equals ratio exactly;
            // with a spacing of 8 the slots are 1, 8, 16, 24 and so on. With ads off, every
            // position is an entry, so getItemCount equals the list size.
            if (showAds) {

                return 2;
            } else {
                return 1;
            }
        } else {
            return 1;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types share one layout, and the type only decides which parts are shown.
        // Holders are recycled per view type, so this setup is done once here rather than on every
        // bind.
        View itemView = LayoutInflater.from(context).inflate(R.layout.explore_grid_item, parent, false);

        final ExploreGridViewHolder holder = new ExploreGridViewHolder(itemView);

        Log.d(logTag, "shouldShowAds: " + showAds);

        if (viewType == 2) {

            // An ad card starts with a spinner and hides the entry parts until onAdLoaded fills
            // it.
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.initialText.setVisibility(View.INVISIBLE);
            holder.image.setVisibility(View.INVISIBLE);
            holder.adButton.setVisibility(View.VISIBLE);
            holder.adIcon.setVisibility(View.VISIBLE);
            holder.adBottomWrapper.setVisibility(View.VISIBLE);
            holder.ratingBar.setVisibility(View.GONE);
            holder.callButton.setVisibility(View.GONE);
            holder.typeImage.setVisibility(View.GONE);
            holder.typeText.setText(context.getString(R.string.cia_sponsored));

        } else {
            holder.wrapper.setVisibility(View.VISIBLE);
            holder.callButton.setVisibility(View.VISIBLE);
            holder.adBottomWrapper.setVisibility(View.GONE);
            holder.adIcon.setVisibility(View.GONE);
            holder.ratingBar.setVisibility(View.GONE);
            holder.adButton.setVisibility(View.GONE);

            // The position is read at click time because filtering, or ad slots appearing and
            // vanishing, can shift positions after the holder was created.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (profileClickListener != null) {
                        int position = holder.getAdapterPosition();
                        // NO_POSITION is returned when the holder's item was removed or a full
                        // refresh is pending, and the click is then dropped.
                        if (position != RecyclerView.NO_POSITION) {
                            profileClickListener.onProfileClicked(position, getItem(position).getPhone());
                        }
                    }
                }
            });

            holder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        CallHelper.startCall(context, getItem(position).getPhone());
                    }
                }
            });
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

        // Fetched for ad positions too (the entry before the slot), though only the entry branch
        // uses it.
        final Entry item = getItem(position);
        ExploreGridViewHolder holder = (ExploreGridViewHolder) viewHolder;
        int itemViewType = getItemViewType(position);

        if (itemViewType == 1) {
            // The entry id is cast to int to serve as the view id, so ids beyond int range wrap.
            viewHolder.itemView.setId((int) item.getId());
            String name = "", lastName = "";
            if (!TextUtils.isEmpty(item.getName())) {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.itemView.setEnabled(true);
                holder.callButton.setEnabled(true);
                // Keeps only the first and last word: "Ana Maria Lopez" shows as "Ana Lopez", and
                // a single word "Ana" shows as "Ana " with an empty last name. Both values feed
                // the initials further down.
                String[] items = item.getName().split(" ");
                for (int i = 0; i < items.length; i++) {
                    if (items.length == 1) {
                        name = items[0];
                        lastName = "";
                    } else {
                        name = items[0];
                        lastName = items[items.length - 1];
                    }
                }
                String displayedName = (!TextUtils.isEmpty(name) ? name : "") + " " + (!TextUtils.isEmpty(lastName) ? lastName : "");
                holder.nameText.setText(displayedName);
            } else if (item.getPhone() != null) {
                // An empty, "-1" or "-2" number shows the public-profile label, with the card and
                // call button disabled.
                if (item.getPhone().isEmpty() || item.getPhone().equals("-1") || item.getPhone().equals("-2")) {
                    holder.nameText.setText(R.string.ax_profile_public);
                    holder.itemView.setEnabled(false);
                    holder.callButton.setEnabled(false);
                } else {
                    holder.nameText.setText(item.getPhone());
                    holder.itemView.setEnabled(true);
                    holder.callButton.setEnabled(true);
                }
            }

            // isRead marks that the contact photo lookup has already been tried, so the contacts
            // provider is queried at most once per entry object.
            if (!item.isRead()) {
                item.setRead(true);
                if (TextUtils.isEmpty(item.getImageUrl())) {
                    try {
                        ContactLookup contact = ContactProvider.getInstance().getContactByPhone(context, item.getPhone());
                        if (contact != null) {
                            // The stream is opened only to test whether a photo exists. If one
                            // does, the contact URI itself becomes the image URL that Picasso
                            // loads; an empty string records that there is none.
                            Uri contUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getId());
                            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contUri);
                            if (input != null) {
                                item.setImageUrl(contUri.toString());
                                input.close();
                            }
                            else item.setImageUrl("");
                        }
                    } catch (Exception e) {
                        // Any lookup failure is printed, and the entry keeps no image and falls
                        // back to initials.
                        e.printStackTrace();
                    }
                }
            }


            if (item.getImageUrl() != null && !TextUtils.isEmpty(item.getImageUrl())) {
                holder.image.setVisibility(View.VISIBLE);
                holder.initialText.setVisibility(View.INVISIBLE);
                // Both sides are resized to the same dimen, so the image is square at
                // explore_grid_image_size.
                Picasso.with(context).load(item.getImageUrl()).resize(context.getResources().getDimensionPixelSize(R.dimen.explore_grid_image_size), context.getResources().getDimensionPixelSize(R.dimen.explore_grid_image_size)).into(holder.image);

            } else {
                holder.image.setVisibility(View.INVISIBLE);
                holder.initialText.setVisibility(View.VISIBLE);
                if (item.getName() != null && !TextUtils.isEmpty(item.getName())) {
                    // Initials come from the words split above: "Ana Lopez" gives "AL" and "Ana"
                    // gives "A". The English locale keeps upper-casing independent of the device
                    // language.
                    if (name.length() > 0 && lastName.length() > 0) {
                        holder.initialText.setText(name.substring(0, 1).toUpperCase(Locale.ENGLISH) + lastName.substring(0, 1).toUpperCase(Locale.ENGLISH));
                    } else if (name.length() > 0) {
                        holder.initialText.setText(name.substring(0, 1).toUpperCase(Locale.ENGLISH));
                    }
                } else {
                    holder.initialText.setText("?");
                }
                // The circle color is looked up by adapter position rather than by entry.
                Drawable background = holder.initialText.getBackground();
                if (background instanceof GradientDrawable) {
                    ((GradientDrawable) background).setColor(CachedSearch.getContactColor(context, position));
                } else if (background instanceof ColorDrawable) {
                    ((ColorDrawable) background).setColor(CachedSearch.getContactColor(context, position));
                }

            }
            holder.typeText.setText(DeviceUtils.formatDateTime(item.getDate()));
            // The adapter-wide callType picks one icon for every card, and -1 stands for text
            // messages. Any other callType makes each card use its own entry's type in the same
            // way.
            if (callType == CallLog.Calls.INCOMING_TYPE) {
                holder.typeImage.setImageResource(R.drawable.ic_call_in);
            } else if (callType == CallLog.Calls.OUTGOING_TYPE) {
                holder.typeImage.setImageResource(R.drawable.ic_call_out);
            } else if (callType == CallLog.Calls.MISSED_TYPE) {
                holder.typeImage.setImageResource(R.drawable.ic_call_missed);
            } else if (callType == -1) {
                holder.typeImage.setImageResource(R.drawable.ic_text_message);
            } else {
                holder.typeText.setText(DeviceUtils.formatDateTime(item.getDate()));
                if (item.getType() == CallLog.Calls.INCOMING_TYPE) {
                    holder.typeImage.setImageResource(R.drawable.ic_call_in);
                } else if (item.getType() == CallLog.Calls.OUTGOING_TYPE) {
                    holder.typeImage.setImageResource(R.drawable.ic_call_out);
                } else if (item.getType() == CallLog.Calls.MISSED_TYPE) {
                    holder.typeImage.setImageResource(R.drawable.ic_call_missed);
                } else if (item.getType() == -1) {
                    holder.typeImage.setImageResource(R.drawable.ic_text_message);
                }
            }
        } else {

            // These colors are set on every ad bind. Holders of this type are never bound as
            // entries, so entry cards keep their own colors.
            holder.mainCard.setBackgroundColor(context.getResources().getColor(R.color.list_bg_ad));
            holder.typeText.setTextColor(context.getResources().getColor(R.color.turquise_txt));
            holder.adButton.setTextColor(context.getResources().getColor(R.color.turquise_txt));

            holder.typeImage.setVisibility(View.VISIBLE);
            holder.typeImage.setVisibility(View.VISIBLE);

            // Within 30 seconds of the last request for this position, a holder that made that
            // request keeps what it already shows. The timestamp is taken when the request starts,
            // not when the ad arrives.
            if (shouldLoadNewBanner(position) || !Integer.valueOf(position).equals(holder.itemView.getTag())) {
                holder.initialText.setVisibility(View.INVISIBLE);
                // The tag records which position this holder last requested an ad for, so a holder
                // recycled to another position always loads again.
                holder.itemView.setTag(position);
                loadNativeAd(holder);
                lastAdLoadTimes.put(position, System.currentTimeMillis());
            }
        }
    }

    /**
     * Returns true when this position has no recorded request or at least 30 000 ms have passed.
     * For example, a request at 0 s blocks a reload at 12 s but allows one at 30 s.
     */
    private boolean shouldLoadNewBanner(int position) {

        boolean newBannerLoad = true;

        if (lastAdLoadTimes.containsKey(position)) {
            if ((System.currentTimeMillis() - lastAdLoadTimes.get(position)) >= 30 * 1000) {
                Logger.logDebug(logTag, "shouldLoadNewBanner Load new with key");
                newBannerLoad = true;
            } else {
                Logger.logDebug(logTag, "shouldLoadNewBanner Don't Load new ");
                newBannerLoad = false;
            }
        } else {
            Logger.logDebug(logTag, " shouldLoadNewBanner Load new without key");
            newBannerLoad = true;
        }

        return newBannerLoad;

    }

    private void loadNativeAd(final ExploreGridViewHolder viewHolder) {

        String placementId = placementIdFallback;

        // The shared counter wraps before use, so requests cycle through placements 1, 2, 3, 1 and
        // so on.
        if (nextPlacementIndex == 4) {
            nextPlacementIndex = 1;
        }

        switch (nextPlacementIndex) {
            case 1:
                placementId = placementId1;
                break;
            case 2:
                placementId = placementId2;
                break;
            case 3:
                placementId = placementId3;
                break;
            default:
                placementId = placementIdFallback;
        }

        nextPlacementIndex++;

        final NativeAd nativeAd = new NativeAd(context, placementId);
        // A recycled holder releases its previous ad before taking the new one, so only the newest
        // request is tied to its views.
        if (viewHolder.nativeAd != null) {
            viewHolder.nativeAd.unregisterView();
            viewHolder.nativeAd.destroy();
        }
        // onAdLoaded compares against this field to ignore an older request that finishes after
        // the holder has moved on.
        viewHolder.nativeAd = nativeAd;

        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Logger.logDebug("Explore", "Ad error message: " + adError.getErrorMessage() + " code " + adError.getErrorCode());

                // Ad slots are disabled for all positions, then the whole grid is redrawn without
                // them.
                adLoadFailed = true;
                notifyDataSetChanged();

                // The error is reported as a custom event only when Fabric has been initialized.
                if (Fabric.isInitialized()) {
                    Answers.getInstance().logCustom(new CustomEvent("ExplorerGridAdapter, Ad error message: " + adError.getErrorMessage() + " code " + adError.getErrorCode()));
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.logDebug("Explore", "Ad success: " + ad);
                if (viewHolder.nativeAd != nativeAd) {
                    return;
                }
                String adText = nativeAd.getAdvertiserName();
                Logger.logDebug(logTag, "adText " + adText);
                Logger.logDebug(logTag, "charCount " + adText.length());

                // Names over 20 chars go to the font-fitting view, cut to 20 chars plus "...".
                // Names longer than 22 keep their first 23 chars, and names of 21 or 22 are padded
                // with dots to 23; truncateText then replaces the last 3 chars with "...". A
                // 21-char name therefore loses its last char. Names of 20 chars or fewer show
                // whole in nameText.
                if (adText.length() > 22) {
                    viewHolder.nameText.setVisibility(View.GONE);
                    viewHolder.adNameText.setVisibility(View.VISIBLE);
                    String text = adText.substring(0, Math.min(adText.length(), 23));
                    String newText = truncateText(text);
                    Logger.logDebug(logTag, "newTest " + newText);
                    viewHolder.adNameText.setText(newText);

                } else if (adText.length() == 21) {
                    viewHolder.nameText.setVisibility(View.GONE);
                    viewHolder.adNameText.setVisibility(View.VISIBLE);
                    String text = adText + "..";
                    text = text.substring(0, Math.min(text.length(), 23));
                    String newText = truncateText(text);
                    Logger.logDebug(logTag, "newTest " + newText);
                    viewHolder.adNameText.setText(newText);

                } else if (adText.length() == 22) {
                    viewHolder.nameText.setVisibility(View.GONE);
                    viewHolder.adNameText.setVisibility(View.VISIBLE);
                    String text = adText + ".";
                    text = text.substring(0, Math.min(text.length(), 23));
                    String newText = truncateText(text);
                    Logger.logDebug(logTag, "newTest " + newText);
                    viewHolder.adNameText.setText(newText);

                } else {
                    viewHolder.nameText.setVisibility(View.VISIBLE);
                    viewHolder.adNameText.setVisibility(View.GONE);
                    viewHolder.nameText.setText(adText);
                }

                // A success clears the failure flag. No redraw is requested here, so ad slots come
                // back on the next pass that recomputes view types.
                adLoadFailed = false;
                viewHolder.adButton.setText(nativeAd.getAdCallToAction());
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.initialText.setVisibility(View.VISIBLE);
                viewHolder.image.setVisibility(View.VISIBLE);

                // A fresh MediaView is made for each load and kept in the shared field, replacing
                // the one from the previous load.
                mediaView = new MediaView(context);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                mediaView.setLayoutParams(layoutParams);

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(viewHolder.adIcon);
                clickableViews.add(viewHolder.nameText);
                clickableViews.add(viewHolder.adNameText);
                clickableViews.add(viewHolder.adButton);

                // Registers the whole card, with the four ad views as clickable and the ad icon
                // view as the icon target.
                nativeAd.registerViewForInteraction(viewHolder.itemView, mediaView, viewHolder.adIcon, Arrays.asList(new View[]{viewHolder.adIcon, viewHolder.nameText, viewHolder.adNameText, viewHolder.adButton}));

                // Add the AdChoices icon
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                viewHolder.adChoicesContainer.setVisibility(View.VISIBLE);
                // The AdChoices view replaces any earlier one each time an ad loads into this holder.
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

        // Starts the asynchronous request; the listener above handles its outcome.
        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }

    /**
     * Rebuilds items in place from allItems and redraws; an empty query restores every entry.
     */
    public void filter(String text) {

        items.clear();

        if (text.isEmpty()) {
            items.addAll(allItems);
        } else {

            for (Entry item : allItems) {
                Log.d(logTag, "PhoneNumber" + item.getPhone());
                // Keeps only digits and dots: "+1 (555) 123-4567" becomes "15551234567", so the
                // query "5551" matches but "555 1" does not.
                String shortNumber = item.getPhone() != null ? item.getPhone().replaceAll("[^0-9.]", "") : "";
                Log.d(logTag, "ShortPhoneNumber" + shortNumber);

                if (item.getName() != null) {
                    // Name matching ignores case, using the default locale.
                    if (item.getName().toLowerCase().contains(text.toLowerCase())) {
                        // The contains check keeps an entry matched by both name and number from
                        // being added twice.
                        if (!items.contains(item)) {
                            items.add(item);
                        }
                    }
                } else {
                    Log.d(logTag, "Entry has no name");
                }

                if (item.getPhone() != null) {
                    if (shortNumber.contains(text.toLowerCase())) {
                        if (!items.contains(item)) {
                            items.add(item);
                        }
                    }
                } else {
                    Log.d(logTag, "Entry has no number");
                }

            }
        }

        notifyDataSetChanged();
    }


    /**
     * Every entry gets its own card, and each ad slot before the last entry adds one card more.
     */
    @Override
    public int getItemCount() {
        // The loop bound grows with count, so slots that fall among the added positions are
        // counted too. For example, 10 entries with a spacing of 8 find slots at 1 and 8, giving
        // 12.
        int count = items.size();
        for (int i = 1; i < count; i++) {
            if (getItemViewType(i) == 2) {
                count++;
            }
        }
        return count;
    }

    /**
     * The entry shown at an adapter position: the position less the ad slots up to it.
     */
    public Entry getItem(int position) {
        // An ad position counts itself, so it maps to the entry just before it. With slots at 1
        // and 8, position 1 gives index 0, position 8 gives 6 and position 9 gives 7. Each call
        // walks every earlier position and calls getItemViewType for each one.
        int index = position;
        for (int i = 1; i <= position; i++) {
            if (getItemViewType(i) == 2) {
                index--;
            }
        }
        return items.get(index);
    }

    public void setOnProfileClickListener(ProfileClickListener listener) {
        this.profileClickListener = listener;
    }


    /**
     * Caches the views of the shared card layout once. nativeAd is the ad this holder currently
     * shows or is waiting for.
     */
    public static class ExploreGridViewHolder extends RecyclerView.ViewHolder {
        CardView mainCard;
        FrameLayout wrapper;
        ImageView image;
        TextView initialText;
        TextView nameText;
        FontFitTextView adNameText;
        TextView typeText;
        ImageView typeImage;
        ImageButton callButton;
        ProgressBar progressBar;
        RelativeLayout adBottomWrapper;
        AdIconView adIcon;
        RatingBar ratingBar;
        Button adButton;
        FrameLayout adChoicesContainer;
        NativeAd nativeAd;

        public ExploreGridViewHolder(View itemView) {
            super(itemView);
            mainCard = (CardView) itemView.findViewById(R.id.exploreGridItemMain);
            adNameText = (FontFitTextView) itemView.findViewById(R.id.exploreGridItemNameAds);
            wrapper = (FrameLayout) itemView.findViewById(R.id.exploreGridItemWrapper);
            image = (ImageView) itemView.findViewById(R.id.exploreGridItemImage);
            initialText = (TextView) itemView.findViewById(R.id.exploreGridItemInitialTextView);
            nameText = (TextView) itemView.findViewById(R.id.exploreGridItemName);
            typeImage = (ImageView) itemView.findViewById(R.id.exploreGridItemTypeImage);
            typeText = (TextView) itemView.findViewById(R.id.exploreGridItemType);
            callButton = (ImageButton) itemView.findViewById(R.id.exploreGridItemCallButton);
            progressBar = (ProgressBar) itemView.findViewById(R.id.exploreGridItemPb);
            adBottomWrapper = (RelativeLayout) itemView.findViewById(R.id.exploreGridBottomAdWrapper);
            adIcon = (AdIconView) itemView.findViewById(R.id.exploreGridItemAdImage);
            ratingBar = (RatingBar) itemView.findViewById(R.id.exploreGridItemRating);
            adButton = (Button) itemView.findViewById(R.id.exploreGridItemAdButton);
            adChoicesContainer = (FrameLayout) itemView.findViewById(R.id.exploreGridItemAdChoicesFl);
        }
    }

    /**
     * Height in pixels of the default display, as reported by Display.getSize.
     */
    public int getScreenHeight() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        return height;
    }

    /**
     * Divides by the density in units of 160 dpi: at densityDpi 320, 193 gives 96.5.
     */
    public static float pxToDp(float px, Context context) {
        float dpi = (float) context.getResources().getDisplayMetrics().densityDpi;
        float dp = px / (dpi / 160);
        return dp;
    }

    /**
     * Replaces the last three chars with "..." and keeps the length the same: "abcdef" becomes
     * "abc...". An input under 3 chars gets a fixed message string back instead; onAdLoaded always
     * passes 23 chars.
     */
    public static String truncateText(String originalString) {
        int length = originalString.length();
        if (length < 3) {
            return "Error: The provided string is not greater than four characters long.";
        }
        String truncatedString = originalString.substring(0, length - 3) + "...";
        return truncatedString;
    }
}
