// Stand-in for Google Play services (an outside SDK, not rebuilt here): the API client types that
// the login screen names. Nothing builds a client, so only the called members are here.
package com.google.android.gms.common.api;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {
	public abstract boolean isConnecting();

	public abstract boolean isConnected();

	public abstract void connect();

	public interface ConnectionCallbacks {
		void onConnected(Bundle bundle);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
