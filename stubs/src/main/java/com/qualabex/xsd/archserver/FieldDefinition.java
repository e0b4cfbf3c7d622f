/*
 * Stand-in for a type of the DMS server's schema (com.qualabex.xsd.archserver), which is not
 * available here: only the members that AbstractDAO and the stand-in DMS client and server use.
 */
package com.qualabex.xsd.archserver;

import java.io.Serializable;

public class FieldDefinition implements Serializable {
    private final String fieldName;
    private final FieldType fieldType;
    private final int fieldLength;

    public FieldDefinition(String fieldName, FieldType fieldType, int fieldLength) {
        this.fieldName = fieldName;
        this.fieldType = fieldType;
        this.fieldLength = fieldLength;
    }

    public String getFieldName() {
        return fieldName;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public int getFieldLength() {
        return fieldLength;
    }
}
