/*
 * Open-link action that opens its stored URI as given, unlike the variant that unwraps a link
 * query parameter, and only logs when opening fails.
 */
package com.facebook.ads.internal.a;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class k extends b {
    private static final String d = k.class.getSimpleName();
    private final Uri e;

    public k(Context context, com.facebook.ads.internal.m.c_2 client, String identifier, Uri uri) {
        super(context, client, identifier);
        this.e = uri;
    }

    @Override
    public com.facebook.ads.internal.j.a.a_2 a() {
        return com.facebook.ads.internal.j.a.a_2.OPEN_LINK;
    }

    @Override
    public void b() {
        try {
            // Logs the full target URI at warning level before every attempt.
            Log.w("REDIRECTACTION: ", this.e.toString());
            com.facebook.ads.internal.q.c.g.a(new com.facebook.ads.internal.q.c.g(), a_4, this.e, c);
        } catch (Exception ex) {
            // The exception is logged and swallowed, so callers get no signal that the link did
            // not open.
            Log.d(d, "Failed to open link url: " + this.e.toString(), ex);
        }
    }
}
