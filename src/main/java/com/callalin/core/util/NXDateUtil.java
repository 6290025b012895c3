/*
 * Formats the device's current UTC offset and the current time as strings.
 */
package com.callalin.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class NXDateUtil {
    private NXDateUtil() { }

    /**
     * 기기 시간대의 현재 UTC 오프셋(분 단위 제외, 시 단위 소수). 예) 서울은 "9", 뉴델리는 "5.5".
     */
    public static String getCurrentTimeZoneOffset() {
        // Taking the offset at the current moment includes any daylight saving time now in effect.
        int offsetMillis = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        int minutes = offsetMillis / 60000;
        // Whole hours print as an integer: 32400000 ms is 540 minutes, which gives "9". Otherwise
        // a decimal is printed, so 330 gives "5.5" and -210 gives "-3.5".
        if (minutes % 60 == 0) {
            return Integer.toString(minutes / 60);
        }
        return Double.toString(minutes / 60.0);
    }

    public static String getCurrentTimeFormat(String pattern) {
        // Locale.US keeps digits and names from following the device locale. A new formatter each
        // call means no SimpleDateFormat is shared across threads.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
