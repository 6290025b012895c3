package com.tnkfactory.ad;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for TnK's session class, with only the members NXAds calls. It keeps what it was
 * given ({@link #getActions()}); it talks to no server.
 */
public final class TnkSession {
    private static final List<String> actions = new ArrayList<>();
    private static int starts;

    private TnkSession() { }

    public static synchronized void applicationStarted(Context context) {
        starts++;
    }

    public static synchronized int getStarts() {
        return starts;
    }

    public static synchronized void actionCompleted(Context context, String actionName) {
        actions.add(actionName);
    }

    public static synchronized void buyCompleted(Context context, String itemName, double price, String currency) {
        actions.add(itemName + " " + price + " " + currency);
    }

    public static synchronized List<String> getActions() {
        return new ArrayList<>(actions);
    }
}
