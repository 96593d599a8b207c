package com.bridebex.caller.id.util_calldorado;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;
import com.calldorado.android.service.CalldoradoCommunicationService;
import com.zentarel.Base64Codec;
import com.zentarel.CipherUtil;
import com.zentarel.Logger;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the request that TunnelClient puts on its intent (the bundle of
 * TunnelRequests.createRequestBundle plus "jsonData" and "indentifier") to the server at "host" +
 * "method", and broadcasts the answer as CIA_PACKAGE with the same "indentifier" and either
 * "replyList" (the body the server sent: Base64 of IV and ciphertext, which TunnelClient opens) or
 * "errorString".
 * <p>
 * The request is a form POST: every other extra of the bundle as a field, and "data" = Base64 of
 * a random 16-byte IV followed by the command JSON ciphered with CipherUtil.encrypt under the same
 * transformation and key that open the reply.
 */
public class CIACommunicationService extends Service {
	private static final String TAG = "CIACommunicationService";
	private static final String CHANNEL_ID = "cia_communication";
	private static final int NOTIFICATION_ID = 4711;
	private int running;
	private int lastStartId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// TunnelClient starts this service with startForegroundService from Android O on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForeground(NOTIFICATION_ID, buildNotification());
		}
		synchronized (this) {
			lastStartId = startId;
		}
		final Bundle extras = intent == null ? null : intent.getExtras();
		if (extras == null) {
			stopWhenIdle();
			return START_NOT_STICKY;
		}
		synchronized (this) {
			running++;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					exchange(extras);
				} finally {
					synchronized (CIACommunicationService.this) {
						running--;
					}
					stopWhenIdle();
				}
			}
		}, TAG).start();
		return START_NOT_STICKY;
	}

	private void exchange(Bundle extras) {
		Intent reply = new Intent("CIA_PACKAGE");
		reply.setPackage(getPackageName());
		reply.putExtra("indentifier", extras.getString("indentifier"));
		try {
			reply.putExtra("replyList", post(extras));
		} catch (Exception e) {
			Logger.logError(TAG, "request failed: " + e);
			reply.putExtra("errorString", String.valueOf(e));
		}
		sendBroadcast(reply);
	}

	private String post(Bundle extras) throws IOException {
		String method = extras.getString("method");
		URL url = new URL(extras.getString("host") + (method == null ? "" : method));

		CIApplication app = CIApplication.getInstance(this);
		byte[] iv = CipherUtil.generateRandomBytes();
		byte[] data = CipherUtil.encrypt(extras.getString("jsonData", "").getBytes("UTF-8"), iv, app.getSecServicePass(), app.getSecServiceSalt());
		if (data == null) {
			throw new IOException("request not ciphered");
		}
		byte[] packet = new byte[iv.length + data.length];
		System.arraycopy(iv, 0, packet, 0, iv.length);
		System.arraycopy(data, 0, packet, iv.length, data.length);

		StringBuilder form = new StringBuilder();
		for (String key : extras.keySet()) {
			if (key.equals("host") || key.equals("method") || key.equals("jsonData") || key.equals("indentifier")) {
				continue;
			}
			Object value = extras.get(key);
			form.append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8")).append('&');
		}
		form.append("data=").append(URLEncoder.encode(Base64Codec.encode(packet), "UTF-8"));

		return CalldoradoCommunicationService.postForm(url, form.toString().getBytes("UTF-8"));
	}

	/**
	 * Stops once no request is running; a start that came in meanwhile (a newer start id) keeps
	 * it alive.
	 */
	private void stopWhenIdle() {
		int startId;
		synchronized (this) {
			if (running > 0) {
				return;
			}
			startId = lastStartId;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			stopForeground(STOP_FOREGROUND_REMOVE);
		} else {
			stopForeground(true);
		}
		stopSelf(startId);
	}

	private Notification buildNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		return new Notification.Builder(this, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_sys_upload)
				.setContentTitle(getString(R.string.app_name))
				.build();
	}
}
