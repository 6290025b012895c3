/*
 * An Application that hands attachBaseContext and onCreate to the shared NXPApplicationManager,
 * each time after the superclass call, so the base context is already set.
 */
package com.callalin.core.android;

import android.app.Application;
import android.content.Context;

/**
 * SDK를 시작하는 Application. AndroidManifest.xml의 application 태그에 이 이름을 적는다.
 */
public class NXPToyApplication extends Application {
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
