/*
 * Handles the broadcast that ends a server exchange and applies its results to the client.
 * handleIntent accepts only the COMM_END action and passes other intents to the next handler in
 * the chain. It then requires a sender id that matches the stored client id, and decodes the reply
 * payload into a list of typed objects. processReply walks that list once and routes each element
 * by its runtime type. Configuration items are copied into ClientConfig, and search results are
 * handed to waiting threads through searchLock and the shared active flag. Other replies go to
 * stores, services or the SDK controller.
 */
package com.calldorado.android.actionreceiver.chain;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.calldorado.CalldoradoEventsManager;
import com.calldorado.android.BaseReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.GoogleSyncService;
import com.zentarel.Logger;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ad.AdCache;
import com.calldorado.android.ad.AdLoadingJobService;
import com.calldorado.android.ad.AdLoadingService;
import com.calldorado.android.db.dao.ReEngagementDao;
import com.calldorado.android.service.DataUtilityService;
import com.bridebex.caller.id.search.Country;
import com.calldorado.android.ui.CardList.CardItem;
import com.calldorado.data.BannerResponse;
import com.calldorado.data.ConfigFilter;
import com.calldorado.data.ConfigItem;
import com.calldorado.data.ConfigUpdate;
import com.calldorado.data.ListReply;
import com.calldorado.data.LoadResult;
import com.calldorado.data.PackageEntry;
import com.calldorado.data.PackageList;
import com.calldorado.data.ReEngagement;
import com.calldorado.data.ReceiverReply;
import com.calldorado.data.ReturnCodeReply;
import com.calldorado.data.ScreenPriority;
import com.calldorado.data.ScreenPriorityReply;
import com.zentarel.SearchResult;
import com.calldorado.data.SyncReply;
import com.calldorado.manual_search.ManualSearchController;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.calldorado.util.Base64Utils;
import com.calldorado.util.CryptoUtils;
import com.calldorado.util.JsonParser;
import com.calldorado.util.NetworkUtils;

import app.broadcast.PackageInfoLauncher;
import app.broadcast.PriorityBroadcaster;
import app.broadcast.ReturnCodeHandler;
import app.broadcast.ScrapeLauncher;
import app.broadcast.ScreenPriorityStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receive the results after the communication service has worked with the
 * server querying for data.
 */
public class IntentReplyReceiver extends IntentChainHandler {

	private static final String TAG = IntentReplyReceiver.class.getSimpleName();

	public IntentReplyReceiver(Context context) {
		super(context);
	}

