/*
 * Stand-in for Fabric (an outside crash-report service): remembers that it was started, sends nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	private static volatile boolean initialized;

	public static void with(Context context, Kit... kits) {
		initialized = true;
	}

	public static boolean isInitialized() {
		return initialized;
	}
}
