/*
 * Base configuration that reads the analytics, game ID, Google sign-in and guest SNS settings
 * through NXToyApplicationInfoUtil with the stored context. Subclasses such as
 * NXPDefaultApplicationConfig supply the remaining interface methods.
 */
package com.callalin.core.android;

import android.content.Context;

import com.callalin.core.util.NXToyApplicationInfoUtil;

public abstract class NXPApplicationConfig implements NXPApplicationConfigInterface {
	/**
	 * transient keeps the context out of Java serialization of a config object.
	 */
	protected transient Context applicationContext;

	/**
	 * Only the application context of the given context is kept, not the context itself; a null
	 * context throws NullPointerException.
	 */
	public NXPApplicationConfig(Context context) {
		// NXToyApplicationInfoUtil 호출에 사용할 applicationContext를 보관한다.
		applicationContext = context.getApplicationContext();
	}


	@Override
	public String getAnalyticsRegionHost() {
		return NXToyApplicationInfoUtil.getAnalyticsRegionHost(applicationContext);
	}

	@Override
	public String getAnalyticsServiceID() {
		return NXToyApplicationInfoUtil.getAnalyticsServiceID(applicationContext);
	}

	@Override
	public String getGameId() {
		return NXToyApplicationInfoUtil.getGameID(applicationContext);
	}

	@Override
	public String getGoogleGameAppId() {
		return NXToyApplicationInfoUtil.getGoogleGameAppId(applicationContext);
	}

	@Override
	public String getGoogleWebClientId() {
		return NXToyApplicationInfoUtil.getGoogleWebClientId(applicationContext);
	}

	@Override
	public boolean isSupportSnsConnectWithGuest() {
		return NXToyApplicationInfoUtil.canSnsConnectWithGuest(applicationContext);
	}
}
