/*
 * Holds one NXPApplicationConfigInterface for the whole process, and every getter forwards to it.
 * NXPApplicationManager.onCreate calls initialize, which installs an NXPDefaultApplicationConfig
 * the first time. Until then the delegate is null, and each getter throws NullPointerException.
 * getInstance(true) lets callers fail early with an IllegalArgumentException that points to the
 * manifest setting.
 */
package com.callalin.core.android;

import android.content.Context;

import com.callalin.core.requestpostman.request.NXPServerURL;

/**
 * {@link NXPApplicationConfigManager}는 {@link NXPApplicationConfigInterface} 구현체를 통해
 * 애플리케이션 구성 정보를 제공합니다.
 */
public class NXPApplicationConfigManager implements NXPApplicationConfigInterface {

	/**
	 * Set only by initialize and never replaced once non-null, so the first context passed in
	 * decides the configuration.
	 */
	private NXPApplicationConfigInterface applicationConfigInterface;

	/**
	 * {@link NXPApplicationConfigManager}는 싱글턴 형태입니다.
	 * @return {@link NXPApplicationConfigManager}
	 */
	public static NXPApplicationConfigManager getInstance() {
		// The holder class is initialized on first access, which creates the single instance
		// lazily under the JVM's class-initialization lock.
		return Singleton.instance;
	}

	public static NXPApplicationConfigManager getInstance(boolean checkInitialize) {
		NXPApplicationConfigManager instance = getInstance();

		// With false, the instance is returned even when initialize has not run yet.
		if(checkInitialize) {
			if(instance.applicationConfigInterface == null) {
				throw new IllegalArgumentException("Check the Application's name in AndroidManifest.xml. Set the android:name=\"com.callalin.core.android.NXPToyApplication\" or android:name=\"com.callalin.core.android.NXPToyMultidexApplication\" under the application tag.");
			}
		}

		return instance;
	}

	private static class Singleton {
		private static final NXPApplicationConfigManager instance = new NXPApplicationConfigManager();
	}

	private NXPApplicationConfigManager() { }

	public void initialize(Context context) {
		// Repeated calls, such as a second Application onCreate, keep the existing config and
		// ignore the new context.
		if(applicationConfigInterface == null) {
			applicationConfigInterface = new NXPDefaultApplicationConfig(context);
		}
	}

	//아래는 NXPApplicationConfigInterface의 구현체를 가져와서 같은 메소드를 호출하는 부분입니다.

	@Override
	public String getGameId() {
		return applicationConfigInterface.getGameId();
	}

	@Override
	public String getServiceId() {
		return applicationConfigInterface.getServiceId();
	}

	@Override
	public NXPServerURL getServerURL(ServerType type) {
		// The type is passed through unchanged; with the default config, StoreVerify yields an
		// empty URL object.
		return applicationConfigInterface.getServerURL(type);
	}

	@Override
	public NXPServerURL.Environment getDefaultServerEnvironment() {
		return applicationConfigInterface.getDefaultServerEnvironment();
	}

	@Override
	public String getStoreClientId() {
		return applicationConfigInterface.getStoreClientId();
	}

	@Override
	public int getPushVersion() {
		return applicationConfigInterface.getPushVersion();
	}

	@Override
	public boolean isEnabledStoreDebug() {
		return applicationConfigInterface.isEnabledStoreDebug();
	}

	@Override
	public boolean isEnabledGuestLoginAlert() {
		return applicationConfigInterface.isEnabledGuestLoginAlert();
	}

	@Override
	public Object getTag() {
		return applicationConfigInterface.getTag();
	}

	@Override
	public String getAnalyticsServiceID() {
		return applicationConfigInterface.getAnalyticsServiceID();
	}

	@Override
	public String getAnalyticsRegionHost() {
		return applicationConfigInterface.getAnalyticsRegionHost();
	}

	@Override
	public String getGoogleGameAppId() {
		return applicationConfigInterface.getGoogleGameAppId();
	}

	@Override
	public String getGoogleWebClientId() {
		return applicationConfigInterface.getGoogleWebClientId();
	}

	@Override
	public boolean isSupportSnsConnectWithGuest() {
		return applicationConfigInterface.isSupportSnsConnectWithGuest();
	}
}
