/*
 * Sends a HEARTBEAT broadcast carrying this app's client id under "clid" to each package of the
 * list, addressed to that package alone; entries with no name and this app's own package are
 * skipped, so the app does not signal itself.
 */
package app.broadcast;

import android.content.Context;
import android.content.Intent;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.data.PackageEntry;
import com.calldorado.data.PackageList;

/** Tells the other apps of the server's package list that this app is alive (HEARTBEAT). */
public class PackageInfoLauncher {

	public static void launch(Context context, PackageList packageList) {
		String clid = CalldoradoApplication.getInstance(context).getClientConfig().getClientId();
		for (PackageEntry entry : packageList.getPackages()) {
			if (entry.getName() != null && !entry.getName().equals(context.getPackageName())) {
				Intent heartbeat = new Intent("com.calldorado.android.intent.HEARTBEAT");
				heartbeat.setPackage(entry.getName());
				heartbeat.putExtra("clid", clid);
				context.sendBroadcast(heartbeat);
			}
		}
	}
}
