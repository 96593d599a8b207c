/*
 * Sends each broadcast through a newly built set of handlers, so no handler object outlives one
 * onReceive call. Each handler gets the receiver's context. The handlers are linked in array order
 * with setNextHandler, and only then is the intent passed to the head. Broadcasts with no intent
 * or no action stop before any handler is made.
 */
package com.calldorado.android.actionreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calldorado.android.actionreceiver.chain.BannerStateHandler;
import com.calldorado.android.actionreceiver.chain.BootCompletedHandler;
import com.calldorado.android.actionreceiver.chain.ContactManualHandler;
import com.calldorado.android.actionreceiver.chain.CustomIconHandler;
import com.calldorado.android.actionreceiver.chain.DialCallHandler;
import com.calldorado.android.actionreceiver.chain.HeartbeatHandler;
import com.calldorado.android.actionreceiver.chain.IntentChainHandler;
import com.calldorado.android.actionreceiver.chain.IntentReplyReceiver;
import com.calldorado.android.actionreceiver.chain.PackageRemovedHandler;
import com.calldorado.android.actionreceiver.chain.PackageReplacedIntentHandler;
import com.calldorado.android.actionreceiver.chain.PackagesHandler;
import com.calldorado.android.actionreceiver.chain.PhoneCallReceiver;
import com.calldorado.android.actionreceiver.chain.PremiumUpdateIntentHandler;
import com.calldorado.android.actionreceiver.chain.PrioritySettingsHandler;
import com.calldorado.android.actionreceiver.chain.RatingRequestHandler;
import com.calldorado.android.actionreceiver.chain.ReEngagementHandler;
import com.calldorado.android.actionreceiver.chain.ScrappingCommEndIntentHandler;
import com.calldorado.android.actionreceiver.chain.SdkInitHandler;
import com.calldorado.android.actionreceiver.chain.SearchIntentHandler;
import com.calldorado.android.actionreceiver.chain.SpamRequestHandler;
import com.calldorado.android.actionreceiver.chain.TargetingIntentHandler;
import com.calldorado.android.actionreceiver.chain.TriggerSendHandler;
import com.calldorado.android.actionreceiver.chain.WicPositionHandler;

/**
 * The caller-ID SDK's receiver: for each broadcast it builds the chain of handlers, each of which
 * takes its own actions and hands every other intent to the next, and gives the intent to the
 * first. The phone-call handler comes last, as it acts on any intent that reaches it.
 */
public class ActionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Returning here means no handler, the catch-all phone-call handler included, ever sees an
		// intent without an action.
		if (intent == null || intent.getAction() == null) {
			return;
		}
		// Array order is dispatch order: SDK initialisation sees each intent first. Moving an
		// entry changes which handler claims an intent that more than one would accept. An entry
		// placed after the phone-call handler could never be reached.
		IntentChainHandler[] chain = {
				new SdkInitHandler(context),
				new IntentReplyReceiver(context),
				new SearchIntentHandler(context),
				new ScrappingCommEndIntentHandler(context),
				new PackagesHandler(context),
				new HeartbeatHandler(context),
				new PrioritySettingsHandler(context),
				new BannerStateHandler(context),
				new TriggerSendHandler(context),
				new ContactManualHandler(context),
				new RatingRequestHandler(context),
				new SpamRequestHandler(context),
				new CustomIconHandler(context),
				new DialCallHandler(context),
				new PremiumUpdateIntentHandler(context),
				new ReEngagementHandler(context),
				new TargetingIntentHandler(context),
				new WicPositionHandler(context),
				new PackageRemovedHandler(context),
				new PackageReplacedIntentHandler(context),
				new BootCompletedHandler(context),
				new PhoneCallReceiver(context),
		};
		// Each element is linked to the one after it, and the last gets no next handler. With
		// these 22 handlers the loop runs for i = 0 to 20 and makes 21 links.
		for (int i = 0; i + 1 < chain.length; i++) {
			chain[i].setNextHandler(chain[i + 1]);
		}
		// Only the head is called directly; every other handler is reached through the links set
		// just above.
		chain[0].handleIntent(intent);
	}
}
