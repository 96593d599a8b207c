/*
 * Turns a server reply into a BannerResponse holding a re-engagement id and a list of ReEngagement
 * entries, each built by ReEngagement.fromJson with that id. The list is filled only when the
 * reply reports success, and equality and hashing depend on the list alone.
 */
package com.calldorado.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BannerResponse implements Serializable {
    private static final long serialVersionUID = 1620672609955364060L;
    private String reId;
    private ArrayList<ReEngagement> urls;

    public BannerResponse() {
        this.urls = new ArrayList();
        // Default id for a directly built instance; fromJson always overwrites it, with an empty
        // string when the reid key is absent.
        this.reId = "0";
    }

    public final List<ReEngagement> getUrls() {
        return this.urls;
    }

    public final String getReId() {
        return this.reId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // reId takes no part, so two responses with equal lists but different ids are equal, in
        // line with hashCode.
        if (this.urls.equals(((BannerResponse) obj).urls)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.urls.hashCode();
    }

    public static BannerResponse fromJson(JSONObject json) {
        int i;
        JSONArray bannerArray;
        String reid;
        try {
            i = json.getInt("ret");
        } catch (JSONException e) {
            i = -1;
        }
        try {
            reid = json.getString("reid");
        } catch (JSONException e) {
            reid = "";
        }
        BannerResponse bannerResponse = new BannerResponse();
        bannerResponse.reId = reid;
        // Banners are read only when ret is 0 and the id is non-empty: ret 0 with reid "7" parses
        // them, while a missing ret (-1) or a missing reid ("") leaves the list empty.
        if (!(i != 0 || reid.isEmpty())) {
            try {
                // A missing banner key or a bad element throws into the empty catch below; entries
                // added before the failure are kept.
                bannerArray = json.getJSONArray("banner");
                if (bannerArray != null && bannerArray.length() > 0) {
                    for (int i2 = 0; i2 < bannerArray.length(); i2++) {
                        ReEngagement reEngagement = ReEngagement.fromJson(bannerArray.getJSONObject(i2), reid);
                        bannerResponse.urls.add(reEngagement);
                    }
                }
            } catch (JSONException e) {
            }
        }
        return bannerResponse;
    }
}
