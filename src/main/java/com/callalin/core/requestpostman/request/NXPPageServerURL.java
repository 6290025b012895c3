/*
 * getUrl reads meta-data com.callalin.npaccount.server.Page through NXPServerURL.
 */
package com.callalin.core.requestpostman.request;

public class NXPPageServerURL extends NXPServerURL {
    public NXPPageServerURL() {
        super("Page");
    }
}
