package com.calldorado.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import app.broadcast.ResourceTable;

import com.calldorado.android.ClientConfig;
import com.zentarel.Logger;
import com.qualityinfo.InsightCore;
import com.tutelatechnologies.c1o.sdk.framework.TutelaSDKFactory;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Set;

public class ThirdPartyLibraries {
    private static final String TAG = ThirdPartyLibraries.class.getSimpleName();
    String aaid = "";
    private final Context context;
    private ClientConfig config;
    private Class cuebiqClass;
    public static boolean cuebiqDetected = false;

    public ThirdPartyLibraries(Context context, ClientConfig config) {
        this.context = context;
        this.config = config;
    }

    public final void applyP3Settings() {
        if (config.isP3Enabled() && NetworkUtils.areConditionsAccepted(config.getAcceptedConditions(), config.getP3Conditions())) {

            try {
                InsightCore.init(context.getApplicationContext(), ResourceTable.insightConfig);
                Logger.logDebug(TAG, "P3 GUID: " + InsightCore.getGUID());
                // init can return without the SDK being ready, so services are touched only after
                // isInitialized confirms it.
                if (InsightCore.isInitialized()) {
                    Logger.logDebug(TAG, "P3 is initialized!");
                    // Each service is switched on only when it is currently off, so repeated calls
                    // leave running services untouched.
                    if (!InsightCore.getConnectivityTestEnabled()) InsightCore.setConnectivityTestEnabled(true);
                    if (!InsightCore.getCoverageMapperServiceEnabled())
                        InsightCore.setCoverageMapperServiceEnabled(true);

                    if (!InsightCore.getVoiceServiceEnabled())
                        InsightCore.setVoiceServiceEnabled(true);

                    if (!InsightCore.getAppUsageServiceEnabled())
                        InsightCore.setAppUsageServiceEnabled(true);

                    if (!InsightCore.getTrafficAnalyzerEnabled())
                        InsightCore.setTrafficAnalyzerEnabled(true);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if(InsightCore.isInitialized()) {
            InsightCore.setConnectivityTestEnabled(false);
            InsightCore.setCoverageMapperServiceEnabled(false);
            InsightCore.setVoiceServiceEnabled(false);
            InsightCore.setAppUsageServiceEnabled(false);
            InsightCore.setTrafficAnalyzerEnabled(false);
            Logger.logDebug(TAG, "Deactivating P3");
        }
        else{
            Logger.logError(TAG, "P3 not initialized. Here are the conditions: isP3Enabled = " + config.isP3Enabled() + ", " +
                    "conditionsAccepted = " + NetworkUtils.areConditionsAccepted(config.getAcceptedConditions(), config.getP3Conditions()) + ", P3 " +
                    "isInitialized = " + InsightCore.isInitialized());
        }
    }

    public final void initTutela(String aaid){
        // The receiver reads this field, not the argument, when the deployment-key result arrives;
        // a null value makes it fetch the ID asynchronously instead.
        this.aaid = aaid;
        // Tutela starts only when it is enabled, its conditions are accepted and the API level is
        // at least 17. Otherwise a running service is stopped, and if none is running the
        // conditions are only logged.
        if (config.isTutelaEnabled() && NetworkUtils.areConditionsAccepted(config.getAcceptedConditions(), config.getTutelaConditions()) && Build.VERSION.SDK_INT >= 17) {
            IntentFilter bcInstanceFilter = new IntentFilter("tutelaSdkDeploymentKeyBroadcast");
            // The receiver is registered before initializeWithApiKey so that a deployment-key
            // broadcast sent during initialization already has a listener.
            TutelaSDKFactory.getTheSDK().registerReceiver(context, deploymentKeyReceiver, bcInstanceFilter);
            //aaid is set in the broadcast receiver
            try {
                TutelaSDKFactory.getTheSDK().initializeWithApiKey(
                        decryptString((short) 90, (byte) 0, -304910569, -52, 1255958419).intern(),
                        context.getApplicationContext());
                Logger.logDebug(TAG, "Tutela is initialized!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (TutelaSDKFactory.getTheSDK().isTutelaServiceActive(context)) {
                Logger.logDebug(TAG, "Tutela stopped!");
                TutelaSDKFactory.getTheSDK().stopTutelaService(context);
            } else {
                Logger.logError(TAG, "Tutela not initialized. Here are the conditions: isTutelaEnabled = " + config.isTutelaEnabled() + ", " +
                        "conditionsAccepted = " + NetworkUtils.areConditionsAccepted(config.getAcceptedConditions(), config.getTutelaConditions()) + ", Build SDK " + Build.VERSION.SDK_INT + " is < 17");
            }
        }
    }

    private final BroadcastReceiver deploymentKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try{
                // A broadcast without this extra counts as a failed initialization, because the
                // default is false.
                final boolean deploymentKeyStatus = intent.getBooleanExtra("tutelaSdkDeploymentKeyStatusExtra",
                        false);
                if (deploymentKeyStatus) {
                    Logger.logDebug(TAG, "Tutela SDK successfully initialized. Setting ID");
                    if(aaid == null) {
                        (new AaidFetchTask(context, new AaidFetchTask.AaidCallback() {
                            @Override
                            public void onResult(String aaid) {
                                if(context!= null) {
                                    TutelaSDKFactory.getTheSDK().setAaid(aaid, context);
                                }
                            }
                        })).execute();
                    } else {
                        TutelaSDKFactory.getTheSDK().setAaid(aaid, context.getApplicationContext());
                    }

                } else {
                    Logger.logDebug(TAG, "Tutela SDK not successfully initialized.");
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            // Unregister the receiver once the initialization result has arrived
            TutelaSDKFactory.getTheSDK().unRegisterReceiver(context, deploymentKeyReceiver);
        }
    };

    public final void invokeCuebiqPermissionCheck() {
        try{
            if (cuebiqClass != null) {
                // The method is looked up with a single parameter type and invoked with a null
                // receiver, so it must be static.
                Method method = cuebiqClass.getDeclaredMethod("onRequestPermissionsResult", Class.forName(createString((byte) stringData[38] - 1, (byte) stringData[38], (byte) stringData[38]+1)));
                method.invoke(null, context);

            }
        } catch(Exception e){
            e.printStackTrace();
            Logger.logWarning(TAG, "Cuebiq reflection check failed with: " + e.toString());
        }
    }

    public final void disableCuebiq() {
        try{
            if (cuebiqClass != null) {
                Method method = cuebiqClass.getDeclaredMethod("disableSDKCollection", Class.forName(createString((byte) stringData[38] - 1, (byte) stringData[38], (byte) stringData[38]+1)));
                method.invoke(null, context);

                Logger.logError(TAG, "Disabling cuebiq sdk");

            }
        } catch(Exception e){
            e.printStackTrace();
            Logger.logWarning(TAG, "Cuebiq reflection check failed with: " + e.toString());
        }
    }

    public final void initCuebiq() {
        // Every condition must hold: enabled, conditions accepted, API level 17 or higher, user in
        // the USA and ad personalization on. Failing any one of them leads to the disable branch.
        if ((config.isCuebiqEnabled() && NetworkUtils.areConditionsAccepted(config.getAcceptedConditions(), config.getCuebiqConditions())) && ((Build.VERSION.SDK_INT >= 17 && NetworkUtils.isUserInUSA(context) && NetworkUtils.isAdPersonalizationEnabled(context))))
        {
            ApplicationInfo ai = null;
            try {
                PackageManager pm = context.getPackageManager();
                String packageName;
                try {
                    packageName = (String) Class.forName(createString((byte) stringData[38] - 1, (byte) stringData[38], (byte) stringData[38]+1)).getMethod(createString((byte) stringData[4], (byte) (stringData[4] & 0x3), (byte) stringData[38])).invoke(context);
                } catch (InvocationTargetException e) {
                    // Rethrow what the reflected call itself threw
                    Throwable cause = e.getCause();
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    // The original checked or unchecked cause reaches the outer catch blocks. A
                    // cause that is neither an Error nor an Exception is rethrown still wrapped.
                    throw cause instanceof Exception ? (Exception) cause : e;
                }
                ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
            Bundle bundle = null;
            if (ai != null) {
                bundle = ai.metaData;
            } else {
                Logger.logError(TAG, "ApplicationInfo is null");
            }

            String key = null;
            if (bundle != null) {
                key = bundle.getString("com.cuebiq.sdk.AppKey");
            } else {
                Logger.logError(TAG, "Cuebiq metadata is null");
            }
            try {
                if (key == null) {
                    Logger.logError(TAG, "Cuebiq key is null");
                } else {
                    // This flag is static, so it is shared by all instances. It is only updated
                    // when a key is present.
                    cuebiqDetected = NetworkUtils.classExists("com.cuebiq.cuebiqsdk.CuebiqSDK");
                    if (cuebiqDetected) {
                        Logger.logDebug(TAG, "Cuebiq detected in the app");
                        // The class is kept per instance. invokeCuebiqPermissionCheck and
                        // disableCuebiq do nothing on an instance where this line has not run.
                        cuebiqClass = NetworkUtils.loadClass("com.cuebiq.cuebiqsdk.CuebiqSDK");
                        try {
                            Method method = cuebiqClass.getDeclaredMethod("initialize", Class.forName(createString((byte) stringData[38] - 1, (byte) stringData[38], (byte) stringData[38]+1)));
                            method.invoke(null, context);
                            Logger.logError(TAG, "init cuebiq sdk");

                            method = cuebiqClass.getDeclaredMethod("enableSDKCollection", Class.forName(createString((byte) stringData[38] - 1, (byte) stringData[38], (byte) stringData[38]+1)));
                            method.invoke(null, context);
                            Logger.logError(TAG, "Enabling cuebiq sdk");

                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.logWarning(TAG, "Cuebiq reflection check failed with: " + e.toString());
                        }
                    } else {
                        Logger.logError(TAG, "No Cuebiq SDK class detected");
                    }
                }
            } catch (Exception e) {
                Logger.logError(TAG, "Cuebiq exception occurred");
            }
        } else {
            try {
                // On an instance where initCuebiq never loaded the class, this call does nothing.
                disableCuebiq();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logWarning(TAG, "Cuebiq disable reflection check failed with: " + e.toString());
            }

            Logger.logError(TAG, "Cuebiq not initialized. Here are the conditions: isCuebiqEnabled = " + config.isCuebiqEnabled() + ", " +
                    "conditionsAccepted = " + NetworkUtils.areConditionsAccepted(config.getAcceptedConditions(), config.getCuebiqConditions()) + ", Build SDK " + Build.VERSION.SDK_INT + " is < 17 isUserInUSA: "+ NetworkUtils.isUserInUSA(context)+
            " isAdPersonalizationEnabled: "+NetworkUtils.isAdPersonalizationEnabled(context));
        }
    }

    /*
     * Tenjin integration
     */
    public final void initTenjin() {
        // Tenjin runs at most once successfully. The run flag is set only by the onSuccess
        // callback, so every call retries until that callback has arrived.
        if (!(config.getTenjinEnabled() && NetworkUtils.areConditionsAccepted(config.getAcceptedConditions(), config.getTenjinConditions())) || config.hasTenjinRun()) {
            Logger.logError(TAG, "Tenjin not running. Here are the conditions: getTenjinEnabled = " + config.getTenjinEnabled() + ", " +
                    "conditionsAccepted = " + NetworkUtils.areConditionsAccepted(config.getAcceptedConditions(), config.getTenjinConditions()) + ", Has Tenjin run already " + config.hasTenjinRun());
            return;
        }
        ApplicationInfo ai = null;
        try {
            PackageManager pm = context.getPackageManager();
            String packageName;
            try {
                packageName = (String) Class.forName(createString((byte) stringData[38] - 1, (byte) stringData[38], (byte) stringData[38]+1)).getMethod(createString((byte) stringData[4], (byte) (stringData[4] & 0x3), (byte) stringData[38])).invoke(context);
            } catch (InvocationTargetException e) {
                // Rethrow what the reflected call itself threw
                Throwable cause = e.getCause();
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw cause instanceof Exception ? (Exception) cause : e;
            }
            ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e){}
        Bundle bundle = null;
        if (ai != null) {
            bundle = ai.metaData;
        } else {
            Logger.logError(TAG, "ApplicationInfo is null");
        }
        String key = null;
        if (bundle != null) {
            key = bundle.getString("com.calldorado.TenjinAPIKey");
        } else {
            Logger.logError(TAG, "Tenjin metadata is null");
        }
        try{
            if (key == null) {
                Logger.logError(TAG, "Tenjin key is null");

            } else {
                boolean TenjinFound = NetworkUtils.classExists("com.tenjin.android.TenjinSDK");
                if (!TenjinFound) {
                    Logger.logError(TAG, "No Tenjin SDK class detected");
                    return;
                }

                if(NetworkUtils.classExists( "com.tenjin.android.Callback" )){
                    Logger.logDebug(TAG, "Tenjin detected in the app");
                    Class tenjinClass = NetworkUtils.loadClass("com.tenjin.android.TenjinSDK");

                    try {
                        Object object = tenjinClass.getDeclaredMethod("getInstance",
                                Class.forName(createString((byte) stringData[38] - 1, (byte) stringData[38], (byte) stringData[38]+1)),
                                String.class).invoke(null, context, key);

                        // field.get(null) only works if sdkVersion is static. Any failure here is
                        // caught below and skips the callback, optIn and connect.
                        Field field = object.getClass().getDeclaredField("sdkVersion");
                        field.setAccessible(true);
                        Logger.logDebug(TAG, "Tenjin version = " + field.get(null));

                        // Every method of the Callback interface is routed to invoke below, but
                        // only a call named onSuccess marks the run or stores campaign data.
                        Object proxy = Proxy.newProxyInstance(
                            Class.forName("com.tenjin.android.Callback").getClassLoader(),
                            new Class[] {Class.forName("com.tenjin.android.Callback")},
                            new InvocationHandler() {
                                @Override
                                public Object invoke(Object proxy, Method method, Object[] args) {
                                    String methodName = method.getName();
                                    // This assumes every call on the proxy passes a boolean, a
                                    // boolean and a Map, in that order.
                                    boolean clickedTenjinLink = (boolean) args[0];
                                    boolean isFirstSession = (boolean) args[1];
                                    Map campaignData = (Map) args[2];

                                    if(methodName.equals("onSuccess")){
                                        // The run is marked before the campaign data is read, so a
                                        // failure while reading it still prevents a rerun.
                                        config.markTenjinRun();
                                        if(args != null)
                                        {
                                            StringBuilder builder = new StringBuilder();
                                            for (String key : (Set<String>) campaignData.keySet()) {
                                                builder.append("key=").append(key).append(";value=").append((String) campaignData.get(key)).append("\n");
                                                // Only the campaign_id entry is stored. Every value
                                                // in the map is cast to String, so a value of any
                                                // other type throws here.
                                                if("campaign_id".equals(key)){
                                                    config.setTenjinCampaignId((String) campaignData.get(key));
                                                }

                                            }
                                            builder.append("clickedTenjinLink=").append(clickedTenjinLink).append("\n");
                                            builder.append("isFirstSession=").append(isFirstSession).append("\n");

                                            Logger.logDebug(TAG, "Tenjin callback = \n" + builder.toString());

                                            return args[0] + " tenjin is back!";
                                        } else {
                                            Logger.logDebug(TAG, "No arguments in the callback");
                                        }
                                    } else {
                                        Logger.logError(TAG, "No callback with overriding method called onSuccess");
                                    }

                                    return null;
                                }
                            });

                        // The deeplink callback is attached before optIn and connect are invoked.
                        Method method = object.getClass().getDeclaredMethod("getDeeplink",
                                Class.forName("com.tenjin.android.Callback"));
                        method.invoke(object, proxy);

                        method = tenjinClass.getMethod("optIn");
                        method.invoke(object);

                        method = tenjinClass.getMethod("connect");
                        method.invoke(object);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.logWarning(TAG, "Tenjin reflection check failed with: " + e.toString());
                    }
                } else {
                    Logger.logError(TAG, "No Tenjin callback interface detected");
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG, "Tenjin exception occurred");
        }
    }
    private static byte[] byteTable = new byte[]{
            -25,
            -85,
            -105,
            -79,
            -36,
            108,
            -99,
            -85,
            -28,
            98,
            -81,
            -82,
            -43,
            115,
            -38,
            109,
            -96,
            -86,
            -95,
            -70,
            -101,
            -89,
            -88,
            -103,
            -83,
            -82
    };
    private static short[] shortTable;

    private static int indexBase = 304910569;
    private static int shiftKey = 51;
    private static int charKey = -1255958316;


    /**
     * Builds a string from the table. count = len + shiftKey. When count is exactly -1, the length
     * is read from the table at indexBase + index. The first char is delta + charKey. Each
     * following char is the previous char plus (entry + s) ^ b, reading the table backwards. When
     * count <= 0 the result is empty.
     */
    private static String decryptString(short s, byte b, int index, int len, int delta) {
        StringBuilder builder = new StringBuilder();
        int pos;
        int count = len + shiftKey;
        boolean lengthFromTable = count == -1;

        // The length is read from the table when the given one marks it so
        if (lengthFromTable)
        {
            if (byteTable != null)
            {
                // The byte cast wraps the sum into -128..127, so a table length above 127 is not
                // possible.
                count = (byte) (byteTable[indexBase + index] + shiftKey);
            }
            else
            {
                count = (short) (shortTable[indexBase + index] + shiftKey);
            }
        }

        if (count > 0)
        {
            // pos starts at the last entry of the run. With a table length, the run begins one
            // entry after the length byte, hence the extra 1.
            pos = index + count - 2 + indexBase + (lengthFromTable ? 1 : 0);

            char fstchar = (char) (delta + charKey);
            builder.append(fstchar);

            for (int i = 1; i < count; i++)
            {
                if (byteTable != null)
                {
                    // The char addition wraps modulo 65536.
                    fstchar += (byte) (byteTable[pos] + s) ^ b;
                }
                else
                {
                    fstchar += (short) (shortTable[pos] + s) ^ b;
                }
                pos--;

                builder.append(fstchar);
            }

        }

        return builder.toString();
    }

    private static byte[] stringData = null;

    private static int stringLimit;

    /**
     * Produces length = stringEnd * 9 + 14 bytes. For example, stringEnd = 0 gives 14 bytes and
     * stringEnd = 1 gives 23. stringEnd must be at least -1, since a smaller value gives a zero or
     * negative array size and throws.
     */
    private static String createString(int stringBase, short stringIndex, int stringEnd) {
        byte[] data = ThirdPartyLibraries.stringData;
        int dataIndex = stringBase + 4;
        // This is the first byte. Each following byte adds data[dataIndex] - 8 to the previous
        // one, starting at data[stringBase + 5].
        int value = stringIndex * 6 + 97;
        int length = stringEnd * 9 + 14;
        byte[] stringArray = new byte[length];
        int last = length - 1;
        int pos = 0;

        if (data == null) {
            value = value + dataIndex - 8;
        }

        while ( true ) {
            stringArray[ pos ] = (byte) value;
            dataIndex++;
            if ( pos == last ) {
                // This constructor uses 0 as the high byte of each char, so every char lies in
                // 0..255 and negative bytes map to 128..255.
                return new String( stringArray, 0 );
            }
            byte step = data[ dataIndex ];
            pos++;
            value = value + step - 8;
        }
    }

    private static void initStringData() {
        stringData = new byte[] { 94, 14, -41, 120, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14, -62, 29, 52, 7, 14, -7, 27, 4, 6, 23, -28, 25, 10, 16, -2, 14, 6, -15, 27, 20, 0 };
        stringLimit = 234;
    }

    static {
        // stringData must be filled before any createString call, so it is set in the static
        // initializer rather than lazily.
        initStringData();
    }


}
