package com.qualabex.example;

import com.qualabex.common.server.dao.AbstractDAO;
import com.qualabex.common.spring.LogInjector;
import com.qualabex.das.client.DfxAuthClient;
import com.qualabex.services.session.spi.model.User;
import com.qualabex.soap.DMSStandInServer;
import com.qualabex.xsd.archserver.DataRow;
import com.qualabex.xsd.archserver.FieldDefinition;
import com.qualabex.xsd.archserver.FieldType;
import com.qualabex.xsd.archserver.GetArchitectServiceResponseType;
import com.qualabex.xsd.archserver.GetRunArchitectJobResponseType;
import com.qualabex.xsd.archserver.ObjectType;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The library's example: a DAO created as a Spring bean, its logger injected by LogInjector, that
 * runs the jobs of AbstractDAO against the stand-in DMS server.
 */
public class ExampleDAO extends AbstractDAO {
    private final String dmsAddress;

    /**
     * Spring calls this with the address passed to registerBean in main, and getDMSAddress answers
     * it unchanged.
     */
    public ExampleDAO(String dmsAddress) {
        this.dmsAddress = dmsAddress;
    }

    @Override
    protected String getDMSAddress() {
        return dmsAddress;
    }

    public static void main(String[] args) throws Exception {
        // Port 0 lets the system choose a free port, and only the user in this map is accepted;
        // any other credentials get a 403.
        DMSStandInServer server = new DMSStandInServer(0, Map.of("analyst", "secret"));
        server.start();
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            context.registerBean(LogInjector.class);
            context.registerBean(ExampleDAO.class, server.getAddress());
            // refresh creates the DAO, and LogInjector, registered first, sets the DAO's @Log
            // fields before it is used.
            context.refresh();
            // The username and password must match the server's map; the display name, uid and
            // roles are only identity data.
            context.getBean(ExampleDAO.class).run(new User("analyst", "secret", "Ann Analyst", "u-1", Set.of("viewer")));
        } finally {
            server.stop();
        }
    }

    private void run(User user) throws Exception {
        System.out.println("isAlive: " + isAlive(user).message);
        System.out.println("postObject: " + postObject(user, "customers", ObjectType.REAL_TIME_SERVICE, "list customers".getBytes(StandardCharsets.UTF_8)));
        System.out.println("postObject: " + postObject(user, "nightly_load", ObjectType.DATA_JOB, "load orders".getBytes(StandardCharsets.UTF_8)));

        FieldDefinition[] fields = {new FieldDefinition("id", FieldType.STRING, 8), new FieldDefinition("name", FieldType.STRING, 32)};
        DataRow[] rows = {new DataRow(new String[]{"1", "Ada"}, 0), new DataRow(new String[]{"2", "Grace"}, 0)};
        GetArchitectServiceResponseType answer = runService(user, "customers", fields, rows);
        // getFieldMap keys each column position by the upper-cased field name, so the fields id
        // and name are looked up as ID and NAME.
        Map<String, Integer> columns = getFieldMap(answer.getFieldDefinitions());
        for (DataRow row : answer.getDataRows()) {
            System.out.println("runService row: id=" + getStringValue(row, columns.get("ID")) + " name=" + getStringValue(row, columns.get("NAME")));
        }

        GetRunArchitectJobResponseType job = runDataJob(user, "nightly_load", Map.of("REGION", "EU"));
        System.out.println("runDataJob: job " + job.getJobId() + ", log file " + job.getLogFile());
        // The job id returned by runDataJob is the key for both the status call and the log call.
        System.out.println("getJobStatus: " + getJobStatus(user, job.getJobId()).getStatus());
        System.out.println("getJobLog: " + getJobLog(user, job.getJobId()));
        System.out.println("getServerVersion: " + getServerVersion(user));
        DfxAuthClient authClient = getAuthClient(user);
        System.out.println("getAuthClient: " + authClient.getAddress() + " for " + authClient.getUsername());
    }
}
