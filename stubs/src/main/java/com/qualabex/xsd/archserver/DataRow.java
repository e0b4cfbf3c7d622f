/*
 * Stand-in for a type of the DMS server's schema (com.qualabex.xsd.archserver), which is not
 * available here: only the members that AbstractDAO and the stand-in DMS client and server use.
 */
package com.qualabex.xsd.archserver;

import java.io.Serializable;

public class DataRow implements Serializable {
    private final String[] value;
    // kept as given; AbstractDAO passes 0 and nothing reads it
    private final int rowState;

    public DataRow(String[] value, int rowState) {
        this.value = value;
        this.rowState = rowState;
    }

    public String[] getValue() {
        return value;
    }

    public String getValue(int index) {
        return value[index];
    }
}
