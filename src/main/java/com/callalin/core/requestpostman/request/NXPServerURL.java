/*
 * Each subclass fixes a server type name. getUrl looks up that name's URL in manifest meta-data on
 * every call, using the application context from NXPApplicationManager.
 */
package com.callalin.core.requestpostman.request;

import android.content.Context;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.util.NXToyApplicationInfoUtil;

/**
 * 서버의 기본 URL. 값은 AndroidManifest.xml의 meta-data
 * {@code com.callalin.npaccount.server.<종류>}에서 읽으며, 끝에 '/'가 없다.
 */
public abstract class NXPServerURL {
    public enum Environment {
        Live
    }

    private final String serverType;

    protected NXPServerURL(String serverType) {
        this.serverType = serverType;
    }

    public String getUrl() {
        Context context = NXPApplicationManager.getInstance().getApplicationContext();
        // A null context gives "" instead of throwing, and missing meta-data also gives "".
        return context == null ? "" : NXToyApplicationInfoUtil.getServerURL(context, serverType);
    }
}
