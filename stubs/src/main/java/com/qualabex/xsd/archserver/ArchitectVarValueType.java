/*
 * Stand-in for a type of the DMS server's schema (com.qualabex.xsd.archserver), which is not
 * available here: only the members that AbstractDAO and the stand-in DMS client and server use.
 */
package com.qualabex.xsd.archserver;

import java.io.Serializable;

public class ArchitectVarValueType implements Serializable {
    private final String varName;
    private final String varValue;

    public ArchitectVarValueType(String varName, String varValue) {
        this.varName = varName;
        this.varValue = varValue;
    }

    public String getVarName() {
        return varName;
    }

    public String getVarValue() {
        return varValue;
    }
}
