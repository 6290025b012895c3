/*
 * Fetches the advertising id on a background thread and always reports the cached value. When the
 * advertising-id client class can be loaded by reflection, a non-null id it returns is written to
 * the common preferences first. The result is then read back from the preferences and posted to
 * the listener on the main thread, so a failure still yields the last cached id.
 */
package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;

import kr.co.callalin.npaccount.auth.result.NXToyAdvertisingIdResult;
import kr.co.callalin.toy.listener.NPListener;

/**
 * 광고 아이디. Google Play 서비스가 있으면 그 값을 공통 설정에 저장해 두고, 없으면 저장된 값(처음에는 빈 값)을 준다.
 */
public final class NXAdsUtil {
	/**
	 * Loaded by name at run time, so the SDK builds and runs without this library; when the class
	 * is absent, the lookup throws and the catch below handles it.
	 */
	private static final String ADVERTISING_ID_CLIENT = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

	private NXAdsUtil() { }

	public static void getAdvertisingIdAfterCaching(final Context context, final NPListener listener) {
		// getAdvertisingIdInfo must not run on the main thread, so the whole lookup runs on a new
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				NXToyCommonPreferenceController preferences = NXToyCommonPreferenceController.getInstance();
				try {
					// Reflection chain: load the class, find the static
					// getAdvertisingIdInfo(Context), call it with a null receiver, then call getId
					// on whatever it returns; any step failing is caught below.
					Object info = Class.forName(ADVERTISING_ID_CLIENT).getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
					String id = (String) info.getClass().getMethod("getId").invoke(info);
					// A null id leaves the previously cached id in place instead of erasing it.
					if (id != null) {
						preferences.setAdvertisingId(id);
					}
				} catch (Exception e) {
					ToyLog.d("Advertising id is not available : " + e);
				}
				final NXToyAdvertisingIdResult result = new NXToyAdvertisingIdResult();
				// Read from the preferences, not from the lookup, so a failed lookup still returns
				// the last stored id.
				result.result.advertisingId = preferences.getAdvertisingId();
				// The listener is always called on the main thread, whether or not the lookup
				// succeeded.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onResult(result);
					}
				});
			}
		}).start();
	}
}
