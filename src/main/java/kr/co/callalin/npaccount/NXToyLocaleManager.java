/*
 * Resolves the SDK's language and country from the common preference store and loads strings in
 * that language. Each getter maps the stored code back to an enum constant, falling back to a
 * fixed default, and each setter writes a code back only for a non-null argument. getString reads
 * the locale on every call, so a setLocale shows on the next lookup.
 */
package kr.co.callalin.npaccount;

import android.content.Context;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;

import kr.co.callalin.mdev.android.util.NXLocalizedString;

/**
 * SDK가 쓰는 로케일과 국가, 그리고 그 로케일의 문자열. 값은 공통 설정(NXToyCommonPreferenceController)에 저장된다.
 */
public class NXToyLocaleManager {
    private static final NXLocale.Locale DEFAULT_LOCALE = NXLocale.Locale.English;
    private static final NXLocale.Country DEFAULT_COUNTRY = NXLocale.Country.UnitedStates;

    /**
     * Volatile, so the double-checked creation in getInstance(Context) hands other threads a fully
     * built instance.
     */
    private static volatile NXToyLocaleManager instance;
    private Context applicationContext;

    private NXToyLocaleManager() { }

    public static NXToyLocaleManager getInstance() {
        return getInstance(NXPApplicationManager.getInstance().getApplicationContext());
    }

    public static NXToyLocaleManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NXToyLocaleManager.class) {
                if (instance == null) {
                    instance = new NXToyLocaleManager();
                }
            }
        }
        if (context != null) {
            // Keeps the application context rather than the one passed in, so a passed Activity is
            // not held; a null context leaves the earlier value in place.
            instance.applicationContext = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * 설정된 로케일이 지원 목록에 없으면 영어. null을 돌려주지 않는다.
     */
    public NXLocale.Locale getLocale() {
        String code = NXToyCommonPreferenceController.getInstance().getLocale();
        for (NXLocale.Locale locale : NXLocale.Locale.values()) {
            // Hyphens become underscores and case is ignored, so a stored code written with '-'
            // matches an enum code written with '_'.
            if (locale.getLocaleCode().equalsIgnoreCase(code.replace('-', '_'))) {
                return locale;
            }
        }
        return DEFAULT_LOCALE;
    }

    public void setLocale(NXLocale.Locale locale) {
        if (locale != null) {
            NXToyCommonPreferenceController.getInstance().setLocale(locale.getLocaleCode());
        }
    }

    /**
     * 설정된 국가가 지원 목록에 없으면 미국. null을 돌려주지 않는다.
     */
    public NXLocale.Country getCountry() {
        String code = NXToyCommonPreferenceController.getInstance().getCountry();
        for (NXLocale.Country country : NXLocale.Country.values()) {
            // Unlike getLocale, the country code is compared as stored, with only case ignored.
            if (country.getCountryCode().equalsIgnoreCase(code)) {
                return country;
            }
        }
        return DEFAULT_COUNTRY;
    }

    public void setCountry(NXLocale.Country country) {
        if (country != null) {
            NXToyCommonPreferenceController.getInstance().setCountry(country.getCountryCode());
        }
    }

    public String getString(int resId) {
        return NXLocalizedString.getText(applicationContext, getLocale().getLocaleCode(), resId);
    }

    /**
     * 문자열 리소스에 arg를 형식 인자로 넣는다. 예) "%s 실패" + "업적" -> "업적 실패".
     */
    public String getStringEx(int resId, String arg) {
        // String.format ignores arg if the resource has no format specifier, and throws if the
        // resource needs more than one argument.
        return String.format(getString(resId), arg);
    }
}
