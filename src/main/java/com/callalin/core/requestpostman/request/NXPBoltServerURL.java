/*
 * getUrl reads meta-data com.callalin.npaccount.server.Bolt through NXPServerURL.
 */
package com.callalin.core.requestpostman.request;

public class NXPBoltServerURL extends NXPServerURL {
    public NXPBoltServerURL() {
        super("Bolt");
    }
}
