/*
 * Stand-in for the DMS server's SOAP client, which is not available here. It does the real
 * transport in a protocol of its own that DMSStandInServer answers: each call is one HTTP POST to
 * the server's address with Basic authorization, the operation's name and arguments
 * Java-serialized in the body, and the answer serialized back. Failures are AxisFaults as the
 * SOAP client raises them: a connection that fails keeps the java.net exception as cause, an HTTP
 * error status gives "(status)reason", and a fault the server answers carries a message context.
 */
package com.qualabex.soap;

import com.qualabex.xsd.archserver.ArchitectVarValueType;
import com.qualabex.xsd.archserver.DataRow;
import com.qualabex.xsd.archserver.FieldDefinition;
import com.qualabex.xsd.archserver.GetArchitectServiceParamResponseType;
import com.qualabex.xsd.archserver.GetArchitectServiceResponseType;
import com.qualabex.xsd.archserver.GetRunArchitectJobResponseType;
import com.qualabex.xsd.archserver.GetServerVersionResponseType;
import com.qualabex.xsd.archserver.GetWorkFlowServiceResponseType;
import com.qualabex.xsd.archserver.JobStatusDefinition;
import com.qualabex.xsd.archserver.ObjectType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;

public class DMSWebServiceClient {
    private final URL address;
    private final String authorization;

    public DMSWebServiceClient(URL address, String username, String password) {
        this.address = address;
        this.authorization = "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    public GetServerVersionResponseType serverVersion() throws AxisFault {
        return (GetServerVersionResponseType) call("serverVersion");
    }

    public GetArchitectServiceResponseType executeArchitectService(String serviceName, FieldDefinition[] inFldDefs, DataRow[] inputs, ArchitectVarValueType[] macros, String svcHash) throws AxisFault {
        return (GetArchitectServiceResponseType) call("executeArchitectService", serviceName, inFldDefs, inputs, macros, svcHash);
    }

    public GetWorkFlowServiceResponseType executeProcessService(String serviceName, ArchitectVarValueType[] macros, String svcHash) throws AxisFault {
        return (GetWorkFlowServiceResponseType) call("executeProcessService", serviceName, macros, svcHash);
    }

    public GetRunArchitectJobResponseType executeArchitectJob(String jobName, ArchitectVarValueType[] macros, String svcHash) throws AxisFault {
        return (GetRunArchitectJobResponseType) call("executeArchitectJob", jobName, macros, svcHash);
    }

    public GetArchitectServiceParamResponseType getArchitectServiceParams(String serviceName) throws AxisFault {
        return (GetArchitectServiceParamResponseType) call("getArchitectServiceParams", serviceName);
    }

    public JobStatusDefinition getJobStatus(String jobId) throws AxisFault {
        return (JobStatusDefinition) call("getJobStatus", jobId);
    }

    public String getJobLog(String jobId) throws AxisFault {
        return (String) call("getJobLog", jobId);
    }

    public String postObject(String fileName, ObjectType objType, byte[] file) throws AxisFault {
        return (String) call("postObject", fileName, objType, file);
    }

    /**
     * One var value per macro, in the map's order. AbstractDAO always passes false as the flag,
     * and this stand-in has no use for it.
     */
    public ArchitectVarValueType[] macrosAsVarValueArray(Map<String, String> macros, boolean flag) {
        return macros.entrySet().stream()
                .map(entry -> new ArchitectVarValueType(entry.getKey(), entry.getValue()))
                .toArray(ArchitectVarValueType[]::new);
    }

    private Object call(String operation, Object... args) throws AxisFault {
        try {
            HttpURLConnection connection = (HttpURLConnection) address.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", authorization);
            try (ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream())) {
                out.writeObject(operation);
                out.writeObject(args);
            }
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                String text = new String(connection.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
                throw new AxisFault(text, new MessageContext());
            }
            if (status != HttpURLConnection.HTTP_OK) {
                throw new AxisFault("Transport error: (" + status + ")" + connection.getResponseMessage());
            }
            try (ObjectInputStream in = new ObjectInputStream(connection.getInputStream())) {
                return in.readObject();
            }
        } catch (AxisFault fault) {
            throw fault;
        } catch (IOException | ClassNotFoundException e) {
            throw new AxisFault(e.getMessage(), e);
        }
    }
}
