/*
 * Two enums give each supported country and locale a small code number and a string code. Two
 * lookups turn a number back into its constant by a linear scan. The numbers line up across the
 * enums, so 3 is both Japan and Japanese (ja_JP).
 */
package com.callalin.core.locale;

/**
 * SDK가 지원하는 국가와 로케일. 게임 엔진과는 코드 번호로 주고받는다.
 */
public final class NXLocale {
    private NXLocale() { }

    /**
     * Country codes are two-letter ISO codes.
     */
    public enum Country {
        Korea(1, "KR"),
        UnitedStates(2, "US"),
        Japan(3, "JP"),
        China(4, "CN"),
        Taiwan(5, "TW"),
        Thailand(6, "TH"),
        Germany(7, "DE"),
        France(8, "FR");

        private final int codeNumber;
        private final String code;

        Country(int codeNumber, String code) {
            this.codeNumber = codeNumber;
            this.code = code;
        }

        public int getCountryCodeNumber() {
            return codeNumber;
        }

        public String getCountryCode() {
            return code;
        }
    }

    /**
     * Locale codes have the form language_COUNTRY, as in "ko_KR".
     */
    public enum Locale {
        Korean(1, "ko_KR"),
        English(2, "en_US"),
        Japanese(3, "ja_JP"),
        ChineseSimplified(4, "zh_CN"),
        ChineseTraditional(5, "zh_TW"),
        Thai(6, "th_TH"),
        German(7, "de_DE"),
        French(8, "fr_FR");

        private final int codeNumber;
        private final String code;

        Locale(int codeNumber, String code) {
            this.codeNumber = codeNumber;
            this.code = code;
        }

        public int getLocaleCodeNumber() {
            return codeNumber;
        }

        public String getLocaleCode() {
            return code;
        }
    }

    /**
     * 모르는 번호는 null.
     */
    public static Country getCountryFromCodeNumber(int codeNumber) {
        // Code numbers are unique, so the first match is the only match. A number outside 1–8
        // returns null, and callers must check for it.
        for (Country country : Country.values()) {
            if (country.codeNumber == codeNumber) {
                return country;
            }
        }
        return null;
    }

    public static Locale getLocaleFromCodeNumber(int codeNumber) {
        // Works by the same rule as the country lookup: 5 gives ChineseTraditional, and 0 gives
        // null.
        for (Locale locale : Locale.values()) {
            if (locale.codeNumber == codeNumber) {
                return locale;
            }
        }
        return null;
    }
}
