package app.broadcast;

import android.content.Context;
import android.content.Intent;

import com.calldorado.android.service.DataUtilityService;

/** Starts the SDK's data-scraping service after the settings, the apps or the config changed. */
public class ScrapeLauncher {

	public static void launch(Context context) {
		launch(context, null);
	}

	public static void launch(Context context, String from) {
		Intent intent = new Intent(context, DataUtilityService.class);
		intent.putExtra("from", from);
		try {
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
