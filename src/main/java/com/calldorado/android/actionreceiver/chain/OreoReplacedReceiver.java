/*
 * Reacts to this app's own package being replaced, but only on Android O or later with a target
 * SDK of at least 26, and hands the work to UpgradeHelper.handlePackageReplaced.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zentarel.Logger;
import com.calldorado.util.NetworkUtils;
import com.calldorado.util.UpgradeHelper;

public class OreoReplacedReceiver extends BroadcastReceiver{
	
	public static final String TAG = OreoReplacedReceiver.class.getSimpleName();


	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
			// Both conditions must hold; on older devices or older targets the broadcast is
			// ignored silently.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && NetworkUtils.getTargetSdkVersion(context) >= 26){
				Logger.logDebug(TAG, "Running!");
				UpgradeHelper.handlePackageReplaced(context, TAG);
			}
		}
	}

}
