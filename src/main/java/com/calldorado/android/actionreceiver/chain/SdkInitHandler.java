/*
 * Runs first-run initialisation when an INITSDK or power-connected broadcast arrives and
 * ClientConfig still reports a first run. With no stored install referrer, it connects to the
 * Install Referrer service and leaves initSdk to onInstallReferrerSetupFinished; otherwise, or if
 * connecting throws, initSdk runs at once. initSdk copies account, app and store ids and the wsf
 * flag from manifest meta-data into ClientConfig, marks it initialised, then creates a
 * PriorityBroadcaster or dispatches the intent. The constructor and initSdk both resolve the
 * package name reflectively through decodeString, so the static table must be filled first.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.RemoteException;

import app.broadcast.PriorityBroadcaster;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.GoogleSyncService;
import com.zentarel.Logger;
import com.calldorado.android.XMLAttributes;
import com.calldorado.data.SyncReply;
import com.calldorado.permissions.CalldoradoPermissionHandler;

public class SdkInitHandler extends IntentChainHandler implements InstallReferrerStateListener {

	private static byte[] encodedStrings = null;
	private static int encodedSeed;
	public static final String TAG = SdkInitHandler.class.getSimpleName();
	/**
	 * Kept as a field because the listener callback reads the referrer from the same client that
	 * connected.
	 */
	private InstallReferrerClient installReferrerClient;

    static {
        initEncodedStrings();

    }

    public SdkInitHandler(Context context) {
		super( context);

		// Constructing the handler stores the reflectively resolved string as ClientConfig's
		// package name; any failure propagates unchecked out of the constructor.
		try{

			ClientConfig clientConfig = application.getClientConfig();

			String packageName;
			try {
				byte classKey = encodedStrings[38];
				// This decodeString takes (indexSeed, lengthSeed, valueSeed) and reads this
				// class's own table.
				Class<?> reflectedClass = Class.forName(decodeString(classKey, classKey, (byte) (classKey + 1)));
				byte methodKey = (byte) (encodedStrings[8] - 1);
				packageName = (String) reflectedClass
						.getMethod(decodeString(methodKey, methodKey, encodedStrings[38]), (Class<?>[]) null)
						.invoke(context, (Object[]) null);
			}
			catch (Throwable th)
			{
				Throwable cause = th.getCause();
				if (cause != null) {
					throw cause;
				}
				throw th;
			}

			clientConfig.setPackageName(packageName);
		} catch (Throwable th){
			throw sneakyThrow(th);
		}

	}
	
	@Override
	public final void handleIntent(Intent intent){
		ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();

		// After the first run, these actions fail the isFirstRun check and fall through to
		// nextHandler.
		if((intent.getAction().equals("com.calldorado.android.intent.INITSDK") 
				|| intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) && clientConfig.isFirstRun()){
			Logger.logDebug(TAG, " processing intent from " + intent.getStringExtra("from"));
			currentIntent = intent;

			if(clientConfig.getInstallReferrer() == null){
				try{
					installReferrerClient = InstallReferrerClient.newBuilder(context).build();
					Logger.logInfo(TAG, "Connecting to InstallReferrer service");
					
					//initSdk() happens in onInstallReferrerSetupFinished
					installReferrerClient.startConnection(this);
				} catch (Exception e){
					e.printStackTrace();
					// On this fallback path, permissions are requested before initSdk, in the same
					// order as in the callback.
					if(!CalldoradoApplication.getInstance(context).hasPermissions()){
						CalldoradoPermissionHandler.handlePermissions(TAG);
					}

					initSdk();
				}
			}
			else{
				initSdk();
			}
		}
		else if(nextHandler != null){
			nextHandler.handleIntent(intent);
		}
	}
	
	private void initSdk(){
		try {
			ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();

			// The logged value is this time minus the recorded app start; a start recorded 300 ms
			// earlier logs 300.
			clientConfig.setInitReceiverTime(System.currentTimeMillis());

			Logger.logDebug("timing", "init receiver " + (clientConfig.getInitReceiverTime() - clientConfig.getAppStartTime()));

			Bundle metaData = null;
			try {
				PackageManager packageManager = context.getPackageManager();
				String packageName;
				try {
					byte classKey = encodedStrings[38];
					Class<?> reflectedClass = Class.forName(decodeString(classKey, classKey, (byte) (classKey + 1)));
					byte methodKey = (byte) (encodedStrings[8] - 1);
					packageName = (String) reflectedClass
							.getMethod(decodeString(methodKey, methodKey, encodedStrings[38]), (Class<?>[]) null)
							.invoke(context, (Object[]) null);
				} catch (Throwable throwable) {
					Throwable cause = throwable.getCause();
					if (cause != null)
					{
						throw cause;
					}
					throw throwable;
				}
				// The reflectively resolved string names the package whose manifest meta-data is
				// read.
				ApplicationInfo app = packageManager.getApplicationInfo(packageName,
						PackageManager.GET_META_DATA);
				metaData = app.metaData;

				String accountID = metaData.getString("com.calldorado.AccountId");
				String appID = metaData.getString("com.calldorado.AppId");
				String storeID = metaData.getString("com.calldorado.StoreId");
				boolean wsf = metaData.getBoolean("com.calldorado.wsf");
				metaData.getBoolean("showTopBar");
				if(accountID != null && !accountID.isEmpty()){
					application.getClientConfig().setAccountId(accountID);
				}
				else{
					// This IllegalStateException is caught by the generic catch below and only
					// printed, so initialisation continues.
					throw new IllegalStateException("Missing account id --- Acme init "
							+ "failed! Please refer to the integration guide at "
							+ "portal.acme.example.");
				}

				// AppId from meta-data only fills an unset config value; an id already stored is
				// kept.
				if(appID != null && application.getClientConfig().getAppId() == null){
					application.getClientConfig().setAppId(appID);
				}
				
				XMLAttributes.getInstance(context).update("");

				SyncReply syncReply = application.getClientConfig().getSyncReply();
				// A missing SyncReply counts as "0", and only an id other than "0" starts
				// GoogleSyncService.
				String syncValue = syncReply != null ? syncReply.getId() : "0";

				if(!syncValue.equals("0")){
					Intent syncIntent = new Intent(context, 
							GoogleSyncService.class);
					context.startService(syncIntent);
				}
				if(storeID != null && !storeID.isEmpty()){
					application.getClientConfig().setStoreId(storeID);
				}
				application.getClientConfig().setWsf(wsf);
				Logger.logDebug(TAG, "wsf=" + wsf);
			} catch (NameNotFoundException e) {
				Logger.logWarning(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
				// This throw is not caught by the sibling catch, so it escapes through the outer
				// catch and sneakyThrow.
				throw new IllegalStateException("Missing account id --- Acme init "
						+ "failed! Meta data can´t be found in the manifest, please "
						+ "refer to the integration guide at portal.acme.example.");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Also reached after any exception the generic catch swallowed, so the config is
			// marked initialised even when reading meta-data failed.
			clientConfig.setInitialized(true);

			// With no priority state, a PriorityBroadcaster is created with a null third argument;
			// otherwise dispatchIntent is called.
			if(application.getPriorityState(context) == null){
				new PriorityBroadcaster(context, TAG, null);
			}
			else{
				dispatchIntent();
			}
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}


	@Override
	public void onInstallReferrerSetupFinished(int responseCode)
	{
		ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();

		// If a referrer is already stored, the callback does nothing, including skipping initSdk.
		if(clientConfig.getInstallReferrer() == null)
		{
			// Every response code reaches the permission check and initSdk below; only 0 stores a
			// referrer.
			switch (responseCode) {
				case 0:
					// Connection established
					ReferrerDetails response = null;
					try
					{
						Logger.logDebug(TAG, "InstallReferrer service connected");
						response = installReferrerClient.getInstallReferrer();
						clientConfig.setInstallReferrer(response.getInstallReferrer());
						// The delay is now minus the recorded request time in ms; a request 450 ms
						// ago stores 450. A RemoteException leaves the referrer unset and skips
						// endConnection.
						clientConfig.setReferrerDelay(System.currentTimeMillis() - clientConfig.getReferrerRequestTime());
						Logger.logInfo(TAG, "InstallReferrer from API is " + response.getInstallReferrer());
						installReferrerClient.endConnection();
					} catch (RemoteException e)
					{
						e.printStackTrace();
					}
					break;

				case 2:
					// Feature not supported
					Logger.logError(TAG, "InstallReferrer not supported");
					break;

				case 3:
					// General errors caused by incorrect usage
					Logger.logError(TAG, "InstallReferrer - General errors caused by incorrect usage");
					break;
				case 1:
					// Connection couldn't be established
					Logger.logError(TAG, "Unable to connect to the referrer service");
					break;
				default:
					Logger.logError(TAG, "responseCode not found for InstallReferrer service");
					break;
			}

			if (!CalldoradoApplication.getInstance(context).hasPermissions())
			{
				CalldoradoPermissionHandler.handlePermissions(TAG);
			}

			initSdk();
		}
	}

	@Override
	public void onInstallReferrerServiceDisconnected() {
		// A disconnect is only logged; no reconnect is attempted.
		Logger.logInfo(TAG, "Disconnected from referrer service!");
	}

	// Decodes an obfuscated string from encodedStrings
	private static String decodeString(short indexSeed, short lengthSeed, short valueSeed) {
		// Length is 23 - lengthSeed*9, the first byte is 103 - valueSeed*6, and reading starts at
		// indexSeed*22+4. Each later byte adds the next table byte minus 8. With a zero seed,
		// length is 23 and reading starts at index 4.
		int length = 23 - lengthSeed * 9;
		int value = 103 - valueSeed * 6;
		int index = indexSeed * 22 + 4;
		byte[] data = encodedStrings;
		byte[] decoded = new byte[length];
		int position;
		if (data == null) {
			value = length + value - 8;
			index++;
			position = 0;
		} else {
			position = 0;
		}
		while (true) {
			decoded[position] = (byte) value;
			if (++position == length) {
				return new String(decoded, 0);
			}
			value = value + data[index] - 8;
			index++;
		}
	}

	private static void initEncodedStrings() {
		// Filled by the static initializer, so the constructor's decodeString calls see a
		// populated table.
		encodedStrings = new byte[]{75, -122, 115, -3, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14, -62, 29, 52, 7, 14, -7, 27, 4, 6, 23, -28, 25, 10, 16, -2, 14, 6, -15, 27, 20, 0};
		encodedSeed = 58;
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets checked throwables leave the constructor and initSdk without
		// throws clauses.
		throw (T) thrown;
	}

}
