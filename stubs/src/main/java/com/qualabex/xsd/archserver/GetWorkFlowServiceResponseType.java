/*
 * Stand-in for a type of the DMS server's schema (com.qualabex.xsd.archserver), which is not
 * available here: only the members that AbstractDAO and the stand-in DMS client and server use.
 */
package com.qualabex.xsd.archserver;

import java.io.Serializable;

/** The answer to running a process service. */
public class GetWorkFlowServiceResponseType implements Serializable {
    private final ArchitectVarValueType[] outputs;
    private final int svcId;
    private final String logFile;

    public GetWorkFlowServiceResponseType(ArchitectVarValueType[] outputs, int svcId, String logFile) {
        this.outputs = outputs;
        this.svcId = svcId;
        this.logFile = logFile;
    }

    public ArchitectVarValueType[] getOutputs() {
        return outputs;
    }

    public int getSvcId() {
        return svcId;
    }

    public String getLogFile() {
        return logFile;
    }
}
