/*
 * Builds a tabbed debug screen in code: a ViewPager backed by DebugPagerAdapter fills a white
 * RelativeLayout, and action bar tabs mirror its pages. Picking a tab moves the pager, and swiping
 * the pager selects the matching tab and calls onHidden on that page's fragment. actionBar and
 * pagerAdapter are assigned before setupTabs runs, because the tabs write to the bar and read
 * their titles from the adapter. Intent extras can open a chosen tab and report a provider network
 * failure as a toast.
 */
package com.calldorado.android.ui.debugDialogItems;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calldorado.android.ui.debugDialogItems.debugFragments.AdFragment;

import java.text.SimpleDateFormat;

public class DebugActivity extends AppCompatActivity {

    private static final String TAG = AdFragment.class.getSimpleName();
    public static boolean debugEnabled = false;
    DebugPagerAdapter pagerAdapter;
    ActionBar actionBar;
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        actionBar = getSupportActionBar();
        // The pager is made in code and so has no ID until one is set; FragmentPagerAdapter tags
        // its fragments with the container's ID, so this must happen before setAdapter.
        viewPager = new ViewPager(this);

        /*
         *  View.generateViewId() is only available from API 17, so older devices
         *  get their IDs from our own counter
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            viewPager.setId(DebugConfigClient.nextId());
        } else {
            viewPager.setId(View.generateViewId());
        }


        pagerAdapter = new DebugPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public final void onPageSelected(int index) {
                actionBar.setSelectedNavigationItem(index);
                // getFragment returns the cached instance for this index, so onHidden reaches the
                // fragment already on screen.
                pagerAdapter.getFragment(index).onHidden();
            }
        });

        setupTabs();

        RelativeLayout relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(relativeLayoutParams);
        relativeLayout.setBackgroundColor(Color.WHITE);
        relativeLayout.addView(viewPager);

        setContentView(relativeLayout);

        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        //lets check if we have a network error from deeplink
        if (getIntent() != null && viewPager != null){

            if (getIntent().hasExtra("DEEPLINK_TAB_KEY")){
                // The extra is a page index; for example 4 opens the network log page.
                viewPager.setCurrentItem(getIntent().getIntExtra("DEEPLINK_TAB_KEY", 0 ));
            }

            // Both extras are required, so the toast never lacks a provider or a time.
            if (getIntent().hasExtra("DEEPLINK_PROVIDER_FAIL_KEY") && getIntent().hasExtra("DEEPLINK_TIMESTAMP_KEY")) {

                // The timestamp is read as epoch milliseconds and shown as hours and minutes in
                // the device's time zone, for example 14:05.
                String time = new SimpleDateFormat("HH:mm").format(getIntent().getLongExtra("DEEPLINK_TIMESTAMP_KEY", 0));
                String error = "Network error from " + getIntent().getStringExtra("DEEPLINK_PROVIDER_FAIL_KEY") + " at " + time;
                Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            }
        }


    }

    private void setupTabs() {
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayShowTitleEnabled(false);


        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            @Override
            public final void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
                // The tab position is used directly as the pager index; the pager listener then
                // selects the same tab again, which only triggers the empty reselect handler.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public final void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
                // Do nothing here
            }

            @Override
            public final void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
                // Do nothing here
            }
        };

        // Hardcoded 5 since we have 5 fragments
        for (int i = 0; i < 5; i++) {
            // The count of 5 must stay equal to DebugPagerAdapter.getCount and its switch, or tabs
            // and pages no longer match.
            actionBar.addTab(actionBar.newTab().setText(pagerAdapter.getPageTitle(i)).setTabListener(tabListener));
        }

    }

}
