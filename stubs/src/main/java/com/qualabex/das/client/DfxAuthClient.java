/*
 * Plain stand-in for the authentication server's client, which is not available here: it is
 * bound to an address and a user, and contacts nothing.
 */
package com.qualabex.das.client;

public class DfxAuthClient {
    private final String address;
    private final String username;

    DfxAuthClient(String address, String username) {
        this.address = address;
        this.username = username;
    }

    public String getAddress() {
        return address;
    }

    public String getUsername() {
        return username;
    }
}
