/*
 * Hosts every screen of the app as fragments in one container, under a toolbar and a navigation
 * drawer whose item ids map to those fragments. onCreate builds the views and menu, starts
 * Calldorado and binds the in-app billing service; once the binding connects, restorePurchases
 * checks owned items and then fetches prices on a worker thread, setting purchasesLoaded when
 * done. showPremiumAfterWait and runWhenPurchasesReady poll that flag before showing prices.
 * Launch intents, deep-link extras and VIEW URIs are routed to fragments in onCreate and again in
 * onNewIntent. All navigation goes through showFragment, which is ignored while fragmentReady is
 * false (from onPause until onResume).
 */
package com.bridebex.caller.id;

import android.Manifest;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.AppLinkUtils;
import com.zentarel.BannerFreeFragment;
import com.zentarel.BackupRestoreFragment;
import com.zentarel.ActionListener;
import com.zentarel.ApiResponse;
import com.zentarel.ConfigCallback;
import com.zentarel.ConfigListener;
import com.zentarel.ConfigStore;
import com.zentarel.ContactBlockFragment;
import com.zentarel.ContactUpdateFragment;
import android.support.v4.content.ContextCompat;
import com.zentarel.CountryMapLoader;
import com.zentarel.DeviceUtils;
import com.squareup.picasso.Picasso;
import com.common.InAppBillingService;
import com.zentarel.LoginFragment;
import com.zentarel.Logger;
import com.zentarel.NotificationsFragment;
import com.common.ProductInfo;
import com.zentarel.ProfileFragment;
import com.zentarel.ResultCode;
import com.zentarel.SnackbarUtils;
import com.zentarel.TimeBasedNotificationTask;
import com.zentarel.TokenTask;
import com.zentarel.UserLogoutRequest;
import com.calldorado.Calldorado;
import com.calldorado.android.ui.SettingsActivity;
import com.zentarel.SettingsFragment;
import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.call_blocker.CallBlockerFragment;
import com.bridebex.caller.id.cdoviews.AftercallCustomView;
import com.bridebex.caller.id.communication.model.User;
import com.bridebex.caller.id.explorer.ExploreFragmentNew;
import com.bridebex.caller.id.explorer.ExploreGridAdapter;
import com.bridebex.caller.id.explorer.ExploreListAdapter;
import com.bridebex.caller.id.navigation_drawer.NavigationAdapter;
import com.bridebex.caller.id.navigation_drawer.NavigationListener;
import com.bridebex.caller.id.navigation_drawer.NavigationMenuItem;
import com.bridebex.caller.id.navigation_drawer.NavigationMenuList;
import com.bridebex.caller.id.notifications.NotificationItem;
import com.bridebex.caller.id.notifications.NotificationList;
import com.bridebex.caller.id.search.PhoneSearchFragment;
import com.bridebex.caller.id.views.dialogs.DialogHandler;
import com.bridebex.caller.id.walkthrough.OnBoardingActivity;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides hosting fragments, this activity receives search-box text, fragment interaction
 * callbacks and drawer item clicks. Some state is static (INSTANCE, the explore adapters,
 * productList), so other classes can reach it without a reference to the activity.
 */
