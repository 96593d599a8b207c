/*
 * Shows the stored network log in a RecyclerView with two floating buttons, one that clears the
 * log through a choice dialog and one that sends the log text through an email chooser. On
 * Lollipop and later the log is loaded once from DebugConfigClient storage when the view is built.
 * On older versions the fragment binds to AdLoadingService, which hands over its current log and
 * then pushes each change through a NetworkLogListener. The resumed flag, set only between
 * onResume and onPause, gates every adapter update posted to the UI thread, and the bound flag
 * decides whether onDestroy unbinds.
 */
package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import app.broadcast.NetworkLogAdapter;
import app.broadcast.NetworkLogListener;
import app.broadcast.NetworkLog;

import com.zentarel.Logger;
import com.calldorado.android.R;
import com.calldorado.android.ad.AdLoadingService;
import com.calldorado.android.ui.debugDialogItems.DebugActivity;
import com.calldorado.android.ui.debugDialogItems.DebugConfigClient;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;

public class NetworkLogFragment extends BaseDebugFragment {

    private static final String TAG = "KBI";
    /**
     * Holds the log currently on screen; both button handlers and onHidden read the log back
     * through it, and every update replaces it with setNetworkLog.
     */
    NetworkLogAdapter adapter = null;
    private RecyclerView recyclerView = null;

    /**
     * While false, incoming logs are dropped rather than queued, so the list keeps showing the
     * older log until the next update arrives while resumed.
     */
    private boolean resumed = false;
    /**
     * Set when bindService reports success or when the connection callback fires; onDestroy
     * unbinds only when it is true.
     */
    private boolean bound = false;

    @Override
    protected final int getLayoutId() {
        return R.layout.cdo_fragment_debug_network;
    }

