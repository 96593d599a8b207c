/*
 * Checks the waterfall editor against the SDK's in-memory ad zones. Each test adds zones to the
 * application's ad config, builds the activity and edits through its adapter or menu. It then
 * pauses the activity and reads the JSON written to the "calldorado.banners" preferences under
 * "adZones". Saved zones are parsed back with AdZoneList.fromJson and looked up by name.
 */
package com.calldorado.android.ui.debugDialogItems.waterfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.data.AdZoneList;
import com.calldorado.data.Zone;
import com.calldorado.data.ZoneItem;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The waterfall editor: one page per interstitial zone, reorder and tick its ad providers, saved on leaving. */
@RunWith(RobolectricTestRunner.class)
public class WaterfallActivityTest {

	/**
	 * Builds a zone whose items get the provider string as both constructor arguments.
	 */
	private static Zone zone(String name, String... providers) {
		Zone zone = new Zone(name);
		for (String provider : providers) {
			zone.getItems().add(new ZoneItem(provider, provider));
		}
		return zone;
	}

	@Test
	public void aDraggedProviderKeepsItsTicksAndTheOrderIsSaved() throws Exception {
		AdZoneList zones = CalldoradoApplication.getInstance(RuntimeEnvironment.getApplication()).getAdConfig().getZones();
		zones.add(zone("aftercall_enter_interstitial", "dfp", "facebook", "mopub"));
		// A non-interstitial zone is added so the page count of 1 shows that the editor leaves it
		// out.
		zones.add(zone("aftercall_bottom", "smaato"));
		ActivityController<WaterfallActivity> controller = Robolectric.buildActivity(WaterfallActivity.class).setup();
		WaterfallActivity activity = controller.get();

		ViewPager pager = activity.findViewById(R.id.activity_waterfall_vp);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals("aftercall_enter_interstitial", pager.getAdapter().getPageTitle(0));

		// The first fragment's view is the provider list itself.
		RecyclerView list = (RecyclerView) activity.getSupportFragmentManager().getFragments().get(0).getView();
		RecyclerListAdapter adapter = (RecyclerListAdapter) list.getAdapter();
		// Two adjacent moves carry dfp from 0 to 2: [dfp, facebook, mopub] becomes [facebook, dfp,
		// mopub], then [facebook, mopub, dfp].
		adapter.onItemMove(0, 1);
		adapter.onItemMove(1, 2);
		shadowOf(Looper.getMainLooper()).idle();
		// Without a measure and layout the RecyclerView has no children, and
		// findViewHolderForAdapterPosition returns null.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 2000);
		((CheckBox) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_waterfall_nf_cb)).performClick();
		((CheckBox) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_waterfall_network_cb)).performClick();

		// Pausing is what writes the zones to preferences.
		controller.pause();
		JSONArray saved = new JSONArray(activity.getSharedPreferences("calldorado.banners", 0).getString("adZones", null));
		Zone edited = AdZoneList.fromJson(saved).getZone("aftercall_enter_interstitial");
		assertEquals("facebook", edited.getItems().get(0).getName());
		ZoneItem dragged = edited.getItems().get(2);
		assertEquals("dfp", dragged.getName());
		// Both ticks were set at position 2 after the moves, so they belong to dfp, and facebook,
		// now first, keeps nf off.
		assertTrue(dragged.isNf() && dragged.isNetwork());
		assertFalse(edited.getItems().get(0).isNf());
	}

	@Test
	public void removingAZoneKeepsTheOtherZonesPage() throws Exception {
		AdZoneList zones = CalldoradoApplication.getInstance(RuntimeEnvironment.getApplication()).getAdConfig().getZones();
		zones.add(zone("aftercall_enter_interstitial", "dfp"));
		zones.add(zone("aftercall_exit_interstitial", "facebook", "mopub"));
		ActivityController<WaterfallActivity> controller = Robolectric.buildActivity(WaterfallActivity.class).setup();
		WaterfallActivity activity = controller.get();

		shadowOf(activity).clickMenuItem(R.id.action_remove_zone);
		ListView names = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView1);
		// Position 0 of the name list is removed; the assertions expect the exit zone, with both
		// of its providers, to be left.
		names.performItemClick(null, 0, 0);
		controller.pause();

		JSONArray saved = new JSONArray(activity.getSharedPreferences("calldorado.banners", 0).getString("adZones", null));
		AdZoneList left = AdZoneList.fromJson(saved);
		assertEquals(1, left.size());
		assertEquals(2, left.getZone("aftercall_exit_interstitial").getItems().size());
	}
}
