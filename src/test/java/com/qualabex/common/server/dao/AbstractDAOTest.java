package com.qualabex.common.server.dao;

import static org.junit.jupiter.api.Assertions.*;

import com.qualabex.common.spring.LogInjector;
import com.qualabex.das.client.DfxAuthClient;
import com.qualabex.services.common.exception.OutOfMemoryException;
import com.qualabex.services.common.exception.RemotableException;
import com.qualabex.services.common.exception.SecurityAuthorizationException;
import com.qualabex.services.session.spi.model.IsAliveResult;
import com.qualabex.services.session.spi.model.User;
import com.qualabex.soap.DMSStandInServer;
import com.qualabex.soap.DMSWebServiceClient;
import com.qualabex.xsd.archserver.ArchitectVarValueType;
import com.qualabex.xsd.archserver.DataRow;
import com.qualabex.xsd.archserver.FieldDefinition;
import com.qualabex.xsd.archserver.FieldType;
import com.qualabex.xsd.archserver.GetArchitectServiceResponseType;
import com.qualabex.xsd.archserver.GetRunArchitectJobResponseType;
import com.qualabex.xsd.archserver.JobStatusDefinition;
import com.qualabex.xsd.archserver.ObjectType;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class AbstractDAOTest {
    /**
     * An insertion-ordered set, so the role rows built from it can be compared with a list in a
     * fixed order.
     */
    static final User USER = new User("analyst", "secret", "Ann Analyst", "u-1", new LinkedHashSet<>(List.of("viewer", "editor")));
    /**
     * Same username as USER but a wrong password, so the server answers every call with 403.
     */
    static final User INTRUDER = new User("analyst", "guess", "Ann Analyst", "u-1", Set.of());
    /**
     * The mixed-case names show that getFieldMap upper-cases its keys while getJobParms keeps the
     * names as sent.
     */
    static final FieldDefinition[] FIELDS = {new FieldDefinition("id", FieldType.STRING, 8), new FieldDefinition("Name", FieldType.STRING, 32)};
    static final DataRow[] ROWS = {new DataRow(new String[]{"1", "Ada"}, 0), new DataRow(new String[]{"2", "Grace"}, 0)};

    static DMSStandInServer server;
    AnnotationConfigApplicationContext context;
    TestDAO dao;

    /** A DAO of the program; when fault is set, its client fails with it on runService. */
    static class TestDAO extends AbstractDAO {
        final String address;
        /**
         * Null means the real client is used; failWith sets it for one check.
         */
        AxisFault fault;

        TestDAO(String address) {
            this.address = address;
        }

        @Override
        protected String getDMSAddress() {
            return address;
        }

        @Override
        protected DMSWebServiceClient getDmsClient(User user) {
            if (fault == null) {
                return super.getDmsClient(user);
            }
            // Only executeArchitectService is replaced, so this client affects runService alone.
            return new DMSWebServiceClient(null, "", "") {
                @Override
                public GetArchitectServiceResponseType executeArchitectService(String name, FieldDefinition[] defs, DataRow[] rows, ArchitectVarValueType[] macros, String hash) throws AxisFault {
                    throw fault;
                }
            };
        }
    }

    @BeforeAll
    static void startServer() throws Exception {
        server = new DMSStandInServer(0, Map.of("analyst", "secret"));
        server.start();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @BeforeEach
    void createDao() throws RemotableException {
        // A new context per test gives a new TestDAO, so a fault left set by failWith never
        // reaches another test.
        context = new AnnotationConfigApplicationContext();
        context.registerBean(LogInjector.class);
        context.registerBean(TestDAO.class, server.getAddress());
        context.refresh();
        dao = context.getBean(TestDAO.class);
        // Posting again just replaces the stored bytes and type, so repeating this before every
        // test is harmless.
        dao.postObject(USER, "orders", ObjectType.REAL_TIME_SERVICE, new byte[]{1});
        dao.postObject(USER, "nightly", ObjectType.DATA_JOB, new byte[]{2});
    }

    @AfterEach
    void closeContext() {
        context.close();
    }

    @Test
    void isAliveReportsTheServerOrWhyItCannotBeReached() throws Exception {
        IsAliveResult alive = dao.isAlive(USER);
        assertTrue(alive.isAlive);
        // The success message carries the address that was checked.
        assertEquals("Successfully connected to " + server.getAddress(), alive.message);

        String closed;
        // Binding port 0 finds a free port, and closing the socket at once leaves nothing
        // listening there, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = "http://localhost:" + socket.getLocalPort() + "/dms";
        }
        IsAliveResult refused = dao.isAlive(closed, USER);
        assertFalse(refused.isAlive);
        assertEquals("Unable to connect to " + closed, refused.message);
        // cause holds the class name of the connection failure, while fault keeps the AxisFault
        // with the java.net exception as its cause.
        assertEquals("java.net.ConnectException", refused.cause);
        assertInstanceOf(ConnectException.class, refused.fault.getCause());

        // An unresolvable host gives UnknownHostException; this overload takes the username and
        // password directly instead of a User.
        assertEquals("java.net.UnknownHostException", dao.isAlive("http://no-such-host.invalid/dms", "analyst", "secret").cause);
        // a 403 has no connection cause, so it is not a result but thrown
        assertThrows(AxisFault.class, () -> dao.isAlive(INTRUDER));
    }

    @Test
    void runServiceAnswersItsRowsAndMapsFailures() throws Exception {
        GetArchitectServiceResponseType answer = dao.runService(USER, "orders", FIELDS, ROWS, Map.of("REGION", "EU"));
        assertEquals(0, answer.getStatus());
        Map<String, Integer> columns = dao.getFieldMap(answer.getFieldDefinitions());
        // Field id becomes key ID at position 0, and Name becomes NAME at position 1.
        assertEquals(Map.of("ID", 0, "NAME", 1), columns);
        assertEquals("Grace", dao.getStringValue(answer.getDataRows()[1], columns.get("NAME")));
        assertEquals("EU", answer.getVarValue()[0].getVarValue());

        // For an unposted name the server returns the file-not-found text, and the DAO appends a
        // colon and the service name to it.
        RemotableException missing = assertThrows(RemotableException.class, () -> dao.runService(USER, "absent", FIELDS, ROWS));
        assertEquals("Arch Service File Not Found: absent", missing.getMessage());
        // A 403 becomes SecurityAuthorizationException carrying the service name; this call uses
        // the overload with a boolean flag.
        SecurityAuthorizationException denied = assertThrows(SecurityAuthorizationException.class, () -> dao.runService(INTRUDER, "orders", FIELDS, ROWS, false));
        assertEquals("orders", denied.getName());
    }

    @Test
    void runServiceChecksFailuresInOrder() {
        // A message holding all three markers still maps to SecurityAuthorizationException, so the
        // 403 check comes before the others.
        assertInstanceOf(SecurityAuthorizationException.class, failWith(new AxisFault("(403)Forbidden Arch Service File Not Found Out of Memory")));
        RemotableException notFound = failWith(new AxisFault("Arch Service File Not Found Out of Memory"));
        // Without 403, the file-not-found text wins over the out-of-memory text, and the result is
        // a plain RemotableException rather than a subclass.
        assertEquals(RemotableException.class, notFound.getClass());
        assertEquals("Arch Service File Not Found Out of Memory: orders", notFound.getMessage());
        // The out-of-memory case is chosen by the fault's cause being an OutOfMemoryError, not by
        // its message.
        assertInstanceOf(OutOfMemoryException.class, failWith(new AxisFault("disk", new OutOfMemoryError())));
        // A fault carrying a message context, as the stub raises for server errors, is mapped with
        // no cause attached.
        assertNull(failWith(new AxisFault("bad input", new MessageContext())).getCause());
        AxisFault timeout = new AxisFault("timeout");
        // Any other fault becomes the cause, even one with a null message.
        assertSame(timeout, failWith(timeout).getCause());
        AxisFault silent = new AxisFault((String) null);
        assertSame(silent, failWith(silent).getCause());
    }

    /**
     * Sets the fault and expects runService to throw; the fault stays set until the test's DAO is
     * discarded.
     */
    private RemotableException failWith(AxisFault fault) {
        dao.fault = fault;
        return assertThrows(RemotableException.class, () -> dao.runService(USER, "orders", FIELDS, ROWS));
    }

    @Test
    void runProcessServiceGivesTheMacrosBack() throws Exception {
        // The process service's outputs are the macros echoed back as name and value pairs.
        ArchitectVarValueType output = dao.runProcessService(USER, "orders", Map.of("REGION", "EU")).getOutputs()[0];
        assertEquals("REGION", output.getVarName());
        assertEquals("EU", output.getVarValue());
    }

    @Test
    void runDataJobThenReadItsStatusAndLog() throws Exception {
        GetRunArchitectJobResponseType job = dao.runDataJob(USER, "nightly", Map.of("REGION", "EU"));
        JobStatusDefinition status = dao.getJobStatus(USER, job.getJobId());
        // The status is found by the job id that runDataJob returned, and it names the job file
        // and its type.
        assertEquals(job.getJobId(), status.getJobid());
        assertEquals("nightly", status.getJob().getObjectName());
        assertEquals(ObjectType.DATA_JOB, status.getJob().getObjectType());
        assertTrue(dao.getJobLog(USER, job.getJobId()).contains("REGION=EU"));

        // Unknown job ids make the server fail, and the DAO reports that as a RemotableException
        // for both calls.
        assertThrows(RemotableException.class, () -> dao.getJobStatus(USER, "no-such-job"));
        assertThrows(RemotableException.class, () -> dao.getJobLog(USER, "no-such-job"));
    }

    @Test
    void getJobParmsAnswersTheFieldsOfTheLastRun() throws Exception {
        dao.runService(USER, "orders", FIELDS, ROWS);
        assertArrayEquals(new String[]{"id", "Name"}, dao.getJobParms(USER, "orders").getInputName());
    }

    @Test
    void postObjectStoresTheFileUnderItsName() throws Exception {
        // postObject answers the name under which the file was stored.
        assertEquals("report", dao.postObject(USER, "report", ObjectType.PROCESS_SERVICE, new byte[]{3}));
        assertNotNull(dao.runProcessService(USER, "report"));
        // A rejected post reports the file's name in the exception.
        assertEquals("report", assertThrows(SecurityAuthorizationException.class,
                () -> dao.postObject(INTRUDER, "report", ObjectType.PROCESS_SERVICE, new byte[]{3})).getName());
    }

    @Test
    void getServerVersionAnswersTheFullVersionAndFailsPlainly() throws Exception {
        assertEquals("1.0.0.1", dao.getServerVersion(USER));
        // Unlike runService, getServerVersion wraps a 403 in a plain RemotableException that keeps
        // the transport text.
        RemotableException denied = assertThrows(RemotableException.class, () -> dao.getServerVersion(INTRUDER));
        assertEquals(RemotableException.class, denied.getClass());
        assertTrue(denied.getMessage().contains("(403)Forbidden"));
    }

    @Test
    void getAuthClientBindsTheConfiguredServer() throws Exception {
        DfxAuthClient client = dao.getAuthClient(USER);
        // The address comes from configuration rather than from the DMS address, and the client is
        // bound to the user's username.
        assertEquals("http://localhost:8090/das", client.getAddress());
        assertEquals("analyst", client.getUsername());
        // With an empty address, the factory's message reaches the caller unchanged inside a
        // RemotableException.
        assertEquals("No authentication server address", assertThrows(RemotableException.class, () -> dao.getAuthClient(USER, "")).getMessage());
    }

    @Test
    void rowReadersFollowTheirRules() throws Exception {
        // Column 0 is a timestamp, 1 an integer, 2 not a number, 3 an exponent, 4 to 7 boolean
        // forms, 8 a comma list, and 9 a date in another format.
        DataRow row = new DataRow(new String[]{"2023-01-05 14:30:00", "42", "abc", "1e3", "Y", "1", "TRUE", "yes", "a,,b,", "05/01/2023"}, 0);
        // With two arguments, the timestamp is read as UTC.
        assertEquals(Instant.parse("2023-01-05T14:30:00Z"), dao.getDateValue(row, 0).toInstant());
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
        try {
            // the local formatter takes the default zone when a thread first asks for it
            Date[] local = new Date[1];
            // A new thread makes the formatter be created after the zone change; read in
            // GMT+09:00, 14:30 is 05:30 UTC.
            Thread reader = new Thread(() -> local[0] = dao.getDateValue(row, 0, false));
            reader.start();
            reader.join();
            assertEquals(Instant.parse("2023-01-05T05:30:00Z"), local[0].toInstant());
        } finally {
            // The default zone is restored so that later tests read dates as before.
            TimeZone.setDefault(saved);
        }
        // A date in another format gives null, and so does index 10, which lies past the row's
        // last column.
        assertNull(dao.getDateValue(row, 9));
        assertNull(dao.getDateValue(row, 10));

        assertEquals(42, dao.getIntegerValue(row, 1));
        // Text that is not a number reads as 0 for the integer, long and double readers alike.
        assertEquals(0, dao.getIntegerValue(row, 2));
        assertEquals(42L, dao.getLongValue(row, 1));
        assertEquals(0L, dao.getLongValue(row, 2));
        // Exponent notation is accepted by the double reader: 1e3 gives 1000.0.
        assertEquals(1000.0, dao.getDoubleValue(row, 3));
        assertEquals(0.0, dao.getDoubleValue(row, 2));
        // Y, 1 and TRUE read as true, while yes reads as false.
        assertEquals(List.of(true, true, true, false), List.of(dao.getBooleanValue(row, 4), dao.getBooleanValue(row, 5), dao.getBooleanValue(row, 6), dao.getBooleanValue(row, 7)));
        // Splitting a,,b, keeps the empty middle item and drops the trailing empty one, giving
        // three items.
        assertArrayEquals(new String[]{"a", "", "b"}, dao.getStringArray(row, 8));
    }

    @Test
    void inputsAreBuiltForTheServer() {
        assertEquals("role", dao.USER_ROLES_DEF[0].getFieldName());
        // Each role becomes one row holding the role upper-cased, in the set's order.
        assertEquals(List.of("VIEWER", "EDITOR"), Arrays.stream(dao.getInputRolesForUser(USER)).map(row -> row.getValue(0)).toList());
        // The name is filled into {0} and the whole result is lower-cased: Run_{0}.ddf with Orders
        // gives run_orders.ddf.
        assertEquals("run_orders.ddf", dao.asJobNameFor("Run_{0}.ddf", "Orders"));
        assertEquals("Y", dao.asQualabexBoolean(true));
        assertEquals("N", dao.asQualabexBoolean(false));
    }

    @Test
    void callsAndAnswersAreDumpedAtDebugLevel() throws Exception {
        PrintStream standardError = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The DAO's log output is expected on System.err, so it is captured in a buffer and
        // restored in finally.
        System.setErr(new PrintStream(log, true));
        try {
            dao.runService(USER, "orders", FIELDS, ROWS);
            dao.getServerVersion(USER);
        } finally {
            System.setErr(standardError);
        }
        String dump = log.toString();
        assertTrue(dump.contains("DEBUG"));
        // The dump names the call and the service, the user's display name and uid, and each input
        // row with its index.
        assertTrue(dump.contains("runService running orders"));
        assertTrue(dump.contains("User: Ann Analyst (u-1)"));
        assertTrue(dump.contains("  DataRow[1]: [2, Grace]"));
        // Answers are dumped too: the service's status, and for the server version each
        // repository's fields, indented.
        assertTrue(dump.contains("Status: 0"));
        assertTrue(dump.contains("    type: in-memory"));
        assertTrue(dump.contains("    version: 1"));
    }
}
