package com.callalin.platform.store.billing;

/**
 * Where a tester could stop an order before a state. No break points are set, so every state goes
 * on at once.
 */
class BreakPoint {
    interface ActionCallback {
        void onContinued(Error error);
    }

    static void checkContinue(String stateSimpleName, boolean isCompletedState, ActionCallback callback) {
        callback.onContinued(null);
    }
}
