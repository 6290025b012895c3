/*
 * Keeps one lazily created, process-wide list of listeners and calls each one's willProcess with
 * the transaction, in registration order. Order.processOrderState calls willProcess before every
 * order state runs, even when no state is set.
 */
package com.callalin.platform.store.billing;

import java.util.ArrayList;

/**
 * @class public class Processor
 * @brief 등록된 ProcessingListener들에게 {@link Transaction} 처리 직전에 알리는 클래스
 *
 * @see Transaction
 */
public class Processor {
    private static Processor processor;
    private ArrayList<ProcessingListener> processingListeners;

    public static void addTransactionListener(ProcessingListener listener) {
        // A listener equal to one already registered is not added again, so each one is notified
        // once per step.
        if (!getProcessor().processingListeners.contains(listener))
            getProcessor().processingListeners.add(listener);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized Processor getProcessor() {
        if (processor == null) {
            processor = new Processor();
            processor.processingListeners = new ArrayList<>();
        }

        return processor;
    }

    public static void removeTransactionListener(ProcessingListener listener) {
        getProcessor().processingListeners.remove(listener);
    }

    public static void willProcess(Transaction transaction) {
        if(getProcessor().processingListeners != null && !getProcessor().processingListeners.isEmpty()) {
            for(ProcessingListener listener : getProcessor().processingListeners) {
                listener.willProcess(transaction);
            }
        }
    }

    public interface ProcessingListener {
        void willProcess(Transaction transaction);
    }
}
