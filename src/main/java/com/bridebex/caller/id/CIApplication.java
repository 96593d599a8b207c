package com.bridebex.caller.id;

import android.app.Application;

/**
 * The application: holds the app-wide stores and settings.
 */
public class CIApplication extends Application {
}
