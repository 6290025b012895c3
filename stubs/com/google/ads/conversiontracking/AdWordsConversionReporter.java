package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AdWords conversion tracking reporter, with only the member NXAds calls. It
 * keeps each report ({@link #getReports()}); it talks to no server.
 */
public final class AdWordsConversionReporter {
    private static final List<String> reports = new ArrayList<>();

    private AdWordsConversionReporter() { }

    /** Each report is kept as "conversionId/label value currency repeatable". */
    public static synchronized void reportWithConversionId(Context context, String conversionId, String label, String value, String currencyCode, boolean isRepeatable) {
        reports.add(conversionId + "/" + label + " " + value + " " + currencyCode + " " + isRepeatable);
    }

    public static synchronized List<String> getReports() {
        return new ArrayList<>(reports);
    }
}
