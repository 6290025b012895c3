package com.callalin.platform.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.internal.Validate;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

/**
 * Class for Nexon Store initialize and handle activity result.
 */
public class NexonStore {

    /**
     * Prefix of the ticket. A new ticket is made on each pass through initialize that gets past
     * the checks.
     */
    private static final String TICKET_PREFIX = "ttc.ne1.";
    /**
     * Market type를 gps로 지정합니다. GooglePlay Store 를 의미합니다.
     */
    public static final String MARKET_TYPE_GOOGLE_STORE = "gps";
    /**
     * Market type를 one으로 지정합니다. OneStore 를 의미합니다.
     */
    public static final String MARKET_TYPE_ONE_STORE = "one";
    /**
     * User type를 toy로 지정합니다.
     */
    public static final String USER_TYPE = "toy";

    private static final String TAG = NexonStore.class.getName();

    private static final String CLIENT_ID_PROPERTY = "com.callalin.platform.store.NexonStoreClientId";
    /**
     * Volatile, so reads outside the class lock see the last value written.
     */
    private static volatile String ticket;
    private static Context applicationContext;
    private static Boolean initialized = false;
    private static WeakReference<Activity> activityForDebug;
    private static volatile Executor executor;
    private static volatile String clientId;
    private static volatile String marketType;
    private static final Object LOCK = new Object();

    /**
     * Resets the init flag, context, market type, client id and debug activity. The ticket and
     * executor are kept.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            initialized = false;
            applicationContext = null;
            marketType = null;
            clientId = null;
            if (activityForDebug != null) {
                activityForDebug.clear();
                activityForDebug = null;
            }
        }
    };

    /**
     * Sets NexonStore environment to initial state.
     */
    public static void dispose() {
        // Only tells the vendor to dispose and clears the flag. The context, client id, market
        // type and ticket stay as they were.
        VendorInterface vendorInterface = VendorHolder.getInstance().getVendorInterface();
        if (vendorInterface != null) {
            vendorInterface.dispose();
        }
        initialized = false;
    }

    /**
     * Returns Activity reference, it is used for debug when Activity is not given.
     *
     * @return Current activity.
     */
    public static Activity getActivityForDebug() {
        return (activityForDebug == null) ? null : activityForDebug.get();
    }

    /**
     * Gets application context.
     *
     * @return Application context which is set in {@link NexonStore#initialize(Context, InitializeCallback) NexonStore.initialize()}
     */
    public static Context getApplicationContext() {
        Validate.isInitialized();

        return applicationContext;
    }

    /**
     * Gets client id. Returns value which is set in {@link NexonStore#initialize(String, Context, InitializeCallback) NexonStore.initialize()}
     * or {@link NexonStore#setClientId(String)} or {@code AndroidManifest.xml}
     * <pre>{@code
     * <meta-data android:name="com.callalin.platform.store.NexonStoreClientId"
     *            android:value="your_client_id" />
     * }</pre>
     *
     * @return Client id.
     */
    public static String getClientId() {
        Validate.isInitialized();

        return clientId;
    }

    /**
     * Gets Executor for billing operations.
     *
     * @return Executor object.
     */
    public static Executor getExecutor() {
        // Falls back to the shared AsyncTask pool the first time, unless setExecutor ran before.
        // LOCK keeps a setExecutor call from racing with this default.
        synchronized (LOCK) {
            if (executor == null) {
                executor = AsyncTask.THREAD_POOL_EXECUTOR;
            }
        }

        return executor;
    }

    /**
     * Gets market type.<br>
     * Google Play Store = "gps" <br>
     * One Store = "one".
     *
     * @return Market type of current setting.
     */
    public static String getMarketType() {
        Validate.isInitialized();

        return marketType;
    }

    /**
     * Gets the Nexon Store SDK version.
     *
     * @return SDK version string.
     */
    public static String getSdkVersion()
    {
        return "1.3.2";
    }

    /**
     * Gets ticket which is set on initialize.
     *
     * @return Ticket string.
     */
    public static String getTicket() {
        return ticket;
    }

    /**
     * Handles activity result.
     *
     * @param requestCode Request code passed from {@code Activity.onActivityResult()} in Android SDK.
     * @param resultCode  Result code passed from {@code Activity.onActivityResult()} in Android SDK.
     * @param data        Intent data passed from {@code Activity.onActivityResult()} in Android SDK.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Billing.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Initializes NexonStore environment.<br>
     * Should be called before other Nexon Store operations.<br>
     * Reads meta-data resource {@code com.callalin.platform.store.NexonStoreClientId} from the {@code AndroidManifest.xml} as client id.
     *
     * @param applicationContext Context which will be globally retrieved by your application via {@link NexonStore#getApplicationContext()} throughout its lifetime.
     * @param callback           Callback which will be executed after initialize.
     */
    public static synchronized void initialize(Context applicationContext, InitializeCallback callback) {
        NexonStore.initialize(null, applicationContext, callback);
    }

