package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * 기기 설정과 상관없이 지정한 로케일의 문자열 리소스를 읽는다.
 */
public final class NXLocalizedString {
	private NXLocalizedString() { }

	/**
	 * @param localeCode "ko_KR" 또는 "ko-KR" 형태. 비어 있으면 기기 로케일을 쓴다.
	 */
	public static String getText(Context context, String localeCode, int resId) {
		if (localeCode == null || localeCode.isEmpty()) {
			return context.getString(resId);
		}
		String[] parts = localeCode.split("[_-]");
		Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(locale);
		return context.createConfigurationContext(configuration).getString(resId);
	}
}
