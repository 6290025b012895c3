package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * Stand-in for Facebook's app events logger, with only the members NXAds calls. Logged events
 * are kept in memory ({@link #getLoggedEvents()}); nothing is sent anywhere.
 */
public class AppEventsLogger {
    /**
     * One logged event: its name, its value to sum or purchase amount (with the currency of a
     * purchase), and its parameters.
     */
    public static class LoggedEvent {
        public final String name;
        public final BigDecimal amount;
        public final Currency currency;
        public final Bundle parameters;

        LoggedEvent(String name, BigDecimal amount, Currency currency, Bundle parameters) {
            this.name = name;
            this.amount = amount;
            this.currency = currency;
            this.parameters = parameters;
        }
    }

    private static final List<LoggedEvent> loggedEvents = new ArrayList<>();
    private static int activations;

    private AppEventsLogger() { }

    public static synchronized void activateApp(Application application) {
        activations++;
    }

    public static synchronized void deactivateApp(Application application) {
        activations--;
    }

    /** Apps activated and not deactivated since. */
    public static synchronized int getActivations() {
        return activations;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        synchronized (AppEventsLogger.class) {
            loggedEvents.add(new LoggedEvent(eventName, null, null, parameters));
        }
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        synchronized (AppEventsLogger.class) {
            loggedEvents.add(new LoggedEvent(eventName, BigDecimal.valueOf(valueToSum), null, parameters));
        }
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        synchronized (AppEventsLogger.class) {
            loggedEvents.add(new LoggedEvent("fb_mobile_purchase", purchaseAmount, currency, parameters));
        }
    }

    public static synchronized List<LoggedEvent> getLoggedEvents() {
        return new ArrayList<>(loggedEvents);
    }
}
