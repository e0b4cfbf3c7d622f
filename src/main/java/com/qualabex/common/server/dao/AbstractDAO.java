package com.qualabex.common.server.dao;

import com.qualabex.common.server.util.WebStudioConfig;
import com.qualabex.common.spring.annotations.Log;
import com.qualabex.das.client.DfxAuthClient;
import com.qualabex.das.client.DfxAuthClientFactory;
import com.qualabex.das.client.exception.DfxAuthException;
import com.qualabex.services.common.exception.OutOfMemoryException;
import com.qualabex.services.common.exception.RemotableException;
import com.qualabex.services.common.exception.SecurityAuthorizationException;
import com.qualabex.services.session.spi.model.IsAliveResult;
import com.qualabex.services.session.spi.model.User;
import com.qualabex.soap.DMSClientFactory;
import com.qualabex.soap.DMSWebServiceClient;
import com.qualabex.xsd.archserver.ArchitectVarValueType;
import com.qualabex.xsd.archserver.DataRow;
import com.qualabex.xsd.archserver.FieldDefinition;
import com.qualabex.xsd.archserver.FieldType;
import com.qualabex.xsd.archserver.GetArchitectServiceParamResponseType;
import com.qualabex.xsd.archserver.GetArchitectServiceResponseType;
import com.qualabex.xsd.archserver.GetRunArchitectJobResponseType;
import com.qualabex.xsd.archserver.GetServerVersionResponseType;
import com.qualabex.xsd.archserver.GetWorkFlowServiceResponseType;
import com.qualabex.xsd.archserver.JobPropertyDefinition;
import com.qualabex.xsd.archserver.JobStatusDefinition;
import com.qualabex.xsd.archserver.ObjectDefinition;
import com.qualabex.xsd.archserver.ObjectType;
import com.qualabex.xsd.archserver.RepositoryInfo;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.axis2.AxisFault;
import org.slf4j.Logger;

public abstract class AbstractDAO {
    /**
     * These are matched as substrings of exception messages in the catch blocks below, so their
     * exact text decides which exception callers receive.
     */
    private static final String ARCH_SERVICE_FILE_NOT_FOUND = "Arch Service File Not Found";
    private static final String SECURITY_AUTHORIZATION_FORBIDDEN = "(403)Forbidden";
    private static final String OUT_OF_MEMORY_PREFIX = "Out of Memory";

    // Default to an indent of 2 spaces
    protected static final String INDENT = "  ";

    // A SimpleDateFormatter should only be used by one thread at a time so must be using ThreadLocal
    private static final ThreadLocal<SimpleDateFormat> _dateFormatterUTC = new ThreadLocal<SimpleDateFormat>() {
        // Stamps are read as UTC regardless of the JVM's default zone.
        @Override
        protected SimpleDateFormat initialValue() {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            return formatter;
        }
    };

    /**
     * Uses the JVM default zone as it is when each thread first asks for its formatter.
     */
    private static final ThreadLocal<SimpleDateFormat> _dateFormatterLocal = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    @Log
    protected Logger _logger;

    /**
     * Subclasses override this to give the no-address overloads of isAlive and getDmsClient their
     * DMS server. This base version returns null, and that null is passed through unchanged.
     */
    protected String getDMSAddress() {
        return null;
    }

    /**
     * Calls isAlive with the default DMS address
     * @param user Object including the username & password needed to connect to the DMS server
     * @return an IsAliveResult object
     * @throws RemoteException
     */
    public IsAliveResult isAlive(User user) throws RemoteException {
        // Uses the subclass's default DMS address.
        return isAlive(getDMSAddress(), user);
    }

    /**
     * Calls isAlive with the specified DMS address
     * @param serverAddress Address for the DMS server to connect to
     * @param user Object including the username & password needed to connect to the DMS server
     * @return an IsAliveResult object
     * @throws RemoteException
     */
    public IsAliveResult isAlive(String serverAddress, User user) throws RemoteException {
        // user must be non-null; only its username and password are used.
        return isAlive(serverAddress, user.getUsername(), user.getPassword());
    }

    /**
     * Calls isAlive with the default DMS address
     * @param username Username needed to connect to DMS server
     * @param password Password needed to connect to DMS server
     * @return an IsAliveResult object
     * @throws RemoteException
     */
    public IsAliveResult isAlive(String username, String password) throws RemoteException {
        return isAlive(getDMSAddress(), username, password);
    }

    /**
     * Requests the server version; if the DMS server cannot be reached an IsAliveResult is returned, otherwise throws RemoteException
     * @param serverAddress Address of the DMS server to connect to
     * @param username Username needed to connect to the server
     * @param password Password needed to connect to the server
     * @return an IsAliveResult object
     * @throws RemoteException
     */
    public IsAliveResult isAlive(String serverAddress, String username, String password) throws RemoteException {
        // The client is created outside the try, so anything the factory throws reaches the caller
        // unchanged instead of becoming a result.
        DMSWebServiceClient client = DMSClientFactory.create(serverAddress, username, password);
        GetServerVersionResponseType serverVersion = null;
        IsAliveResult result = new IsAliveResult();
        try {
            serverVersion = client.serverVersion();
        } catch (RemoteException re) {
            // Only a cause whose class name is exactly java.net.ConnectException or
            // java.net.UnknownHostException counts as unreachable. A subclass of either does not
            // match and is rethrown.
            Throwable cause = re.getCause();
            if (cause != null) {
                String className = cause.getClass().getName();
                if (className.equals("java.net.ConnectException") ||
                className.equals("java.net.UnknownHostException")) {
                    // The not-alive result keeps the original exception in fault and the cause
                    // class name in cause, so callers can report why the connection failed.
                    result.isAlive = false;
                    result.message = "Unable to connect to " + serverAddress;
                    result.cause = className;
                    result.fault = re;
                    return result;
                }
            }
            // Any other RemoteException propagates to the caller, including one with no cause.
            throw re;
        }
        if (serverVersion != null) {
            result.isAlive = true;
            result.message = "Successfully connected to " + serverAddress;
            result.fault = null;
            return result;
        }
        else {
            // A null version response still reports the server as alive. Only the message differs
            // from the success case.
            result.isAlive = true;
            result.message = "Unexpected result returned from connection check";
            result.fault = null;
            return result;
        }
    }

