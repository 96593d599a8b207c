/*
 * Debug screen for editing ad zones, with one ViewPager page per zone, each a ZoneFragment.
 * onCreate builds the pages from the ad config's zones, keeping interstitial zones and one named
 * bottom zone. Menu actions add a zone from a fixed set of names, remove zones by name, or clear
 * them all, each replacing the adapter's list through setZones. Edits made on a page reach its
 * Zone through a ZonesChangedListener. onPause stores the adapter's zone list as JSON in shared
 * preferences and then saves the ad config.
 */
package com.calldorado.android.ui.debugDialogItems.waterfall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import android.support.v4.app.FragmentPagerAdapter;
import com.calldorado.android.CalldoradoApplication;
import com.zentarel.Logger;
import com.calldorado.android.R;
import com.calldorado.android.ad.AdConfig;
import com.calldorado.android.ad.AdZoneNames;
import com.calldorado.android.ui.debugDialogItems.waterfall.fragment_zones.ZoneFragment;
import com.calldorado.data.AdZoneList;
import com.calldorado.data.Zone;
import com.calldorado.data.ZoneItemList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WaterfallActivity extends AppCompatActivity {

    private static final String TAG = WaterfallActivity.class.getSimpleName();
    private ViewPager viewPager;
    private ZonePagerAdapter pagerAdapter;
    /**
     * Taken from the application in onCreate and saved again in onPause; it may be null, which
     * both places check.
     */
    private AdConfig adConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cdo_activity_waterfall);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        adConfig = CalldoradoApplication.getInstance(this).getAdConfig();

        JSONArray jsonArray = null;
        // Reads the stored list under the adZones key. With nothing stored, the empty default
        // fails to parse, the exception is printed and jsonArray stays null.
        SharedPreferences sp = this.getSharedPreferences("calldorado.banners", Context.MODE_PRIVATE);
        String adZonesStr = sp.getString("adZones", "");

        try {
            jsonArray = new JSONArray(adZonesStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AdZoneList adZoneList = AdZoneList.fromJson(jsonArray);
        Logger.logDebug(TAG, "Loading this adZoneList = " + adZoneList.toString());

        viewPager = findViewById(R.id.activity_waterfall_vp);

        AdZoneList zones = new AdZoneList();
        // Pages start from the ad config, not from the stored list; with no config or no zones the
        // pager starts empty.
        if (adConfig != null && adConfig.getZones() != null) {


            // A zone is kept when its name contains interstitial or equals
            // completed_in_phonebook_business_bottom; for example, aftercall_exit_interstitial is
            // kept and a name matching neither is skipped.
            for (Zone z : adConfig.getZones()) {
                if (z.getName().contains("interstitial") || z.getName()
                        .equals("completed_in_phonebook_business_bottom")) {

                    zones.add(z);
                }
            }

        }

        // From here on the adapter holds the zone list, and the menu actions and onPause read it
        // only from there.
        pagerAdapter = new ZonePagerAdapter(
                this,
                getSupportFragmentManager(),
                zones,
                R.id.activity_waterfall_vp);

        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onPause() {
        // Reads from the adapter, so the zones added or removed through the menu are what gets
        // stored.
        AdZoneList zones = pagerAdapter.getZones();

        Logger.logDebug(TAG, "Saving this adZoneList = " + zones.toString());
        SharedPreferences sp = this.getSharedPreferences("calldorado.banners", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("adZones", String.valueOf(AdZoneList.toJsonString(this, zones)));
        // commit writes synchronously, so the list is stored before adConfig.save runs and before
        // super.onPause.
        editor.commit();

        if (adConfig != null) {
            adConfig.save();
        }
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.cdo_waterfall_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_add_zone) {
            // Candidate names for a new zone are the main zone plus four aftercall and settings
            // interstitials.
            final List<String> fixedZones = new ArrayList<>();
            fixedZones.add(AdZoneNames.getMainZone());
            fixedZones.add("aftercall_enter_interstitial");
            fixedZones.add("aftercall_exit_interstitial");
            fixedZones.add("settings_enter_interstitial");
            fixedZones.add("settings_exit_interstitial");

            List<String> existingZoneNames = new ArrayList<>();
            for (Zone z : pagerAdapter.getZones()) {
                existingZoneNames.add(z.getName());
            }

            // Drops the names already paged so each zone can be added only once. If the pager
            // shows aftercall_enter_interstitial, the dialog lists the other four, and when all
            // five exist the list is empty.
            fixedZones.removeAll(existingZoneNames);

            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            View content = getLayoutInflater().inflate(R.layout.cdo_list, null);
            alertDialog.setView(content);
            alertDialog.setTitle("Add zone");
            ListView lv = (ListView) content.findViewById(R.id.listView1);
            ArrayAdapter<String> arrayAdapter =
                    new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, fixedZones);
            lv.setAdapter(arrayAdapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> av, View view, int position, long id) {
                    AdZoneList current = pagerAdapter.getZones();
                    // The new zone is built from its name alone.
                    Zone selected = new Zone(fixedZones.get(position));
                    current.add(selected);
                    pagerAdapter.setZones(current);
                    // Index zones.size() is one past the last page; ViewPager clamps it to the
                    // last page, which is the zone just added.
                    viewPager.setCurrentItem(pagerAdapter.zones.size());
                    // FragmentPagerAdapter keeps the fragments it has already created, so the
                    // existing pages are reloaded explicitly after the list changes.
                    pagerAdapter.refreshFragments();
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();

            return true;
        } else if (id == R.id.action_remove_zone) {
            // Names of the current zones in page order, offered for removal.
            final List<String> zoneName = new ArrayList<>();

            for (Zone z : pagerAdapter.getZones()) {
                zoneName.add(z.getName());
            }

            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            View content = getLayoutInflater().inflate(R.layout.cdo_list, null);
            alertDialog.setView(content);
            alertDialog.setTitle("Remove zone");
            ListView lv = (ListView) content.findViewById(R.id.listView1);
            ArrayAdapter<String> arrayAdapter =
                    new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, zoneName);
            lv.setAdapter(arrayAdapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> av, View view, int position, long id) {
                    AdZoneList all = pagerAdapter.getZones();
                    String toRemove = zoneName.get(position);

                    Logger.logDebug(TAG, "removing zone: " + toRemove);

                    AdZoneList remove = new AdZoneList();
                    // Every zone with the chosen name is collected, so duplicates are removed
                    // together; an empty name removes nothing.
                    if (toRemove != null && !TextUtils.isEmpty(toRemove)) {
                        for (Zone z : all) {
                            if (toRemove.equals(z.getName())) {
                                remove.add(z);
                            }
                        }
                    }
                    // Matches are collected first and removed after the loop, so the list is not
                    // modified while the loop walks it.
                    all.removeAll(remove);
                    // If this removed the last zone, setZones clears every page before the pager
                    // drops them.
                    pagerAdapter.setZones(all);
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
            return true;
        } else if (id == R.id.action_remove_all) {
            // A single-entry list serves as the confirmation, and tapping that entry clears all
            // zones.
            List<String> ff = new ArrayList<>();
            ff.add("Remove all zones!!!");
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            View content = getLayoutInflater().inflate(R.layout.cdo_list, null);
            alertDialog.setView(content);
            alertDialog.setTitle("Remove all");
            ListView lv = (ListView) content.findViewById(R.id.listView1);
            ArrayAdapter<String> arrayAdapter =
                    new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ff);
            lv.setAdapter(arrayAdapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> av, View view, int position, long id) {
                    viewPager.setCurrentItem(0);
                    // An empty list makes setZones clear every ZoneFragment before the pager drops
                    // its pages.
                    pagerAdapter.setZones(new AdZoneList());
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
            return true;
        }

        // Any other menu item gets the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lets a page push its edited items back to the Zone it shows.
     */
    public interface ZonesChangedListener {

        /**
         * Called with the items of a zone when they change
         *
         * @param items The zone's items
         */
        void onZonesUpdated(ZoneItemList items);
    }

    /**
     * Pager adapter over an AdZoneList. FragmentPagerAdapter calls getItem only for positions that
     * have no fragment yet, so a page that was already created keeps the Zone it was given then.
     */
    public static final class ZonePagerAdapter extends FragmentPagerAdapter {

        /**
         * Package-visible so the activity can read its size directly when choosing the page after
         * an add.
         */
        AdZoneList zones;
        private WaterfallActivity activity;
        private FragmentManager fragmentManager;
        private int viewPagerId;

        public ZonePagerAdapter(WaterfallActivity activity, FragmentManager fm, AdZoneList zones,
                int viewPagerId) {
            super(fm);
            this.zones = zones;
            this.activity = activity;
            this.fragmentManager = fm;
            this.viewPagerId = viewPagerId;
        }

        @Override
        public int getCount() {
            return zones.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (zones.size() == 0) {
                return "make zone";
            } else {
                return zones.get(position).getName();
            }
        }

        @Override
        public Fragment getItem(final int position) {
            // The listener writes edited items back to the zone captured here.
            final Zone zone = zones.get(position);
            ZoneFragment fragment = ZoneFragment.newInstance();
            fragment.setZone(zone);
            fragment.setListener(new ZonesChangedListener() {
                @Override
                public void onZonesUpdated(ZoneItemList items) {
                    zone.setItems(items);
                }
            });

            return fragment;
        }

        public AdZoneList getZones() {

            return zones;
        }

        /**
         * With an empty list, every fragment in the manager is cast to ZoneFragment and cleared,
         * so the manager must hold only zone pages. The list is then replaced and the pager
         * recounts its pages.
         */
        public void setZones(AdZoneList zones) {
            if (zones.isEmpty()) {

                List<Fragment> fragments = fragmentManager.getFragments();

                for (Fragment fragment : fragments) {

                    ((ZoneFragment) fragment).clearZone();
                }
            }
            this.zones = zones;
            notifyDataSetChanged();
        }

        /**
         * Asks every ZoneFragment in the manager to reload, under the same cast rule as setZones;
         * it does nothing when there are no zones.
         */
        public void refreshFragments() {
            if (!zones.isEmpty()) { // The adapter contains any zones:
                List<Fragment> fragments = fragmentManager.getFragments();
                for (Fragment fragment : fragments) { // Loop through all
                    ((ZoneFragment) fragment).reload();
                }
            }
        }
    }
}
