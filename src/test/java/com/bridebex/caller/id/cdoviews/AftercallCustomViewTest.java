package com.bridebex.caller.id.cdoviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.bridebex.arayan.cia.engelle.R;
import com.calldorado.Calldorado;
import com.calldorado.android.ui.CallerIdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AftercallCustomViewTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theAftercallScreenBlocksUnblocksAndSharesTheCaller() throws Exception {
		// the ringing call's broadcast registers the app's views with the SDK
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+4520304050"));
		shadowOf(Looper.getMainLooper()).idle();

		Intent aftercall = new Intent(app, CallerIdActivity.class).putExtra("screen_type", 3).putExtra("phone", "+4520304050")
				.putExtra("search", "{\"ret\":0,\"items\":[{\"name\":\"Jens\",\"phones\":[{\"type\":\"mobile\",\"number\":\"+4520304050\"}]}]}");
		CallerIdActivity activity = Robolectric.buildActivity(CallerIdActivity.class, aftercall).setup().get();
		View block = activity.findViewById(R.id.native_layout);
		View unblock = activity.findViewById(R.id.unblock_native_layout);
		assertEquals(View.VISIBLE, block.getVisibility());

		block.performClick();
		confirm();
		assertEquals(Collections.singletonList("45;20304050;null"), Calldorado.c(app));
		assertEquals("Jens", com.bridebex.caller.id.CIApplication.getInstance(app).getCountryStore().getNumberMap().get("+4520304050"));
		assertEquals(View.VISIBLE, unblock.getVisibility());

		unblock.performClick();
		confirm();
		assertTrue(Calldorado.c(app).isEmpty());
		assertEquals(View.VISIBLE, block.getVisibility());

		app.getExternalFilesDir(null).mkdirs(); // as the phone has it
		activity.findViewById(R.id.share_native_layout).performClick();
		Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/x-vcard", share.getType());
		Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("fileprovider", uri.getAuthority());
		String card = new String(Files.readAllBytes(new File(app.getExternalFilesDir(null), "contact.vcf").toPath()), "UTF-8");
		assertTrue(card, card.contains("FN:Jens") && card.contains("+4520304050"));
	}

	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
