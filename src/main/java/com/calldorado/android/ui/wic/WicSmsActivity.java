package com.calldorado.android.ui.wic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.actionreceiver.ActionReceiver;

/**
 * The in-call window's SMS action: opens the phone's SMS app to the caller. When the user comes
 * back after the call, the after-call screen that waited for the SMS opens.
 */
public class WicSmsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + getIntent().getStringExtra("number"))));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		CalldoradoApplication application = CalldoradoApplication.getInstance(this);
		application.getClientConfig().setWaitForSms(0);
		// Only the system may send PHONE_STATE (a protected broadcast): the SDK's receiver takes it in process.
		if (application.getPhoneStateData().getCallState() == TelephonyManager.CALL_STATE_IDLE) {
			new ActionReceiver().onReceive(getApplicationContext(), new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
					.putExtra("shouldTriggerAcFromSms", true));
		}
		finish();
	}
}
