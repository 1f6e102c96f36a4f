/*
 * Keeps the engine's web views in one frame layout, keyed by the engine's integer id. initialize
 * must run first. Until it does, and again after terminate, the callback is null, so openWebView
 * and closeWebView do nothing. Both pass their work to the callback's UI thread, where the id map
 * and the views are changed. Page-finished and page-error events go back to the native side as
 * calls queued on that same callback. Replacing the frame or terminating stops, detaches and
 * destroys the views held so far.
 */
package jp.ne.cytemex.ibispaintx.app.jni;

import android.util.SparseArray;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * Places the engine's web views over the canvas, inside the canvas frame. The end of a page load
 * and its failure go back to the engine.
 */
public class WebViewAdapter {
    public interface Callback extends RendererCallback {
    }

    private Callback callback = null;
    private FrameLayout viewFrameLayout = null;
    private final SparseArray<WebView> webViews = new SparseArray<WebView>();

    public WebViewAdapter() {
    }

    public void initialize(Callback callback) {
        this.callback = callback;
        try {
            this.initializeNative();
        } catch (NativeException e) {
            callback.catchNativeException(e);
        }
    }

    /**
     * A different frame, null included, destroys the current views because they are children of
     * the old frame. Passing the same frame keeps them.
     */
    public void setViewFrameLayout(FrameLayout viewFrameLayout) {
        if (this.viewFrameLayout != viewFrameLayout) {
            this.removeAll();
        }
        this.viewFrameLayout = viewFrameLayout;
    }

    /**
     * Views are removed before the native side is terminated. The callback is cleared last, so the
     * catch block can still report to it.
     */
    public void terminate() {
        this.removeAll();
        try {
            this.terminateNative();
        } catch (NativeException e) {
            this.callback.catchNativeException(e);
        }
        this.callback = null;
    }

    /**
     * Called by the engine: shows (or moves) the web view with the given id at the rectangle and
     * loads the URL in it.
     */
    public void openWebView(final int webViewId, final String url, final float x, final float y, final float width, final float height) {
        // The callback is read once into current. The page event handlers below keep that
        // instance, so their events are queued to the callback that opened the view.
        final Callback current = this.callback;
        if (current == null) {
            return;
        }
        current.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the UI thread when the post runs, because the frame can be replaced
                // or cleared between the engine's call and then.
                if (WebViewAdapter.this.viewFrameLayout == null) {
                    return;
                }
                WebView webView = WebViewAdapter.this.webViews.get(webViewId);
                // A known id reuses its view: only its placement changes and the new URL is loaded
                // into it.
                if (webView == null) {
                    webView = new WebView(WebViewAdapter.this.viewFrameLayout.getContext());
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, final String pageUrl) {
                            current.queueNativeCall(new RendererCallback.NativeCall() {
                                @Override
                                public void call() throws NativeException {
                                    onWebViewPageFinishedNative(webViewId, pageUrl);
                                }
                            });
                        }

                        @Override
                        public void onReceivedError(WebView view, int errorCode, final String description, final String failingUrl) {
                            current.queueNativeCall(new RendererCallback.NativeCall() {
                                @Override
                                public void call() throws NativeException {
                                    onWebViewPageFailedNative(webViewId, failingUrl, description);
                                }
                            });
                        }
                    });
                    WebViewAdapter.this.webViews.put(webViewId, webView);
                    WebViewAdapter.this.viewFrameLayout.addView(webView);
                }
                // Floats are truncated to whole pixels and placed from the frame's top-left
                // corner. For example, x 10.7 and width 300.9 give a left margin of 10 and a width
                // of 300.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) width, (int) height, Gravity.LEFT | Gravity.TOP);
                params.leftMargin = (int) x;
                params.topMargin = (int) y;
                webView.setLayoutParams(params);
                webView.loadUrl(url);
            }
        });
    }

    /**
     * Called by the engine.
     */
    public void closeWebView(final int webViewId) {
        final Callback current = this.callback;
        if (current == null) {
            return;
        }
        current.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = WebViewAdapter.this.webViews.get(webViewId);
                if (webView != null) {
                    // The entry is removed before the view is destroyed, so no later call finds a
                    // destroyed view under this id. An unknown id does nothing.
                    WebViewAdapter.this.webViews.remove(webViewId);
                    WebViewAdapter.this.removeView(webView);
                }
            }
        });
    }

    private void removeAll() {
        for (int i = 0; i < this.webViews.size(); i++) {
            this.removeView(this.webViews.valueAt(i));
        }
        this.webViews.clear();
    }

    private void removeView(WebView webView) {
        // Loading stops before the view leaves its parent and is destroyed. Only a FrameLayout
        // parent is detached from.
        webView.stopLoading();
        if (webView.getParent() instanceof FrameLayout) {
            ((FrameLayout) webView.getParent()).removeView(webView);
        }
        webView.destroy();
    }

    private native void initializeNative() throws NativeException;
    private native void terminateNative() throws NativeException;
    private native void onWebViewPageFinishedNative(int webViewId, String url) throws NativeException;
    private native void onWebViewPageFailedNative(int webViewId, String url, String description) throws NativeException;
}
