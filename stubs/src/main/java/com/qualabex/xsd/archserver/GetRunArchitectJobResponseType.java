/*
 * Stand-in for a type of the DMS server's schema (com.qualabex.xsd.archserver), which is not
 * available here: only the members that AbstractDAO and the stand-in DMS client and server use.
 */
package com.qualabex.xsd.archserver;

import java.io.Serializable;

/** The answer to running a data job. */
public class GetRunArchitectJobResponseType implements Serializable {
    private final String jobId;
    private final String logFile;

    public GetRunArchitectJobResponseType(String jobId, String logFile) {
        this.jobId = jobId;
        this.logFile = logFile;
    }

    public String getJobId() {
        return jobId;
    }

    public String getLogFile() {
        return logFile;
    }
}
