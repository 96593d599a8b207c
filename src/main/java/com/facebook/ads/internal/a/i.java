/*
 * Open-link action that takes its real target from the link query parameter of its URI, tries to
 * open it, and then reports completion with its extra data and any failure.
 */
package com.facebook.ads.internal.a;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.Map;

class i extends h {
    private static final String e = i.class.getSimpleName();
    private final Uri f;
    private final Map<String, String> g_3;

    i(Context context, com.facebook.ads.internal.m.c_2 client, String identifier, Uri uri, Map<String, String> extraData, l listener) {
        super(context, client, identifier, listener);
        this.f = uri;
        this.g_3 = extraData;
    }

    @Override
    public com.facebook.ads.internal.j.a.a_2 a() {
        return com.facebook.ads.internal.j.a.a_2.OPEN_LINK;
    }

    @Override
    void e() {
        a failure = null;
        try {
            // Without a link parameter, Uri.parse receives null and throws, which lands in the
            // catch and is reported as CANNOT_OPEN.
            com.facebook.ads.internal.q.c.g.a(new com.facebook.ads.internal.q.c.g(), a_4,
                    Uri.parse(this.f.getQueryParameter("link")), c);
        } catch (Exception ex) {
            Log.d(e, "Failed to open link url: " + this.f.toString(), ex);
            failure = a.CANNOT_OPEN;
        }
        // Runs on success and on failure; failure stays null when the link opened.
        a(this.g_3, failure);
    }
}
