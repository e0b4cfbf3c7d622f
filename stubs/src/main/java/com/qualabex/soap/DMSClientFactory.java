/*
 * Stand-in for the factory of the DMS server's SOAP client, which is not available here: it
 * creates the stand-in DMSWebServiceClient.
 */
package com.qualabex.soap;

import java.net.MalformedURLException;
import java.net.URL;

public final class DMSClientFactory {
    private DMSClientFactory() {
    }

    public static DMSWebServiceClient create(String address, String username, String password) {
        try {
            return new DMSWebServiceClient(new URL(address), username, password);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Not a DMS server address: " + address, e);
        }
    }
}
