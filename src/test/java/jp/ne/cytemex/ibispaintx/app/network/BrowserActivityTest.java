/*
 * Runs BrowserActivity the way other screens open it, with a URL extra. It checks page loading,
 * link routing, the menu, and downloading vector files from the service into the Collection. open
 * records every controller so that closeAndClear can end the screens and empty the local art list
 * after each test. Downloads run on other threads. download taps the service's
 * downloadVectorData.jsp link and waits for the dialog that ends the download, while waitFor polls
 * with the main looper idling. startService writes the sample .ipv files the service serves, given
 * as name and bytes pairs.
 */
package jp.ne.cytemex.ibispaintx.app.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.jni.ArtMetaInformation;
import jp.ne.cytemex.ibispaintx.app.jni.NativeInvoker;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.paintx.app.R;
import standin.ServiceStandIn;

/** The in-app browser as the screens open it: an intent with the extra URL. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * Holds every controller built by open, so each one can be paused, stopped and destroyed after
     * the test.
     */
    private final List<ActivityController<BrowserActivity>> opened = new ArrayList<>();

    private BrowserActivity open(String url) {
        Intent intent = new Intent().putExtra("URL", url);
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        opened.add(controller);
        idle();
        return controller.get();
    }

    /** The downloader and the settings store outlive a test: the screens leave it and the arts go. */
    @After
    public void closeAndClear() {
        for (ActivityController<BrowserActivity> controller : opened) {
            // Each screen is taken through pause, stop and destroy before the local art list is
            // emptied.
            controller.pause().stop().destroy();
        }
        SharedConfigurations.getInstance().setLocalArtInfoArray(new ArrayList<ArtInformation>());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs up to 1000 rounds of idling and 10 ms sleeps, about ten seconds, before the final
     * assertion fails.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(BrowserActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A service holding the given sample files (name, bytes, name, bytes ...). */
    private static ServiceStandIn startService(Object... samples) throws Exception {
        File data = Files.createTempDirectory("service").toFile();
        new File(data, "samples").mkdirs();
        // Arguments alternate between a name and a byte[], and each pair becomes
        // samples/<name>.ipv under the data folder. An odd count ends in an index error at
        // samples[i + 1].
        for (int i = 0; i < samples.length; i += 2) {
            Files.write(new File(data, "samples/" + samples[i] + ".ipv").toPath(), (byte[]) samples[i + 1]);
        }
        return ServiceStandIn.start(data);
    }

    /** Taps the service page's download link of the art and waits for the notice that ends it. */
    private static AlertDialog download(BrowserActivity activity, int artId) throws InterruptedException {
        // The last dialog is cleared first, so the dialog awaited below belongs to this download.
        ShadowAlertDialog.reset();
        WebView webView = (WebView) activity.findViewById(R.id.browser_web_view);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                ApplicationUtil.getServiceUrl() + "downloadVectorData.jsp?artID=" + artId));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void showsServicePageAndSendsOtherLinksOutside() {
        String page = ApplicationUtil.getServiceUrl() + "art/1";
        BrowserActivity activity = open(page);
        WebView webView = (WebView) activity.findViewById(R.id.browser_web_view);
        ShadowWebView shadowWebView = shadowOf(webView);
        assertEquals(page, shadowWebView.getLastLoadedUrl());
        // The page is requested with the app's custom header name and value.
        assertEquals(ApplicationUtil.getHttpRequestCustomHeaderValue(),
                shadowWebView.getLastAdditionalHttpHeaders().get(ApplicationUtil.getHttpRequestCustomHeaderName()));

        // Loading indicator, title and buttons follow the page.
        WebViewClient client = shadowWebView.getWebViewClient();
        // While a page loads, the indicator shows and reload is disabled. After onPageFinished the
        // indicator hides, the title follows the page, and back follows canGoBack.
        client.onPageStarted(webView, page, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.browser_loading_indicator).getVisibility());
        assertFalse(activity.findViewById(R.id.browser_reload_button).isEnabled());
        shadowWebView.setCanGoBack(true);
        client.onPageFinished(webView, page);
        shadowWebView.getWebChromeClient().onReceivedTitle(webView, "Art 1");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.browser_loading_indicator).getVisibility());
        assertEquals("Art 1", text(activity, R.id.browser_title_text_view));
        assertTrue(activity.findViewById(R.id.browser_back_button).isEnabled());
        assertTrue(activity.findViewById(R.id.browser_reload_button).isEnabled());

        // Service pages stay inside; mail, other hosts and media go to other apps.
        assertFalse(client.shouldOverrideUrlLoading(webView, ApplicationUtil.getServiceUrl() + "art/2"));
        // A false return lets the WebView load another service page. Each outside link returns
        // true and starts an intent: mailto as SENDTO, and another host as a VIEW of its URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:painter@example.com"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/page"));
        assertEquals("https://example.com/page", shadowOf(activity).getNextStartedActivity().getDataString());
        // Media leaves the app even on the service host: an .mp4 URL starts an intent typed
        // video/mp4.
        assertTrue(client.shouldOverrideUrlLoading(webView, ApplicationUtil.getServiceUrl() + "movie/1.mp4"));
        assertEquals("video/mp4", shadowOf(activity).getNextStartedActivity().getType());

        // A load error is shown with its description.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host lookup failed", page);
        // The error dialog's message includes the description passed to onReceivedError.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("host lookup failed"));

        // The menu's first item opens the page in the external browser.
        activity.onClickMenuButton(null);
        // The menu is a list dialog, and its first item starts a VIEW intent for the current page.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.browser_open_external), shadowOf(menu).getItems()[0].toString());
        shadowOf(menu).clickOnItem(0);
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(page, external.getDataString());
    }

    @Test
    public void downloadsVectorFileIntoCollection() throws Exception {
        // The service gets two samples: Flower with four bytes and Scratched with one.
        ServiceStandIn service = startService("Flower", new byte[] {1, 2, 3, 4}, "Scratched", new byte[] {5});
        try {
            BrowserActivity activity = open(ApplicationUtil.getServiceUrl() + "art/1");
            WebView webView = (WebView) activity.findViewById(R.id.browser_web_view);
            WebViewClient client = shadowOf(webView).getWebViewClient();

            // Completion is read from the status text, because by then the panel has closed and
            // the progress stands at 100.
            assertTrue(client.shouldOverrideUrlLoading(webView, ApplicationUtil.getServiceUrl() + "downloadVectorData.jsp?artID=1"));
            waitFor(() -> text(activity, R.id.browser_download_status_text_view).equals(activity.getString(R.string.download_complete_title)));
            assertFalse(activity.isDownloadPanelShown);
            assertEquals(100, activity.downloadProgress);

            // The download writes the file and its thumbnail to the Collection paths and adds the
            // art as the only local entry.
            File imported = new File(ApplicationUtil.getCollectionVectorFilePath("Flower"));
            assertTrue(imported.exists());
            assertTrue(new File(ApplicationUtil.getCollectionThumbnailPath("Flower")).exists());
            List<ArtInformation> collection = SharedConfigurations.getInstance().getLocalArtInfoArray();
            assertEquals(1, collection.size());
            assertEquals("Flower", collection.get(0).getArtName());
            assertEquals(activity.getString(R.string.download_complete_title),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

            // A missing art is reported.
            assertEquals(activity.getString(R.string.download_error_title), shadowOf(download(activity, 99)).getTitle().toString());
            // An art id the service has no file for ends in the error dialog, and the cancel
            // button is disabled afterwards.
            assertFalse(activity.downloadCancelButton.isEnabled());

            // A damaged (empty) file is reported and not imported.
            Files.write(service.getArtFile(ApplicationUtil.getServiceUrl() + "art/2").toPath(), new byte[0]);
            // The file served for art/2 was emptied just above, so the message ends with the
            // damaged-file text and Scratched never reaches the Collection.
            assertTrue(shadowOf(download(activity, 2)).getMessage().toString()
                    .endsWith(StringResource.getInstance().getText("Download_Error_File_Damaged")));
            assertFalse(new File(ApplicationUtil.getCollectionVectorFilePath("Scratched")).exists());
        } finally {
            service.stop();
        }
    }

    @Test
    public void cancelsDownloadFromProgressPanel() throws Exception {
        ServiceStandIn service = startService("Flower", new byte[] {1, 2, 3, 4});
        try {
            BrowserActivity activity = open(ApplicationUtil.getServiceUrl() + "art/1");
            WebView webView = (WebView) activity.findViewById(R.id.browser_web_view);
            // The service answers no request while the test holds it, so the download is still running.
            synchronized (service) {
                // Cancel is pressed before the lock is released, so it always lands while the
                // download is still in progress.
                shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                        ApplicationUtil.getServiceUrl() + "downloadVectorData.jsp?artID=1");
                waitFor(() -> activity.downloadCancelButton.isEnabled());
                assertTrue(activity.isDownloadPanelShown);
                activity.downloadCancelButton.performClick();
            }
            // After cancelling, the panel closes with no dialog, nothing is written to the
            // Collection, and the local art list stays empty.
            waitFor(() -> !activity.isDownloadPanelShown);
            assertFalse(activity.downloadCancelButton.isEnabled());
            assertFalse(new File(ApplicationUtil.getCollectionVectorFilePath("Flower")).exists());
            assertTrue(SharedConfigurations.getInstance().getLocalArtInfoArray().isEmpty());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            service.stop();
        }
    }

    /** Sets the edit date that the engine reads from the art file. */
    private static void setLastEditDate(File file, Date date) throws Exception {
        // Opens the file through the native engine, rewrites its meta information with the new
        // last edit date, and closes the handle.
        NativeInvoker invoker = NativeInvoker.getInvoker();
        int handle = invoker.openPaintVectorFile(file.getPath(), null, false);
        ArtMetaInformation meta = invoker.readArtMetaInformationFromPaintVectorFile(handle);
        meta.setLastEditDate(date);
        invoker.writeArtMetaInformationToPaintVectorFile(handle, meta);
        invoker.closePaintVectorFile(handle);
    }

    @Test
    public void sameArtKeepsNewerFile() throws Exception {
        // A one-byte file already sits at Flower's Collection path while the service serves a
        // two-byte Flower, so the final bytes show which copy won.
        File kept = new File(ApplicationUtil.getCollectionVectorFilePath("Flower"));
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), new byte[] {1});
        ServiceStandIn service = startService("Flower", new byte[] {2, 2});
        try {
            BrowserActivity activity = open(ApplicationUtil.getServiceUrl() + "art/1");
            String complete = activity.getString(R.string.download_complete_title);

            // The copy in Collection was edited after the download: it stays.
            setLastEditDate(kept, new Date(Long.MAX_VALUE));
            // With the latest possible edit date the local copy counts as newer: the download
            // still reports complete, but the file keeps {1}.
            assertEquals(complete, shadowOf(download(activity, 1)).getTitle().toString());
            assertArrayEquals(new byte[] {1}, Files.readAllBytes(kept.toPath()));

            // An older copy is replaced by the download.
            setLastEditDate(kept, new Date(0));
            // With the epoch as its edit date the local copy is older, so the downloaded {2, 2}
            // replaces it.
            assertEquals(complete, shadowOf(download(activity, 1)).getTitle().toString());
            assertArrayEquals(new byte[] {2, 2}, Files.readAllBytes(kept.toPath()));
        } finally {
            service.stop();
        }
    }
}
