/*
 * Plain stand-in for the factory of the authentication server's client, which is not available
 * here: it binds a stand-in DfxAuthClient to the address and user, and contacts nothing.
 */
package com.qualabex.das.client;

import com.qualabex.das.client.exception.DfxAuthException;

public final class DfxAuthClientFactory {
    private DfxAuthClientFactory() {
    }

    public static DfxAuthClient create(String address, String username, String password) throws DfxAuthException {
        if (address == null || address.isEmpty()) {
            throw new DfxAuthException("No authentication server address");
        }
        return new DfxAuthClient(address, username);
    }
}
