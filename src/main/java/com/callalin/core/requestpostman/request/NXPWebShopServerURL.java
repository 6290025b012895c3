/*
 * getUrl reads meta-data com.callalin.npaccount.server.WebShop through NXPServerURL.
 */
package com.callalin.core.requestpostman.request;

public class NXPWebShopServerURL extends NXPServerURL {
    public NXPWebShopServerURL() {
        super("WebShop");
    }
}
