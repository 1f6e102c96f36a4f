/*
 * Checks that VectorFileFixLogReporter keeps a fix log as a file while the service cannot be
 * reached and sends it at the next application start. It also checks that a log file whose stored
 * length is negative is removed at that start. Calling the application's onCreate stands for the
 * next start. waitForSending joins the reporter's sendThread, when one exists, for at most 30
 * seconds.
 */
package jp.ne.cytemex.ibispaintx.app.dump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import standin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class VectorFileFixLogReporterTest {
    private static void waitForSending(VectorFileFixLogReporter reporter) throws InterruptedException {
        Thread thread = reporter.sendThread;
        // A null thread means no send was started, so there is nothing to wait for.
        if (thread != null) {
            thread.join(30000);
        }
    }

    @Test
    public void logIsKeptWhileTheServiceIsDownAndSentAtTheNextStart() throws Exception {
        VectorFileFixLogReporter reporter = VectorFileFixLogReporter.getInstance();
        reporter.report(10, "CODE:0x1001000100000000(fixed the layer table)");
        waitForSending(reporter);
        // With no service running the send fails, and exactly one log file stays in the folder.
        File[] logs = new File(ApplicationUtil.getVectorFileFixLogFolderPath()).listFiles();
        assertEquals(1, logs.length);

        ServiceStandIn service = ServiceStandIn.start(Files.createTempDirectory("service").toFile());
        try {
            RuntimeEnvironment.getApplication().onCreate();
            waitForSending(reporter);
            // Once the service accepts the log, the file is deleted and the posted form carries
            // the fix class, the log text and the app version.
            assertEquals(0, new File(ApplicationUtil.getVectorFileFixLogFolderPath()).listFiles().length);
            Map<String, String> sent = service.received("sendVectorFixLog.jsp").get(0);
            assertEquals("10", sent.get("fixClass"));
            assertEquals("CODE:0x1001000100000000(fixed the layer table)", sent.get("fixLog"));
            assertEquals(ApplicationUtil.getApplicationVersionNumberString(), sent.get("appliVersion"));
        } finally {
            service.stop();
        }
    }

    @Test
    public void aLogWithADamagedLengthIsDeletedAtTheNextStart() throws Exception {
        File folder = new File(ApplicationUtil.getVectorFileFixLogFolderPath());
        folder.mkdirs();
        File log = new File(folder, "vectorFileFixLog20000101000000.dat");
        // The file is written field by field: two UTF strings, a fix class of 10, and then -1 in
        // the length field, which is the damage the test name refers to.
        DataOutputStream out = new DataOutputStream(new FileOutputStream(log));
        out.writeUTF("1");
        out.writeUTF("1");
        out.writeInt(10);
        out.writeInt(-1);
        out.close();

        RuntimeEnvironment.getApplication().onCreate();
        waitForSending(VectorFileFixLogReporter.getInstance());
        assertFalse(log.exists());
    }
}
