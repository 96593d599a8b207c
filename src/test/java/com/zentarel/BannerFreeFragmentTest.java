/*
 * Checks the ad-free purchase screen that MainActivity opens from drawer item 5, for a user
 * without the purchase and for one whose billing service reports it. The checks cover what the
 * screen shows and the showAds value the SDK returns. Each test builds the activity through
 * openAdFreeScreen, which waits until the price tag no longer shows its fetching text. setUp turns
 * the config on first, and the @After hook clears the activity held by CalldoradoPermissionHandler
 * so a finished test's screen does not reach the next one.
 */
package com.zentarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.MainActivity;
import com.calldorado.Calldorado;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.common.InAppBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BannerFreeFragmentTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		CIApplication.getInstance(app).getSettings().setCfgEnabled(true);
	}

	@After
	public void forgetTheHostScreen() {
		CalldoradoPermissionHandler.setActivity(null);
	}

	/**
	 * Sends a Bundle whose showAds entry is false and returns the showAds entry of the Bundle that
	 * comes back, so a true result can only have been set by the call.
	 */
	private boolean showAds() {
		Bundle request = new Bundle();
		request.putBoolean("showAds", false);
		return Calldorado.b(app, request).getBoolean("showAds");
	}

	/** The ad-free screen as the drawer opens it, once the store has answered. */
	private MainActivity openAdFreeScreen() throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.onItemSelected(5);
		// Runs the main-thread work that onItemSelected queued, so the ad-free screen's views
		// exist before findViewById looks up the price tag.
		shadowOf(Looper.getMainLooper()).idle();
		TextView priceTag = activity.findViewById(R.id.bannerFreePriceTag);
		// Waits for up to 3000 rounds of 10 ms, about 30 seconds, idling the looper each round so
		// the store's answer can reach the price tag. It stops as soon as the text differs from
		// fetching_price. If the text never changes, it still returns, and the assertions fail on
		// the text.
		for (int i = 0; i < 3000 && priceTag.getText().toString().equals(app.getString(R.string.fetching_price)); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	@Test
	public void theUnpaidUserSeesThePriceAndKeepsTheAds() throws Exception {
		MainActivity activity = openAdFreeScreen();
		assertEquals("€2.99", ((TextView) activity.findViewById(R.id.bannerFreePriceTag)).getText().toString());
		View buy = activity.findViewById(R.id.bannerFreeButtonLayout);
		assertEquals(View.VISIBLE, buy.getVisibility());

		// Clears earlier starts, so the null check below covers only what the click started.
		shadowOf(activity).clearNextStartedActivities();
		buy.performClick();
		// The click starts no activity for a result, and the ads stay on.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertTrue(showAds());
	}

	@Test
	public void aPurchaseTheStoreReportsTurnsTheAdsOff() throws Exception {
		// The bound billing service adds go_banner_free to the item and data lists only for the
		// inapp type. Other types keep whatever the parent reply holds.
		InAppBillingService.Stub paid = new InAppBillingService.UnpaidStore() {
			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				Bundle owned = super.getPurchases(apiVersion, packageName, type, continuationToken);
				if (type.equals("inapp")) {
					owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Arrays.asList("go_banner_free")));
					owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList("{\"productId\":\"go_banner_free\"}")));
				}
				return owned;
			}
		};
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Binding with this intent now connects to the paid service, so the screen built next sees
		// the purchase.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), paid);

		MainActivity activity = openAdFreeScreen();
		assertFalse(showAds());
		assertEquals(app.getString(R.string.cia_bannerfree_already_bought), ((TextView) activity.findViewById(R.id.bannerFreePrice)).getText().toString());
		// A bought item shows the already-bought text and hides the buy button.
		assertEquals(View.GONE, activity.findViewById(R.id.bannerFreeButtonLayout).getVisibility());
	}
}
