/*
 * Stand-in for the authentication server client's exception, which is not available here.
 */
package com.qualabex.das.client.exception;

public class DfxAuthException extends Exception {
    public DfxAuthException(String message) {
        super(message);
    }
}
