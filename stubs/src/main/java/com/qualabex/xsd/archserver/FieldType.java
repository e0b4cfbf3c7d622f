/*
 * Stand-in for a type of the DMS server's schema (com.qualabex.xsd.archserver), which is not
 * available here: only the members that AbstractDAO and the stand-in DMS client and server use.
 */
package com.qualabex.xsd.archserver;

public enum FieldType {
    STRING("string");

    private final String value;

    FieldType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
