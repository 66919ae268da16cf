/*
 * Tests that PerformUploadUserLog sends the user logs not yet uploaded and marks them uploaded
 * only when the upload succeeds. Each test starts from two pending logs, runs the upload
 * synchronously through run(), then checks what arrived in received_logs.txt and what the DAO
 * still lists as pending.
 */
package hk.edu.garderio.aic.basic_dhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.nio.file.Files;

import hk.edu.garderio.aic.basic_dhs.Database.UserLogDAO;
import hk.edu.garderio.aic.basic_dhs.Object.UserLog;
import hk.edu.garderio.aic.basic_dhs.SupportClass.PerformUploadUserLog;

/**
 * The upload of the pending user logs.
 */
public class LogUploadTest extends AppTestBase {

    private UserLogDAO logs;

    @Before
    public void twoPendingLogs() {
        logs = new UserLogDAO(app);
        // Two logs with target ids 1 and 2 and different minutes, so the test can count two
        // received lines and find the second log's time.
        for (int target = 1; target <= 2; target++) {
            UserLog log = new UserLog();
            log.setUsername("\u5b78\u751f");
            log.setTargetid(target);
            log.setCategory((byte) 4);
            log.setLanguage(2);
            log.setLogDatetime("2026-12-17 09:0" + target + ":00");
            logs.insert(log);
        }
    }

    @Test
    public void pendingLogsArePostedAndMarkedUploadedOnYes() {
        new PerformUploadUserLog(logs.getNotYetUploadList(), logs).run();
        String received = standInFile("received_logs.txt");
        // One received line per posted log.
        assertEquals(2, received.split("\n").length);
        assertTrue(received.contains("2026-12-17 09:02:00"));
        assertTrue(received.contains("\u5b78\u751f"));
        assertTrue(logs.getNotYetUploadList().isEmpty());
        // getAll().get(1) is the second inserted log, and its uploaded flag must now be 1.
        assertEquals(1, logs.getAll().get(1).getUploaded());
    }

    @Test
    public void logsStayPendingWhenTheServerDoesNotSayYes() throws Exception {
        // A directory sits at the path of received_logs.txt, which is how this test keeps the
        // server from answering yes. Both logs must then stay pending.
        Files.createDirectory(STAND_IN.resolve("received_logs.txt"));
        new PerformUploadUserLog(logs.getNotYetUploadList(), logs).run();
        assertEquals(2, logs.getNotYetUploadList().size());
    }
}
