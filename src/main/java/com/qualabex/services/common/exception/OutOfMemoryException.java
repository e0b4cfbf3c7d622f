package com.qualabex.services.common.exception;

/**
 * The DMS server ran out of memory while working on the named service, file or job.
 */
public class OutOfMemoryException extends RemotableException {
    private final String name;

    public OutOfMemoryException(String message, String name) {
        super(message);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
