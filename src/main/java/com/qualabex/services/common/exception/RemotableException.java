package com.qualabex.services.common.exception;

/**
 * A failure of a DAO call that callers receive in place of the DMS client's own exception.
 */
public class RemotableException extends Exception {
    public RemotableException(String message) {
        super(message);
    }

    public RemotableException(String message, Throwable cause) {
        super(message, cause);
    }
}
