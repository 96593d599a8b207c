package com.calldorado.android.ad;

import com.calldorado.android.ClientConfig;

/**
 * Stand-in for the SDK's ad loader, which the config reply resets and restarts; ad serving is not
 * rebuilt here, so it loads nothing.
 */
public class AdLoader {

	public void reset() {
	}

	public void clearQueue() {
	}

	public void setConfig(ClientConfig config) {
	}

	public void start() {
	}
}
