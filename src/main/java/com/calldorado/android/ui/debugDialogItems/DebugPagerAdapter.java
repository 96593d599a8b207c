/*
 * Supplies the five debug pages to the ViewPager. getFragment builds a page on first request and
 * keeps it in a FragmentCache. getItem, getPageTitle and DebugActivity's page listener all go
 * through getFragment, so titles and callbacks reach the instances the pager shows. Positions 0 to
 * 4 map to the ad, server, stats, settings and network log pages.
 */
package com.calldorado.android.ui.debugDialogItems;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import app.broadcast.FragmentCache;

import com.zentarel.Logger;
import com.calldorado.android.ui.debugDialogItems.debugFragments.AdFragment;
import com.calldorado.android.ui.debugDialogItems.debugFragments.BaseDebugFragment;
import com.calldorado.android.ui.debugDialogItems.debugFragments.NetworkLogFragment;
import com.calldorado.android.ui.debugDialogItems.debugFragments.ServerFragment;
import com.calldorado.android.ui.debugDialogItems.debugFragments.SettingsFragment;
import com.calldorado.android.ui.debugDialogItems.debugFragments.StatsDebugFragment;
import android.support.v4.app.FragmentPagerAdapter;

public class DebugPagerAdapter extends FragmentPagerAdapter {


    private static final String TAG = "Uad";
    private FragmentCache fragments = new FragmentCache();



    @Override
    public Fragment getItem(int position) {
       return getFragment(position);
    }

    public DebugPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    public final BaseDebugFragment getFragment(int pos) {

        BaseDebugFragment result = null;

        // A cached fragment is returned before the switch, so no new instance is built.
        if (fragments.hasIndex(pos)) {
            Logger.logDebug(TAG, "Fragment exists, returning it");
            return fragments.get(pos);
        }
        Logger.logDebug(TAG, "Fragment does not exists, making new");

        switch (pos) {

            case 0:
                result = AdFragment.newInstance();
                break;
            case 1:
                result = ServerFragment.newInstance();
                break;
            case 2:
                result = StatsDebugFragment.newInstance();
                break;
            case 3:
                result = SettingsFragment.newInstance();
                break;
            case 4:
                result = NetworkLogFragment.newInstance();
                break;
        }

        // Each newly built fragment is added to the cache before it is returned.
        fragments.add(result);

       return result;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from the fragments, so asking for a title builds the fragment if it is not
        // cached yet; DebugActivity does this for all five pages while setting up its tabs.
        return getFragment(position).getPageName();
    }

    @Override
    public int getCount() {
        // Fixed at 5 to match the switch above and the tab loop in DebugActivity.
        return 5;
    }


}
