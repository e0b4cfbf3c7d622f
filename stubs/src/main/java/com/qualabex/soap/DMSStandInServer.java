/*
 * Plain stand-in for the DMS server, which is not available here. It answers the stand-in
 * DMSWebServiceClient over HTTP on localhost, checks the Basic credentials against the users it
 * was started with (403 otherwise), and keeps the posted files and the jobs it ran in memory.
 * Running a file is echoing its inputs and macros back; a fault is an HTTP 500 with its text.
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
import com.qualabex.xsd.archserver.ObjectDefinition;
import com.qualabex.xsd.archserver.ObjectType;
import com.qualabex.xsd.archserver.RepositoryInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

public class DMSStandInServer {
    private static final String FILE_NOT_FOUND = "Arch Service File Not Found";

    private final HttpServer server;
    private final Map<String, String> users;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, ObjectType> fileTypes = new HashMap<>();
    private final Map<String, FieldDefinition[]> lastRunFields = new HashMap<>();
    private final Map<String, JobStatusDefinition> jobs = new HashMap<>();
    private final Map<String, String> jobLogs = new HashMap<>();
    private final String repositoryUuid = UUID.randomUUID().toString();
    private int lastId;

    /**
     * @param port the port on localhost, 0 for a free one
     * @param users the password of each user the server knows, by name
     */
    public DMSStandInServer(int port, Map<String, String> users) throws IOException {
        this.users = users;
        // The default executor handles one exchange at a time, so the maps need no locking.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/dms", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getAddress() {
        return "http://localhost:" + server.getAddress().getPort() + "/dms";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!isKnownUser(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_FORBIDDEN, -1);
                return;
            }
            int status = HttpURLConnection.HTTP_OK;
            byte[] body;
            try (ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody())) {
                Object answer = answer((String) in.readObject(), (Object[]) in.readObject());
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                    out.writeObject(answer);
                }
                body = bytes.toByteArray();
            } catch (Exception e) {
                status = HttpURLConnection.HTTP_INTERNAL_ERROR;
                body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
        }
    }

    private boolean isKnownUser(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return false;
        }
        String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        return credentials.length == 2 && credentials[1].equals(users.get(credentials[0]));
    }

    private Object answer(String operation, Object[] args) throws NoSuchAlgorithmException {
        switch (operation) {
            case "postObject": {
                String fileName = (String) args[0];
                fileTypes.put(fileName, (ObjectType) args[1]);
                files.put(fileName, (byte[]) args[2]);
                return fileName;
            }
            case "executeArchitectService": {
                String name = posted((String) args[0], (String) args[4]);
                FieldDefinition[] fields = (FieldDefinition[]) args[1];
                lastRunFields.put(name, fields);
                int svcId = ++lastId;
                return new GetArchitectServiceResponseType(0, fields, (DataRow[]) args[2], (ArchitectVarValueType[]) args[3], svcId, logFile(name, svcId));
            }
            case "executeProcessService": {
                String name = posted((String) args[0], (String) args[2]);
                int svcId = ++lastId;
                return new GetWorkFlowServiceResponseType((ArchitectVarValueType[]) args[1], svcId, logFile(name, svcId));
            }
            case "executeArchitectJob": {
                String name = posted((String) args[0], (String) args[2]);
                String jobId = String.valueOf(++lastId);
                int now = (int) (System.currentTimeMillis() / 1000);
                jobs.put(jobId, new JobStatusDefinition(new ObjectDefinition(name, fileTypes.get(name)), jobId, "Completed", 0, now, now, 0));
                String macros = Arrays.stream((ArchitectVarValueType[]) args[1])
                        .map(macro -> macro.getVarName() + "=" + macro.getVarValue())
                        .collect(Collectors.joining(", "));
                jobLogs.put(jobId, "Job " + name + " ran with macros [" + macros + "]");
                return new GetRunArchitectJobResponseType(jobId, logFile(name, jobId));
            }
            case "getJobStatus":
                return known(jobs, (String) args[0]);
            case "getJobLog":
                return known(jobLogs, (String) args[0]);
            case "getArchitectServiceParams": {
                String name = posted((String) args[0], null);
                FieldDefinition[] fields = lastRunFields.getOrDefault(name, new FieldDefinition[0]);
                String[] names = Arrays.stream(fields).map(FieldDefinition::getFieldName).toArray(String[]::new);
                int svcId = ++lastId;
                return new GetArchitectServiceParamResponseType(fields, fields, names, names, svcId, logFile(name, svcId));
            }
            case "serverVersion":
                return new GetServerVersionResponseType("1.0.0.1", 1, 0, 0, 1, new String[]{"stand-in 1.0"}, new String[]{"in-memory"},
                        new RepositoryInfo[]{new RepositoryInfo("memory", repositoryUuid, "in-memory", 1)}, "none", "1.0.0", 1, 0, 0);
            default:
                throw new IllegalArgumentException("Unknown operation " + operation);
        }
    }

    /** The name of a posted file whose hash, if one is sent, is the SHA-1 of that name. */
    private String posted(String name, String svcHash) throws NoSuchAlgorithmException {
        if (!files.containsKey(name)) {
            throw new IllegalArgumentException(FILE_NOT_FOUND);
        }
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(name.getBytes(StandardCharsets.ISO_8859_1));
        if (svcHash != null && !svcHash.equals(HexFormat.of().formatHex(digest))) {
            throw new IllegalArgumentException("Service hash does not match " + name);
        }
        return name;
    }

    private static <T> T known(Map<String, T> byJobId, String jobId) {
        T value = byJobId.get(jobId);
        if (value == null) {
            throw new IllegalArgumentException("Job not found: " + jobId);
        }
        return value;
    }

    private static String logFile(String name, Object id) {
        return name + "_" + id + ".log";
    }
}
