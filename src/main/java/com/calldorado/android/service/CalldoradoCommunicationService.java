package com.calldorado.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.calldorado.util.Base64Utils;
import com.calldorado.util.CryptoUtils;
import com.zentarel.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends one request of the caller-ID SDK (a bundle of ChainUtils.getBundle) to its server at
 * "host", and broadcasts COMM_END to the own package with "senderClidInit" (the request's client
 * id), "requestBundle" and either "replyList" (the server's body: Base64 of a 16-byte IV and the
 * AES ciphertext of the reply JSON) or "errorString".
 * <p>
 * The request is a form POST whose field "data" is Base64 of IV and ciphertext of
 * {"command":{"&lt;command&gt;":{every other extra of the bundle}}}.
 */
public class CalldoradoCommunicationService extends Service {
	private static final String TAG = "CalldoradoCommunicationService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final Bundle extras = intent == null ? null : intent.getExtras();
		if (extras == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				exchange(extras);
				stopSelf(startId);
			}
		}, TAG).start();
		return START_NOT_STICKY;
	}

	private void exchange(Bundle extras) {
		Intent reply = new Intent("com.calldorado.android.intent.COMM_END");
		reply.setPackage(getPackageName());
		reply.putExtra("senderClidInit", extras.getString("clid"));
		reply.putExtra("requestBundle", extras);
		try {
			reply.putExtra("replyList", post(extras));
		} catch (Exception e) {
			Logger.logError(TAG, "request failed: " + e);
			reply.putExtra("errorString", String.valueOf(e));
		}
		sendBroadcast(reply);
	}

	private String post(Bundle extras) throws IOException, JSONException {
		JSONObject body = new JSONObject();
		for (String key : extras.keySet()) {
			if (!key.equals("host") && !key.equals("command")) {
				body.put(key, extras.get(key));
			}
		}
		String request = new JSONObject().put("command", new JSONObject().put(extras.getString("command"), body)).toString();
		byte[] iv = CryptoUtils.generateIv();
		byte[] data = CryptoUtils.encrypt(request.getBytes("UTF-8"), iv);
		if (data == null) {
			throw new IOException("request not ciphered");
		}
		byte[] packet = new byte[iv.length + data.length];
		System.arraycopy(iv, 0, packet, 0, iv.length);
		System.arraycopy(data, 0, packet, iv.length, data.length);
		byte[] form = ("data=" + URLEncoder.encode(Base64Utils.encode(packet), "UTF-8")).getBytes("UTF-8");

		return postForm(new URL(extras.getString("host")), form);
	}

	/** Posts a form-encoded body and returns the reply body; any status but 200 is an error. */
	public static String postForm(URL url, byte[] form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form);
			out.close();
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				response.write(buffer, 0, n);
			}
			in.close();
			return response.toString("UTF-8").trim();
		} finally {
			connection.disconnect();
		}
	}
}
