package com.bridebex.caller.id.testutil;

import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import phone.CallLogProvider;
import phone.ContactsProvider;
import phone.SmsProvider;

/**
 * Registers the phone's contacts, call-log and SMS providers from stubs/phone for their
 * authorities, so that the app's queries reach them under Robolectric. Call it before the app
 * queries them (once per test).
 */
public final class PhoneProviders {

	private PhoneProviders() {
	}

	public static void register() {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(SmsProvider.class, SmsProvider.AUTHORITY);
	}
}
