/*
 * Does the same forwarding as NXPToyApplication on top of MultiDexApplication. Its
 * super.attachBaseContext installs multidex before the manager is called.
 */
package com.callalin.core.android;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

/**
 * multidex를 쓰는 게임용 {@link NXPToyApplication}.
 */
public class NXPToyMultidexApplication extends MultiDexApplication {
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		NXPApplicationManager.getInstance().onAttachBaseContext(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		NXPApplicationManager.getInstance().onCreate(this);
	}
}
