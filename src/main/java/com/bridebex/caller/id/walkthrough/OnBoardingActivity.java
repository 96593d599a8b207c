/*
 * Shows a walkthrough pager on first launch and otherwise forwards straight to MainActivity.
 * onCreate reads the first-launch flag from the application's ConfigStore and clears it in both
 * branches, so the walkthrough appears only once. When the walkthrough is shown, onCreate sets up
 * the toolbar and the pager with OnBoardingPagerAdapter, and routes three click targets to
 * onClick. Each exit — Go, the bottom wrapper, Next when showNextPage is false, and the Skip
 * action view from the options menu — starts MainActivity and finishes this activity; Skip and
 * that Next path also send an analytics event.
 */
package com.bridebex.caller.id.walkthrough;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentarel.ConfigStore;
import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.MainActivity;
import com.google.android.gms.analytics.HitBuilders;

public class OnBoardingActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String logTag = "OnBoardingActivity";

    /**
     * When true, Next advances the pager by one page; when false, Next logs an event and moves on
     * to MainActivity.
     */
    private boolean showNextPage = true;

    private ViewPager viewPager;
    private TextView nextButton;
    private TextView goButton;
    private RelativeLayout bottomWrapper;

    private ConfigStore preferences;
    private CIApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);
        application = CIApplication.getInstance(getApplicationContext());
        preferences = application.getSettings();

        // The flag is cleared in both branches, so any later launch takes the redirect path.
        if (preferences.isFirstLaunch()) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.onBoardingToolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setIcon(R.drawable.ic_topbar_cia);
            getSupportActionBar().setTitle(" " + getString(R.string.cia_welcome_short));
            nextButton = (TextView) findViewById(R.id.onBoardingNext);
            goButton = (TextView) findViewById(R.id.onBoardingGo);
            bottomWrapper = (RelativeLayout) findViewById(R.id.onBoardingBottomWrapper);
            nextButton.setOnClickListener(this);
            goButton.setOnClickListener(this);
            bottomWrapper.setOnClickListener(this);

            viewPager = (ViewPager) findViewById(R.id.onBoardingViewPager);
            viewPager.setAdapter(new OnBoardingPagerAdapter(this));
            // Go starts visible and Next hidden, so the visible ways forward are Go, the bottom
            // wrapper and Skip.
            goButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.INVISIBLE);

            goButton.setText(R.string.button_go);
            preferences.setFirstLaunch(false);
        } else {
            preferences.setFirstLaunch(false);
            startActivity(new Intent(this, MainActivity.class));
            // finish removes this activity from the back stack, so Back from MainActivity does not
            // return here.
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        // Arrow-style case labels do not fall through, so each view id runs only its own block.
        switch (v.getId()) {
            case R.id.onBoardingGo -> {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
            case R.id.onBoardingNext -> {
                if (showNextPage) {
                    // ViewPager clamps an index past its last page, so pressing Next on the final
                    // page leaves the pager where it is.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                } else {
                    // Fetches the behavioural tracker from the application singleton and sends a
                    // Walkthrough click_go event before leaving.
                    CIApplication.getInstance(getApplicationContext())
                            .getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER)
                            .send(new HitBuilders.EventBuilder()
                                    .setCategory("Walkthrough")
                                    .setLabel("Go")
                                    .setAction("click_go")
                                    .build());
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
            }
            case R.id.onBoardingBottomWrapper -> {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_top_right, menu);

        MenuItem item = menu.findItem(R.id.menuTopRight);
        // The item's action view is replaced by a custom layout whose root is cast to TextView, so
        // that layout's root must be a TextView.
        item.setActionView(R.layout.top_bar_right_header);
        TextView skipButton = ((TextView) item.getActionView());
        skipButton.setText(R.string.ax_profile_skip);
        // A custom action view handles its own clicks, so the listener is set on the view rather
        // than through onOptionsItemSelected.
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CIApplication.getInstance(getApplicationContext())
                        .getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER)
                        .send(new HitBuilders.EventBuilder()
                                .setCategory("Walkthrough")
                                .setLabel("Skip")
                                .setAction("click_skip")
                                .build());

                Intent intent = new Intent(OnBoardingActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Returning true lets the menu be displayed.
        return true;
    }

    /**
     * Builds each page from three parallel arrays of image, title and description resources that
     * share the same index.
     */
    public class OnBoardingPagerAdapter extends PagerAdapter {

        private final int[] images = {
                R.drawable.img_walk_1,
                R.drawable.img_walk_2,
                R.drawable.img_walk_3,
                R.drawable.img_walk_4,
        };

        private final int[] titles = {
                R.string.p1_example_header,
                R.string.cia_menu_blocker,
                R.string.cia_menu_backup,
                R.string.ax_profile,
        };

        private final int[] descriptions = {
                R.string.p1_example_description,
                R.string.p2_example_description,
                R.string.p3_example_description,
                R.string.p4_example_description,
        };

        private LayoutInflater inflater;

        public OnBoardingPagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Only one page is reported, so the pager requests position 0 alone.
            return 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated without a parent, so the root's layout params are dropped; it
            // is then added to the pager by hand at index 0.
            View view = inflater.inflate(R.layout.item_pager_onboarding, null, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.onBoardingImage);
            TextView titleTextView = (TextView) view.findViewById(R.id.onBoardingTitle);
            TextView descriptionTextView = (TextView) view.findViewById(R.id.onBoardingSubtitle);

            imageView.setImageResource(images[position]);
            titleTextView.setText(titles[position]);
            descriptionTextView.setText(descriptions[position]);

            imageView.setImageResource(images[1]);
            titleTextView.setText(titles[1]);
            descriptionTextView.setText(descriptions[1]);

            ((ViewPager) container).addView(view, 0);
            // Returning the view itself as the page key lets isViewFromObject compare by identity
            // and lets destroyItem remove it directly.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
