/*
 * Checks the shared Downloader singleton end to end against a local service that ServiceStandIn
 * serves from a temporary data folder. The three cases are a buffer download, a file download
 * named from the response, and a download that fails. Each task gets its own Recorder, which the
 * engine fills through its listener callbacks, and waitFor polls that recorder until a terminal
 * event arrives. The service is stopped in a finally block, so a failed assertion does not leave
 * it running for later tests.
 */
package jp.ne.cytemex.ibispaintx.app.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import standin.ServiceStandIn;

/** The download engine against the service stand-in, as the ranking thumbnails and the vector-file downloads use it. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    /** Records the callbacks, in order, as "name:value". */
    static class Recorder implements DownloadListener {
        /**
         * Each entry is a callback name and its value joined by a colon, so the order of callbacks
         * can be checked with plain string equality. onProgress records nothing, so list indexes
         * count only start, name and terminal events.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Holds the bytes passed to onDataComplete, so the buffer case can compare them with the
         * served file.
         */
        byte[] data;

        synchronized boolean done() {
            // A task counts as done only once its latest event is one of the four terminal kinds.
            // Start and name events keep the wait going, and an empty list is not done.
            return !events.isEmpty() && events.get(events.size() - 1).matches("(data|success|failure|cancel):.*");
        }

        @Override public synchronized void onStart(int taskId) { events.add("start:" + taskId); }
        @Override public void onProgress(int taskId, long receivedBytes, long totalBytes) { }
        @Override public synchronized void onFileComplete(int taskId, String path) { events.add("success:" + path); }
        @Override public synchronized void onDataComplete(int taskId, byte[] data) { this.data = data; events.add("data:" + data.length); }
        @Override public synchronized void onCancel(int taskId) { events.add("cancel:" + taskId); }
        @Override public synchronized void onFileNameDecided(int taskId, String fileName) { events.add("name:" + fileName); }
        @Override public synchronized void onFailure(int taskId, String reason) { events.add("failure:" + reason); }
    }

    private static void waitFor(Recorder recorder) throws InterruptedException {
        // Polls up to 1000 times with 10 ms sleeps, about ten seconds in all. On timeout the
        // assertion message is the recorded event list, which shows how far the task got.
        for (int i = 0; i < 1000 && !recorder.done(); i++) {
            Thread.sleep(10);
        }
        assertTrue(recorder.events.toString(), recorder.done());
    }

    @Test
    public void downloadsBuffersAndFiles() throws Exception {
        // The temporary folder is the service's data root, and the served vector file sits at
        // samples/Tree.ipv under it.
        File data = Files.createTempDirectory("service").toFile();
        new File(data, "samples").mkdirs();
        byte[] art = {9, 8, 7, 6, 5};
        Files.write(new File(data, "samples/Tree.ipv").toPath(), art);
        ServiceStandIn service = ServiceStandIn.start(data);
        try {
            CookieManager.getInstance().setCookie(ApplicationUtil.getServiceUrl(), "session=abc");
            Downloader downloader = Downloader.getInstance();

            Recorder buffer = new Recorder();
            // The id returned by enqueueBufferDownload goes straight to startTask. The bytes
            // arrive later through onDataComplete, not as a return value.
            downloader.startTask(downloader.enqueueBufferDownload(new URI(ApplicationUtil.getServiceUrl() + "downloadVectorData.jsp?artID=1"), buffer));
            waitFor(buffer);
            assertArrayEquals(art, buffer.data);

            // The file is named from Content-Disposition and reported once it is in place.
            File folder = Files.createTempDirectory("download").toFile();
            Recorder file = new Recorder();
            downloader.startTask(downloader.enqueueFileDownload(new URI(ApplicationUtil.getServiceUrl() + "downloadVectorData.jsp?artID=1"), folder.getPath(), file));
            waitFor(file);
            File saved = new File(folder, "Tree.ipv");
            // Index 1 comes right after the start event at index 0, because progress callbacks are
            // not recorded.
            assertEquals("name:Tree.ipv", file.events.get(1));
            // The success event carries the full path the engine wrote to, which must be the
            // decided name inside the given folder.
            assertEquals("success:" + saved.getPath(), file.events.get(2));
            assertArrayEquals(art, Files.readAllBytes(saved.toPath()));

            // A missing page fails and leaves no file.
            Recorder missing = new Recorder();
            // Relies on the service answering artID 99 with a failure rather than with data.
            downloader.startTask(downloader.enqueueFileDownload(new URI(ApplicationUtil.getServiceUrl() + "downloadVectorData.jsp?artID=99"), folder.getPath(), missing));
            waitFor(missing);
            assertTrue(missing.events.get(missing.events.size() - 1).startsWith("failure:"));
            // The folder still holds only Tree.ipv from the previous download, so the failed task
            // left no file of its own.
            assertEquals(1, folder.list().length);
        } finally {
            service.stop();
        }
    }
}
