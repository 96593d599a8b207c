/*
 * Holds one call's data as plain fields that callers set as the call goes on and read afterwards.
 * Besides toString, only isTimedOut computes anything: it compares the stored end time with a time
 * the caller passes in.
 */
package app.broadcast;

import android.telephony.TelephonyManager;

/** The state of the current (or last) call, shared by the SDK's call handling. */
public class PhoneStateData {

	private boolean blocked;
	/**
	 * Starts as CALL_STATE_IDLE, the TelephonyManager value for no call, so a fresh object reads
	 * as idle until a state is set.
	 */
	private int callState = TelephonyManager.CALL_STATE_IDLE;
	private String phoneNumber;
	private String formattedNumber;
	private boolean incoming;
	/**
	 * Empty rather than null, so toString prints an empty value instead of null before any
	 * transition is set.
	 */
	private String lastStateTransition = "";
	private int intentCounter;
	private String callerName;
	private long callStartTime;
	private long callDuration;
	private boolean callCompleted;
	/**
	 * Zero means no end has been recorded; isTimedOut then reports false whatever the other times
	 * are.
	 */
	private long callEndTime;
	private boolean recording;

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public int getCallState() {
		return callState;
	}

	public void setCallState(int callState) {
		this.callState = callState;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/** The number as the server formatted it in its search result. */
	public String getFormattedNumber() {
		return formattedNumber;
	}

	public void setFormattedNumber(String formattedNumber) {
		this.formattedNumber = formattedNumber;
	}

	public boolean isIncoming() {
		return incoming;
	}

	public void setIncoming(boolean incoming) {
		this.incoming = incoming;
	}

	public String getLastStateTransition() {
		return lastStateTransition;
	}

	public void setLastStateTransition(String lastStateTransition) {
		this.lastStateTransition = lastStateTransition;
	}

	public int getIntentCounter() {
		return intentCounter;
	}

	public void setIntentCounter(int intentCounter) {
		this.intentCounter = intentCounter;
	}

	public String getCallerName() {
		return callerName;
	}

	public void setCallerName(String callerName) {
		this.callerName = callerName;
	}

	public long getCallStartTime() {
		return callStartTime;
	}

	public void setCallStartTime(long callStartTime) {
		this.callStartTime = callStartTime;
	}

	/** In seconds. */
	public long getCallDuration() {
		return callDuration;
	}

	public void setCallDuration(long callDuration) {
		this.callDuration = callDuration;
	}

	public boolean isCallCompleted() {
		return callCompleted;
	}

	public void setCallCompleted(boolean callCompleted) {
		this.callCompleted = callCompleted;
	}

	public long getCallEndTime() {
		return callEndTime;
	}

	public void setCallEndTime(long callEndTime) {
		this.callEndTime = callEndTime;
	}

	public boolean isRecording() {
		return recording;
	}

	public void setRecording(boolean recording) {
		this.recording = recording;
	}

	/** True when the call ended longer than timeout ms before now (the search answer came too late). */
	public boolean isTimedOut(long now, long timeout) {
		// Example: with callEndTime 10000 and timeout 5000, now 15000 gives 5000 > 5000, false,
		// while now 15001 gives true. The check is strictly greater, so a difference equal to the
		// timeout does not count.
		return callEndTime > 0 && now - callEndTime > timeout;
	}

	@Override
	public String toString() {
		return "PhoneStateData{number=" + phoneNumber + ", state=" + callState + ", incoming=" + incoming
				+ ", blocked=" + blocked + ", start=" + callStartTime + ", duration=" + callDuration
				+ ", completed=" + callCompleted + ", end=" + callEndTime + ", transition=" + lastStateTransition + "}";
	}
}
