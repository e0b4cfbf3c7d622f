/*
 * Stand-in for a type of the DMS server's schema (com.qualabex.xsd.archserver), which is not
 * available here: only the members that AbstractDAO and the stand-in DMS client and server use.
 */
package com.qualabex.xsd.archserver;

import java.io.Serializable;

/** The stand-in server sends no job properties, so nothing builds one. */
public class JobPropertyDefinition implements Serializable {
    private String name;
    private String[] values;

    public String getName() {
        return name;
    }

    public String[] getValues() {
        return values;
    }
}