public class MainActivity extends AppCompatActivity
        implements SearchView.OnQueryTextListener, SuperFragment.OnFragmentInteractionListener, NavigationListener
{

    private static final String TAG = "MainActivity";



    /**
     * Written once by the "getThread" worker at the end of restorePurchases and read by the
     * polling loops in showPremiumAfterWait and runWhenPurchasesReady; volatile so those loops see
     * the write from the other thread. Nothing here sets it back to false, so after one completed
     * restore, later waits return almost at once.
     */
    private volatile boolean purchasesLoaded = false;

    /**
     * Only this permission must be granted for the request-code-100 result to go on to the overlay
     * request and the Calldorado restart, even though the terms flow asks for five permissions.
     */
    String[] requiredPermissions = {Manifest.permission.READ_PHONE_STATE};

    /**
     * Null until onCreate reaches the CountryMapLoader construction; it stays null if onCreate
     * finished early because the activity was launched on top of an existing task.
     */
    public CountryMapLoader getMainHelper()
    {
        return mainHelper;
    }

    private CountryMapLoader mainHelper;

    /**
     * Set in onCreate only on the branch that builds the UI, and cleared in onDestroy only when it
     * still points at the activity being destroyed, so a newer instance is not wiped by an older
     * one.
     */
    private static MainActivity INSTANCE;


    /**
     * May return null before the first full onCreate and after onDestroy.
     */
    public static MainActivity getInstance()
    {
        return INSTANCE;
    }

    /**
     * The fragment most recently handed to showFragment, or re-read from the FragmentManager in
     * onBackPressed. onPrepareOptionsMenu uses it for search-icon visibility, and the Calldorado
     * start callbacks detach and reattach it. It can differ from getCurrentFragment(), which
     * always asks the FragmentManager.
     */
    private SuperFragment currentFragment;
    /**
     * Gate for showFragment and clearBackStack. It is true from onCreate or onResume until
     * onPause. The request-code-1 permission result also sets it, so the showCallBlockerFragment
     * call made there is not dropped.
     */
    public boolean fragmentReady;
    private DrawerLayout drawerLayout;
    private ListView navigationListView;
    private View navigationHeader;
    /**
     * Filled in onCreate from newly created ExploreFragmentNew instances; onQueryTextChange
     * filters both adapters with the search text.
     */
    public static ExploreListAdapter exploreListAdapter;
    public static ExploreGridAdapter exploreGridAdapter;
    private ImageView profileImageView;
    /**
     * Assigned by mServiceConn. It is null before the binding connects and after a disconnect;
     * startPurchaseFlow and the price query check for null before using it.
     */
    private InAppBillingService mService;
    private CIApplication app;
    private ConfigStore settings;
    private ProgressDialog progressDialog;
    /**
     * View id used by every fragment replace, and by getCurrentFragment when the back stack is
     * empty.
     */
    private int containerId;
    /**
     * A single list object is given to navigationAdapter and changed in place (selection, unseen
     * count on id 4, sign-out entry id 8). refreshNavigationAdapter then pushes each change to the
     * adapter.
     */
    private NavigationMenuList navigationMenuList;
    private NavigationAdapter navigationAdapter;
    private DialogHandler dialogHandler;
    private ActionBarDrawerToggle drawerToggle;
    private Toolbar toolbar;
    private MenuItem searchMenuItem;
    private MenuItem searchNumberMenuItem;

    /**
     * Seeded in onCreate with two placeholder entries whose price is the "fetching price" string.
     * The worker thread in restorePurchases clears and refills it before setting purchasesLoaded,
     * so readers waiting on that flag see the fetched prices.
     */
    private static ArrayList<ProductInfo> productList;


    /**
     * Runs from onServiceConnected. It first resets the premium flag to 0, then reads owned
     * one-time products, then owned subscriptions, and finally starts a worker thread that loads
     * prices. RemoteException and NullPointerException are caught and printed in each stage, so a
     * missing bundle or list ends that stage without stopping the later ones. Nothing here sets
     * the premium flag back to a non-zero value.
     */
    private void restorePurchases()
    {
        settings.setPremium(0);

        Bundle ownedItems = null;
        try
        {
            ownedItems = mService.getPurchases(3, this.getPackageName(), "inapp", null);


            // A response code of 0 is the billing API's OK result. Any other code skips the lists,
            // leaving only the premium reset from above.
            int response = ownedItems.getInt("RESPONSE_CODE");
            if(response == 0) {
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                // The SKU list and the purchase-data list are parallel. Index i in one refers to
                // the same purchase in the other, so the loop bound comes from the data list and
                // the SKU is read at the same index.
                for (int i = 0; i < purchaseDataList.size(); ++i)
                {
                    String sku = ownedSkus.get(i);

                    Bundle bundl = new Bundle();
                    bundl.putBoolean("showAds",false);

                    // The four known SKUs all make the same Calldorado.a call with a showAds=false
                    // bundle and differ only in their log text. For example, an owned
                    // "go_full_003" takes the second branch. An SKU not in this chain causes no
                    // call.
                    if (sku.equals("go_banner_free_002"))
                    {
                        Logger.logDebug(TAG,"BannerFree 1");
                        Calldorado.a(this,bundl);
                    }
                    else if (sku.equals("go_full_003"))
                    {
                        Logger.logDebug(TAG,"BannerFree 2");
                        Calldorado.a(this,bundl);
                    }
                    else if (sku.equals("go_banner_free"))
                    {
                        Logger.logDebug(TAG,"BannerFree 3");
                        Calldorado.a(this,bundl);
                    }
                    else if (sku.equals("special_offer"))
                    {
                        Logger.logDebug(TAG,"BannerFree 4");
                        Calldorado.a(this,bundl);
                    }
                }
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }

        try
        {
            // Same query as above, but for the "subs" item type.
            ownedItems = mService.getPurchases(3, this.getPackageName(), "subs", null);


            int response = ownedItems.getInt("RESPONSE_CODE");
            if(response == 0) {

                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                // Any owned subscription, whatever its SKU, makes one Calldorado.a call with the
                // showAds=false bundle; with no owned subscriptions nothing happens.
                if (ownedSkus.size() > 0) {
                    Bundle bundl = new Bundle();
                    bundl.putBoolean("showAds",false);
                    Calldorado.a(MainActivity.this,bundl);

                }
            }
        }
        catch(RemoteException e)
        {
            e.printStackTrace();
        }
        catch(NullPointerException e)
        {
            e.printStackTrace();
        }




        // The price lookup runs off the calling thread under the name "getThread". If mService is
        // null, skuDetails and responseList stay null, the product list keeps its placeholders,
        // and only purchasesLoaded is set.
        new Thread(new Runnable()
        {
            public void run()
            {

                // Only these two SKUs are asked for; they match the placeholders seeded in
                // onCreate.
                ArrayList<String> skuList = new ArrayList<String>();
                skuList.add("go_banner_free");
                skuList.add("special_offer");
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                Bundle skuDetails = null;
                ArrayList<String> responseList = null;
                try
                {

                    if (mService != null)
                    {
                        // A null details bundle leaves skuDetails null, so the steps below are
                        // skipped.
                        if (mService.getSkuDetails(3, getPackageName(), "inapp", querySkus) != null)
                        {
                            skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
                        }
                    }

                    if(skuDetails != null)
                    {
                        if (skuDetails.getStringArrayList("DETAILS_LIST") != null )
                        {
                            responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                        }
                    }
                    // The product list is replaced only when a details list arrived; otherwise the
                    // "fetching price" placeholders from onCreate remain.
                    if (responseList != null)
                    {
                        if(productList != null)
                        {
                            productList.clear();
                        }
                        else
                        {
                            productList = new ArrayList<ProductInfo>();
                        }


                        if (responseList != null)
                        {
                            // Each entry is a JSON string whose productId and price are read, and
                            // only the two requested SKUs are kept, in the order returned. For
                            // example, a list with "special_offer" then "go_banner_free" gives
                            // productList in that same order. A malformed entry throws
                            // JSONException, which ends the loop and keeps the entries already
                            // added.
                            for (String thisResponse : responseList)
                            {
                                JSONObject object = new JSONObject(thisResponse);
                                String sku = object.getString("productId");
                                String price = object.getString("price");

                                ProductInfo productInfo = new ProductInfo(sku, price);
                                if (sku.equals("go_banner_free"))
                                {
                                    productList.add(productInfo);
                                }
                                if (sku.equals("special_offer"))
                                {
                                    productList.add(productInfo);
                                }

                            }
                        }

                    }



                }
                catch(RemoteException e)
                {
                    e.printStackTrace();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // Placed after the try block, so a RemoteException or JSONException still releases
                // the threads waiting on this flag.
                purchasesLoaded = true;

            }
        }, "getThread").start();


        // This runs on the calling thread, usually before the worker thread finishes, so it logs
        // the premium value left by the in-app and subscription steps only.
        Logger.logDebug("Banner testing", "after google sync"+settings.getPremium());

    }


    /**
     * The system delivers these callbacks on the main thread. Connecting converts the binder into
     * the billing interface and starts the purchase restore at once.
     */
    ServiceConnection mServiceConn = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Clearing the reference makes startPurchaseFlow and later price queries skip their
            // remote calls until the binding reconnects.
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            mService = InAppBillingService.Stub.asInterface(service);
            restorePurchases();
        }
    };
    private View rootView;
    private View progressView;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Unseen-notification count computed by refreshNotificationBadge; buildNavigationMenu copies
     * it onto the notifications entry, id 4.
     */
    private int notificationCount = 0;
    /**
     * Set from the deep-link extra for tags 3 and 4, or through setFromCalldorado, and kept until
     * set again. While true, showFragment adds nothing to the back stack and a back press finishes
     * the activity.
     */
    private boolean fromCalldorado = false;

    public void setFromCalldorado(boolean fromCalldorado) {
        this.fromCalldorado = fromCalldorado;
    }

    /**
     * The order of steps matters. The Calldorado look is configured first. A duplicate launch from
     * the app icon is finished. Otherwise the views, drawer and menu are built, Calldorado is
     * started, launch intents are routed, billing is bound, and the terms dialog is shown if it
     * has not been accepted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate: STARTS");
        Calldorado.setAftercallCustomView(new AftercallCustomView(this));
        Calldorado.setColors(this,Color.parseColor("#FFFFFF"),Color.parseColor("#E23A47"),Color.parseColor("#E23A47"));

        boolean onAppIconClick = getIntent().getBooleanExtra("onAppIconClick", false);

        // A launch from the app icon that is not the task root finishes immediately. bindService
        // is never called on this path, so shouldUnbind is cleared to stop onDestroy from
        // unbinding a connection that was never bound, which Android rejects with an exception.
        if(!isTaskRoot() && onAppIconClick){
            Log.d(TAG, "prevented creating a new instance on top of existing stack");
            shouldUnbind = false;
            finish();
        }else {

            AppEventsLogger.activateApp(this);

            // The block-activation call is made on a separate thread rather than on the main
            // thread.
            new Thread(new Runnable() {
                public void run() {
                    String extra = "CallBlockerFragment";
                    Calldorado.setBlockActivated(getApplicationContext(), true, String.valueOf(extra));
                }
            }).start();


            // Set before any showFragment call below, because onResume, which normally sets it,
            // has not run yet. Without it, the launch routing and the default fragment would be
            // ignored.
            fragmentReady = true;


            INSTANCE = this;
            rootView = View.inflate(this, R.layout.activity_main, null);
            setContentView(rootView);
            coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.contentCoordinatorLayout);
            progressView = (FrameLayout) rootView.findViewById(R.id.activity_main_progress_fl);

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            containerId = R.id.fragment_container;

            dialogHandler = new DialogHandler(this);

            app = CIApplication.getInstance(getApplicationContext());
            settings = app.getSettings();

            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawerToggle =
                    new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.setDrawerListener(drawerToggle);
            drawerToggle.syncState();

            // navigationAdapter does not exist yet, so this call only computes notificationCount;
            // buildNavigationMenu on the next lines then puts that count on entry 4.
            refreshNotificationBadge();

            navigationHeader = getLayoutInflater().inflate(R.layout.navigation_header, null);
            navigationListView = (ListView) findViewById(R.id.activity_main_nav_lv);
            navigationAdapter = new NavigationAdapter(this, buildNavigationMenu(), this);

            // Guards against adding the header to the list a second time.
            if (navigationListView.getHeaderViewsCount() == 0) {
                navigationListView.addHeaderView(navigationHeader);
            }
            navigationListView.setAdapter(navigationAdapter);

            // This runs after the adapter is set because updateProfileHeader may add or remove the
            // sign-out entry and then refresh the adapter.
            boolean loggedInNew = ((CIApplication) getApplication()).getSettings().getLoggedInNew();
            updateProfileHeader(loggedInNew);


            // Each back-stack change switches the toolbar between the drawer toggle and an up
            // arrow.
            getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    updateNavigationIcon();
                }
            });

            Log.d(TAG, "onCreate: CDO STARTSS");
            // On success, Crashlytics is set up through Fabric. Whatever the result, the current
            // fragment is detached and reattached so its view is rebuilt. commitAllowingStateLoss
            // lets this run even if the callback arrives after state has been saved.
            Calldorado.start(this, null, savedInstanceState, new Calldorado.CalldoradoFullCallback() {
                @Override
                public void onStartResult(boolean calldoradoIsStarted, String[] missingPermissions,
                              int[] permissionErrorCode) {
                    if (calldoradoIsStarted) {
                        Logger.logDebug(TAG, "CalldoradoIsStarted");
                        Fabric.with(MainActivity.this, new Crashlytics());
                    }

                    if (currentFragment != null) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.detach(currentFragment);
                        ft.attach(currentFragment);
                        ft.commitAllowingStateLoss();

                    }

                }
            });


            // Notification actions are handled before the default fragment is set. The premium
            // action shows its fragment only after the asynchronous wait, so that fragment lands
            // last.
            handleActionIntent();

            // Placeholders exist before the billing binding connects, so getProductList never
            // returns null once onCreate has run this far.
            productList = new ArrayList<ProductInfo>();
            productList.add(new ProductInfo("go_banner_free", getString(R.string.fetching_price)));
            productList.add(new ProductInfo("special_offer", getString(R.string.fetching_price)));

            // setPackage makes the intent explicit, which Android 5.0 and later require for
            // bindService. BIND_AUTO_CREATE starts the billing service if it is not running.
            Intent serviceIntent = new
                    Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

            // The default screen is chosen only when there is no back stack. handleDeeplink runs
            // later in onCreate, so a deep-link target replaces this call blocker screen; for
            // example, DEEPLINK tag 4 ends on the settings fragment.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                showFragment(CallBlockerFragment.newInstance(), getString(R.string.cia_menu_blocker), true, false);
            }

            // runStartupTask sets the notification flag, so this task runs once across launches.
            if (!settings.isNotificationSet()) {
                runStartupTask();
            }


            handleDeeplink();


            mainHelper = new CountryMapLoader();
            // Each adapter comes from a separate new ExploreFragmentNew instance, and neither
            // instance is shown by this code.
            exploreListAdapter = ExploreFragmentNew.newInstance().getExploreListAdapter();
            exploreGridAdapter = ExploreFragmentNew.newInstance().getExploreGridAdapter();

            // Until the terms are accepted, every full onCreate shows the terms dialog and tracks
            // its view.
            if (!settings.isCfgEnabled()) {

                CIApplication.getInstance(getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                        .setCategory("Terms & Conditions")
                        .setLabel("Terms")
                        .setAction("view_terms")
                        .build());
                // Accepting the terms requests five permissions with request code 100; that result
                // is handled in onRequestPermissionsResult.
                dialogHandler.showTermsDialog(MainActivity.this, new ConfigCallback() {
                    @Override
                    public void onConfigComplete() {
                        String[] reqPerm = {Manifest.permission.READ_PHONE_STATE , Manifest.permission.WRITE_CONTACTS
                        , Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE,
                                Manifest.permission.READ_CONTACTS};
                        ActivityCompat.requestPermissions(MainActivity.this, reqPerm, 100);
                        CIApplication.getInstance(getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                                .setCategory("Terms & Conditions")
                                .setLabel("Agree")
                                .setAction("click_agree")
                                .build());
                        Logger.logDebug(TAG, "onTermsAccepted");


                        // On first launch, onboarding replaces this activity. finish() does not
                        // return early, so setCfgEnabled below still runs and the terms dialog is
                        // not shown again.
                        if (settings.isFirstLaunch()) {
                            startActivity(new Intent(MainActivity.this, OnBoardingActivity.class));
                            finish();
                        }

                        settings.setCfgEnabled(true);
                    }
                });


            }
        }
    }

    public CoordinatorLayout getCoordinatorLayout()
    {
        return coordinatorLayout;
    }

    public void refreshNotificationBadge()
    {
        // Parses the stored notifications JSON and counts the unseen entries.
        NotificationList senders = NotificationItem.fromJsonString(settings.getNotifications());
        notificationCount = senders.countUnseen();
        // The menu entries are updated only when both the adapter and the list exist. In onCreate
        // this call comes before the adapter exists, so there it only sets notificationCount.
        // Entry id 4 is always built by buildNavigationMenu and never removed, so findById(4) has
        // an entry to update.
        if (navigationAdapter != null && navigationMenuList != null)
        {
            navigationMenuList = navigationAdapter.getNavigationMenuItems();
            navigationMenuList.findById(4).setCount(notificationCount);
            navigationAdapter.setNavigationMenuItems(navigationMenuList);
            navigationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles two launch forms. An intent with a "DEEPLINK" int extra opens one of five screens by
     * tag, 0 to 4. An ACTION_VIEW intent with a URI opens the phone search screen, with a search
     * term taken from the path when the path names a search page. Tags outside 0 to 4 open
     * nothing.
     */
    private void handleDeeplink()
    {
        Intent i = getIntent();

        if (i == null)
        {
            Logger.logDebug(TAG,"Deeplink incomingIntent == null");
            return;
        }

        if (i.getExtras() != null && i.hasExtra("DEEPLINK"))
        {
            Logger.logDebug(TAG,"incomingIntent != null");
            // Every extra is logged with its value and class name.
            for (String key : i.getExtras().keySet())
            {
                Object value = i.getExtras().get(key);
                Logger.logDebug(TAG,String.format("%s %s (%s)", key,
                        value.toString(), value.getClass().getName()));
            }

            CIApplication.getInstance(getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                    .setCategory("Notification")
                    .setLabel("Notification Open")
                    .setAction("click_notificationopen")
                    .build());

            // getIntExtra returns the default 0 when the extra is missing or not an int, so such
            // an extra opens the notification center.
            int deeplinkTag = i.getIntExtra("DEEPLINK",0);
            switch (deeplinkTag)
            {
                case 0: // notification center
                    boolean hasDialog = i.hasExtra("OPEN_DIALOG");
                    Logger.logDebug(TAG,"DEEPLINK_NAVIGATION_CENTER, hasDialog " + hasDialog);
                    showFragment(NotificationsFragment.newInstance(i.getExtras()), getString(R.string.action_notifications), true, false);
                    break;

                case 1: // call blocker
                    showFragment(CallBlockerFragment.newInstance(), getString(R.string.cia_menu_blocker), true, false);
                    break;
                case 2: // profile
                    // The profile opens only for a logged-in user; otherwise this tag opens
                    // nothing.
                    boolean loggedInNew = ((CIApplication) getApplication()).getSettings().getLoggedInNew();
                    if (loggedInNew) {
                        showFragment(ProfileFragment.newInstance(), getString(R.string.ax_profile), true, false);
                    }
                    break;
                case 3: // banner free
                    // The flag is stored before showFragment runs, so a launch from Calldorado
                    // leaves no back-stack entry and Back then finishes the activity.
                    fromCalldorado = i.getBooleanExtra("fromCalldorado", false);
                    showFragment(BannerFreeFragment.newInstance(i.getExtras()), getString(R.string.cia_bannerfree), true, false);

                    break;
                case 4: // settings
                    fromCalldorado = i.getBooleanExtra("fromCalldorado", false);
                    showFragment(SettingsFragment.newInstance(), getString(R.string.ax_main_settings), true, false);
                    break;
            }
        }
        else if(i.getAction()!= null && i.getAction().equals(Intent.ACTION_VIEW))
        {
            Uri uri = i.getData();
            if (uri != null)
            {

                // Path segments are scanned in order and the first known segment stops the scan.
                // For "phone-number-index" or "most-searched-numbers", the last path segment
                // becomes the search term; for example, path /phone-number-index/5551234 gives
                // DEEPLINK_SEARCH "5551234" with DEEPLINK_DO_SEARCH true. For "main", "banner-ad"
                // or no match, the search screen still opens with an empty bundle.
                List<String> params = uri.getPathSegments();
                Bundle data = new Bundle();

                for(String string : params)
                {
                    if(string.equals("main"))
                    {
                        Logger.logDebug(TAG, "main");
                        break;
                    }
                    else if(string.equals("phone-number-index"))
                    {
                        data.putString("DEEPLINK_SEARCH", uri.getLastPathSegment());
                        data.putBoolean("DEEPLINK_DO_SEARCH", true);
                        Logger.logDebug(TAG, "phone-number-index");
                        break;
                    }
                    else if(string.equals("most-searched-numbers"))
                    {
                        data.putString("DEEPLINK_SEARCH", uri.getLastPathSegment());
                        data.putBoolean("DEEPLINK_DO_SEARCH", true);
                        Logger.logDebug(TAG, "most-searched-numbers");
                        break;
                    }
                    else if(string.equals("banner-ad"))
                    {
                        Logger.logDebug(TAG, "banner-ad");
                        break;
                    }

                }
                Logger.logDebug(TAG, "data.getLastPathSegment() " + uri.getLastPathSegment());
                showFragment(PhoneSearchFragment.newInstance(data), getString(R.string.ax_search), true, false);
            }

        }
    }

    /**
     * Starts the time-based notification task and records that it was set, so onCreate does not
     * start it again.
     */
    private void runStartupTask()
    {

        TimeBasedNotificationTask cts = new TimeBasedNotificationTask(this);
        cts.execute();
        settings.setNotificationSet(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Both search items get the same icon. The phone-number search item starts hidden and is
        // not shown anywhere in this class.
        getMenuInflater().inflate(R.menu.main, menu);
        searchMenuItem = menu.findItem(R.id.action_search_topbar);
        searchNumberMenuItem = menu.findItem(R.id.action_search_number_topbar);
        searchMenuItem.setIcon(R.drawable.icon_search);
        searchNumberMenuItem.setIcon(R.drawable.icon_search);
        searchNumberMenuItem.setVisible(false);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = null;
        if (searchMenuItem != null)
        {
            searchView = (SearchView) searchMenuItem.getActionView();
        }
        // The SearchView uses this activity's searchable configuration. Its text changes go to
        // onQueryTextChange, which filters the explore adapters.
        if (searchView != null)
        {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(this);

        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The item is looked up in the menu passed in, not taken from the field. If
        // currentFragment is null, its visibility is left unchanged.
        MenuItem searchMenuItem = menu.findItem(R.id.action_search_topbar);
        if (currentFragment != null && searchMenuItem != null)
        {
            boolean showSearch = currentFragment.showSearchIconForFragment();
            if (showSearch)
            {
                searchMenuItem.setVisible(true);
            }
            else
            {
                searchMenuItem.setVisible(false);
            }
        }
        return true;
    }

    public void setActionBarTitle(String title)
    {
        getSupportActionBar().setTitle(title);
    }

    private void updateNavigationIcon()
    {
        // With an empty back stack the drawer is unlocked and a fresh toggle replaces the old
        // listener. Building a toggle with the toolbar installs the toggle's own navigation click
        // handling again, replacing the back-press listener set by the other branch. With a
        // non-empty stack the drawer is locked closed, and the toolbar arrow calls onBackPressed.
        int backstackCount = getSupportFragmentManager().getBackStackEntryCount();

        if (backstackCount == 0)
        {
            Logger.logDebug(TAG, "NAVI STACK ICON");

            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            setDrawerLockEnabled(true);
            drawerLayout.removeDrawerListener(drawerToggle);
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                    R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();

        }
        else
        {
            Logger.logDebug(TAG, "NAVI BACK* ICON");

            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setDrawerLockEnabled(false);
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });
        }
        Logger.logDebug(TAG, "onBackStackChanged count: " + backstackCount);
    }

    /**
     * Enable / disable drawer from opening on swipe.
     */
    public void setDrawerLockEnabled(boolean enabled)
    {
        // true unlocks the drawer so it opens on swipe; false keeps it locked closed.
        if (enabled)
        {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        else
        {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }


    public CIApplication getApp()
    {
        return this.app;
    }

    private void handleActionIntent()
    {
        // Only custom notification actions are handled here; ACTION_VIEW is left to
        // handleDeeplink, and any other action, such as a normal launcher start, does nothing.
        String action = getIntent().getAction();
        // check if app was opened by notification tap:


        if (action != null)
        {
            if (!action.equals(Intent.ACTION_VIEW))
            {
                if (action.equals("cia.notification.premium"))
                {
                    // The banner-free screen appears only after the purchase restore finishes,
                    // behind a non-cancelable progress dialog.
                    showPremiumAfterWait();
                    CIApplication.getInstance(getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                            .setCategory("Notification")
                            .setLabel("Notification Open")
                            .setAction("click_notificationopen")
                            .build());
                }
                else if (action.equals("cia.notification.likeus"))
                {
                    CIApplication.getInstance(getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                            .setCategory("Notification")
                            .setLabel("Notification Open")
                            .setAction("click_notificationopen")
                            .build());
                    // Opens the page in whatever app handles VIEW for that web address.
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(
                            "https://www.facebook.com/ExampleAppPage")));
                }
                else if (action.equals("cia.notification.rateus"))
                {
                    CIApplication.getInstance(getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                            .setCategory("Notification")
                            .setLabel("Notification Open")
                            .setAction("click_notificationopen")
                            .build());
                    // Opens the store page for this package name through AppLinkUtils.
                    AppLinkUtils.openRateAppPage(MainActivity.this, "com.bridebex.arayan.cia.engelle");

                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // getIntent() would otherwise still return the intent that first created the activity, so
        // setIntent must come before both handlers read it.
        setIntent(intent);
        handleActionIntent();
        handleDeeplink();
    }

    /**
     * Returns the placeholders until the price worker has filled the list.
     */
    public ArrayList<ProductInfo> getProductList()
    {
        return productList;
    }

    /**
     * Sets state and button texts of the navigation drawer header based on the given logged-in
     * state.
     */
    public void updateProfileHeader(boolean loggedInNew)
    {
        // The header views are looked up on every call.
        profileImageView = (ImageView) navigationHeader.findViewById(R.id
                .navigation_header_profile_iv);
        Button loginButton = (Button) navigationHeader.findViewById(R.id.navigation_header_login_btn);
        LinearLayout loggedLayout = (LinearLayout) navigationHeader.findViewById(R.id
                .navigation_header_logged_in_ll);
        TextView loggedNameTextView = (TextView) navigationHeader.findViewById(R.id
                .navigation_header_logged_in_name_tv);
        TextView loggedGotoTextView = (TextView) navigationHeader.findViewById(R.id
                .navigation_header_logged_in_goto_tv);
        // The placeholder bitmap's size is also used as the target size for the downloaded profile
        // picture.
        BitmapDrawable profileDrawable =
                (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.nav_empty_profile);
        if (loggedInNew)
        {
            int profileWidth = profileDrawable.getBitmap().getWidth();
            int profileHeight = profileDrawable.getBitmap().getHeight();
            User user = ((CIApplication) getApplication()).getSettings().getUser();
            if (user != null)
            {

                // A null or empty first name gives "<hello>!"; a name such as "Ana" gives "<hello>
                // Ana!".
                if (user.getFirstName() == null || TextUtils.isEmpty(user.getFirstName()))
                {
                    loggedNameTextView.setText(getString(R.string.cia_hello) + "!");
                }
                else
                {
                    loggedNameTextView.setText(getString(R.string.cia_hello) + " " + user.getFirstName() + "!");

                }



                if (user.getImageUrl() == null || user.getImageUrl().equalsIgnoreCase(""))
                {
                    profileImageView.setImageResource(R.drawable.nav_empty_profile);
                    // 100 dp is converted with the display density; for example, density 2.0 gives
                    // 200 px, which is written to both layout dimensions.
                    int size = 100;
                    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
                            getResources().getDisplayMetrics());
                    profileImageView.requestLayout();
                    profileImageView.getLayoutParams().height = Math.round(px);
                    profileImageView.getLayoutParams().width = Math.round(px);

                    profileImageView.setImageResource(R.drawable.launcher_icon);
                }
                else
                {
                    profileImageView.clearColorFilter();
                    // Picasso downloads the URL asynchronously and scales it to the placeholder's
                    // bitmap size before setting it.
                    Picasso.with(this)
                            .load(user.getImageUrl())
                            .resize(profileWidth, profileHeight)
                            .into(profileImageView);
                }
            }
            loggedLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
            loggedGotoTextView.setVisibility(View.VISIBLE);
            // The greeting, the link text and the image all use this listener. It closes the
            // drawer and opens ProfileFragment unless that is already the current fragment.
            View.OnClickListener clickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    MainActivity.this.drawerLayout.closeDrawer(Gravity.START);
                    if (MainActivity.this.getCurrentFragment() instanceof ProfileFragment)
                    {
                        Logger.logDebug(TAG, "not opening");
                    }
                    else
                    {
                        MainActivity.this.showFragment(ProfileFragment.newInstance(),
                                getString(R.string.ax_profile), true, false);
                    }
                }
            };
            loggedNameTextView.setOnClickListener(clickListener);
            loggedGotoTextView.setOnClickListener(clickListener);
            profileImageView.setOnClickListener(clickListener);
            // The sign-out entry, id 8, is added only when the list does not already hold it, so
            // repeated calls do not duplicate it.
            if (navigationMenuList != null && !navigationMenuList.contains(navigationMenuList
                    .findById(8)))
            {
                navigationMenuList.add(new NavigationMenuItem(8, R.drawable.nav_signout,
                        getString(R.string.action_sign_out), 0));
                refreshNavigationAdapter();
            }
            // This block runs last in the logged-in branch, so the header ends with the login
            // button, greeting and link hidden and the button and image not clickable, whatever
            // was set above.
            loginButton.setVisibility(View.GONE);
            loggedLayout.setVisibility(View.GONE);
            loggedNameTextView.setVisibility(View.GONE);
            loggedGotoTextView.setVisibility(View.GONE);
            loginButton.setClickable(false);
            profileImageView.setClickable(false);


        }
        else
        {

            // Logged out: the launcher icon is shown at 100 dp, converted the same way as in the
            // logged-in branch.
            profileImageView.setImageResource(R.drawable.nav_empty_profile);
            int size = 100;
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources()
                    .getDisplayMetrics());
            profileImageView.getLayoutParams().height = Math.round(px);
            profileImageView.getLayoutParams().width = Math.round(px);

            profileImageView.setImageResource(R.drawable.launcher_icon);
            loggedGotoTextView.setVisibility(View.GONE);

            loggedLayout.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            loginButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Routed through onItemSelected(9), which adds LoginFragment to the back
                    // stack.
                    onItemSelected(9);
                }
            });

            profileImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onItemSelected(9);
                }
            });
            // Logging out removes the sign-out entry, id 8, only if it is present.
            if (navigationMenuList != null && navigationMenuList.contains(navigationMenuList
                    .findById(8)))
            {
                navigationMenuList.remove(navigationMenuList.findById(8));
                refreshNavigationAdapter();
            }


            // As in the logged-in branch, this final block leaves the header controls hidden and
            // the button and image not clickable.
            loginButton.setVisibility(View.GONE);
            loggedLayout.setVisibility(View.GONE);
            loggedNameTextView.setVisibility(View.GONE);
            loggedGotoTextView.setVisibility(View.GONE);
            loginButton.setClickable(false);
            profileImageView.setClickable(false);
        }
    }

    /**
     * The stored user must be non-null, because its id is read before the request is sent. The
     * progress overlay covers the screen until TokenTask calls onDismiss.
     */
    public void signOut()
    {
        progressView.setVisibility(View.VISIBLE);
        UserLogoutRequest r = new UserLogoutRequest(getApp().getSettings().getUser()
                .getUserId());
        new TokenTask(this, new ActionListener()
        {

            @Override
            public void onResultSelected(ApiResponse apiResponse)
            {
                // Login state and user are cleared before the header is redrawn, so
                // updateProfileHeader(false) removes the sign-out entry. The call blocker then
                // opens without a back-stack entry, with the slide animations.
                getApp().getSettings().setLoggedInNew(false);
                getApp().getSettings().setUser(null);
                updateProfileHeader(false);

                MainActivity.this.showFragment(CallBlockerFragment.newInstance(),
                        getString(R.string.cia_menu_blocker), true, true);
            }

            @Override
            public void onOfferSelected(ResultCode resultCode)
            {
                // "##" in the generic error text is replaced by the result code's string form. The
                // pattern has no regex metacharacters, so replaceAll replaces it literally.
                SnackbarUtils.showStyled(rootView, getString(R.string.error_generic).replaceAll
                        ("##", resultCode.toString()), R.drawable.ic_snackbar_error);
            }

            @Override
            public void onDismiss()
            {
                progressView.setVisibility(View.GONE);
            }
        }, r);
    }

    /**
     * Navigate to selected fragment and show it with the provided title in the actionbar.
     *
     * @param nextFragment
     *         The fragment to navigate to.
     * @param title
     *         For the actionbar to display.
     * @param clearBackStack
     *         If true, the transaction is not added to the back stack.
     * @param instant
     *         Whether the slide animations are used.
     */
    public void showFragment(SuperFragment nextFragment, String title, boolean
            clearBackStack, boolean instant)
    {

        Logger.logDebug(TAG, "setFragment: " + title);

        // Calls made while the activity is paused are dropped, not queued. Callers that need to
        // navigate after resuming set pendingContacts or pendingPermissionSettings, which onResume
        // checks.
        if (!fragmentReady)
        {
            Log.d(TAG, "setFragment: fragment manager" +
                    fragmentReady);
            return;
        }


        // currentFragment is updated before the commit, so onPrepareOptionsMenu, triggered below,
        // already sees the new fragment.
        currentFragment = nextFragment;

        getSupportActionBar().setTitle(title);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (instant)
        {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim
                    .slide_in_left, R.anim.slide_out_right);
        }
        // The title is both the fragment tag and, below, the back-stack entry name.
        // getCurrentFragment depends on the two matching when it looks up the top entry by name.
        transaction.replace(containerId, nextFragment, title);

        Logger.logDebug(TAG,"fromCalldorado2: " + fromCalldorado);
        // Existing back-stack entries are left in place; only this transaction is kept off the
        // stack, when clearBackStack is true or the launch came from Calldorado.
        if (!clearBackStack && !fromCalldorado)
        {
            transaction.addToBackStack(title);

        }
        // commitAllowingStateLoss does not throw if state has already been saved; in that case the
        // change can be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
        if (searchMenuItem != null)
        {
            // The search icon is updated at once from the new fragment; invalidateOptionsMenu then
            // runs onPrepareOptionsMenu, which gives the same result through currentFragment.
            if (!nextFragment.showSearchIconForFragment())
            {
                searchMenuItem.setVisible(false);
            }
            else
            {
                searchMenuItem.setVisible(true);
            }
        }

        DeviceUtils.hideKeyboard(this);
        invalidateOptionsMenu();
    }

    /**
     * Clear current backstack.
     */
    public void clearBackStack()
    {
        if (fragmentReady)
        {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // popBackStack is asynchronous, so the loop queues one pop per entry counted at the
            // start rather than re-reading the count. Nothing happens while fragmentReady is
            // false.
            int backStackEntryCount = fragmentManager.getBackStackEntryCount();
            while (backStackEntryCount > 0)
            {
                fragmentManager.popBackStack();
                backStackEntryCount--;
            }
            DeviceUtils.hideKeyboard(this);
            invalidateOptionsMenu();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState)
    {

        // A marker string is written before the one-argument save. Any IllegalStateException from
        // that save is ignored, and the persistable overload of the superclass is then called as
        // well.
        try
        {
            outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
            super.onSaveInstanceState(outState);
        }
        catch (IllegalStateException e)
        {

        }
        super.onSaveInstanceState(outState, outPersistentState);
    }

    private SuperFragment getCurrentFragment()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // With an empty back stack, the current fragment is whatever sits in the container.
        // Otherwise it is the fragment tagged with the top entry's name; for example, after
        // onItemSelected(9), the top entry is named with the login title and resolves to
        // LoginFragment. The method returns null if no fragment matches.
        if (fragmentManager.getBackStackEntryCount() == 0)
        {
            return (SuperFragment) fragmentManager.findFragmentById(containerId);
        }
        else
        {
            return (SuperFragment) fragmentManager.findFragmentByTag(fragmentManager
                    .getBackStackEntryAt(fragmentManager
                            .getBackStackEntryCount() - 1)
                    .getName());
        }
    }

    /**
     * Build the navigation menu items.
     *
     * @return the navigation menu list
     */
    private NavigationMenuList buildNavigationMenu()
    {
        // The existing list object is cleared and refilled in place, keeping the reference held by
        // other members valid.
        if (navigationMenuList != null)
        {
            navigationMenuList.clear();
        }
        else
        {
            navigationMenuList = new NavigationMenuList();
        }
        navigationMenuList.add(new NavigationMenuItem(1, R.drawable.nav_block,
                getString(R.string.cia_menu_blocker), 0));
        navigationMenuList.add(new NavigationMenuItem(2, R.drawable.nav_backup,
                getString(R.string.cia_menu_backup), 0));
        navigationMenuList.add(new NavigationMenuItem(3, R.drawable.nav_update,
                getString(R.string.cia_menu_update), 0));
        navigationMenuList.add(new NavigationMenuItem(4, R.drawable.nav_notifications,
                getString(R.string.action_notifications), notificationCount));
        navigationMenuList.add(new NavigationMenuItem(5, R.drawable.nav_bannerfree,
                getString(R.string.cia_bannerfree), 0));
        navigationMenuList.add(new NavigationMenuItem(6, R.drawable.nav_settings,
                getString(R.string.ax_main_settings), 0));
        navigationMenuList.add(new NavigationMenuItem(7, R.drawable.nav_share,
                getString(R.string.share_cia), 0));
        // The first entry, id 1 (call blocker), starts selected.
        navigationMenuList.get(0).setSelected(true);

        // backup and update entries are not shown
        navigationMenuList.remove(navigationMenuList.get(1));
        // Removing index 1 twice drops id 2, then id 3, which has moved into index 1; the list
        // ends as ids 1, 4, 5, 6 and 7.
        navigationMenuList.remove(navigationMenuList.get(1));
        return navigationMenuList;
    }

    public DialogHandler getDialogHandler()
    {
        return dialogHandler;
    }

    @Override
    public void onBackPressed()
    {

        // A launch from Calldorado leaves the app on Back without popping fragments.
        if (fromCalldorado)
        {
            finish();
        }
        else
        {


            if (drawerLayout.isDrawerOpen(Gravity.START))
            {
                drawerLayout.closeDrawer(Gravity.START);

            }
            else
            {
                // With an empty back stack, a fragment whose isCanFab() is false falls back to the
                // call blocker, or finishes the activity if the call blocker is already showing. A
                // fragment returning true goes to the else branch, where super.onBackPressed with
                // an empty stack finishes the activity.
                SuperFragment fragment = getCurrentFragment();
                if (getSupportFragmentManager().getBackStackEntryCount() == 0 && !fragment.isCanFab())
                {
                    currentFragment = getCurrentFragment();
                    if (currentFragment instanceof CallBlockerFragment)
                    {
                        finish();
                    }
                    else
                    {
                        setSelectedMenuId(1);
                        showFragment(CallBlockerFragment.newInstance(), getString(R.string
                                .cia_menu_blocker), true, false);
                    }
                }
                else
                {
                    // The fragment can stop the pop by returning false from canGoBack. The pop
                    // also happens only while the application reports itself in the foreground.
                    // Otherwise only the keyboard and menu steps below run.
                    boolean canGoBack = getCurrentFragment().canGoBack();
                    Logger.logDebug(TAG, "fragment2.canGoBack() " + canGoBack);
                    if (canGoBack && CIApplication.isInForeground())
                    {
                        super.onBackPressed();
                        fragment = getCurrentFragment();
                        currentFragment = fragment;
                        Logger.logDebug(TAG, "fragment.getTag() " + fragment.getTag());
                        // The title is restored from the fragment shown after the pop, only when
                        // it has one.
                        if (fragment.getTitle() != null)
                        {
                            getSupportActionBar().setTitle(fragment.getTitle());
                        }
                    }


                }
            }


            DeviceUtils.hideKeyboard(this);
            invalidateOptionsMenu();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        Logger.logDebug(TAG, "MENU ID " + id);
        switch (id)
        {

            // The search item is consumed here, so super never sees it; every other item,
            // including home, goes to super.
            case R.id.action_search_topbar:
            {
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When navigation drawer item is selected.
     */
    @Override
    public void onItemSelected(int itemId)
    {
        // Drawer ids: 0 explore, 1 call blocker, 2 backup, 3 contact update, 4 notifications, 5
        // banner free, 6 Calldorado settings activity, 7 share, 8 sign out, 9 login. Most screen
        // cases do nothing if that fragment is already current. Only login adds a back-stack
        // entry.
        switch (itemId)
        {
            case 0:
                setSelectedMenuId(0);
                if (!(getCurrentFragment() instanceof ExploreFragmentNew))
                {
                    Logger.logDebug(TAG, "opening");

                    CIApplication.getInstance(getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                            .setCategory("Left Drawer")
                            .setLabel("Explore")
                            .setAction("click_explore")
                            .build());
                    showFragment(ExploreFragmentNew.newInstance(), getResources().getString(R.string.action_explore), true, false);
                }
                else
                {
                    Logger.logDebug(TAG, "not opening");
                }
                break;

            case 1:
                setSelectedMenuId(1);
                if (!(getCurrentFragment() instanceof CallBlockerFragment))
                {
                    Logger.logDebug(TAG, "opening");
                    showCallBlockerFragment();
                }
                else
                {
                    Logger.logDebug(TAG, "not opening");
                }
                break;
            case 2:
                setSelectedMenuId(2);
                if (!(getCurrentFragment() instanceof BackupRestoreFragment))
                {
                    Logger.logDebug(TAG, "opening");
                    CIApplication.getInstance(getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                            .setCategory("Left Drawer")
                            .setLabel("Backup Contacts")
                            .setAction("click_backupcontacts")
                            .build());
                    showFragment(BackupRestoreFragment.newInstance(), getResources().getString(R.string.cia_menu_backup), true, false);
                }
                else
                {
                    Logger.logDebug(TAG, "not opening");
                }
                break;
            case 3:
                setSelectedMenuId(3);
                if (!(getCurrentFragment() instanceof ContactUpdateFragment))
                {
                    Logger.logDebug(TAG, "opening");
                    CIApplication.getInstance(getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                            .setCategory("Left Drawer")
                            .setLabel("Update Contacts")
                            .setAction("click_updatecontacts")
                            .build());
                    showFragment(ContactUpdateFragment.newInstance(), getResources().getString(R.string.cia_menu_update), true, false);
                }
                else
                {
                    Logger.logDebug(TAG, "not opening");
                }
                break;
            case 4:
                setSelectedMenuId(4);
                if (!(getCurrentFragment() instanceof NotificationsFragment))
                {
                    CIApplication.getInstance(getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                            .setCategory("Left Drawer")
                            .setLabel("Notifications")
                            .setAction("click_notifications")
                            .build());
                    showFragment(NotificationsFragment.newInstance(null),
                            getResources().getString(R.string.action_notifications), true,
                            false);
                }
                break;
            case 5:
                setSelectedMenuId(5);
                if (!(getCurrentFragment() instanceof BannerFreeFragment))
                {
                    Logger.logDebug(TAG, "opening");
                    CIApplication.getInstance(getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                            .setCategory("Left Drawer")
                            .setLabel("Banner Free")
                            .setAction("click_bannerfree")
                            .build());
                    showFragment(BannerFreeFragment.newInstance(null), getResources().getString(R.string.cia_bannerfree), true, false);
                }
                else
                {
                    Logger.logDebug(TAG, "not opening");
                }
                break;
            case 6:
                // The settings screen opens as a new task, clears activities above it and is kept
                // out of recents; the drawer selection is not changed.
                Intent intent = new Intent(getApplicationContext(),SettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
                break;
            case 7:
                setSelectedMenuId(7);
                CIApplication.getInstance(getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                        .setCategory("Left Drawer")
                        .setLabel("Share")
                        .setAction("click_share")
                        .build());

                String shareMsg = getString(R.string.share_text);

                // From Android 6.0 on, a system chooser with the share title is shown; earlier
                // versions go through AppLinkUtils.shareText.
                if (DeviceUtils.isAtLeastMarshmallow())
                {
                    Intent shareIntent =   new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_cia)));

                }
                else
                {
                    AppLinkUtils.shareText(this, shareMsg);

                }
                break;
            case 8:
                // Signing out moves the selection to id 0 before signOut starts the request.
                setSelectedMenuId(0);
                CIApplication.getInstance(getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                        .setCategory("Left Drawer")
                        .setLabel("CountryCode")
                        .setAction("Sign out")
                        .build());
                signOut();
                break;
            case 9:
                setSelectedMenuId(9);
                showFragment(LoginFragment.newInstance(false), getString(R.string.login),
                        false, false);
                CIApplication.getInstance(getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                        .setCategory("Left Drawer")
                        .setLabel("CountryCode")
                        .setAction("click_countrycode")
                        .build());
                break;

            default:
                setSelectedMenuId(0);
                break;
        }
        // The drawer closes 100 ms after every selection, including the ones that start another
        // activity.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                MainActivity.this.drawerLayout.closeDrawer(Gravity.START);
            }
        }, 100);
    }

    /**
     * Sets current selected menu item id then updates the adapter (rebuilds navigation drawer
     * menu).
     */
    public void setSelectedMenuId(int currentMenuId)
    {
        // Id 7 (share) leaves the selection on the current screen, because sharing does not change
        // the fragment shown.
        if (currentMenuId != 7)
        {
            navigationMenuList.selectItem(currentMenuId);
        }
        Logger.logDebug(TAG, "updateNavigationDrawerAndSetMenuId menuId " + currentMenuId);
        refreshNavigationAdapter();
    }

    /**
     * Sets the menu items on the adapter and notifies it of the data set change.
     */
    public void refreshNavigationAdapter()
    {
        if (navigationAdapter != null)
        {
            navigationAdapter.setNavigationMenuItems(navigationMenuList);
            navigationAdapter.notifyDataSetChanged();
        }
    }

    public void setNotificationCount(int count)
    {
        // Needs entry id 4, which buildNavigationMenu always keeps.
        navigationMenuList.findById(4).setCount(count);
        refreshNavigationAdapter();

    }

    private void showCallBlockerFragment()
    {
        // Selects id 1 and sends two tracker events, one for the call blocker and one for the
        // drawer, before replacing the screen without a back-stack entry.
        setSelectedMenuId(1);
        CIApplication.getInstance(getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                .setCategory("Call Blocker")
                .setLabel("Call Blocker")
                .setAction("click_callblocker")
                .build());
        CIApplication.getInstance(getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                .setCategory("Left Drawer")
                .setLabel("Call Blocker")
                .setAction("click_callblocker")
                .build());
        showFragment(CallBlockerFragment.newInstance(), getResources().getString(R.string
                .cia_menu_blocker), true, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Set first so the deferred navigations below are not ignored by showFragment.
        fragmentReady = true;

        // A contacts request that finished while paused opens the contact picker now, with a
        // back-stack entry, unless it is already current.
        if (pendingContacts) {
            pendingContacts = false;
            if (!(getCurrentFragment() instanceof ContactBlockFragment)) {
                showFragment(ContactBlockFragment.newInstance(), getString(R.string.blocker_action_menu_from_contacts), false, false);
            }
        }

        String[] permissions =
                {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS};
        // After returning from the app settings page, the call blocker opens only if all three
        // permissions are now granted; the flag is cleared either way, so the check runs once.
        if (pendingPermissionSettings) {
            if (hasPermissions(MainActivity.this, permissions)) {
                showCallBlockerFragment();
            }

            pendingPermissionSettings = false;
        }

    }


    @Override
    public void onPause()
    {
        // Cleared before super.onPause so that navigation requested during or after pausing is
        // ignored.
        fragmentReady = false;
        super.onPause();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * False only when onCreate finished early without binding; onDestroy sets it back to true
     * after skipping the unbind.
     */
    boolean shouldUnbind = true;

    @Override
    public void onDestroy() {
        Logger.logDebug(TAG, "mService: " + mService + ", mServiceConn: " + mServiceConn);
        // The binding made in onCreate is released here unless onCreate took the early-finish
        // path.
        if (mServiceConn != null && shouldUnbind)
        {
            unbindService(mServiceConn);
        }
        if (!shouldUnbind) {
            shouldUnbind =  true;
        }

        Logger.logDebug(TAG, "onDestroy");
        if (INSTANCE == this) { INSTANCE = null; }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logDebug(TAG, "onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode);

        Bundle bundle = new Bundle();
        bundle.putBoolean("showAds",false);

        // Request code 1001 comes from startPurchaseFlow; 1002 is forwarded to a LoginFragment if
        // it is current. Other codes, and a 1001 result that is not RESULT_OK, cause nothing here.
        switch(requestCode)
        {
            case 1001: // purchase flow
                if(resultCode == RESULT_OK)
                {
                    Logger.logDebug(TAG, "Bannerfree requestCode=1001");
                    // The showAds=false bundle goes to Calldorado.a; when BannerFreeFragment is on
                    // top, it is switched to its already-bought state and the call is made a
                    // second time.
                    Calldorado.a(this,bundle);
                    CIApplication.getInstance(getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER).send(new HitBuilders.EventBuilder()
                            .setCategory("Banner Free")
                            .setLabel("Purchase Completed")
                            .setAction("view_purchasecompleted")
                            .build());

                    if(getCurrentFragment() instanceof BannerFreeFragment)
                    {

                        Logger.logDebug(TAG, "Bannerfree requestCode=1001, topfragment is bannerfreefragment");
                        ((BannerFreeFragment)getCurrentFragment()).showAlreadyBought();
                        Calldorado.a(this,bundle);
                    }
                }
                break;

            case 1002: // sign in

                if(getCurrentFragment() instanceof LoginFragment)
                {
                    ((LoginFragment) getCurrentFragment()).onActivityResult(requestCode, resultCode, data);
                }
                break;

            default:
                break;
        }

    }

    private void showPremiumAfterWait()
    {
        // A non-cancelable dialog is shown on the main thread; the background step checks the flag
        // every 50 ms. The dialog stays up until purchasesLoaded becomes true, which happens only
        // at the end of restorePurchases's worker thread.
        AsyncTask<Void,Void,Boolean> task = new AsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected void onPreExecute()
            {
                progressDialog = new ProgressDialog(MainActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }
            @Override
            protected Boolean doInBackground(Void... params)
            {
                Boolean res = false;
                // wait until the billing service has restored the purchases
                while (!purchasesLoaded)
                {
                    SystemClock.sleep(50);
                }
                return res;
            }
            protected void onPostExecute(Boolean result)
            {
                onWaitFinished(result);
            }
            protected void onWaitFinished(Boolean result)
            {
                progressDialog.dismiss();
                showFragment(BannerFreeFragment.newInstance(null), getString(R.string
                        .cia_bannerfree), true, false);
            }
        };
        // THREAD_POOL_EXECUTOR runs this wait in parallel rather than queuing it behind other
        // AsyncTasks on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * Only one-time products ("inapp") are bought here; buyWhat is only logged. Nothing starts
     * when sku is null, the service is not bound, or no buy intent is returned. The purchase UI
     * result comes back to onActivityResult with request code 1001.
     */
    public void startPurchaseFlow(String sku, int buyWhat)
    {
        try
        {
            Logger.logDebug(TAG, "mService = " + mService +" : sku = " + sku +" : buyWhat = " +buyWhat);
            Intent intent = new Intent();
            if(sku != null)
            {
                if (mService != null)
                {
                    if (mService.getBuyIntent(3, getPackageName(), sku, "inapp", null) != null)
                    {
                        Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), sku, "inapp", null);
                        PendingIntent pendingIntentt = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
                        if (pendingIntentt != null)
                        {
                            startIntentSenderForResult(pendingIntentt.getIntentSender(), 1001, intent, 0, 0, 0);
                        }
                    }
                }
            }
        }
        catch (RemoteException | IntentSender.SendIntentException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same 50 ms poll on purchasesLoaded as showPremiumAfterWait, but shows no dialog;
     * onLoaded runs on the main thread and is skipped for a null listener.
     */
    public void runWhenPurchasesReady(final BannerFreeFragment.PriceListener listener)
    {
        AsyncTask<Void,Void,Boolean> task = new AsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected void onPreExecute()
            {

            }
            @Override
            protected Boolean doInBackground(Void... params)
            {
                Boolean res = false;
                // wait until the billing service has restored the purchases
                while (!purchasesLoaded)
                {
                    SystemClock.sleep(50);
                }
                return res;
            }
            protected void onPostExecute(Boolean result)
            {
                onWaitFinished(result);
            }
            protected void onWaitFinished(Boolean result)
            {
                if (listener != null)
                {
                    listener.onLoaded();
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Same marker and exception handling as the persistable overload above, without the second
        // superclass call.
        try
        {
            outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
            super.onSaveInstanceState(outState);
        }
        catch (IllegalStateException e)
        {

        }
    }

    public void refreshProfileImage()
    {
        // Redraws the whole header from the stored login state.
        updateProfileHeader(settings.getLoggedInNew());
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        Log.d(TAG, "onQueryTextChange: starts");
        // Each keystroke filters both static explore adapters, whether or not an explore screen is
        // showing. Returning true marks the change as handled.
        if (MainActivity.exploreListAdapter != null)
        {
            MainActivity.exploreListAdapter.filter(newText);
        }
        if (MainActivity.exploreGridAdapter != null)
        {
            MainActivity.exploreGridAdapter.filter(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Submitting is consumed without any action; filtering happens only on text changes.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is requested outside this class. With all three permissions granted, it opens the
        // call blocker. Otherwise, a permission counts toward the toast if it is granted or still
        // shows a rationale. Example: phone granted, call log denied with "don't ask again" (no
        // rationale), contacts granted gives true, false, true, so the settings dialog opens
        // instead of the toast.
        if (requestCode == 1) {
            fragmentReady = true;
            Log.d(TAG, "onRequestPermissionsResult: starts");
            String[] permissions2 =
                    {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS};
            if (hasPermissions(getApplicationContext(), permissions2)) {
                showCallBlockerFragment();
            } else {

                boolean showRationalePhone = false;
                boolean showRationaleCallLog = false;
                boolean showRationaleContact = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    showRationalePhone = shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
                    showRationaleCallLog = shouldShowRequestPermissionRationale(Manifest.permission.READ_CALL_LOG);
                    showRationaleContact = shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
                }



                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                    showRationalePhone = true;

                }

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {

                    showRationaleCallLog = true;

                }
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

                    showRationaleContact = true;

                }

                Log.d(TAG, "onRequestPermissionsResult: showRationaleCallLog" + showRationaleCallLog);
                Log.d(TAG, "onRequestPermissionsResult: showRationalePhone" + showRationalePhone);
                Log.d(TAG, "onRequestPermissionsResult: showRationaleContact" + showRationaleContact);
                if (showRationaleCallLog && showRationalePhone && showRationaleContact) {
                    Toast.makeText(this, "Permissions are required to enable the call blocking options", Toast.LENGTH_SHORT).show();
                } else {
                    Log.d(TAG, "onRequestPermissionsResult: denied don't show");
                    showPermissionSettingsDialog();
                }
            }
        } else if (requestCode == 100) {
            // Code 100 comes from the terms dialog. Only READ_PHONE_STATE must be granted here.
            // The overlay permission is then requested, and Calldorado is started again without
            // saved state, whatever the overlay result.
            if (hasPermissions(getApplicationContext(), requiredPermissions)) {
                Log.d(TAG, "onRequestPermissionsResult: start calldorado");
                Calldorado.requestOverlayPermission(this, new Calldorado.CalldoradoOverlayCallback() {
                    @Override
                    public void onOverlayResult(boolean overlayGranted) {
                        Calldorado.start(MainActivity.this, null, null, new Calldorado.CalldoradoFullCallback() {
                            @Override
                            public void onStartResult(boolean calldoradoIsStarted, String[] missingPermissions,
                                          int[] missingPermissionsReasons) {
                                if (calldoradoIsStarted) {
                                    Logger.logDebug(TAG, "CalldoradoIsStarted");
                                    Fabric.with(MainActivity.this, new Crashlytics());

                                }

                                // As in onCreate, the current fragment is detached and reattached
                                // once Calldorado reports its start result.
                                if (currentFragment!= null) {
                                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                    ft.detach(currentFragment);
                                    ft.attach(currentFragment);
                                    ft.commitAllowingStateLoss();


                                }

                            }
                        });
                    }
                });
            }
        }


    }

    /**
     * Returns true for a null context or array and for an empty array; otherwise it returns false
     * at the first permission that is not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private void showPermissionSettingsDialog() {

        // enable permissions from setting
        dialogHandler.showPermissionDialog("Please enable the Phone and Contacts permissions to enable the call blocking options",
                new ConfigListener() {
                    @Override
                    public void onConfigChanged() {
                        // Opens this app's details page in system settings. The pending flag is
                        // set first so that onResume checks the permissions again on return.
                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        pendingPermissionSettings = true;
                        startActivity(i);
                    }
                });
    }

    /**
     * Set when the settings page is opened from the permission dialog; onResume reads it once and
     * clears it.
     */
    boolean pendingPermissionSettings;

    /**
     * Set when the contacts permission came while paused; onResume then opens the contact picker.
     */
    public boolean pendingContacts;

    /**
     * Returns this activity itself to callers that need a URL handler.
     */
    public MainActivity getUrlHandler()
    {
        return this;
    }

    public void openUrl(String url)
    {
        // Any string is parsed and sent as ACTION_VIEW. If no app can handle the URI,
        // startActivity throws ActivityNotFoundException, which is not caught here.
        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
    }

}
