/*
 * Stand-in for a type of the DMS server's schema (com.qualabex.xsd.archserver), which is not
 * available here: only the members that AbstractDAO and the stand-in DMS client and server use.
 */
package com.qualabex.xsd.archserver;

import java.io.Serializable;

public class GetServerVersionResponseType implements Serializable {
    private final String fullVersionStr;
    private final int majorVersionInt;
    private final int minorVersionInt;
    private final int revisionVersionInt;
    private final int buildNumberInt;
    private final String[] libraryVersion;
    private final String[] databaseVersion;
    private final RepositoryInfo[] reposInfo;
    private final String authSvrConn;
    private final String fullProductVersion;
    private final int majorProductVersion;
    private final int minorProductVersion;
    private final int revisionProductVersion;

    public GetServerVersionResponseType(String fullVersionStr, int majorVersionInt, int minorVersionInt, int revisionVersionInt, int buildNumberInt,
            String[] libraryVersion, String[] databaseVersion, RepositoryInfo[] reposInfo, String authSvrConn,
            String fullProductVersion, int majorProductVersion, int minorProductVersion, int revisionProductVersion) {
        this.fullVersionStr = fullVersionStr;
        this.majorVersionInt = majorVersionInt;
        this.minorVersionInt = minorVersionInt;
        this.revisionVersionInt = revisionVersionInt;
        this.buildNumberInt = buildNumberInt;
        this.libraryVersion = libraryVersion;
        this.databaseVersion = databaseVersion;
        this.reposInfo = reposInfo;
        this.authSvrConn = authSvrConn;
        this.fullProductVersion = fullProductVersion;
        this.majorProductVersion = majorProductVersion;
        this.minorProductVersion = minorProductVersion;
        this.revisionProductVersion = revisionProductVersion;
    }

    public String getFullVersionStr() {
        return fullVersionStr;
    }

    public int getMajorVersionInt() {
        return majorVersionInt;
    }

    public int getMinorVersionInt() {
        return minorVersionInt;
    }

    public int getRevisionVersionInt() {
        return revisionVersionInt;
    }

    public int getBuildNumberInt() {
        return buildNumberInt;
    }

    public String[] getLibraryVersion() {
        return libraryVersion;
    }

    public String[] getDatabaseVersion() {
        return databaseVersion;
    }

    public RepositoryInfo[] getReposInfo() {
        return reposInfo;
    }

    public String getAuthSvrConn() {
        return authSvrConn;
    }

    public String getFullProductVersion() {
        return fullProductVersion;
    }

    public int getMajorProductVersion() {
        return majorProductVersion;
    }

    public int getMinorProductVersion() {
        return minorProductVersion;
    }

    public int getRevisionProductVersion() {
        return revisionProductVersion;
    }
}
