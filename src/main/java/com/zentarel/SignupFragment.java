/*
 * Hosts a two-step signup flow in a ViewPager with a page indicator. Both step fragments are
 * created with this fragment as their parent reference. The pager adapter records which step
 * fragments currently exist, so getFragment can hand them out. A page listener tracks whether step
 * one is showing, so canGoBack can turn a back press on step two into a return to step one.
 */
package com.zentarel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.SuperFragment;
import com.bridebex.caller.id.login_signup.NonSwipeableViewPager;
import com.bridebex.caller.id.login_signup.SignupStep1Fragment;
import com.bridebex.caller.id.login_signup.SignupStep2Fragment;
import com.flyco.pageindicator.indicator.RoundCornerIndicaor;

public class SignupFragment extends SuperFragment {
    private static final String TAG = "qo";

    /**
     * Read from the arguments in onCreate; stays false when the fragment was made without
     * arguments.
     */
    public boolean backupConstant = false;

    private ViewPager viewPager;
    private RoundCornerIndicaor pageIndicator;
    private SignupPagerAdapter pagerAdapter;
    private boolean onFirstPage = true;
    /**
     * This fragment, passed to each step's newInstance.
     */
    private SignupFragment self;

    public static SignupFragment newInstance(boolean backupConstant) {
        SignupFragment signupFragment = new SignupFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("backup_constant", backupConstant);
        signupFragment.setArguments(bundle);
        return signupFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.backupConstant = getArguments().getBoolean("backup_constant");
        }
    }

    @Override
    public View getView(View parentView) {
        // Assigned before the adapter is created, so getItem never passes a null parent.
        self = this;
        viewPager = (NonSwipeableViewPager) parentView.findViewById(R.id.fragment_signup_vp);
        pagerAdapter = new SignupPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both steps alive, so neither is destroyed while the other is shown
        // and getFragment can return either one once it has been created.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // ignore
            }

            @Override
            public void onPageSelected(int position) {
                Logger.logDebug(TAG, "onPageSelected " + position);
                // Any page other than 0 counts as not first; canGoBack reads this flag.
                if (position == 0) {
                    onFirstPage = true;
                } else {
                    onFirstPage = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // ignore
            }
        });

        pageIndicator = (RoundCornerIndicaor) parentView.findViewById(R.id.fragment_signup_cpi);
        pageIndicator.setViewPager(viewPager);

        return parentView;
    }

    /**
     * Returns null for a step that has not been created yet or has been destroyed.
     */
    public Fragment getFragment(int index) {
        return pagerAdapter.getFragment(index);
    }

    /**
     * Needs getView to have run first, because viewPager is assigned there.
     */
    public void setPage(int page) {
        viewPager.setCurrentItem(page);
    }

    @Override
    public String getTitle() {
        return getString(R.string.ax_signup);
    }

    @Override
    public boolean canGoBack() {
        Logger.logDebug(TAG, "canPopFragment " + onFirstPage);
        // On step two, a back press goes to step one and returns false, showing that the press was
        // used to change page; on step one it returns true.
        if (!onFirstPage) {
            viewPager.setCurrentItem(0);
            return false;
        }
        return true;
    }

    @Override
    public int fragmentLayoutResource() {
        return R.layout.fragment_signup;
    }

    @Override
    public boolean showSearchIconForFragment() {
        return true;
    }

    public class SignupPagerAdapter extends FragmentPagerAdapter {
        /**
         * Keyed by page position; holds only the step fragments the pager has currently
         * instantiated.
         */
        SparseArray<Fragment> fragments = new SparseArray<>();

        public SignupPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // getCount returns 2, so only positions 0 and 1 are requested; any other position
            // falls back to step one.
            switch (position) {
                case 0:
                    return SignupStep1Fragment.newInstance(self);
                case 1:
                    return SignupStep2Fragment.newInstance(self);
                default:
                    return SignupStep1Fragment.newInstance(self);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a step restored from the fragment manager instead of
            // calling getItem, so recording it here catches those too.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropped from the map before the superclass removes it, so getFragment stops
            // returning it.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getFragment(int position) {
            return fragments.get(position);
        }
    }
}
