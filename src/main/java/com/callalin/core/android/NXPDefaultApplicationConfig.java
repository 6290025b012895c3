/*
 * Default configuration created by NXPApplicationConfigManager.initialize. IDs and the push
 * version come from NXToyApplicationInfoUtil using the context kept by NXPApplicationConfig.
 * Server URLs are chosen per ServerType, while store debug, the default environment and the tag
 * are fixed values.
 */
package com.callalin.core.android;

import android.content.Context;

import com.callalin.core.requestpostman.request.NXPBoltServerURL;
import com.callalin.core.requestpostman.request.NXPEmptyServerURL;
import com.callalin.core.requestpostman.request.NXPPageServerURL;
import com.callalin.core.requestpostman.request.NXPPushServerURL;
import com.callalin.core.requestpostman.request.NXPServerURL;
import com.callalin.core.requestpostman.request.NXPStoreServerURL;
import com.callalin.core.requestpostman.request.NXPWebShopServerURL;
import com.callalin.core.util.NXToyApplicationInfoUtil;

/**
 * {@link NXPDefaultApplicationConfig}는 {@link NXPApplicationConfigInterface}의 기본 구현체입니다.
 * 별도로 설정되지 않은 채 초기화된 {@link NXPApplicationConfigManager}는 이 객체를 가집니다.
 */
public class NXPDefaultApplicationConfig extends NXPApplicationConfig {
	public NXPDefaultApplicationConfig(Context context) {
		super(context);
	}

	@Override
	public String getServiceId() {
		return NXToyApplicationInfoUtil.getServiceID(applicationContext);
	}

	@Override
	public NXPServerURL getServerURL(ServerType type) {
		NXPServerURL serverURL;

		// A new URL object is created on every call, and a null type throws NullPointerException
		// when the switch reads it.
		switch (type) {
		case Bolt:
			serverURL = new NXPBoltServerURL();
			break;
		case Push:
			serverURL = new NXPPushServerURL();
			break;
		case Store:
			serverURL = new NXPStoreServerURL();
			break;
		case Page:
			serverURL = new NXPPageServerURL();
			break;
		case WebShop:
			serverURL = new NXPWebShopServerURL();
			break;

		// StoreVerify has no dedicated URL class and, like any unlisted type, falls through to
		// NXPEmptyServerURL.
		case StoreVerify:
		default:
			serverURL = new NXPEmptyServerURL();
			break;
		}
		return serverURL;
	}

	@Override
	public NXPServerURL.Environment getDefaultServerEnvironment() {
		// No default environment is set here, so callers of getDefaultServerEnvironment receive
		// null.
		return null;
	}

	@Override
	public String getStoreClientId() {
		return NXToyApplicationInfoUtil.getClientID(applicationContext);
	}

	@Override
	public int getPushVersion() {
		return NXToyApplicationInfoUtil.getPushVersion(applicationContext);
	}

	@Override
	public boolean isEnabledStoreDebug() {
		// Fixed to false regardless of application metadata.
		return false;
	}

	@Override
	public boolean isEnabledGuestLoginAlert() {
		return NXToyApplicationInfoUtil.useGuestLoginAlert(applicationContext);
	}

	@Override
	public Object getTag() {
		return null;
	}
}