    /**
     * Initializes NexonStore environment.<br>
     * Should be called before other Nexon Store operations.
     *
     * @param clientId           Nexon Client Id.
     * @param applicationContext Context which will be globally retrieved by your application via {@link NexonStore#getApplicationContext()} throughout its lifetime.
     * @param callback           Callback which will be executed after initialize.
     */
    public static synchronized void initialize(String clientId, Context applicationContext, InitializeCallback callback) {
        Logger.d(TAG, "nexon-store initialize called initialized:" + initialized);
        Logger.d(TAG, "nexon-store sdk version: [" + NexonStore.getSdkVersion() + "]");

        // When already initialized, the call reports success at once. The clientId and context
        // passed in are ignored.
        if (initialized) {
            if (callback != null) callback.onInitialized(null);
            return;
        }

        // Without a store vendor library, the call reports StoreLibraryNotFound and leaves all
        // state untouched.
        VendorHolder.getInstance().initialize(applicationContext);
        VendorInterface vendorInterface = VendorHolder.getInstance().getVendorInterface();
        if (vendorInterface == null) {
            if (callback != null) {
                int errorValue = Constants.ErrorCode.StoreLibraryNotFound.getValue();
                String errorMessage = Constants.ErrorCode.StoreLibraryNotFound.getMessage();
                callback.onInitialized(new Error(errorValue, errorMessage, errorMessage));
            }
            return;
        }
        // A null or empty id falls back to the manifest value. That lookup can throw
        // NexonStoreException.
        if (Utility.isNullOrEmpty(clientId)) {
            clientId = loadClientIdFromMetadata(applicationContext);
        }
        NexonStore.setClientId(clientId);
        Validate.notNull(applicationContext, "ApplicationContext");
        Validate.hasInternetPermissions(applicationContext);
        Validate.hasBillingPermission(applicationContext);

        // Keeps the application context, so an Activity passed in is not held for the life of the
        // process.
        NexonStore.applicationContext = applicationContext.getApplicationContext();
        // This is set before the vendor answers. While the vendor is still pending, isInitialized
        // returns true and a repeated initialize reports success. A failure resets the flag in
        // onFailedToRequest.
        initialized = true;

        // Built as TICKET_PREFIX followed by whatever Utility.getUUID returns.
        setTicket(TICKET_PREFIX + Utility.getUUID());
        NexonStore.marketType = vendorInterface.getStoreType();

        // The vendor gets the context exactly as passed and the resolved client id.
        vendorInterface.initializeIAB(applicationContext, clientId, new VendorInterface.IABInitCallback() {
            @Override
            public void onFailedToRequest(int errorCode, String errorMessage) {
                initialized = false;

                if (callback != null) {
                    callback.onInitialized(new Error(errorCode, errorMessage, errorMessage));
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onInitialized(null);
                }
            }
        });
    }

    /**
     * 초기화가 완료 상태인지 반환합니다.
     *
     * @return 초기화 상태 여부 반환
     */
    public static synchronized boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Returns null when the package is not found or the app has no meta-data. It throws when
     * meta-data exists but lacks a non-empty String client id.
     */
    static String loadClientIdFromMetadata(Context context) {
        String clientId = null;
        ApplicationInfo ai;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return clientId;
        }

        if (ai != null && ai.metaData != null) {
            Object clientIdObject = ai.metaData.get(CLIENT_ID_PROPERTY);
            // Android stores a purely numeric android:value as a number, not a String. Such a
            // value fails this check and leads to the exception below.
            if (clientIdObject instanceof String) {
                clientId = (String) clientIdObject;
            }

            if (Utility.isNullOrEmpty(clientId)) {
                throw new NexonStoreException(
                        "Check the 'com.callalin.platform.store.NexonStoreClientId' meta-data in AndroidManifest.xml.");
            }
        }

        return clientId;
    }

    /**
     * Sets Activity for debug.
     *
     * @param activity Activity to keep as a weak reference, or {@code null} to clear it.
     */
    public static void setActivityForDebug(Activity activity) {
        // Replaces any earlier activity. Held weakly so the Activity can still be collected.
        if (activityForDebug != null) {
            activityForDebug.clear();
            activityForDebug = null;
        }
        if (activity != null) {
            activityForDebug = new WeakReference<>(activity);
        }
    }

    /**
     * Sets client id.
     *
     * @param clientId Client ID issued from Nexon.
     */
    public static void setClientId(String clientId) {
        NexonStore.clientId = clientId;
    }

    /**
     * Sets Executor for billing operations.
     *
     * @param executor Executor to use for billing operations.
     */
    public static void setExecutor(Executor executor) {
        // A null executor is rejected before the lock is taken.
        Validate.notNull(executor, "executor");

        synchronized (LOCK) {
            NexonStore.executor = executor;
        }
    }

    public static void setTicket(String ticket) {
        NexonStore.ticket = ticket;
    }

    /**
     * NexonStore callback for handling events related to function calls.
     *
     * @see NexonStore#initialize(Context, InitializeCallback)
     * @see NexonStore#initialize(String, Context, InitializeCallback)
     */
    public interface InitializeCallback {
        /**
         * Called when NexonStore initialization is completed.
         *
         * @param error Returns the error details if an error occurs during initialization, and null if the process is successful.
         */
        void onInitialized(Error error);
    }

    /**
     * Error passed to InitializeCallback. initialize fills message and description with the same
     * text.
     */
    public static class Error {
        public final int code;
        public final String message;
        public final String description;

        public Error(int code, String message, String description) {
            this.code = code;
            this.message = message;
            this.description = description;
        }

        @Override
        public String toString() {
            return "{code:" + code + ", message:" + message + ", description:" + description + "}";
        }
    }
}
