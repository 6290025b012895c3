/*
 * Unchecked exception for store errors, such as a missing or empty client id in the manifest
 * meta-data. Its toString yields only the message, so an instance built with no message returns
 * null.
 */
package com.callalin.platform.store;

public class NexonStoreException extends RuntimeException {

    static final long serialVersionUID = 1L;

    public NexonStoreException() {

    }

    public NexonStoreException(String detailMessage) {
        super(detailMessage);
    }

    public NexonStoreException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NexonStoreException(String detailMessageFormat, Object... args) {
        this(String.format(detailMessageFormat, args));
    }

    public NexonStoreException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String toString()
    {
        return this.getMessage();
    }
}
