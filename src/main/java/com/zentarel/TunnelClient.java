/*
 * Sends one JSON request to CIACommunicationService through an Intent and waits for the broadcast
 * reply, which it decodes, decrypts and hands to a ReplyListener. communicate first registers a
 * receiver, then builds the request bundle with TunnelRequests, optionally points it at the proxy
 * host and path, and starts the service. The request id made once per instance travels under
 * "indentifier" and is checked on each broadcast, so replies carrying another id are ignored. The
 * receiver unregisters itself after handling a matching reply.
 */
package com.zentarel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.util_calldorado.CIACommunicationService;

import java.io.IOException;
import java.util.UUID;

import org.json.JSONObject;

public class TunnelClient {
	private BroadcastReceiver replyReceiver;
	private Context context;
	private ReplyListener listener;
	private TunnelClient self;
	/**
	 * Created once per instance and sent with every request; the receiver drops any broadcast
	 * whose id differs.
	 */
	private final String requestId = UUID.randomUUID().toString();
	/**
	 * Chooses between the hosts stored under "stagingHost" and "proxyHost"; the two host constants
	 * are only the defaults used when no setting is stored.
	 */
	private boolean useStaging = false;
	private final String stagingHost = "http://staging.proxy.example";
	private final String productionHost = "https://srv1.proxy.example";
	private final String proxyPath = "/proxy/cproxy";
	
	public TunnelClient(Context context, ReplyListener listener)
	{
		this.context = context;
		this.listener = listener;
		self = this;
	}
	
	/**
	 * A null context returns before anything is registered, so the listener is then never called.
	 * The receiver is registered before the service starts, so a reply cannot arrive with nobody
	 * listening. With proxy false the bundle keeps the "serverHost" address from
	 * createRequestBundle and carries no method.
	 */
	public void communicate(JSONObject json, boolean proxy){
		if(context == null){
			return;
		}
		registerReplyReceiver();
		
		Logger.logDebug("CIATunnel", "communicate");
		Bundle bundle = TunnelRequests.createRequestBundle(context, "tunnel");
		if (proxy) {
			bundle.putString("method", proxyPath);
			if (useStaging) {
				bundle.putString("host", TunnelRequests.getServerAddress(context, "stagingHost", stagingHost));
			} else {
				bundle.putString("host", TunnelRequests.getServerAddress(context, "proxyHost", productionHost));
			}
		}
		Logger.logDebug("CIATunnel", "json string: " + json.toString());
		Logger.logDebug("CIATunnel", "identifier string: " + requestId);
		bundle.putString("jsonData", json.toString());
		bundle.putString("indentifier", requestId);
		
		Intent intent = new Intent(context, CIACommunicationService.class);
		intent.putExtras(bundle);
		// From Android 8 on, startForegroundService is required to start a service from the
		// background, and the service must then move itself to the foreground shortly after.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		      context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
	}
	
	private void registerReplyReceiver() {
		replyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                	return;
                }
                
                String id = intent.getStringExtra("indentifier");
                if (!requestId.equals(id)) {
                	return;
                }
                // callback to result handler if any
                if(listener!=null) {
                	// The error code becomes 1 when the reply carries an errorString or when
                	// replyList is null or empty; a reply with both an errorString and text is
                	// still decrypted but reported with 1.
                	boolean error = false;
                	if (intent.getStringExtra("errorString") != null) {
                		error = true;
                	}
                	Logger.logDebug("CIATunnel", "Broadcastreceiver");
                	String reply = intent.getStringExtra("replyList");
                	Logger.logDebug("CIATunnel", "Reply from tunnelmanager before decrypt: " + reply);
                	if (reply != null && !reply.isEmpty()) {
                		try {
							// The reply text is encoded: its UTF-8 bytes go through
							// Base64Codec.decode, then CipherUtil.decrypt with the pass and salt
							// from CIApplication. If this throws IOException, the still-encoded
							// text is passed on with the error flag unchanged.
							reply = CipherUtil.decrypt(Base64Codec.decode(reply.getBytes("UTF-8")), CIApplication.getInstance(context).getSecServicePass(), CIApplication.getInstance(context).getSecServiceSalt());
							Logger.logDebug("CIATunnel", "Reply from tunnelmanager after decrypt: " + reply);
						} catch (IOException e) {
							e.printStackTrace();
						}
                	} else {
                		error = true;
                	}
                	
                	// 1 for an error, 0 otherwise.
                	listener.onReply(reply, ((error)? 1 : 0));
                }
                
                // unregister this
                context.unregisterReceiver(this);
            }
        };
        IntentFilter filter = new IntentFilter();
        // Must match the action the communication service broadcasts, or replies never reach this
        // receiver.
        filter.addAction("CIA_PACKAGE");
        if(context!=null) {
        	// From Android 14 on, a receiver registered at run time must say whether other apps
        	// may reach it; the reply comes from this app's own service.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        		context.getApplicationContext().registerReceiver(replyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        	} else {
        		context.getApplicationContext().registerReceiver(replyReceiver, filter);
        	}
        }
	}
}
