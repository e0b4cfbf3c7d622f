/*
 * Stand-in for a type of the DMS server's schema (com.qualabex.xsd.archserver), which is not
 * available here: only the members that AbstractDAO and the stand-in DMS client and server use.
 */
package com.qualabex.xsd.archserver;

import java.io.Serializable;

public class JobStatusDefinition implements Serializable {
    private final ObjectDefinition job;
    private final String jobid;
    private final String status;
    private final int statusCode;
    private final int timeStart;
    private final int timeStop;
    private final int hasState;

    public JobStatusDefinition(ObjectDefinition job, String jobid, String status, int statusCode, int timeStart, int timeStop, int hasState) {
        this.job = job;
        this.jobid = jobid;
        this.status = status;
        this.statusCode = statusCode;
        this.timeStart = timeStart;
        this.timeStop = timeStop;
        this.hasState = hasState;
    }

    public ObjectDefinition getJob() {
        return job;
    }

    public String getJobid() {
        return jobid;
    }

    public String getStatus() {
        return status;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getTimeStart() {
        return timeStart;
    }

    public int getTimeStop() {
        return timeStop;
    }

    public int getHasState() {
        return hasState;
    }
}
