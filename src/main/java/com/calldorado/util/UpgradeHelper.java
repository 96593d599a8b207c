package com.calldorado.util;

import android.content.Context;

import com.zentarel.Logger;

/** The steps after the app was updated: the server is told the new version with a config request. */
public class UpgradeHelper {

	public static void handlePackageReplaced(Context context, String from) {
		Logger.logDebug("UpgradeHelper", "package replaced, from " + from);
		ChainUtils.sendCommand(context, ChainUtils.CONFIG_COMMAND);
	}
}
