package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Plain stand-in for a piece of the Adfurikun ad SDK, an ad service that can't be had here: a web view showing an ad page, reporting its load progress. */
class AdWebView extends WebView {
    private ProgressCallback progressCallback;

    AdWebView(Context context, WebViewClient listener) {
        super(context);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (progressCallback != null) {
                    progressCallback.onStart();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressCallback != null) {
                    progressCallback.onFinish();
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progressCallback != null) {
                    progressCallback.onProgress(progress);
                }
            }
        });
    }

    void setProgressCallback(ProgressCallback callback) {
        this.progressCallback = callback;
    }
}
