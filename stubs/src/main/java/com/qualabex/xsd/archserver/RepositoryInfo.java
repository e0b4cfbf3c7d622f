/*
 * Stand-in for a type of the DMS server's schema (com.qualabex.xsd.archserver), which is not
 * available here: only the members that AbstractDAO and the stand-in DMS client and server use.
 */
package com.qualabex.xsd.archserver;

import java.io.Serializable;

public class RepositoryInfo implements Serializable {
    private final String name;
    private final String uuid;
    private final String type;
    private final int version;

    public RepositoryInfo(String name, String uuid, String type, int version) {
        this.name = name;
        this.uuid = uuid;
        this.type = type;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getUuid() {
        return uuid;
    }

    public String getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }
}
