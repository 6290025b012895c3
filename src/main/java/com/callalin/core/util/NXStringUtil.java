/*
 * Checks for blank strings and valid emails, and masks emails for logging.
 */
package com.callalin.core.util;

import java.util.regex.Pattern;

import kr.co.callalin.utility.StringUtil;

public final class NXStringUtil {
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    private NXStringUtil() { }

    /**
     * null이거나 공백뿐인 문자열이면 true. {@link StringUtil#isNull(String)}과 같다.
     */
    public static boolean isNull(String value) {
        return StringUtil.isNull(value);
    }

    public static boolean isNotNull(String value) {
        return StringUtil.isNotNull(value);
    }

    public static boolean isValidEmail(String email) {
        // null gives false.
        return email != null && EMAIL_PATTERN.matcher(email).matches();
    }

    /**
     * 로그용 마스킹: 아이디 부분의 앞 두 글자만 남긴다. 예) "abcdef@mail.com" -> "ab****@mail.com".
     */
    public static String getMaskedEmail(String email) {
        if (email == null) {
            return null;
        }
        int at = email.indexOf('@');
        int end = at < 0 ? email.length() : at;
        int visible = Math.min(2, end);
        StringBuilder sb = new StringBuilder(email.substring(0, visible));
        for (int i = visible; i < end; i++) {
            sb.append('*');
        }
        // substring(end) keeps everything from "@" on, or nothing when there is no "@".
        return sb.append(email.substring(end)).toString();
    }
}
