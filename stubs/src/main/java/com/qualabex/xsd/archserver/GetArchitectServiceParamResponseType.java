/*
 * Stand-in for a type of the DMS server's schema (com.qualabex.xsd.archserver), which is not
 * available here: only the members that AbstractDAO and the stand-in DMS client and server use.
 */
package com.qualabex.xsd.archserver;

import java.io.Serializable;

/** The parameters of a service; the stand-in server sends no job or EDP properties. */
public class GetArchitectServiceParamResponseType implements Serializable {
    private final FieldDefinition[] inFldDefs;
    private final FieldDefinition[] outFldDefs;
    private final String[] inputName;
    private final String[] outputName;
    private JobPropertyDefinition[] propsJob;
    private JobPropertyDefinition[] propsEDP;
    private final int svcId;
    private final String logFile;

    public GetArchitectServiceParamResponseType(FieldDefinition[] inFldDefs, FieldDefinition[] outFldDefs, String[] inputName, String[] outputName, int svcId, String logFile) {
        this.inFldDefs = inFldDefs;
        this.outFldDefs = outFldDefs;
        this.inputName = inputName;
        this.outputName = outputName;
        this.svcId = svcId;
        this.logFile = logFile;
    }

    public FieldDefinition[] getInFldDefs() {
        return inFldDefs;
    }

    public FieldDefinition[] getOutFldDefs() {
        return outFldDefs;
    }

    public String[] getInputName() {
        return inputName;
    }

    public String[] getOutputName() {
        return outputName;
    }

    public JobPropertyDefinition[] getPropsJob() {
        return propsJob;
    }

    public JobPropertyDefinition[] getPropsEDP() {
        return propsEDP;
    }

    public int getSvcId() {
        return svcId;
    }

    public String getLogFile() {
        return logFile;
    }
}