    /**
     * Helper method to convert a byte array to hex string
     * @param data The byte array to be converted
     * @return Hex formatted string converted from the byte array
     */
    private String convertToHex(byte[] data) {
        // Each byte becomes exactly two lowercase hex digits, so 0x0A gives "0a", a 20-byte SHA-1
        // digest gives 40 characters, and an empty array gives an empty string.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            // The byte is widened to a signed int before the shift, so the 0x0F mask is what keeps
            // the high nibble in 0..15. For 0xF3 (-13) the shift alone gives 0x0FFFFFFF, and the
            // mask leaves 15.
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = data[i] & 0x0F;
            } while(two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Returns input string as a SHA1 hash value
     * @param text The string to be converted to a hash
     * @return The text as a SHA1 hash
     * @throws NoSuchAlgorithmException
     * @throws UnsupportedEncodingException
     */
    private String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md;
        // The digest is taken over the name's ISO-8859-1 encoding and returned as lowercase hex.
        // For example, "abc" hashes to a9993e364706816aba3e25717850c26c9cd0d89d.
        md = MessageDigest.getInstance("SHA-1");
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        byte[] sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

    /**
     * Describes one string column named "role", matching the one-value rows built by
     * getInputRolesForUser.
     */
    protected final FieldDefinition[] USER_ROLES_DEF = new FieldDefinition[]{new FieldDefinition("role", FieldType.STRING, 24)};

    /**
     * Runs a service on the DMS server and returns the resulting data as a GetArchitectServiceResponseType object
     * Calls runService with sendhash set to true
     * @param user User object containing the username and password to connect to the DMS server with
     * @param serviceName Name of the service to be run on the DMS server
     * @param inFldDefs Input field definitions for the service being run
     * @param inputs Input data to be passed to the service being run
     * @return Data returned from the ArchServer as a GetArchitectServiceResponseType object
     * @throws RemotableException
     */
    protected GetArchitectServiceResponseType runService(User user, String serviceName, FieldDefinition[] inFldDefs, DataRow[] inputs) throws RemotableException {
        // Hashing defaults to on, so callers must opt out to send a null hash.
        return runService(user, serviceName, inFldDefs, inputs, true);
    }

    /**
     * Runs a service on the DMS server and returns the resulting data as a GetArchitectServiceResponseType object
     * Calls runService with no Macros
     * @param user User object containing the username and password to connect to the DMS server with
     * @param serviceName Name of the service to be run on the DMS server
     * @param inFldDefs Input field definitions for the service being run
     * @param inputs Input data to be passed to the service being run
     * @param sendHash Boolean value used to determine if a hash of the service name will be passed to the DMS server
     * @return Data returned from the ArchServer as a GetArchitectServiceResponseType object
     * @throws RemotableException
     */
    protected GetArchitectServiceResponseType runService(User user, String serviceName, FieldDefinition[] inFldDefs, DataRow[] inputs, boolean sendHash) throws RemotableException {
        // An empty map is passed rather than null, so the debug dump shows an empty macro list
        // instead of "Macros: null".
        return runService(user, serviceName, inFldDefs, inputs, Collections.<String, String>emptyMap(), sendHash);
    }

    /**
     * Runs a service on the DMS server and returns the resulting data as a GetArchitectServiceResponseType object
     * Calls runService with sendhash set to true
     * @param user User object containing the username and password to connect to the DMS server with
     * @param serviceName Name of the service to be run on the DMS server
     * @param inFldDefs Input field definitions for the service being run
     * @param inputs Input data to be passed to the service being run
     * @param macros Map of macro to be passed into the service being run
     * @return Data returned from the ArchServer as a GetArchitectServiceResponseType object
     * @throws RemotableException
     */
    protected GetArchitectServiceResponseType runService(User user, String serviceName, FieldDefinition[] inFldDefs, DataRow[] inputs, Map<String, String> macros) throws RemotableException {
        return runService(user, serviceName, inFldDefs, inputs, macros, true);
    }

    /**
     * Runs a service on the DMS server and returns the resulting data as a GetArchitectServiceResponseType object
     * @param user User object containing the username and password to connect to the DMS server with
     * @param serviceName Name of the service to be run on the DMS server
     * @param inFldDefs Input field definitions for the service being run
     * @param inputs Input data to be passed to the service being run
     * @param macros Map of macro to be passed into the service being run
     * @param sendHash Boolean value used to determine if a hash of the service name will be passed to the DMS server
     * @return Data returned from the ArchServer as a GetArchitectServiceResponseType object
     * @throws RemotableException
     */
    protected GetArchitectServiceResponseType runService(User user, String serviceName, FieldDefinition[] inFldDefs, DataRow[] inputs, Map<String, String> macros, boolean sendHash) throws RemotableException {
        try {
            // The argument dump walks every input row, so it is built only when debug logging is
            // on.
            if (this._logger.isDebugEnabled()) {
                this._logger.debug(runServiceArgsToString(user, serviceName, inFldDefs, inputs, macros, sendHash));
            }

            // svcHash stays null unless hashing is requested and the name is non-null. In that
            // case the client is called with a null hash.
            String svcHash = null;
            if (sendHash && serviceName != null)
                svcHash = SHA1(serviceName);

            DMSWebServiceClient client = getDmsClient(user);
            GetArchitectServiceResponseType response = client.executeArchitectService(serviceName, inFldDefs, inputs, client.macrosAsVarValueArray(macros, false), svcHash);

            if (this._logger.isDebugEnabled()) {
                this._logger.debug(archServiceResponseToString(response, serviceName));
            }
            return response;
        } catch (Exception e) {
            this._logger.error(getClass() + ".runService failed; serviceName=" + serviceName);

            // The checks run in this order and the first match wins. A message containing
            // "(403)Forbidden" becomes SecurityAuthorizationException even if it also mentions a
            // missing file or memory. Matching is by substring of the message text, so these rules
            // depend on the exact wording the client puts in the exception.
            if (String.valueOf(e.getMessage()).indexOf(SECURITY_AUTHORIZATION_FORBIDDEN) != -1) {
                throw new SecurityAuthorizationException(e.getMessage(), serviceName);
            }

            if (String.valueOf(e.getMessage()).indexOf(ARCH_SERVICE_FILE_NOT_FOUND) != -1) {
                throw new RemotableException(e.getMessage()+": "+serviceName);
            }

            // Out of memory is recognised either from an OutOfMemoryError wrapped as the cause or
            // from the "Out of Memory" text in the message. Only Exception is caught here, so an
            // OutOfMemoryError thrown directly is not handled by this block.
            if ((e.getCause() instanceof OutOfMemoryError) || (String.valueOf(e.getMessage()).indexOf(OUT_OF_MEMORY_PREFIX)!=-1)) {
                throw new OutOfMemoryException(e.getMessage(), serviceName);
            }

            // An AxisFault carrying a fault message context is rethrown with its message only and
            // without the original exception as cause. Only the final fall-through in this method
            // keeps e as the cause.
            if (e instanceof AxisFault && ((AxisFault)e).getFaultMessageContext() != null) {
                // Just pass along the error from DMS
                throw new RemotableException(e.getMessage());
            }

            throw new RemotableException(e.getMessage(), e);
        }
    }

    /**
     * Returns a string representation of the GetArchitectServiceResponseType object returned from the ArchServer
     * @param result The GetArchitectServiceResponseType returned from the ServArchServer
     * @param serviceName The name of the service that was run on the ArchServer
     * @return A string representation of the GetArchitectServiceResponseType object passed in
     */
    protected String archServiceResponseToString(GetArchitectServiceResponseType result, String serviceName) {
        // result must be non-null. Its nested arrays may be null and are printed as "<name>:
        // null".
        StringBuilder resultStr = new StringBuilder();
        resultStr.append(String.format("%s.runService response for %s%n", getClass(), serviceName));
        int status = result.getStatus();
        resultStr.append("Status: "+status+"\n");
        FieldDefinition[] fieldDefinitions = result.getFieldDefinitions();
        resultStr.append(fieldDefsToString(fieldDefinitions));
        DataRow[] dataRows = result.getDataRows();
        resultStr.append(dataRowsToString(dataRows));
        ArchitectVarValueType[] varValues = result.getVarValue();
        resultStr.append(varValueTypeToString(varValues));
        int svcId = result.getSvcId();
        resultStr.append("SvcID: "+svcId+"\n");
        String logFile = result.getLogFile();
        resultStr.append("LogFile: "+logFile+"\n");
        return resultStr.toString();
    }

    /**
     * Returns a string representation of the GetWorkFlowServiceResponseType object returned from the ArchServer
     * @param response The GetWorkFlowServiceResponseType returned from the ServArchServer
     * @param jobName The name of the service that was run on the ArchServer
     * @return A string representation of the GetWorkFlowServiceResponseType object passed in
     */
    protected String workFlowServiceResponseToString(GetWorkFlowServiceResponseType response, String jobName) {
        StringBuilder resultStr = new StringBuilder();
        resultStr.append(String.format("%s.runProcessService response for %s%n", getClass(), jobName));
        ArchitectVarValueType[] varValues = response.getOutputs();
        resultStr.append(varValueTypeToString(varValues, "Outputs"));
        int svcId = response.getSvcId();
        resultStr.append("SvcID: "+svcId+"\n");
        String logFile = response.getLogFile();
        resultStr.append("LogFile: "+logFile+"\n");
        return resultStr.toString();
    }

    /**
     * Returns a string representation of the GetRunArchitectJobResponseType object returned from the ArchServer
     * @param response The GetRunArchitectJobResponseType returned from the ServArchServer
     * @param jobName The name of the service that was run on the ArchServer
     * @return A string representation of the GetRunArchitectJobResponseType object passed in
     */
    protected String architectJobResponseToString(GetRunArchitectJobResponseType response, String jobName) {
        StringBuilder resultStr = new StringBuilder();
        resultStr.append(String.format("%s.runDataJob response for %s%n", getClass(), jobName));
        String jobId = response.getJobId();
        resultStr.append("JobID: "+jobId+"\n");
        String logFile = response.getLogFile();
        resultStr.append("LogFile: "+logFile+"\n");
        return resultStr.toString();
    }

    /**
     * Returns a string representation of the args for the call to Server Arch run a service
     * @param user The user that ran the service
     * @param serviceName THe name of the service to run
     * @param inFldDefs Input field definitions for the service being run
     * @param inputs The data vals for the run
     * @param macros Map of macro to be passed into the service being run
     * @param sendHash whether a hash of the service name is sent
     * @return A string representation of the arguments for the Server Arch run service call
     */
    protected String runServiceArgsToString(User user, String serviceName, FieldDefinition[] inFldDefs, DataRow[] inputs, Map<String, String> macros, boolean sendHash) {
        StringBuilder resultStr = new StringBuilder();
        resultStr.append(String.format("%s.runService running %s%n", getClass(), serviceName));
        resultStr.append(userToString(user));
        resultStr.append(jobNameToString(serviceName));
        resultStr.append(fieldDefsToString(inFldDefs));
        resultStr.append(dataRowsToString(inputs, "Inputs"));
        resultStr.append(stringTuplesToString(macros));
        // This last line has no trailing newline, so the dump ends cleanly in a single log entry.
        resultStr.append("SendHash: "+sendHash);
        return resultStr.toString();
    }

    /**
     * Returns a string representation of the User object
     * @param user The User object run by the service
     * @return A string representation of the User object
     */
    protected String userToString(User user) {
        StringBuilder resultStr = new StringBuilder();
        if (user != null) {
            String username = user.getName();
            String uid = user.getUid();
            // Only the name and uid are written, never the password. A null user is allowed and
            // prints "User: null;".
            resultStr.append(String.format("User: %s (%s)%n", username, uid));
        }
        else {
            resultStr.append("User: null;\n");
        }
        return resultStr.toString();
    }

    /**
     * Returns a string representation of the jobs name
     * @param jobName The string that holds the job name
     * @return A string representation of the job name
     */
    protected String jobNameToString(String jobName) {
        StringBuilder resultStr = new StringBuilder();
        if (jobName != null) {
            resultStr.append(String.format("JobName: %s%n", jobName));
        }
        else {
            resultStr.append("JobName: null\n");
        }
        return resultStr.toString();
    }

    /**
     * Returns a string representation of an array of ArchitectVarValueType objects
     * @param varValues an array of ArchitectVarValueType objects
     * @return A string representation of an array of ArchitectVarValueType objects
     */
    protected String varValueTypeToString(ArchitectVarValueType[] varValues) {
        return varValueTypeToString(varValues, "VarValues");
    }

    /**
     * Returns a string representation of an array of ArchitectVarValueType objects
     * @param varValues an array of ArchitectVarValueType objects
     * @return A string representation of an array of ArchitectVarValueType objects
     */
    protected String varValueTypeToString(ArchitectVarValueType[] varValues, String objectName) {
        // Null and empty are told apart in the output. Null prints "VarValues: null", empty prints
        // "VarValues:" then "  VarValues:[]". Each entry is written as "  VarValues[0]:" with name
        // and value lines indented two levels.
        StringBuilder resultStr = new StringBuilder();
        if (varValues != null) {
            resultStr.append(objectName+":\n");
            if(varValues.length > 0){
                for(int i=0; i < varValues.length; i++) {
                    String name = varValues[i].getVarName();
                    String value = varValues[i].getVarValue();
                    resultStr.append(String.format("%s%s[%d]:%n", INDENT, objectName, i));
                    resultStr.append(String.format("%sname: %s%n", INDENT+INDENT, name));
                    resultStr.append(String.format("%svalue: %s%n", INDENT+INDENT, value));
                }
            }
            else {
                resultStr.append(String.format("%s%s:[]%n", INDENT, objectName));
            }
        }
        else {
            resultStr.append(objectName+": null\n");
        }
        return resultStr.toString();
    }

    /**
     * Returns a string representation of an array of FieldDefinition objects
     * @param fieldDefs an array of FieldDefinition objects
     * @return A string representation of an array of FieldDefinition objects
     */
    protected String fieldDefsToString(FieldDefinition[] fieldDefs) {
        return fieldDefsToString(fieldDefs, "Fields");
    }

    /**
     * Returns a string representation of an array of FieldDefinition objects
     * @param fieldDefs an array of FieldDefinition objects
     * @return A string representation of an array of FieldDefinition objects
     */
    protected String fieldDefsToString(FieldDefinition[] fieldDefs, String objectName) {
        // objectName heads the block only, and entries are always labelled FieldDefinition[i]. A
        // null field type prints as an empty fieldTypeStr.
        StringBuilder resultStr = new StringBuilder();
        if (fieldDefs != null) {
            resultStr.append(objectName+":\n");
            if (fieldDefs.length > 0) {
                for (int i = 0; i < fieldDefs.length; i++) {
                    int length = fieldDefs[i].getFieldLength();
                    String name = fieldDefs[i].getFieldName();
                    FieldType type = fieldDefs[i].getFieldType();
                    String typeString = "";
                    if (type != null) {
                        typeString = type.getValue();
                    }
                    resultStr.append(String.format("%sFieldDefinition[%d]:%n", INDENT, i));
                    resultStr.append(String.format("%sfieldLength: %d%n", INDENT+INDENT, length));
                    resultStr.append(String.format("%sfieldName: %s%n", INDENT+INDENT, name));
                    resultStr.append(String.format("%sfieldTypeStr: %s%n", INDENT+INDENT, typeString));
                }
            }
            else {
                resultStr.append(String.format("%sFieldDefinition:[]%n", INDENT));
            }
        }
        else {
            resultStr.append(objectName+": null\n");
        }
        return resultStr.toString();
    }

    /**
     * Returns a string representation of an array of JobPropertyDefinition objects
     * @param properties an array of JobPropertyDefinition objects
     * @return A string representation of an array of JobPropertyDefinition objects
     */
    protected String jobPropDefsToString(JobPropertyDefinition[] properties) {
        return jobPropDefsToString(properties, "JobProperties");
    }

    /**
     * Returns a string representation of an array of JobPropertyDefinition objects
     * @param properties an array of JobPropertyDefinition objects
     * @return A string representation of an array of JobPropertyDefinition objects
     */
    protected String jobPropDefsToString(JobPropertyDefinition[] properties, String objectName) {
        StringBuilder resultStr = new StringBuilder();
        if (properties != null) {
            resultStr.append(objectName+":\n");
            if (properties.length > 0) {
                for (int i = 0; i < properties.length; i++) {
                    String name = properties[i].getName();
                    String[] values = properties[i].getValues();
                    resultStr.append(String.format("%sJobPropertyDefinition[%d]:%n", INDENT, i));
                    resultStr.append(String.format("%sname: %s%n", INDENT+INDENT, name));
                    resultStr.append(String.format("%svalues: %s%n", INDENT+INDENT, Arrays.toString(values)));
                }
            }
            else {
                resultStr.append(String.format("%sJobPropertyDefinition:[]%n", INDENT));
            }
        }
        else {
            resultStr.append(objectName+": null\n");
        }
        return resultStr.toString();
    }

     /**
      * Returns a string representation of an array of DataRow objects
      * @param dataRows an array of DataRow objects
      * @return A string representation of an array of DataRow objects
      */
     protected String dataRowsToString(DataRow[] dataRows) {
         return dataRowsToString(dataRows, "DataRows");
     }

     /**
       * Returns a string representation of an array of DataRow objects
       * @param dataRows an array of DataRow objects
       * @return A string representation of an array of DataRow objects
       */
      protected String dataRowsToString(DataRow[] dataRows, String objectName) {
          StringBuilder resultStr = new StringBuilder();
          if (dataRows != null) {
              resultStr.append(objectName+":\n");
              if (dataRows.length > 0) {
                  for (int i = 0; i < dataRows.length; i++) {
                      // Row values are written with Arrays.toString, so ["a", "b"] appears as "
                      // DataRow[0]: [a, b]" and a row with null values as "  DataRow[0]: null".
                      String[] values = dataRows[i].getValue();
                      resultStr.append(String.format("%sDataRow[%d]: %s%n", INDENT, i, Arrays.toString(values)));
                  }
              }
              else {
                  resultStr.append(String.format("%sDataRow:[]%n", INDENT));
              }
          }
          else {
              resultStr.append(objectName+": null\n");
          }
          return resultStr.toString();
      }

    /**
     * Returns a string representation of a Map of strings
     * @param stringTuples a Map of strings
     * @return A string representation of a Map of strings
     */
    protected String stringTuplesToString(Map<String, String> stringTuples) {
        StringBuilder resultStr = new StringBuilder();
        if (stringTuples != null) {
            // The heading is always "Macros", even when runProcessServiceArgsToString passes its
            // inputs map. Entries appear in the map's iteration order.
            resultStr.append("Macros:\n");
            if (stringTuples.size() > 0) {
                for (Map.Entry<String, String> entry : stringTuples.entrySet()) {
                    resultStr.append(String.format("%s[%s]: %s%n", INDENT, entry.getKey(), entry.getValue()));
                }
            }
            else {
                resultStr.append(String.format("%s[]\n", INDENT));
            }
        }
        else {
            resultStr.append("Macros: null\n");
        }
        return resultStr.toString();
    }

    protected GetWorkFlowServiceResponseType runProcessService(User user, String serviceName) throws RemotableException {
        return runProcessService(user, serviceName, true);
    }

    protected GetWorkFlowServiceResponseType runProcessService(User user, String serviceName, boolean sendHash) throws RemotableException {
        return runProcessService(user, serviceName, Collections.<String,String>emptyMap(), sendHash);
    }

    protected GetWorkFlowServiceResponseType runProcessService(User user, String serviceName, Map<String,String> macros) throws RemotableException {
        return runProcessService(user, serviceName, macros, true);
    }

    /**
     * Same flow as runService but without input fields or rows. The failure mapping is narrower:
     * there is no AxisFault case, and the final RemotableException does not keep the original
     * exception as cause.
     */
    protected GetWorkFlowServiceResponseType runProcessService(User user, String serviceName, Map<String,String> macros, boolean sendHash) throws RemotableException {
        try {
            if (this._logger.isDebugEnabled()) {
                this._logger.debug(runProcessServiceArgsToString(user, serviceName, macros, sendHash));
            }

            String svcHash = null;
            if (sendHash && serviceName != null) {
                svcHash = SHA1(serviceName);
            }

            DMSWebServiceClient client = getDmsClient(user);
            GetWorkFlowServiceResponseType response = client.executeProcessService(serviceName, client.macrosAsVarValueArray(macros, false), svcHash);

            if (this._logger.isDebugEnabled()) {
                this._logger.debug(workFlowServiceResponseToString(response, serviceName));
            }

            return response;
        } catch (Exception e) {
            this._logger.error("AbstractDAO.runProcessService failed; serviceName="+serviceName);

            if (String.valueOf(e.getMessage()).indexOf(SECURITY_AUTHORIZATION_FORBIDDEN) != -1) {
                throw new SecurityAuthorizationException(e.getMessage(), serviceName);
            }

            if (String.valueOf(e.getMessage()).indexOf(ARCH_SERVICE_FILE_NOT_FOUND) != -1) {
                throw new RemotableException(e.getMessage()+": "+serviceName);
            }

            if ((e.getCause() instanceof OutOfMemoryError) || (String.valueOf(e.getMessage()).indexOf(OUT_OF_MEMORY_PREFIX)!=-1)) {
                throw new OutOfMemoryException(e.getMessage(), serviceName);
            }

            throw new RemotableException(e.getMessage());
        }
    }

    /**
     * Returns a string representation of the args for the call to run a process service
     * @param user The user that ran the service
     * @param serviceName The name of the service to run
     * @param inputs The inputs to the service, as a map of strings
     * @param sendHash whether a hash of the service name is sent
     * @return A string representation of the arguments for the Server Arch run service call
     */
    protected String runProcessServiceArgsToString(User user, String serviceName, Map<String, String> inputs, boolean sendHash) {
        return runProcessServiceArgsToString(user, serviceName, inputs, sendHash, "runProcessService");
    }

    protected String runProcessServiceArgsToString(User user, String serviceName, Map<String, String> inputs, boolean sendHash, String methodName) {
        StringBuilder resultStr = new StringBuilder();
        resultStr.append(String.format("%s.%s running %s%n", getClass(), methodName, serviceName));
        resultStr.append(userToString(user));
        resultStr.append(jobNameToString(serviceName));
        resultStr.append(stringTuplesToString(inputs));
        resultStr.append("sendHash: "+sendHash);
        return resultStr.toString();
    }

     protected GetRunArchitectJobResponseType runDataJob(User user, String jobName) throws RemotableException {
         return runDataJob(user, jobName, true);
     }

     protected GetRunArchitectJobResponseType runDataJob(User user, String jobName, boolean sendHash) throws RemotableException {
         return runDataJob(user, jobName, Collections.<String,String>emptyMap(), sendHash);
     }

     protected GetRunArchitectJobResponseType runDataJob(User user, String jobName, Map<String,String> macros) throws RemotableException {
         return runDataJob(user, jobName, macros, true);
     }

     protected GetRunArchitectJobResponseType runDataJob(User user, String jobName, Map<String,String> macros, boolean sendHash) throws RemotableException {
         try {
             if (this._logger.isDebugEnabled()) {
                 // Reuses the process-service formatter with the method name runDataJob, because a
                 // data job takes the same name, macros and hash flag.
                 this._logger.debug(runProcessServiceArgsToString(user, jobName, macros, sendHash, "runDataJob"));
             }

             String svcHash = null;
             if (sendHash && jobName != null) {
                 svcHash = SHA1(jobName);
             }

             DMSWebServiceClient client = getDmsClient(user);
             GetRunArchitectJobResponseType response = client.executeArchitectJob(jobName, client.macrosAsVarValueArray(macros, false), svcHash);

             if (this._logger.isDebugEnabled()) {
                 this._logger.debug(architectJobResponseToString(response, jobName));
             }

             return response;
         } catch (Exception e) {
             // This path logs the exception itself, not only the job name.
             this._logger.error(String.format("%s.runDataJob failed; serviceName=%s%n)", getClass(), jobName), e);

             if (String.valueOf(e.getMessage()).indexOf(SECURITY_AUTHORIZATION_FORBIDDEN) != -1) {
                 throw new SecurityAuthorizationException(e.getMessage(), jobName);
             }

             if (String.valueOf(e.getMessage()).indexOf(ARCH_SERVICE_FILE_NOT_FOUND) != -1) {
                 throw new RemotableException(e.getMessage()+": "+jobName);
             }

             if ((e.getCause() instanceof OutOfMemoryError) || (String.valueOf(e.getMessage()).indexOf(OUT_OF_MEMORY_PREFIX)!=-1)) {
                 throw new OutOfMemoryException(e.getMessage(), jobName);
             }

             throw new RemotableException(e.getMessage());
         }
     }

     /**
      * This method will use the DMS Client to get the params for a specific job
      * @param user, a User object
      * @param serviceName, the String name of the job we need the params for
      * @return A GetArchitectServiceParamResponseType object
      */
     public GetArchitectServiceParamResponseType getJobParms(User user, String serviceName) throws RemotableException {
         // A parameter lookup sends no service hash. Failures map like runService, minus the
         // AxisFault case.
         if (this._logger.isDebugEnabled()) {
             this._logger.debug(getJobParamsToString(user, serviceName));
         }

         try {
             DMSWebServiceClient client = getDmsClient(user);
             GetArchitectServiceParamResponseType serviceParamResponseTypeObj = client.getArchitectServiceParams(serviceName);

             if (this._logger.isDebugEnabled()) {
                 this._logger.debug(archServiceParamResponseToString(serviceParamResponseTypeObj, serviceName));
             }

             return serviceParamResponseTypeObj;
         } catch (Exception e) {
             this._logger.error("AbstractDAO.getJobParms failed; serviceName="+serviceName);

             if (String.valueOf(e.getMessage()).indexOf(SECURITY_AUTHORIZATION_FORBIDDEN) != -1) {
                 throw new SecurityAuthorizationException(e.getMessage(), serviceName);
             }

             if (String.valueOf(e.getMessage()).indexOf(ARCH_SERVICE_FILE_NOT_FOUND) != -1) {
                 throw new RemotableException(e.getMessage()+": "+serviceName);
             }

             if ((e.getCause() instanceof OutOfMemoryError) || (String.valueOf(e.getMessage()).indexOf(OUT_OF_MEMORY_PREFIX)!=-1)) {
                 throw new OutOfMemoryException(e.getMessage(), serviceName);
             }

             throw new RemotableException(e.getMessage());
         }
     }

     /**
      * Returns a string representation of the GetArchitectServiceParamResponseType object returned from the ArchServer
      * @param result The GetArchitectServiceParamResponseType returned from the ServArchServer
      * @param serviceName The name of the service that was run on the ArchServer
      * @return A string representation of the GetArchitectServiceParamResponseType object passed in
      */
     protected String archServiceParamResponseToString(GetArchitectServiceParamResponseType result, String serviceName) {
         StringBuilder resultStr = new StringBuilder();
         resultStr.append(String.format("%s.getJobParms response for %s:%n", getClass(), serviceName));
         FieldDefinition[] inFldDefs = result.getInFldDefs();
         resultStr.append(fieldDefsToString(inFldDefs, "inFldDefs"));
         FieldDefinition[] outFldDefs = result.getOutFldDefs();
         resultStr.append(fieldDefsToString(outFldDefs, "outFldDefs"));
         String[] inputName = result.getInputName();
         resultStr.append("InputName: "+Arrays.toString(inputName)+"\n");
         String[] outputName = result.getOutputName();
         resultStr.append("OutputName: "+Arrays.toString(outputName)+"\n");
         JobPropertyDefinition[] propsJob = result.getPropsJob();
         resultStr.append(jobPropDefsToString(propsJob, "propsJob"));
         JobPropertyDefinition[] propsEDP = result.getPropsEDP();
         resultStr.append(jobPropDefsToString(propsEDP, "propsEDP"));
         int svcId = result.getSvcId();
         resultStr.append("SvcId: "+svcId+"\n");
         String logFile = result.getLogFile();
         resultStr.append("LogFile: "+logFile+"\n");
         return resultStr.toString();
     }

     /**
      * Returns a string representation of the args passed in to getJobParms
      * @param user the User object for the person running the job
      * @param serviceName String name of the job to be run
      * @return a string representing the info being passed in to the job params request
      */
     protected String getJobParamsToString(User user, String serviceName) {
         StringBuilder resultStr = new StringBuilder();
         resultStr.append(String.format("%s.getJobParms called%n", getClass()));
         resultStr.append(userToString(user));
         resultStr.append("ServiceName: "+serviceName+"\n");
         return resultStr.toString();
     }

     /**
      * Returns a string representation of a ObjectDefinition object passed in, no indent
      * @param objDef a ObjectDefinition object
      * @return A string representation of an ObjectDefinition object
      */
     protected String objectDefToString(ObjectDefinition objDef) {
         return objectDefToString(objDef, "");
     }

     /**
      * Returns a string representation of a ObjectDefinition object passed in
      * @param objDef a ObjectDefinition object
      * @param indent a string specifiying the indent level for the result string
      * @return A string representation of an ObjectDefinition object
      */
     protected String objectDefToString(ObjectDefinition objDef, String indent) {
         // objDef must be non-null; only its object type may be null.
         StringBuilder resultStr = new StringBuilder();
         String objectName = objDef.getObjectName();
         resultStr.append(String.format("%sObjectName: %s%n", indent, objectName));
         ObjectType objectType = objDef.getObjectType();
         if (objectType != null) {
             resultStr.append(String.format("%sObjectType: %s%n", indent, objectType.getValue()));
         }
         else {
             resultStr.append(String.format("%sObjectType: null%n", indent));
         }
         return resultStr.toString();
     }

     /**
      * Returns a string representation of a JobStatusDefinition object returned by DMSServer
      * @param jobStatusDef a JobStatusDefinition object
      * @return A string representation of a JobStatusDefinition object
      */
     protected String jobStatusDefToString(JobStatusDefinition jobStatusDef) {
         StringBuilder resultStr = new StringBuilder();
         if (jobStatusDef != null) {
             resultStr.append("JobStatusDefinition:\n");

             ObjectDefinition job = jobStatusDef.getJob();
             // The %n before the nested block puts the job's name and type on their own lines, two
             // indents deep.
             resultStr.append(String.format("%sjob: %n%s", INDENT, objectDefToString(job, INDENT+INDENT)));

             String jobId = jobStatusDef.getJobid();
             resultStr.append(String.format("%sjobid: %s%n", INDENT, jobId));

             String status = jobStatusDef.getStatus();
             resultStr.append(String.format("%sstatus: %s%n", INDENT, status));

             int statusCode = jobStatusDef.getStatusCode();
             resultStr.append(String.format("%sstatusCode: %d%n", INDENT, statusCode));

             int timeStart = jobStatusDef.getTimeStart();
             resultStr.append(String.format("%stimeStart: %d%n", INDENT, timeStart));

             int timeStop = jobStatusDef.getTimeStop();
             resultStr.append(String.format("%stimeStop: %d%n", INDENT, timeStop));

             int hasState = jobStatusDef.getHasState();
             resultStr.append(String.format("%shasState: %d%n", INDENT, hasState));
         }
         else {
             resultStr.append("JobStatusDefinition: null\n");
         }
         return resultStr.toString();
     }

    /**
    * This method will use the DMS Client to get the status of a specific job
    * @param user, the user who is initiating the transaction
    * @param jobId, the string id of the job we are checking the status for
    * @return JobStatusDefinition object for the job requested
    */
    protected JobStatusDefinition getJobStatus(User user, String jobId) throws RemotableException {
        if (this._logger.isDebugEnabled()) {
            this._logger.debug(String.format("%s.getJobStatus checking status of job: %s%n", getClass(), jobId));
        }

        try {
            DMSWebServiceClient client = getDmsClient(user);

            JobStatusDefinition response = client.getJobStatus(jobId);

            if (this._logger.isDebugEnabled()) {
                this._logger.debug(String.format("%s.getJobStatus response:%n%s", getClass(), jobStatusDefToString(response)));
            }

            return response;
        } catch (Exception e) {
            this._logger.error(String.format("%s.getJobStatus failed; checking status of job: %s%n", getClass(), jobId));
            // Only the 403 and out-of-memory rules apply here. A file-not-found message falls
            // through to a plain RemotableException.
            if (String.valueOf(e.getMessage()).indexOf(SECURITY_AUTHORIZATION_FORBIDDEN) != -1) {
                throw new SecurityAuthorizationException(e.getMessage(), jobId);
            }

            if ((e.getCause() instanceof OutOfMemoryError) || (String.valueOf(e.getMessage()).indexOf(OUT_OF_MEMORY_PREFIX)!=-1)) {
                throw new OutOfMemoryException(e.getMessage(), jobId);
            }

            throw new RemotableException(e.getMessage());
        }
    }

    /**
     * Returns a string representation of an array of RepositoryInfo objects
     * @param repositoryInfo an array of RepositoryInfo objects
     * @return A string representation of an array of RepositoryInfo objects
     */
    protected String repositoryInfosToString(RepositoryInfo[] repositoryInfo, String fieldName) {
        StringBuilder resultStr = new StringBuilder();
        if (repositoryInfo != null) {
            resultStr.append(fieldName+": \n");
            if (repositoryInfo.length > 0) {
                for (int i = 0; i < repositoryInfo.length; i++) {
                    resultStr.append(String.format("%sRepositoryInfo[%d]:%n", INDENT, i));
                    String name = repositoryInfo[i].getName();
                    resultStr.append(String.format("%sname: %s%n", INDENT+INDENT, name));
                    String uuid = repositoryInfo[i].getUuid();
                    resultStr.append(String.format("%suuid: %s%n", INDENT+INDENT, uuid));
                    String type = repositoryInfo[i].getType();
                    resultStr.append(String.format("%stype: %s%n", INDENT+INDENT, type));
                    int version = repositoryInfo[i].getVersion();
                    resultStr.append(String.format("%sversion: %d%n", INDENT+INDENT, version));
                }
            }
            else {
                resultStr.append(String.format("%sRepositoryInfo:[]%n", INDENT));
            }
        }
        else {
            resultStr.append(fieldName+": null\n");
        }
        return resultStr.toString();
    }

    /**
     * Returns a string representation of a GetServerVersionResponseType object returned by DMSServer
     * @param response a GetServerVersionResponseType object
     * @return A string representation of a GetServerVersionResponseType object
     */
    protected String serverVersionResponseToString(GetServerVersionResponseType response) {
        StringBuilder resultStr = new StringBuilder();

        // response must be non-null. The string arrays inside it may be null and print as "null".
        String fullVersionStr = response.getFullVersionStr();
        resultStr.append(String.format("fullVersionStr: %s%n", fullVersionStr));

        int majorVersionInt = response.getMajorVersionInt();
        resultStr.append(String.format("majorVersionInt: %d%n", majorVersionInt));

        int minorVersionInt = response.getMinorVersionInt();
        resultStr.append(String.format("minorVersionInt: %d%n", minorVersionInt));

        int revisionVersionInt = response.getRevisionVersionInt();
        resultStr.append(String.format("revisionVersionInt: %d%n", revisionVersionInt));

        int buildNumberInt = response.getBuildNumberInt();
        resultStr.append(String.format("buildNumberInt: %d%n", buildNumberInt));

        String[] libraryVersion = response.getLibraryVersion();
        resultStr.append(String.format("libraryVersion: %s%n", Arrays.toString(libraryVersion)));

        String[] databaseVersion = response.getDatabaseVersion();
        resultStr.append(String.format("databaseVersion: %s%n", Arrays.toString(databaseVersion)));

        RepositoryInfo[] reposInfo = response.getReposInfo();
        resultStr.append(repositoryInfosToString(reposInfo, "reposInfo"));

        String authSvrConn = response.getAuthSvrConn();
        resultStr.append(String.format("authSvrConn: %s%n", authSvrConn));

        String fullProductVersion = response.getFullProductVersion();
        resultStr.append(String.format("fullProductVersion: %s%n", fullProductVersion));

        int majorProductVersion = response.getMajorProductVersion();
        resultStr.append(String.format("majorProductVersion: %d%n", majorProductVersion));

        int minorProductVersion = response.getMinorProductVersion();
        resultStr.append(String.format("minorProductVersion: %d%n", minorProductVersion));

        int revisionProductVersion = response.getRevisionProductVersion();
        resultStr.append(String.format("revisionProductVersion: %d%n", revisionProductVersion));

        return resultStr.toString();
    }

    public String getServerVersion(User user) throws RemotableException {
        if (this._logger.isDebugEnabled()) {
            this._logger.debug(String.format("%s.getServerVersion(%s)%n", getClass(), user.getUsername()));
        }

        try {
            DMSWebServiceClient client = getDmsClient(user);
            GetServerVersionResponseType response = client.serverVersion();

            if (this._logger.isDebugEnabled()) {
                this._logger.debug(String.format("%s.getServerVersion response:%n%s", getClass(), serverVersionResponseToString(response)));
            }

            // Only the full version string is returned. The other version fields appear only in
            // the debug dump.
            return response.getFullVersionStr();
        } catch (Exception e) {
            // Every failure becomes a plain RemotableException with only the message, including a
            // 403. The full exception is only in the error log.
            _logger.error("AbstractDAO.getServerVersion failed", e);
            throw new RemotableException(e.getMessage());
        }
    }

    protected String postObject(User user, String fileName, ObjectType objType, byte[] file) throws RemotableException {
        if (this._logger.isDebugEnabled()) {
            this._logger.debug(String.format("%s.postObject uploading file %s", getClass(), fileName));
        }

        try {
            DMSWebServiceClient client = getDmsClient(user);
            return client.postObject(fileName, objType, file);
        } catch (Exception e) {
            this._logger.error("AbstractDAO.postObject failed; uploading file "+fileName);
            // Same mapping as getJobStatus, keyed by the file name: 403, then out of memory, then
            // a plain RemotableException.
            if (String.valueOf(e.getMessage()).indexOf(SECURITY_AUTHORIZATION_FORBIDDEN) != -1) {
                throw new SecurityAuthorizationException(e.getMessage(), fileName);
            }

            if ((e.getCause() instanceof OutOfMemoryError) || (String.valueOf(e.getMessage()).indexOf(OUT_OF_MEMORY_PREFIX)!=-1)) {
                throw new OutOfMemoryException(e.getMessage(), fileName);
            }

            throw new RemotableException(e.getMessage());
        }
    }

    protected String getJobLog(User user, String jobId)  throws RemotableException {
        if (this._logger.isDebugEnabled()) {
            this._logger.debug(String.format("%s.getJobLog retrieving job log %s", getClass(), jobId));
        }

        try {
            DMSWebServiceClient client = getDmsClient(user);
            return client.getJobLog(jobId);
        } catch (Exception e) {
            this._logger.error("AbstractDAO.getJobLog failed; retrieving jog log "+jobId);
            // Same mapping as getJobStatus, keyed by the job id.
            if (String.valueOf(e.getMessage()).indexOf(SECURITY_AUTHORIZATION_FORBIDDEN) != -1) {
                throw new SecurityAuthorizationException(e.getMessage(), jobId);
            }

            if ((e.getCause() instanceof OutOfMemoryError) || (String.valueOf(e.getMessage()).indexOf(OUT_OF_MEMORY_PREFIX)!=-1)) {
                throw new OutOfMemoryException(e.getMessage(), jobId);
            }

            throw new RemotableException(e.getMessage());
        }
    }

    protected DMSWebServiceClient getDmsClient(User user) {
        // Uses getDMSAddress, which is null here unless a subclass overrides it.
        return getDmsClient(user, getDMSAddress());
    }

    protected DMSWebServiceClient getDmsClient(User user, String serviceAddress) {
        // Username and password are read from the user on every call, so a changed password
        // applies to the next request. A null user throws NullPointerException.
        return DMSClientFactory.create(serviceAddress, user.getUsername(), user.getPassword());
    }

    protected DfxAuthClient getAuthClient(User user) throws RemotableException {
        // The auth server address is read from WebStudioConfig on each call.
        return getAuthClient(user, WebStudioConfig.getWebStudioAuthServerAddress());
    }

    protected DfxAuthClient getAuthClient(User user, String authServerAddress) throws RemotableException {
        if (this._logger.isDebugEnabled()) {
            this._logger.debug(String.format("%s.getAuthClient for user: %s from authServer: %s%n", getClass(), user.getUsername(), authServerAddress));
        }
        DfxAuthClient dfxAuthClient;
        try {
            dfxAuthClient = DfxAuthClientFactory.create(authServerAddress, user.getUsername(), user.getPassword());
        } catch (DfxAuthException e) {
            this._logger.error(String.format("%s.getAuthClient failed%n", getClass()));
            // The DfxAuthException is reduced to its message, and the original is not kept as
            // cause.
            throw new RemotableException(e.getMessage());
        }
        return dfxAuthClient;
    }

    /**
     * Keys are upper-cased, so lookups must use upper-case names. With duplicate names in any
     * case, the later index wins. For fields "id", "Name" the map is {ID=0, NAME=1}.
     */
    protected Map<String,Integer> getFieldMap(FieldDefinition[] fields) {
        Map<String,Integer> map = new HashMap<String,Integer>();
        for(int i=0; i < fields.length; i++)
            map.put(fields[i].getFieldName().toUpperCase(), i);
        return map;
    }

    /**
     * Defaults to interpreting the stored text as UTC.
     */
    protected Date getDateValue(DataRow row, int idx) {
        return getDateValue(row, idx, true);
    }

    protected Date getDateValue(DataRow row, int idx, boolean isUTC) {
        Date datestamp = null;
        // The value starts as "" because the catch block logs it and Java requires it to be
        // definitely assigned there.
        String value = "";
        try {
            value = row.getValue(idx);
            if (this._logger.isDebugEnabled()) {
                this._logger.debug(String.format("%s.getDateValue parsing %s at index %d%n", getClass(), value, idx));
            }
            if (isUTC) {
                // The pattern is 24-hour "yyyy-MM-dd HH:mm:ss". "2023-01-05 14:30:00" is read as
                // 14:30 UTC here, but as 14:30 in the JVM zone on the other branch. Parsing is
                // lenient by default, so "2023-13-01 00:00:00" rolls over into January of the next
                // year instead of failing.
                datestamp = _dateFormatterUTC.get().parse(value);
            }
            else {
                datestamp = _dateFormatterLocal.get().parse(value);
            }
        } catch (ParseException pe) {
            // A value that does not parse is logged only at debug level, and the method returns
            // null. Callers must handle a null date.
            this._logger.debug(String.format("Exception thrown while parsing date: \"%s\"%n", value));
        }
        catch (ArrayIndexOutOfBoundsException iob) {
            // If reading the index throws ArrayIndexOutOfBoundsException, it is logged as a
            // warning and null is returned.
            this._logger.warn(String.format("OutOfBounds exception for index:%d", idx), iob);
        }
        return datestamp;
    }

    protected Integer getIntegerValue(DataRow row, int idx) {
        try {
            // Null, empty, non-numeric or out-of-range text all yield 0. "2147483648" gives 0, so
            // a stored 0 and a bad value cannot be told apart.
            return Integer.valueOf(row.getValue(idx));
        }
        catch(NumberFormatException nfe) {}
        return Integer.valueOf(0);
    }

    protected Long getLongValue(DataRow row, int idx) {
        try {
            // Same rule as getIntegerValue: "abc" or a null value gives 0L.
            return Long.valueOf(row.getValue(idx));
        }
        catch(NumberFormatException nfe) {}
        return Long.valueOf(0);
    }

    protected Boolean getBooleanValue(DataRow row, int idx) {
        String value = row.getValue(idx);

        // True for "true" in any case, "Y"/"y" and "1". Everything else, including null, "yes" and
        // "T", is false.
        return Boolean.valueOf(value)
        || "Y".equalsIgnoreCase(value)
        || "1".equalsIgnoreCase(value);
    }

    protected Double getDoubleValue(DataRow row, int idx) {
        try {
            // Non-numeric text gives 0.0. Exponent forms are accepted, so "1e3" gives 1000.0.
            return Double.valueOf(row.getValue(idx));
        }
        catch(NumberFormatException nfe) {}
        return Double.valueOf(0.0);
    }

    protected String getStringValue(DataRow row, int idx) {
        return row.getValue(idx);
    }

    protected String[] getStringArray(DataRow row, int idx) {
        String values = row.getValue(idx);
        // Null or empty text gives an empty array. Parts are not trimmed and trailing empty parts
        // are dropped, so "a,,b," gives ["a", "", "b"] and "a, b" keeps the leading space in " b".
        return (values == null || values.length() == 0) ? new String[0] : values.split(",");
    }

    /**
     * MessageFormat puts the file in {0}, and then the whole result is lower-cased, template text
     * included. "Run_{0}.ddf" with "Orders" gives "run_orders.ddf". Single quotes in the template
     * are MessageFormat quoting, not literal text.
     */
    protected String asJobNameFor(String jobNameTemplate, String file) {
        // Job names are built in lowercase
        return MessageFormat.format(jobNameTemplate, file).toLowerCase();
    }

    /**
     * Builds one single-value row per role, upper-cased, in the Set's iteration order. A user with
     * no roles gives an empty array.
     */
    protected DataRow[] getInputRolesForUser(User user) {
        Set<String> roles = user.getRoles();
        DataRow[] userRoles = new DataRow[roles.size()];
        int idx = 0;
        for(String role : roles) {
            userRoles[idx++] = new DataRow(new String[]{role.toUpperCase()},0);
        }
        return userRoles;
    }

    /**
     * Returns the string value for a boolean; QualaBex services use Y/N for booleans vs. true/false
     *
     * @param b
     * @return either Y or N
     */
    public String asQualabexBoolean(boolean b) {
        return b ? "Y" : "N";
    }

}