    @Override
    protected final View createContentView(final View view) {
        recyclerView = view.findViewById(R.id.fragment_debug_network_rv);

        // Lollipop is API 21, so API 21 and above read storage directly, and anything below takes
        // the service path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            adapter = new NetworkLogAdapter((DebugActivity) getActivity(),
                    DebugConfigClient.loadNetworkList((DebugActivity) getActivity()));
        } else {
            // Older devices receive the network log from the bound AdLoadingService
            Intent intent = new Intent(((DebugActivity) getActivity()), AdLoadingService.class);
            // With BIND_AUTO_CREATE the service is created if it is not running; a true result
            // means the binding was requested, and the log arrives later in onServiceConnected.
            bound = ((DebugActivity) getActivity()).bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE) || bound;
            // An empty log fills the list until onServiceConnected supplies the service's log.
            adapter = new NetworkLogAdapter((DebugActivity) getActivity(), new NetworkLog());
        }

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
                ((DebugActivity) getActivity())
        );

        ((LinearLayoutManager) layoutManager).setReverseLayout(true);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        FloatingActionButton clearLayout = view.findViewById(R.id.fab_clear);
        FloatingActionButton emailLayout = view.findViewById(R.id.fab_email);

        // ColorStateList picks the first state set that matches; since both entries map to the
        // same orange, the tint stays the same whether a button is enabled or pressed.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled}, // enabled
                new int[] { android.R.attr.state_pressed},  // pressed
        };

        int[] colors = new int[] {
                ContextCompat.getColor(((DebugActivity) getActivity()), R.color.cdo_orange),
                ContextCompat.getColor(((DebugActivity) getActivity()), R.color.cdo_orange),
        };

        ColorStateList myList = new ColorStateList(states, colors);


        clearLayout.setBackgroundTintList(myList);
        clearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View fabView) {
                final AlertDialog builder = new AlertDialog.Builder(
                        ((DebugActivity) getActivity())).create();

                View inflatedView = getLayoutInflater().inflate(R.layout.cdo_list, null);

                builder.setView(inflatedView);
                builder.setTitle("Clear all network logs");

                ListView listView = inflatedView.findViewById(R.id.listView1);
                // Each string in the network_items array becomes one row, and the click handler
                // ignores the position, so every row clears the log.
                ArrayAdapter arrayAdapter = new ArrayAdapter(
                        ((DebugActivity) getActivity()),
                        android.R.layout.simple_list_item_1,
                        getResources().getStringArray(R.array.network_items));
                listView.setAdapter(arrayAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                           // The same empty object is saved to storage and given to the adapter,
                           // so storage and the list agree after clearing.
                           final NetworkLog log = new NetworkLog();

                           // getActivity() returns null once the fragment is detached, and the
                           // save is skipped then.
                           if (((DebugActivity) getActivity()) != null) {
                               DebugConfigClient.saveNetworkList(((DebugActivity) getActivity()), log);
                           }

                           // When paused, only storage is cleared, and the list keeps its old
                           // entries until a later update.
                           if (resumed) {
                               ((DebugActivity)getActivity()).runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       if (adapter != null) {
                                           adapter.setNetworkLog(log);
                                       }
                                   }
                               });
                           }
                        // The dialog is dismissed and the snackbar shown whether or not the save
                        // ran.
                        builder.dismiss();
                        Snackbar.make(fabView, "Cleared logs", Snackbar.LENGTH_SHORT).show();
                    }
                });
                builder.show();
            }
        });
        emailLayout.setBackgroundTintList(myList);

        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View layout) {
                // Nothing happens when there is no adapter or its log is null.
                NetworkLog networkLog = (adapter != null ? adapter.getNetworkLog() : null);
                if (networkLog != null) {
                    String[] TO = {"first.contact@mail.example"};
                    String[] CC = {"second.contact@mail.example"};
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setData(Uri.parse("mailto:"));
                    // Intent.setType clears any data set before it, so the mailto: URI is dropped
                    // and the chooser offers apps that accept text/plain.
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                    emailIntent.putExtra(Intent.EXTRA_CC, CC);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Network issue");
                    // The body is a prompt, two blank lines and a dashed separator, followed by
                    // the log's toLogString() text.
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Describe the network problem or the scenario:\n" +
                            "\n" +
                            "\n" +
                            " --------------------------------\n" +
                            "Network log: \n" + (adapter != null ? adapter.getNetworkLog() : null).toLogString());
                    // If no activity can handle the chooser, the exception is caught and a toast
                    // is shown instead.
                    try {
                        ((DebugActivity) getActivity()).startActivity(Intent.createChooser(emailIntent, "Send mail..."));


                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText((DebugActivity) getActivity(),
                                "There is no email client installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return view;
    }

    /**
     * Scrolls toward the position equal to the log size; for example, a log of 5 entries asks for
     * position 5. When there is no view or no log, it logs what is missing.
     */
    @Override
    public final void onHidden() {
        if (recyclerView != null &&
                (adapter != null ? adapter.getNetworkLog() : null) != null) {

            Logger.logDebug(TAG, "smoothScrollToPosition " + (adapter != null ? adapter.getNetworkLog() : null).size());
            recyclerView.smoothScrollToPosition((adapter != null ? adapter.getNetworkLog() : null).size());
        } else {
            Logger.logDebug(TAG, "recyclerView=" + recyclerView
                    + ", networkModelsList=" + (adapter != null ? adapter.getNetworkLog() : null));
        }
    }

    /**
     * Creates a new instance of the fragment
     *
     * @return returns the fragment
     */
    public static NetworkLogFragment newInstance() {
        // Stores the page name "Network" under PAGE_NAME_KEY, the same string that getPageName
        // returns.
        Bundle args = new Bundle();
        args.putString("PAGE_NAME_KEY", "Network");
        NetworkLogFragment fragment = new NetworkLogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The same instance is passed to bindService and to unbindService, which lets onDestroy
     * release this binding.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.logDebug(TAG, "Bound to AdLoadingService");
            // The cast requires the service to hand back its own LocalBinder, which is how the
            // fragment gets the service object directly.
            AdLoadingService.LocalBinder binder = (AdLoadingService.LocalBinder) service;
            AdLoadingService asb = binder.getService();

            // Marks the binding so onDestroy unbinds it.
            bound = true;
            // RecyclerView adapters must be changed on the main thread, so each pushed log is
            // posted through runOnUiThread, and only while resumed.
            asb.setNetworkLogListener(new NetworkLogListener() {
                @Override
                public void onNetworkLogChanged(final NetworkLog networkLog) {
                    if (resumed) {
                        ((DebugActivity)getActivity()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (adapter != null) {
                                    adapter.setNetworkLog(networkLog);
                                }
                            }
                        });
                    }
                }
            });

            // Refreshes and then reads the service's current log, so the list fills at once
            // instead of waiting for the next change callback.
            asb.refreshNetworkLog();
            NetworkLog n = asb.getNetworkLog();
            if (resumed) {
                ((DebugActivity)getActivity()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.setNetworkLog(n);
                        }
                    }
                });
            }
            // onServiceConnected runs on the main thread, so the runOnUiThread call above has
            // already run and the adapter holds the new log before scrolling.
            onHidden();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the connection to the service is lost, not when
            // unbindService is called. The binding itself stays, so onDestroy still unbinds.
            Logger.logDebug(TAG, "unbinding from AdLoadingService");
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Set after super and cleared before super in onPause, so updates are allowed only while
        // the fragment is fully resumed.
        resumed = true;
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Calling unbindService on a connection that was never bound throws
        // IllegalArgumentException, so the flag guards the call.
        if (bound) {
            ((DebugActivity) getActivity()).unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    @Override
    public final String getPageName() {
        return "Network";
    }
}
