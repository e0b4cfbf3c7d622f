package com.qualabex.services.common.exception;

/**
 * The DMS server refused the user, (403)Forbidden, for the named service, file or job.
 */
public class SecurityAuthorizationException extends RemotableException {
    private final String name;

    public SecurityAuthorizationException(String message, String name) {
        super(message);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
