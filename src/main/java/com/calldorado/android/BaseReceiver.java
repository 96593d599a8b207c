/*
 * Holds the last number a call was about and the latest reply objects handed to it. Only the
 * number can be read back here; the other fields are written through setters alone. loaded starts
 * as Boolean.FALSE and the others start as null, and no access is synchronized.
 */
package com.calldorado.android;

import com.calldorado.data.ConfigUpdate;
import com.calldorado.data.LoadResult;
import com.calldorado.data.ReceiverReply;

/** The SDK controller: the last number a call was about and the server's replies addressed to it. */
public class BaseReceiver {
	private String lastNumber;
	private ReceiverReply receiverReply;
	private LoadResult loadResult;
	private Boolean loaded = Boolean.FALSE;
	private ConfigUpdate configUpdate;

	public String getLastNumber() {
		return lastNumber;
	}

	public void setLastNumber(String lastNumber) {
		this.lastNumber = lastNumber;
	}

	public void setReceiverReply(ReceiverReply receiverReply) {
		this.receiverReply = receiverReply;
	}

	public void setLoadResult(LoadResult loadResult) {
		this.loadResult = loadResult;
	}

	public void setLoaded(Boolean loaded) {
		this.loaded = loaded;
	}

	public void setConfigUpdate(ConfigUpdate configUpdate) {
		this.configUpdate = configUpdate;
	}
}
