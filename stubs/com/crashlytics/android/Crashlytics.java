/*
 * Stand-in for Crashlytics (an outside crash-report service): a Kit that Fabric.with takes; it reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
