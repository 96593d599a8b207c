package app.broadcast;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.calldorado.util.OverlayPermissionUtils;

/**
 * Per-call helper of the caller-ID SDK: reads the finished call from the call log, and keeps the
 * call-recording switch and the last caller's number and name.
 */
public class SearchManager2 {

	private static SearchManager2 instance;

	private final Context context;
	private boolean recordingEnabled;
	private String callerNumber;
	private String callerName;

	private SearchManager2(Context context) {
		this.context = context;
	}

	public static synchronized SearchManager2 getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new SearchManager2(context.getApplicationContext());
		}
		return instance;
	}

	/** Forgets the last caller before a new intent is handled. */
	public void prepare() {
		callerNumber = null;
		callerName = null;
	}

	/**
	 * Reads the newest call-log row of the call's number on a background thread, stores its
	 * duration (seconds) and whether it was answered in the call state, then calls back.
	 */
	public void readCallLog(final PhoneStateData phoneStateData, final CallbackListener listener) {
		new Thread("readCallLog") {
			@Override
			public void run() {
				Cursor cursor = null;
				try {
					cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
							new String[]{CallLog.Calls.DURATION}, CallLog.Calls.NUMBER + " = ?",
							new String[]{String.valueOf(phoneStateData.getPhoneNumber())}, CallLog.Calls.DATE + " DESC");
					if (cursor != null && cursor.moveToFirst()) {
						long duration = cursor.getLong(0);
						phoneStateData.setCallDuration(duration);
						phoneStateData.setCallCompleted(duration > 0);
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				listener.onComplete();
			}
		}.start();
	}

	public void setRecording(boolean recordingEnabled) {
		this.recordingEnabled = recordingEnabled;
	}

	public boolean isRecordingEnabled() {
		return recordingEnabled;
	}

	public boolean hasRecordingPermission() {
		return OverlayPermissionUtils.hasPermission(context, Manifest.permission.RECORD_AUDIO);
	}

	public boolean isRecorderAvailable() {
		return context.getPackageManager().hasSystemFeature("android.hardware.microphone");
	}

	public void setCallerInfo(String number, String name) {
		callerNumber = number;
		callerName = name;
	}
}
