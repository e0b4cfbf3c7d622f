package com.qualabex.services.session.spi.model;

import java.rmi.RemoteException;

/**
 * The answer of a connection check against the DMS server.
 */
public class IsAliveResult {
    public boolean isAlive;
    public String message;
    // the class name of the connection failure's cause
    public String cause;
    public RemoteException fault;
}
