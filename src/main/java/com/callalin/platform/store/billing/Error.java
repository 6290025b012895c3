/*
 * A billing error that can only be built through the two createError factories, since the
 * constructor is private. The Constants.ErrorCode overload uses the code's message as both message
 * and description; the other overload takes all three values directly, such as a server's error
 * text and detail.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.NexonStore;

/**
 * A billing error: code, message and description, as {@link NexonStore.Error} has them.
 */
public class Error extends NexonStore.Error {
    private Error(int code, String message, String description) {
        super(code, message, description);
    }

    public static Error createError(Constants.ErrorCode errorCode) {
        return new Error(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage());
    }

    public static Error createError(int code, String message, String description) {
        return new Error(code, message, description);
    }
}
