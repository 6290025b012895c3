/*
 * Holds one process-wide holder that picks a store billing implementation from the app's manifest
 * meta-data and instantiates it by reflection. Callers get the holder through getInstance, call
 * initialize with a Context, and then read the chosen vendor through getVendorInterface, which
 * returns null until initialize has created one. A finalizer hook disposes the vendor and drops
 * the holder, so the next getInstance call builds a fresh one that must be initialized again.
 */
package com.callalin.platform.store.billing.vendor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.callalin.core.log.ToyLog;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;

public class VendorHolder {
    private static final String TAG = VendorHolder.class.getName();

    private static VendorHolder instance = null;
    /**
     * When this hook runs, it disposes the current vendor if there is one and clears the
     * singleton.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            if(instance != null && instance.vendorInterface != null){
                instance.vendorInterface.dispose();
            }
            instance = null;
        }
    };

    private final String ONE_STORE_CLASS_NAME = "com.callalin.platform.store.vendor.BillingOneStoreManager";
    private final String ONE_STORE_LIB_CLASS_NAME = "com.onestore.iap.api.PurchaseClient";
    private final String ONE_STORE_META_ATTRIBUTE = "iap:api_version";
    private final String GOOGLE_STORE_CLASS_NAME = "com.callalin.platform.store.vendor.BillingGoogleManager";

    private VendorInterface vendorInterface;

    /**
     * Creates the holder on first use, checking again inside the class lock so that concurrent
     * first calls do not build two holders.
     */
    static public VendorHolder getInstance() {
        if (instance == null) {
            synchronized (VendorHolder.class) {
                if (instance == null) {
                    instance = new VendorHolder();
                }
            }
        }
        return instance;
    }

    private VendorHolder(){}

    public VendorInterface getVendorInterface() {
        return vendorInterface;
    }

    /**
     * OneStore is the default; a meta-data value of 0, which Bundle.getInt also returns for an
     * absent key, switches to Google. Any failure while reading the meta-data logs the message and
     * leaves the vendor unset.
     */
    public void initialize(Context context) {

        String className = ONE_STORE_CLASS_NAME;

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData.getInt(ONE_STORE_META_ATTRIBUTE) == 0) {
                className = GOOGLE_STORE_CLASS_NAME;
            }
        } catch (Exception e) {
            ToyLog.e(TAG, e.getMessage());
            return;
        }

        try {
            if (className.equals(ONE_STORE_CLASS_NAME)) {
                // For OneStore, the store library class is looked up first, so a missing library
                // ends in the ClassNotFoundException branch and no vendor is created.
                Class.forName(ONE_STORE_LIB_CLASS_NAME);
            }

            Class<?> storeClass = Class.forName(className);
            try {
                // Needs an accessible no-argument constructor; a failure to create the instance is
                // logged, and the vendor field keeps its previous value.
                vendorInterface = (VendorInterface)storeClass.newInstance();
            }
            catch (java.lang.InstantiationException e) {
                ToyLog.e(TAG, e.getMessage());
            }
            catch (java.lang.IllegalAccessException e) {
                ToyLog.e(TAG, e.getMessage());
            }
            catch (java.lang.SecurityException e) {
                ToyLog.e(TAG, e.getMessage());
            }
        } catch (java.lang.ClassNotFoundException e) {
            ToyLog.d(TAG, "Cannot find Store class. Please add Store library you wish to integrate.");
        }
    }
}
