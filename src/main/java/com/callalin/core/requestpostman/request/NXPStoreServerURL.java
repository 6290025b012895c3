/*
 * getUrl reads meta-data com.callalin.npaccount.server.Store through NXPServerURL.
 */
package com.callalin.core.requestpostman.request;

public class NXPStoreServerURL extends NXPServerURL {
    public NXPStoreServerURL() {
        super("Store");
    }
}
