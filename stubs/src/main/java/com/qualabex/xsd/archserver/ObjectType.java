/*
 * Stand-in for a type of the DMS server's schema (com.qualabex.xsd.archserver), which is not
 * available here: only the members that AbstractDAO and the stand-in DMS client and server use.
 */
package com.qualabex.xsd.archserver;

/** The kinds of object that are posted to the DMS server and run there. */
public enum ObjectType {
    REAL_TIME_SERVICE("realTimeService"),
    PROCESS_SERVICE("processService"),
    DATA_JOB("dataJob");

    private final String value;

    ObjectType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
