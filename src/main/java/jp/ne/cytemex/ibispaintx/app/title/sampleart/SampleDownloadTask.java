/*
 * Runs PreinstallArtFetcher in the background, then on the UI thread either starts one vector-file
 * download per returned URL or shows an error dialog. It tracks the started URLs in pendingUrls,
 * and the listener callbacks remove each URL as it finishes. When the last URL in the set
 * completes with a success, it sets and saves the sample-download flag in SharedConfigurations.
 * The fetcher is created in onPreExecute and set back to null after a result or a cancel.
 */
package jp.ne.cytemex.ibispaintx.app.title.sampleart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.ne.cytemex.ibispaintx.app.IbisPaintApplication;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.network.VectorFileDownloadListener;
import jp.ne.cytemex.ibispaintx.app.network.VectorFileDownloader;
import jp.ne.cytemex.ibispaintx.app.tutorial.TutorialActivity;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.paintx.app.R;

/**
 * Fetches the preinstall art list, then starts one vector-file download per URL. It registers
 * itself as the vector file download listener so it can count the downloads still outstanding.
 */
public class SampleDownloadTask extends AsyncTask<Void, Void, Boolean> implements VectorFileDownloadListener {
    private Context context;
    private PreinstallArtFetcher fetcher;
    /**
     * Holds the URLs started and not yet reported. Because it is a set, duplicate URLs in the list
     * collapse to one entry, even though each duplicate is still passed to the downloader.
     */
    private Set<String> pendingUrls;

    public SampleDownloadTask(Context context) {
        this.context = context;
        this.fetcher = null;
        this.pendingUrls = new HashSet<>();
    }

    @Override
    protected void onPreExecute() {
        // Created on the UI thread before doInBackground runs; fetchArts depends on it not being
        // null.
        this.fetcher = new PreinstallArtFetcher();
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        return fetchArts(args);
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        handleResult(result);
    }

    @Override
    protected void onCancelled(final Boolean result) {
        handleCancel(result);
    }

    protected Boolean fetchArts(Void... args) {
        return this.fetcher.fetch();
    }

    protected void handleResult(final Boolean result) {
        if(result) {
            final List<String> downloadUrls = this.fetcher.getDownloadUrls();
            // With an empty list, no listener is registered, no download starts and the flag is
            // not set.
            if(downloadUrls.size() > 0) {
                final VectorFileDownloader downloader = VectorFileDownloader.getInstance();
                // The listener is registered before the first downloadVectorFile call, so
                // callbacks for that URL reach this task.
                downloader.addListener(this);

                for(String url : downloadUrls) {
                    DebugLog.debug("SampleArtDownloader", "Start Download URL:" + url);
                    this.pendingUrls.add(url);
                    downloader.downloadVectorFile(url);
                }
            }
        } else {
            final IbisPaintApplication app = (IbisPaintApplication) this.context.getApplicationContext();
            final Activity activity = app.getCurrentActivity();

            // No dialog appears when there is no current activity or when it is the tutorial.
            if(activity == null || activity instanceof TutorialActivity) {
                return;
            }
            DebugLog.error("SampleArtDownloader", "Fetch failed.");
            DebugLog.error("SampleArtDownloader", " StatusCode:" + this.fetcher.getResultCode());
            DebugLog.error("SampleArtDownloader", " ErrorMessage:" + this.fetcher.getErrorMessage());
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(StringResource.getInstance().getText("Error"));
            final String message = this.context.getString(R.string.download_sample_error);
            String detail = this.fetcher.getErrorMessage();
            // When the fetcher gives no error message, the dialog shows the "unknown" string.
            detail = detail == null ? this.context.getString(R.string.unknown) : detail;
            // The detail text replaces every ###DETAIL### in the message.
            builder.setMessage(message.replace("###DETAIL###", detail));
            builder.setNeutralButton(R.string.ok, new SampleDialogClickListener(SampleDownloadTask.this));
            builder.show();
        }

        this.fetcher = null;
    }

    protected void handleCancel(final Boolean result) {
        this.fetcher = null;
    }

    //region VectorFileDownloadListener
    @Override
    public void onDownloadFileNameDecided(String url, String title) {}
    @Override
    public void onDownloadProgress(String url, String title, long downloadedSize, long entireSize) {}
    @Override
    public boolean onDownloadSuccess(String url, String localPath) {
        boolean result = false;
        // Callbacks for URLs this task did not start are ignored; true is returned only by the
        // callback that empties the set.
        if(this.pendingUrls.contains(url)) {
            this.pendingUrls.remove(url);
            DebugLog.debug("SampleArtDownloader", "Downloading success:" + url);

            if(this.pendingUrls.isEmpty()) {
                DebugLog.debug("SampleArtDownloader", "All preinstall arts are downloaded.");
                // The flag is written only when the callback that empties the set is a success.
                // With URLs a and b, a failure of a followed by a success of b sets it, while the
                // reverse order does not.
                SharedConfigurations sharedConfigurations = SharedConfigurations.migrateConfigurations();
                sharedConfigurations.setSuccessDownloadSample(true);
                sharedConfigurations.save();
                result = true;
            }
        }

        return result;
    }
    @Override
    public boolean onDownloadCancel(String url) {
        boolean result = false;
        // The same bookkeeping as for a success, but emptying the set here never writes the flag.
        if(this.pendingUrls.contains(url)) {
            this.pendingUrls.remove(url);
            DebugLog.warn("SampleArtDownloader", "Downloading cancel:" + url);

            if(this.pendingUrls.isEmpty()) {
                DebugLog.debug("SampleArtDownloader", "All processes finished.");
                result = true;
            }
        }

        return result;
    }
    @Override
    public boolean onDownloadFailure(String url, String error) {
        boolean result = false;
        // The same bookkeeping as for a cancel; the error is only logged.
        if(this.pendingUrls.contains(url)) {
            this.pendingUrls.remove(url);
            DebugLog.error("SampleArtDownloader", "Downloading fail:" + url + " error:" + error);

            if(this.pendingUrls.isEmpty()) {
                DebugLog.debug("SampleArtDownloader", "All processes finished.");
                result = true;
            }
        }

        return result;
    }
    @Override
    public void onDownloadStart(String url) {}
    //endregion VectorFileDownloadListener
}