	@Override
	public final void handleIntent(Intent intent) {
		// Only the end-of-communication action is handled here; any other action is forwarded
		// unchanged, and if no next handler is set it is dropped without a log line.
		if (intent.getAction().equals("com.calldorado.android.intent.COMM_END")) {
			Logger.logDebug(TAG, " processing intent ...");
			// Recorded in the inherited field only for intents this handler accepts; forwarded
			// intents leave it unchanged.
			currentIntent = intent;

			String senderClid = null;

			// Reading the extra is guarded; on failure senderClid stays null and the sender check
			// below ignores the reply.
			try {
				senderClid = intent.getStringExtra("senderClidInit");
			} catch (Exception e) {
				Logger.logDebug(TAG, "No senderPid - old client");
			}

			// The reply is processed only when the sender id equals the current client id; a null
			// sender id or any mismatch takes the else branch, which just logs both values.
			if (senderClid != null && senderClid.equals(application.getClientConfig().getClientId())) {
				String errorString = intent.getStringExtra("errorString");
				String replyList = intent.getStringExtra("replyList");

				Logger.logDebug(TAG, "processReply()     errorString = " + errorString);

				// Starts empty, so a payload that is absent, empty or fails to decode reaches
				// processReply as an empty list and is treated there as a communication error.
				ArrayList<Object> reply = new ArrayList<>();

				// A set errorString skips decoding entirely, and processReply then reports the
				// error.
				if ((errorString == null) && (replyList != null)) {
					try {
						if (!replyList.isEmpty()) {

							// The payload text is turned into UTF-8 bytes, Base64-decoded and then
							// decrypted; a null result leaves reply empty.
							String res = CryptoUtils.decrypt(Base64Utils.decode(replyList.getBytes("UTF-8")));

							if (res != null) {

								JSONObject resJson = null;
								try {
									// A JSON syntax error is only printed; resJson stays null and
									// is still passed to the parser below.
									resJson = new JSONObject(res);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (resJson != null) {
									Logger.logDebug(TAG, "res: " + resJson.toString(4));
								}
								reply = JsonParser.parseReplyList(context, resJson);

								// Report-enabled flags are applied here, before processReply, so
								// they take effect for every ConfigItem regardless of its return
								// code or of the debug-config check that can skip the rest of that
								// item.
								applyServerFlags(reply);

								// The decrypted text, not the parsed list, is kept as the last
								// reply, and only after parsing and flag handling returned without
								// throwing.
								CalldoradoApplication.getInstance(context).getClientConfig().setLastReply(res);

							}

						}
					} catch (IOException e) {
						// Any decoding or parsing exception is printed and swallowed; reply keeps
						// its last assigned value, which is still empty if the parser itself
						// failed, and processing continues.
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Runs for both outcomes; the request bundle is only read for its isAb flag.
				processReply(errorString, reply, intent.getBundleExtra("requestBundle"));

			} else {
				Logger.logDebug(TAG, "SenderGuidInit (" + senderClid
						+ ") != Application bndi ("
						+ application.getClientConfig().getClientId() + "). Ignore");
			}

		} else if (nextHandler != null) {
			nextHandler.handleIntent(intent);
		}
	}

	/**
	 * Copies the report-enabled flag of each ConfigItem whose flag is non-null; null flags and
	 * other element types are skipped, and with several items the last non-null flag wins.
	 */
	private void applyServerFlags(ArrayList<Object> reply) {
		if(reply != null) {
			for (Object obj : reply) {
				if (obj instanceof ConfigItem) {
					ConfigItem serverConfig = (ConfigItem) obj;
					if (serverConfig.getReportEnabled() != null) {
						CalldoradoApplication.getInstance(context).getClientConfig().setReportEnabled(serverConfig.getReportEnabled().booleanValue());
					}
				}

			}
		}
	}

	/**
	 * An error string, a null list or an empty list all take the error path. Otherwise each
	 * element is dispatched by its runtime type in list order, elements of any other type are
	 * ignored, and a final scrape launch follows the loop.
	 */
	public final void processReply(String errorString, List<Object> reply,
									Bundle requestBundle) {

		boolean isAbSearch = false;

		// isAbSearch defaults to false when no bundle is given; it is only written to the debug
		// log.
		if (requestBundle != null) {
			isAbSearch = requestBundle.getBoolean("isAb", false);

		}

		Logger.logDebug(TAG, "");

		// An error string or an empty reply both clear active and wake threads waiting on
		// searchLock. This is done inside the monitor so waiters see the cleared flag.
		if (errorString != null || reply == null || reply.size() == 0) {
			if (reply == null || reply.size() == 0) {
				Logger.logDebug(TAG, "ERROR!!!!! reply list is empty or null!!");
			}
			Logger.logDebug(TAG, "ERROR!!!!! COMM_END COMMUNICATION ERROR: "
					+ errorString);

			// notifyAll must be called while holding searchLock's monitor, otherwise it throws
			// IllegalMonitorStateException.
			synchronized (searchLock) {
				application.getClientConfig().setCommOk(false);
				active = false;

				CalldoradoEventsManager.getInstance().onLoadingError(errorString, context);

				searchLock.notifyAll();
			}

		} else {
			Logger.logDebug(TAG, "comm ok ");
			// Set before any element is handled, so it stays true even if a ConfigItem later
			// carries a non-zero return code.
			application.getClientConfig().setCommOk(true);

			SearchResult search;

			for (Object obj : reply) {

				if (obj instanceof ConfigItem) {
					ConfigItem serverConfig = (ConfigItem) obj;
					Logger.logDebug(TAG, "return code: "+serverConfig.getRet());
					String pkgname = null;
					try {
						// Reflectively invokes a no-argument method on the context, with class and
						// method names built by decryptString, and casts the result to String; in
						// this branch the value is only logged.
						pkgname = (String) Class.forName(decryptString((byte) encodedBytes[38], (byte) encodedBytes[38], (byte) (encodedBytes[38] + 1))).getMethod(decryptString((byte) (mask & 5), (byte) (mask & 5), (byte) encodedBytes[38])).invoke(context, new Object[0]);
					} catch (Throwable th) {
						// Reflection wraps failures, so the cause is rethrown when present,
						// otherwise the throwable itself; either way it propagates out of
						// processReply as an undeclared throw.
						Throwable targetException = th.getCause();
						if (targetException != null) {
							throw sneakyThrow(targetException);
						}
						throw sneakyThrow(th);
					}

					Logger.logDebug(TAG,"package name: " + pkgname);
					String popupTitle = "Calldorado";
					String popupMessage = null;
					// Only return code 0 falls through to apply the config; every other code shows
					// a message and continues with the next reply element. For example, ret 14
					// shows the account-id message and nothing more from this item is stored
					// beyond the flags set earlier.
					switch (serverConfig.getRet().intValue()) {
						case 0:
							break;
						case 11://no binaryId
							popupMessage = "Invalid binary id";
							Logger.logWarning(TAG, popupMessage);

							// When NetworkUtils.useToast() is false, a system alert dialog is shown;
							// otherwise a toast.
							if(!NetworkUtils.useToast()) {
								AlertDialog.Builder db = new AlertDialog.Builder(context);
								db.setMessage(popupMessage)
										.setTitle(popupTitle);
								Dialog dial = db.create();
								// Showing a dialog from a non-activity context needs the
								// system-alert window type, which requires the overlay permission
								// on the device.
								dial.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
								dial.show();
							}else{
								Toast.makeText(context,
										popupTitle + " - " + popupMessage, Toast.LENGTH_LONG).show();

							}
							// continue resumes the enclosing for loop, not the switch, so all
							// fields below are left unchanged for this item.
							continue;
						case 13://package name used by other account
							popupMessage = "Package name already in use by another calldorado account!";
							Logger.logWarning(TAG, popupMessage);

							if(!NetworkUtils.useToast()) {

								AlertDialog.Builder db = new AlertDialog.Builder(context);
								db.setMessage(popupMessage)
										.setTitle(popupTitle);
								Dialog dial = db.create();
								dial.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
								dial.show();
							}else{
								Toast.makeText(context,
										popupTitle + " - " + popupMessage, Toast.LENGTH_LONG).show();

							}

							continue;
						case 14://no accountId
							popupMessage = "Invalid account id";
							Logger.logWarning(TAG, popupMessage);
							if(!NetworkUtils.useToast()) {

								AlertDialog.Builder db = new AlertDialog.Builder(context);
								db.setMessage(popupMessage)
										.setTitle(popupTitle);
								Dialog dial = db.create();
								dial.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
								dial.show();
							}else{
								Toast.makeText(context,
										popupTitle + " - " + popupMessage, Toast.LENGTH_LONG).show();

							}
							continue;
						case 15://distributorId not found
							popupMessage = "Invalid distributor id";
							Logger.logWarning(TAG, popupMessage);
							if(!NetworkUtils.useToast()) {

								AlertDialog.Builder db = new AlertDialog.Builder(context);
								db.setMessage(popupMessage)
										.setTitle(popupTitle);
								Dialog dial = db.create();
								dial.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
								dial.show();
							}else{
								Toast.makeText(context,
										popupTitle + " - " + popupMessage, Toast.LENGTH_LONG).show();

							}
							continue;
						case 16://tamper detected
							popupMessage = "Tampering detected!";
							Logger.logWarning(TAG, popupMessage);
							if(!NetworkUtils.useToast()) {

								AlertDialog.Builder db = new AlertDialog.Builder(context);
								db.setMessage(popupMessage)
										.setTitle(popupTitle);
								Dialog dial = db.create();
								dial.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
								dial.show();
							}else{
								Toast.makeText(context,
										popupTitle + " - " + popupMessage, Toast.LENGTH_LONG).show();

							}
							continue;
						case 99://custom message from server
							// The popup text is the server's own message for this item.
							popupMessage = serverConfig.getMessage();
							Logger.logWarning(TAG, popupMessage);
							if(!NetworkUtils.useToast()) {


								AlertDialog.Builder db = new AlertDialog.Builder(context);
								db.setMessage(popupMessage)
										.setTitle(popupTitle);
								Dialog dial = db.create();
								dial.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
								dial.show();
							}else{
								Toast.makeText(context,
										popupTitle + " - " + popupMessage, Toast.LENGTH_LONG).show();

							}
							continue;
						default:
							popupTitle = null;
							Logger.logWarning(TAG, popupMessage);
							if(!NetworkUtils.useToast()) {

								AlertDialog.Builder db = new AlertDialog.Builder(context);
								db.setMessage(popupMessage)
										.setTitle(popupTitle);
								Dialog dial = db.create();
								dial.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
								dial.show();
							}else{
								Toast.makeText(context,
										popupTitle + " - " + popupMessage, Toast.LENGTH_LONG).show();

							}
							continue;
					}

					ClientConfig cfg = application.getClientConfig();
					// Stats flag and row limit are written before the debug-config check, so they
					// apply even when the rest of the server config is ignored.
					cfg.setStatsEnabled(serverConfig.isStatsEnabled());
					application.getClientConfig().setStatsRowLimit(serverConfig.getStatsRowLimit().intValue());

					// A locally set debug config wins unless the server item reports the override flag.
					if (cfg.isDebugConfig() && !serverConfig.isOverrideDebugConfig()) {
						Logger.logWarning(
								TAG,
								"Debug config is set in the debug dialog and a new conf is received from the server, the new conf is ignored");
						continue;
					}

					// When the filter version differs, the stored filter is reset to an empty list if none
					// is stored or if its version differs from the new value.
					if (serverConfig.getFilterVersion() != cfg.getFilterVersion()) {
						cfg.setFilterVersion(serverConfig.getFilterVersion());

						// Example: stored version 3, server sends 4, stored filter at version 3,
						// so the version becomes 4 and the filter is replaced by an empty one; had
						// the stored filter already been at 4, it would be kept.
						if(cfg.getConfigFilter()==null||cfg.getFilterVersion()!=cfg.getConfigFilter().getVersion()) {
							ConfigFilter filter =new ConfigFilter();
							filter.setNumbers(new ArrayList<String>());
							cfg.setConfigFilter(filter);
						}
					}

					// The server's client id replaces the stored one; it is copied to the init id
					// further down only on the first handshake.
					cfg.setClientId(serverConfig.getClientId());
					cfg.setMinCallLengthSeconds(serverConfig.getMinCallLengthSeconds().intValue());

					cfg.setBlockMode(serverConfig.getBlockMode().intValue());

					cfg.setServerResponseTimeout(serverConfig.getServerResponseTimeout());
					cfg.setCallCompletedThreshold(serverConfig.getCallCompletedThreshold());
					cfg.setStatsUrl(serverConfig.getStatsUrl());
					cfg.setBadgeEnabled(serverConfig.isBadgeEnabled());

					cfg.setNoShowList(serverConfig.getNoShowList());

					cfg.setCoverageJson(serverConfig.getCoverageJson());
					cfg.setClientDefaults(serverConfig.getClientDefaults());

					Logger.logDebug(TAG, "cfg.showOptInDialog(): " + cfg.isOptinEnabled()
							+ ",      optinAccepted: "
							+ CalldoradoApplication.getInstance(context.getApplicationContext()).getClientConfig().isOptinAccepted());

					// Mark the opt-in as pending when it has not been shown yet
					if (!cfg.isOptinEnabled()) {

						// This reads the stored opt-in flag before the server's opt-in state is
						// applied further down, so the decision reflects the previous config.
						boolean optinAlreadyShown = cfg.isOptinShown();
						Logger.logDebug(TAG, "optinHasBeenShown=" + optinAlreadyShown);
						if (!optinAlreadyShown) {
							cfg.setOptinPending(true);
							cfg.setOptinAccepted(false);
						}


					}


					cfg.setTutelaServerCondition(serverConfig.getTutelaServerCondition());
					cfg.setTenjinServerCondition(serverConfig.getTenjinServerCondition());
					cfg.setP3ServerCondition(serverConfig.getP3ServerCondition());
					cfg.setCuebiqServerCondition(serverConfig.getCuebiqServerCondition());
					cfg.setTutelaClientCondition(serverConfig.getTutelaClientCondition());

					// The ping URL is taken from the item's stats URL field.
					cfg.setPingUrl(serverConfig.getStatsUrl());
					cfg.setTenjinClientCondition(serverConfig.getTenjinClientCondition());
					cfg.setP3ClientCondition(serverConfig.getP3ClientCondition());
					cfg.setCuebiqClientCondition(serverConfig.getCuebiqClientCondition());

					cfg.setFanLayout(serverConfig.getFanLayout());
					cfg.setFanZone(serverConfig.getFanZone());
					cfg.setCardType(serverConfig.getCardType());

					cfg.setAdTimeout(serverConfig.getAdTimeout());
					cfg.setAdRequestsPaused(serverConfig.isAdRequestsPaused());
					cfg.setAdZones(serverConfig.getAdZones());
					cfg.setEeaMode(serverConfig.isEeaMode());
					cfg.setEeaCountries(serverConfig.getEeaCountries());
					cfg.setBackBlockDelay(serverConfig.getBackBlockDelay());
					cfg.setActiveSubs(serverConfig.getActiveSubs());
					cfg.setTutelaEnabled(serverConfig.isTutelaEnabled());
					cfg.setAftercallDailyLimit(serverConfig.getAftercallDailyLimit());

					// A null default country keeps the stored one, unlike the plain setters around
					// it, which store whatever the item holds.
					if(serverConfig.getDefaultCountry() != null){
						cfg.setDefaultCountry(serverConfig.getDefaultCountry());
					}

					// Owned items reset the ad show count to 0.
					if (!cfg.getOwnedItems().isEmpty()) {
						// The check uses the owned items stored before this reply, since the
						// server's owned items are written only below.
						cfg.setAdShowCount(0);
					}

					// Without the required permissions, an opt-in that was already shown is marked
					// as not completed.
					if (!CalldoradoPermissionHandler.permissionsGranted(context)) {

						if (cfg.isOptinShown()) {
							cfg.setOptinCompleted(false);
						}
					}

					// A null list keeps the previously stored owned items.
					if (serverConfig.getOwnedItems() != null) {
						cfg.setOwnedItems(serverConfig.getOwnedItems());
					}

					// -1 leaves the opt-in flag unchanged; 0 disables it and any other value
					// enables it.
					if (serverConfig.getOptinState() != -1) {
						switch (serverConfig.getOptinState()) {
							case 0:
								cfg.setOptinEnabled(false);
								break;
							case 1:
								cfg.setOptinEnabled(true);
								break;
							default:
								cfg.setOptinEnabled(true);
								break;

						}
					}
					// A stored 0 is raised to 1, so the config version is never 0 after a config is applied.
					if (application.getClientConfig().getConfigVersion() == 0) {
						application.getClientConfig().setConfigVersion(1);
					}

					// booleanValue unboxes the item's Boolean wrappers for the aftercall and wic
					// flags.
					cfg.setAftercallEnabled(serverConfig.isAftercallEnabled().booleanValue());
					cfg.setWicEnabled(serverConfig.isWicEnabled().booleanValue());
					cfg.setLoadScreenEnabled(serverConfig.isLoadScreenEnabled());
					cfg.setTermsUrl(serverConfig.getTermsUrl());
					// A null privacy URL keeps the stored one, while the terms URL above is
					// overwritten with whatever the item holds; the interstitial flag below
					// follows the same null rule.
					if (serverConfig.getPrivacyUrl() != null) {
						cfg.setPrivacyUrl(serverConfig.getPrivacyUrl());
					}

					if (serverConfig.isInterstitialEnabled() != null) {
						cfg.setInterstitialEnabled(serverConfig.isInterstitialEnabled().booleanValue());
					}

					// Long.MAX_VALUE marks an unset cutoff, so the cutoff is only computed once.
					// It is creationTime plus the activation delay in days; for example, 30 adds 2,592,000,000
					// ms.
					if (cutoffTime.getTime() == Long.MAX_VALUE) {
						cfg.setCutoffDate(new Date(
								creationTime.getTime()
										+ TimeUnit.MILLISECONDS.convert(
										serverConfig.getActivationDelayDays().longValue(), TimeUnit.DAYS)));
					}

					cfg.setPacemakerInterval(serverConfig.getPacemakerInterval());

					cfg.setStatsDispatchHours(serverConfig.getStatsDispatchHours());

					Date date = Calendar.getInstance(TimeZone.getDefault())
							.getTime();
					// isValid is true once the current time is after the cutoff date.
					this.isValid = date.after(cfg.getCutoffDate());
					// The receive time is stamped after the cutoff check; the timing log shows its
					// gap to the init receiver time.
					cfg.setConfigReceivedTime(System.currentTimeMillis());
					Logger.logDebug("timing", "end receiver " + (cfg.getConfigReceivedTime() - cfg.getInitReceiverTime()));
					Logger.logDebug(TAG, "procesConfig()   serverConfig.getRet() = " + serverConfig.getRet()
							+ ",        !calldoradoApplication.getClientConfig().getCfgSrvHandshake() = "
							+ !application.getClientConfig().getCfgSrvHandshake());
					// finishedLoadingSDK fires only for return code 0 before the first handshake. The
					// handshake and the first client id are stored just before it.
					if (serverConfig.getRet().intValue() == 0
							&& !application.getClientConfig().getCfgSrvHandshake()) {
						application.getClientConfig().setCfgSrvHandshake(true);
						cfg.setClientIdInit(cfg.getClientId());

						CalldoradoEventsManager.getInstance().finishedLoadingSDK(context);

					}

					cfg.setManualSearchLimit(serverConfig.getManualSearchLimit());

					AdCache.refresh(context);

					// This overwrites the version raised to 1 above with the server's value.
					cfg.setConfigVersion(serverConfig.getConfigVersion());

					cfg.setOptinVersion(serverConfig.getOptinVersion());
					cfg.setOptinUrl(serverConfig.getOptinUrl());
					cfg.setUpgradeUrl(serverConfig.getUpgradeUrl());
					cfg.setUpdateNotice(serverConfig.getUpdateNotice());

					// The comparison must happen before it overwrites the stored load type.
					boolean newLoadtype = false;
					if(cfg.getAdLoadingMode() != serverConfig.getAdLoadingMode()){
						newLoadtype = true;
					}
					cfg.setAdLoadingMode(serverConfig.getAdLoadingMode());

					Logger.logDebug(TAG, "SDK loadtype="+cfg.getAdLoadingMode()+", new loadtype="+newLoadtype);
					if(newLoadtype){
						// A loading service is started only when the mode changed to 4: the
						// job-based service on API 23 and above, the plain service below that; a
						// change to any other mode starts nothing here.
						if(cfg.getAdLoadingMode() == 4){
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
								AdLoadingJobService.start(context, "INIT_SDK_INTENT");
							}else{
								AdLoadingService.start(context, "INIT_SDK_INTENT");
							}
						}
					}


					// The old value is read before it is replaced. The logger is switched only on a
					// real change.
					boolean valueChanged = serverConfig.isDebugLogging() != cfg.isDebugLogging();
					cfg.setDebugLogging(serverConfig.isDebugLogging());
					if (valueChanged) {
						com.zentarel.Logger.setLoggingEnabled(context, cfg.isDebugLogging());
					}

					cfg.setP3Enabled(serverConfig.isP3Enabled());
					cfg.setP3Conditions(serverConfig.getP3Conditions());
					Logger.logDebug(TAG,
							"P3 enabled state: " + serverConfig.isP3Enabled());
					cfg.setCuebiqEnabled(serverConfig.isCuebiqEnabled());
					cfg.setCuebiqConditions(serverConfig.getCuebiqConditions());
					Logger.logDebug(TAG, "Cuebiq enabled state: " + serverConfig.isCuebiqEnabled());
					cfg.setBlockHome(serverConfig.isBlockHome());
					Logger.logDebug(TAG, "Block home enabled state: " + serverConfig.isBlockHome());
					cfg.setBlockBack(serverConfig.isBlockBack());
					Logger.logDebug(TAG, "Block back enabled state: " + serverConfig.isBlockBack());

					cfg.setTenjinEnabled(serverConfig.isTenjinEnabled());
					cfg.setTenjinConditions(serverConfig.getTenjinConditions());
					cfg.setTutelaConditions(serverConfig.getTutelaConditions());
					// the outside SDKs follow the new switches
					application.getCuebiqHandler().applyP3Settings();
					application.getCuebiqHandler().initTutela(cfg.getAdvertisingId());
					application.getCuebiqHandler().initCuebiq();
					application.getCuebiqHandler().initTenjin();
					cfg.setWicDelay(serverConfig.getWicDelay());
					cfg.setAftercallDelay(serverConfig.getAftercallDelay());
					cfg.setAdProviders(serverConfig.getAdProviders());

					// After all ad fields are written, the loader is reset, its queue cleared,
					// handed the updated config and started again, in that order.
					application.getAdLoader()
							.reset();
					application.getAdLoader()
							.clearQueue();
					application.getAdLoader()
							.setConfig(application.getClientConfig());
					application.getAdLoader()
							.start();


				} else if (obj instanceof SearchResult) {

					Logger.logDebug(TAG, "reply = " + reply);

					// instanceof already guarantees search is non-null from here on.
					search = (SearchResult) obj;

					Logger.logDebug(
							TAG,
							"search obj = " + search.toString()
                                    + " return val : " + search.getReturnCode()
                                    + ", isAbSearch:" + isAbSearch);

					// The first phone of the first item is rewritten. The server's formatted
					// number goes to the call state, and the phone gets the locally tapped clean number.
					if (search != null) {
						if (search.getItems() != null
								&& search.getItems().size() > 0) {

							if (search.getItems().get(0).getPhones() != null) {
								if (search.getItems().get(0).getPhones().size() > 0) {
									if (search.getItems().get(0).getPhones().get(0) != null) {
										String formattedSearchNumber = search.getItems().get(0)
												.getPhones().get(0).getNumber();

										String tappedCleanNumber = application.getPhoneStateData().getPhoneNumber();
										Logger.logDebug(
												TAG,
												"processSearch(..)    cleanNumber = "
														+ tappedCleanNumber
														+ ",     formattedNumber = "
														+ formattedSearchNumber);

										application.getPhoneStateData().setFormattedNumber(formattedSearchNumber);
										search.getItems().get(0).getPhones().get(0)
												.setNumber(tappedCleanNumber);
									}

								}
							}
						}
					}
					// Started for every search reply, manual or not, before the result is stored.
					AdLoadingService.start(context, "SEARCH_REPLY_INTENT");

					ClientConfig cfg = CalldoradoApplication.getInstance(context).getClientConfig();
					// Manual searches bypass searchLock: the result is stored and active cleared
					// without waking waiters, and the outcome goes to the manual search
					// controller, reported as success only for return code 0.
					if (cfg.isManualSearchActive()) {
						Logger.logDebug(TAG, "cfg.isManualSearch()=" + cfg.isManualSearchActive());
						cfg.setServerSearch(search);
						active = false;
						if (search.getReturnCode() == 0) {
							ManualSearchController.getInstance(context).reportSuccess();
						} else {
							ManualSearchController.getInstance(context).reportError("ERROR_SERVER_NO_RESULT");
						}
					} else {

						// The result is stored under searchLock even when no search is waiting.
						// Scraping and notification happen only while active is set.
						synchronized (searchLock) {
							Logger.logDebug(
									TAG,
									"Lock held by processSearch: "
											+ searchLock.isHeldByCurrentThread());
							cfg.setServerSearch(search);

							if (active) {
								// Scraping needs use-scrap, and either a non-zero return code or a
								// first item whose source is "zx-phone".
								if (search.isUseScrap() && (search.getReturnCode() != 0
										|| (search.getItems() != null && search.getItems().size() > 0
										&& "zx-phone".equals(search.getItems().get(0).getDatasourceId())))) {
									Logger.logDebug(TAG,
											"seach = " + search.isUseScrap());

									String number = CalldoradoApplication
											.getInstance(context)
											.getPhoneStateData().getPhoneNumber();
									Logger.logDebug(TAG, "Scrapping number: " + number);
									// The country is derived from the search and number; with no
									// country the scrape service is not started, but waiters are
									// still notified below.
									Country s = NetworkUtils.getScrapeCountry(
											context, search, number);
									if (s != null) {
										Logger.logDebug(TAG, "Scrapping Country: "
												+ s.toString());
										// The service receives the country's ISO code, its dial
										// prefix and the raw phone number.
										Intent dataUtilityIntent = new Intent(context, DataUtilityService.class);
										dataUtilityIntent.putExtra("country", s.isoCode);
										dataUtilityIntent.putExtra("prefix", s.dialCode);
										dataUtilityIntent.putExtra("number", number);
										try {
											// Starting a service can throw, for example when the
											// platform refuses a start from the background; the
											// error is printed and notification still happens.
											context.startService(dataUtilityIntent);
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								}

								// Called inside the synchronized block because it calls notifyAll
								// on searchLock; it clears active itself.
								notifySearchReady();
							}

						}

					}

				} else if (obj instanceof ReceiverReply) {
					ReceiverReply receiverReply = (ReceiverReply) obj;

					// Receiver, load and config-update replies are handed to the SDK controller; a
					// load result also marks the controller as loaded.
					application.getSdkController().setReceiverReply(receiverReply);
				} else if (obj instanceof LoadResult) {
					LoadResult lr = (LoadResult) obj;

					BaseReceiver r = application.getSdkController();
					r.setLoadResult(lr);
					r.setLoaded(Boolean.TRUE);
				} else if (obj instanceof ConfigUpdate) {
					ConfigUpdate cu = (ConfigUpdate) obj;
					application.getSdkController().setConfigUpdate(cu);
				} else if (obj instanceof ListReply) {

					ListReply listReply = (ListReply) obj;


					ClientConfig cfg = application.getClientConfig();

					// An empty list marks the spam list unavailable. A non-empty list is stored and the
					// retry count is reset to 0.
					if (listReply == null || listReply.getNumbers() == null
							|| listReply.getNumbers().size() == 0) {
						// The retry count is left unchanged on this path.
						cfg.setSpamListAvailable(false);
					} else {
						cfg.setSpamList(listReply);

						cfg.setRetryCount(0);

					}

				} else if (obj instanceof SyncReply) {
					SyncReply syncReply = (SyncReply) obj;

					// The sync reply is stored before the service starts; a failed start is
					// printed and the stored reply is kept.
					application.getClientConfig().setSyncReply(syncReply);
					Intent googleSyncServiceIntent = new Intent(context, GoogleSyncService.class);
					try {
						context.startService(googleSyncServiceIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}


				} else if (obj instanceof BannerResponse) {

					processReEngagements((BannerResponse) obj);

				} else if (obj instanceof ReturnCodeReply) {

					ReturnCodeReply returnCodeReply = (ReturnCodeReply) obj;

					Logger.logDebug(TAG, "return code: " + returnCodeReply.getRet());

					// Attributes are applied and then stored, and only for return code 0; other
					// codes are just logged.
					if (returnCodeReply.getRet().intValue() == 0) {
						XMLAttributes attributes = XMLAttributes.getInstance(this.context);

						attributes.apply(returnCodeReply);
						attributes.store(returnCodeReply);

					}
				} else if (obj instanceof PackageList) {

					PackageList packageList = (PackageList) obj;

					processPackageInfo(packageList);

				} else if (obj instanceof ScreenPriorityReply) {

					ScreenPriorityReply screen = (ScreenPriorityReply) obj;

					processLocalScreenPriority(screen);

				} else if (obj instanceof ReturnCodeHandler) {

					ReturnCodeHandler handler = (ReturnCodeHandler) obj;

					application.getClientConfig().setReturnCodeHandler(handler);

				} else if (obj instanceof CardItem) {


					CardItem ac = (CardItem) obj;

					ClientConfig cfg = application.getClientConfig();

					Logger.logDebug(TAG, "acList=" + CardItem.toJson(ac).toString());

					cfg.setCardItem(ac);

				} else if (obj instanceof String) {
					// Each string element is compared ignoring case; a string matching neither
					// token is ignored.
					String s = (String) obj;

					if ("referral".equalsIgnoreCase(s)) {
						application.getClientConfig().setReferralRequested(true);
					}

					if ("kill-staging".equalsIgnoreCase(s)) {
						// Toggles rather than sets, so a reply containing kill-staging twice
						// leaves the staging flag as it was.
						application.getClientConfig().setStaging(!application.getClientConfig().isStaging());
					}
				}
			}

			ClientConfig cfg = CalldoradoApplication.getInstance(context).getClientConfig();
			// After all elements are handled, scraping runs when the opt-in is accepted and no
			// debug config is set.
			if (cfg.isOptinAccepted()) {
				if (!cfg.isDebugConfig()) {
					new ScrapeLauncher();
					ScrapeLauncher.launch(context, TAG);
				}
			}
		}
	}

	/**
	 * Replaces the stored screen-priority reply when none exists or when the new reply was created
	 * strictly later; an equal or older date leaves everything untouched, including the
	 * broadcaster. For an accepted reply, the client's priority comes from any entry whose package
	 * name matches the reflected string ignoring case; with several matches the last wins, with
	 * none the stored priority stays.
	 */
	private void processLocalScreenPriority(ScreenPriorityReply screen) {
		CalldoradoApplication calldoradoApplication = CalldoradoApplication.getInstance(context);
		ScreenPriorityStore store = calldoradoApplication.getScreenPriorityStore();
		boolean wasUpdated = false;

		if (store.getReply() == null) {
			wasUpdated = true;
		} else {
			if (screen.getCreatedDate().after(store.getReply().getCreatedDate())) {
				wasUpdated = true;
			}
		}

		if (wasUpdated) {
			// The previous priorities are only logged, before the new reply replaces them.
			if (store.getReply() != null) {
				if (store.getReply().getScreenPriorities() != null) {
					for (ScreenPriority priority : store.getReply().getScreenPriorities()) {
						Logger.logDebug(TAG, "localScreenPriority getPackageName: " + priority.getPackageName());
					}
				}
			}
			calldoradoApplication.getScreenPriorityStore().saveReply(screen);

			for (ScreenPriority priority : screen.getScreenPriorities()) {
				String pkgname = null;
				try {
					// The reflected string is recomputed for each priority entry; failures
					// propagate undeclared, as in processReply.
					pkgname = (String) Class.forName(decryptString((byte) encodedBytes[38], (byte) encodedBytes[38], (byte) (encodedBytes[38] + 1))).getMethod(decryptString((byte) (mask & 5), (byte) (mask & 5), (byte) encodedBytes[38])).invoke(context, new Object[0]);
				} catch (Throwable th) {
					Throwable targetException = th.getCause();
					if (targetException != null) {
						throw sneakyThrow(targetException);
					}
					throw sneakyThrow(th);
				}

				if (pkgname.equalsIgnoreCase(priority.getPackageName())) {
					calldoradoApplication.getClientConfig().setScreenPriority(priority.getPriority());
					Logger.logDebug(TAG, "Found prio " + priority.getPriority());
				}
			}
			// Constructed only when the reply was accepted, after the stored reply and priority
			// are updated.
			new PriorityBroadcaster(context, TAG);
		}
	}

	/**
	 * Must run while holding searchLock's monitor, since notifyAll otherwise throws
	 * IllegalMonitorStateException. When active is set it logs each pooled thread name, clears
	 * active and wakes all waiters; when active is already false it only logs and wakes no one.
	 */
	private static void notifySearchReady() {
		if (active) {
			Logger.logDebug("ReceiverThread",
					"Search ready. Notifying threads.");

			for (Thread s : IntentChainHandler.threadPool) {
				Logger.logDebug("ReceiverThread",
						"Notifying " + s.getName());
			}
			// active is cleared before notifyAll, so woken threads see it false once they
			// reacquire the monitor.
			active = false;
			searchLock.notifyAll();
		} else {
			Logger.logError("ReceiverThread",
					"active was already false when the reply arrived...");
		}
	}

	/**
	 * Replaces all stored re-engagements with the reply's list, or clears them when the list is
	 * empty. A reply id of "0" clears the table afterwards regardless, so three URLs sent with id
	 * "0" are inserted and then removed again.
	 */
	private void processReEngagements(BannerResponse obj) {
		List<ReEngagement> reEngagements = obj.getUrls();

		Logger.logDebug(TAG, "reEngagements.size(): " + reEngagements.size());
		ReEngagementDao dao = ReEngagementDao.getInstance(context);
		if (!reEngagements.isEmpty()) {
			int nrOfRemovedReEngagements = dao.removeAllReEngagements();
			Logger.logDebug(TAG, "Nr of re-engagements removed: " + nrOfRemovedReEngagements);
			for (ReEngagement reEngagement : reEngagements) {
				Logger.logDebug(TAG, "Inserting re-engagement : " + reEngagement.toString());
				dao.insertReEngagement(reEngagement);
			}
		} else {
			dao.removeAllReEngagements();
		}
		if (obj.getReId().equals("0")) {
			dao.removeAllReEngagements();
		}

	}

	private void processPackageInfo(PackageList packageList) {
		// The list is stored on the config before each entry's name, clid and apid are logged and
		// the launcher is called.
		application.getClientConfig().setPackageList(packageList);
		Logger.logDebug(TAG, "processPackageInfo" + packageList.getPackageId());
		for (PackageEntry packag : packageList.getPackages()) {
			Logger.logDebug(TAG, "processPackageInfo packag.getId(): " + packag.getName());
			Logger.logDebug(TAG, "processPackageInfo  packag.getClid(): " + packag.getClid());
			Logger.logDebug(TAG, "processPackageInfo packag.getApid():" + packag.getApid());

		}
		new PackageInfoLauncher();
		PackageInfoLauncher.launch(context, packageList);
	}
	/**
	 * Filled once in the static initializer below and read by decryptString; the class initializer
	 * sets it before any method of this class can call decryptString.
	 */
	private static byte[] encodedBytes;
	static {
		byte[] arr = new byte[39];
		arr[0] = (byte) 9;
		arr[1] = (byte) -43;
		arr[2] = (byte) -37;
		arr[3] = (byte) 19;
		arr[4] = (byte) 21;
		arr[5] = (byte) -2;
		arr[6] = (byte) 22;
		arr[7] = (byte) 5;
		arr[8] = (byte) 2;
		arr[9] = (byte) 3;
		arr[10] = (byte) -46;
		arr[11] = (byte) 61;
		arr[12] = (byte) 20;
		arr[13] = (byte) 7;
		arr[14] = (byte) 14;
		arr[15] = (byte) -7;
		arr[16] = (byte) 17;
		arr[17] = (byte) 14;
		arr[18] = (byte) -62;
		arr[19] = (byte) 29;
		arr[20] = (byte) 52;
		arr[21] = (byte) 7;
		arr[22] = (byte) 14;
		arr[23] = (byte) -7;
		arr[24] = (byte) 27;
		arr[25] = (byte) 4;
		arr[26] = (byte) 6;
		arr[27] = (byte) 23;
		arr[28] = (byte) -28;
		arr[29] = (byte) 25;
		arr[30] = (byte) 10;
		arr[31] = (byte) 16;
		arr[32] = (byte) -2;
		arr[33] = (byte) 14;
		arr[34] = (byte) 6;
		arr[35] = (byte) -15;
		arr[36] = (byte) 27;
		arr[37] = (byte) 20;
		arr[38] = (byte) 0;
		encodedBytes = arr;
		// Runs after the table is assigned, in the same class initializer, so mask is set before
		// first use.
		initTables();
	}

	private static void initTables() {
		mask = 171;
	}

	/**
	 * Set by initTables during class initialization; the reflective calls pass masked bits of it
	 * as arguments to decryptString.
	 */
	private static int mask;

	// Decodes an obfuscated string from the encoded byte table
	private static String decryptString(short seed, int lengthKey, byte offsetKey) {
		// Output length is 23 minus nine times lengthKey, so lengthKey 1 gives 14 bytes; table
		// reads start at index 26 minus 22 times offsetKey, so offsetKey 1 starts at index 4. The
		// first byte is seed times 6 plus 97, and each later byte is the previous byte plus the
		// current table entry minus 8, reading consecutive entries.
		int length = 23 - lengthKey * 9;
		byte[] table = IntentReplyReceiver.encodedBytes;
		int value = 26 - offsetKey * 22;
		int delta = seed * 6 + 97;
		byte[] charArray = new byte[length];
		int last = length - 1;
		// The labeled block lets the first-byte path leave early when the output is a single byte
		// long.
		decode: {
			int index;
			int count;
			if (table == null) {
				index = value;
				count = 0;
			} else {
				index = value;
				value = delta;
				int pos = 0;
				charArray[pos] = (byte) value;
				count = pos + 1;
				if (pos == last) {
					break decode;
				}
				delta = table[index];
			}
			while (true) {
				// The sum is computed in int and truncated by the byte cast, so values wrap modulo
				// 256.
				value = value + delta - 8;
				index++;
				int pos = count;
				charArray[pos] = (byte) value;
				count = pos + 1;
				if (pos == last) {
					break;
				}
				delta = table[index];
			}
		}
		// The String(byte[], int) constructor uses 0 as the high byte of every char, so each byte
		// maps to a char from 0 to 255, with negative bytes landing in 128 to 255.
		return new String(charArray, 0);
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure makes the cast unchecked, so any Throwable, checked or not, is thrown as is; the
		// RuntimeException return type only lets callers write throw sneakyThrow(...), and the
		// method never returns normally.
		throw (T) thrown;
	}

}
