/*
 * Precondition checks for the store API. Each one throws NexonStoreException instead of returning
 * a flag, so the caller stops at the first check that fails.
 */
package com.callalin.platform.store.internal;

import android.content.Context;
import android.content.pm.PackageManager;

import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.NexonStoreException;

public class Validate {
    public static void isInitialized() {
        if (!NexonStore.isInitialized()) {
            throw new NexonStoreException("NexonStore is not initialized. Call NexonStore.initialize first.");
        }
    }

    /**
     * name is passed as the argument for the %s in the message.
     */
    public static void notNull(Object arg, String name) {
        if (arg == null) {
            throw new NexonStoreException("Argument '%s' cannot be null", name);
        }
    }

    public static void hasInternetPermissions(Context context) {
        hasPermission(context, "android.permission.INTERNET");
    }

    public static void hasBillingPermission(Context context) {
        hasPermission(context, "com.android.vending.BILLING");
    }

    /**
     * Uses checkCallingOrSelfPermission, which passes when either the calling process or this app
     * holds the permission. A missing permission throws with the permission name filled into the
     * manifest hint.
     */
    private static void hasPermission(Context context, String permission) {
        if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            throw new NexonStoreException("Add <uses-permission android:name=\"%s\" /> to AndroidManifest.xml.", permission);
        }
    }
}
