/*
 * getUrl reads meta-data com.callalin.npaccount.server.Push through NXPServerURL.
 */
package com.callalin.core.requestpostman.request;

public class NXPPushServerURL extends NXPServerURL {
    public NXPPushServerURL() {
        super("Push");
    }
}
