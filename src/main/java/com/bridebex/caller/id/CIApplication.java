package com.bridebex.caller.id;

import android.app.Application;
import android.content.Context;

/**
 * The application: holds the app-wide stores and settings.
 */
public class CIApplication extends Application {
	private static CIApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static CIApplication getInstance(Context context) {
		return (CIApplication) context.getApplicationContext();
	}

	public static Context getAppContext() {
		return instance;
	}

	/**
	 * The cipher transformation of the server's replies (a setting; the replacement server is
	 * started with the same value).
	 */
	public String getSecServicePass() {
		return getSharedPreferences("adContainer", MODE_PRIVATE).getString("secServicePass", "AES/CBC/PKCS5Padding");
	}

	/**
	 * The AES key of the server's replies, 16, 24 or 32 characters (a setting, as above).
	 */
	public String getSecServiceSalt() {
		return getSharedPreferences("adContainer", MODE_PRIVATE).getString("secServiceSalt", "cia-tunnel-key16");
	}
}
