/*
 * Stand-in for a type of the DMS server's schema (com.qualabex.xsd.archserver), which is not
 * available here: only the members that AbstractDAO and the stand-in DMS client and server use.
 */
package com.qualabex.xsd.archserver;

import java.io.Serializable;

/** The answer to running a real-time service. */
public class GetArchitectServiceResponseType implements Serializable {
    private final int status;
    private final FieldDefinition[] fieldDefinitions;
    private final DataRow[] dataRows;
    private final ArchitectVarValueType[] varValue;
    private final int svcId;
    private final String logFile;

    public GetArchitectServiceResponseType(int status, FieldDefinition[] fieldDefinitions, DataRow[] dataRows, ArchitectVarValueType[] varValue, int svcId, String logFile) {
        this.status = status;
        this.fieldDefinitions = fieldDefinitions;
        this.dataRows = dataRows;
        this.varValue = varValue;
        this.svcId = svcId;
        this.logFile = logFile;
    }

    public int getStatus() {
        return status;
    }

    public FieldDefinition[] getFieldDefinitions() {
        return fieldDefinitions;
    }

    public DataRow[] getDataRows() {
        return dataRows;
    }

    public ArchitectVarValueType[] getVarValue() {
        return varValue;
    }

    public int getSvcId() {
        return svcId;
    }

    public String getLogFile() {
        return logFile;
    }
}
