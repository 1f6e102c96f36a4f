/*
 * Shows a login page in a web view and reports its events through a LoginListener. The reporting
 * goes through a LoginWebViewClient that reads the listener and wait indicator fields directly.
 * The views are created in onCreate, which the first show triggers, and show then loads the URL
 * set earlier with the app's custom request header. Dismissing or cancelling stops any load in
 * progress. The window is sized to the requested size clamped to resource maximums.
 */
package jp.ne.cytemex.ibispaintx.app.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.paintx.app.R;

/**
 * Dialog showing a login page in a web view.
 */
public class WebViewLoginDialog extends Dialog
{
    private int requestedWidth;
    private int requestedHeight;
    
    /**
     * Package-visible, together with waitIndicatorContainer, for the web view client; it may be
     * null, which that client checks.
     */
    LoginListener listener;
    private WebView webView;
    LinearLayout waitIndicatorContainer;
    private String url;

    public WebViewLoginDialog(Context context) {
        super(context, R.style.AppNoTitleBarDialogTheme);
        listener = null;
        webView = null;
        waitIndicatorContainer = null;
        url = null;
        requestedWidth = 0;
        requestedHeight = 0;
        // Touches outside the dialog do not cancel it, so a stray tap cannot end a login in
        // progress.
        setCanceledOnTouchOutside(false);
    }
    
    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

     public void setUrl(String url) {
         this.url = url;
     }
     /**
      * Loads the login page with the application's custom request header.
      */
      public void loadLoginPage() {
          // Needs webView, so this works only after onCreate; show calls it right after super.show
          // for that reason.
          Map<String, String> extraHeaders = new HashMap<String, String>();
          extraHeaders.put(ApplicationUtil.getHttpRequestCustomHeaderName(),
              ApplicationUtil.getHttpRequestCustomHeaderValue());
          webView.loadUrl(url, extraHeaders);
      }

      public void stopLoading() {
          webView.stopLoading();
      }

      public void setWebViewVisible(boolean visible) {
          // INVISIBLE rather than GONE keeps the web view's layout space while it is hidden.
          final int visibility = visible ? View.VISIBLE : View.INVISIBLE;
          webView.setVisibility(visibility);
      }

      public String getPageTitle() {
          return webView.getTitle();
      }

      @SuppressLint("SetJavaScriptEnabled")
      @Override
      protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          requestWindowFeature(Window.FEATURE_NO_TITLE);
          setContentView(R.layout.dialog_web_view_login);
          Resources res = getContext().getResources();
          
          webView = (WebView)findViewById(R.id.web_view_login_web_view);
          webView.setWebViewClient(new LoginWebViewClient(this));
          webView.setBackgroundColor(res.getColor(android.R.color.background_light));
          
          WebSettings settings = webView.getSettings();
          // Script is allowed for the login pages, while saving passwords and form data is turned
          // off so the web view does not store entered credentials.
          settings.setJavaScriptEnabled(true);
          
          settings.setSavePassword(false);
          settings.setSaveFormData(false);
          
          waitIndicatorContainer = (LinearLayout)findViewById(R.id.web_view_login_wait_indicator_container);
          
          applyWindowSize();
          
        Window window=getWindow();
        window.setGravity(Gravity.CENTER);
      }
      /*
       * Sizes the window to the requested size, limited by the maximum dimensions.
       */
      private void applyWindowSize()
      {
          Resources res = getContext().getResources();
          final int MAX_WIDTH = res.getDimensionPixelSize(R.dimen.login_web_view_max_width);
          final int MAX_HEIGHT = res.getDimensionPixelSize(R.dimen.login_web_view_max_height);
          // Before setSize both requested values are 0, so the minimum yields a 0 by 0 layout.
          // Example: a requested 1000 with a maximum of 800 gives 800.
          int width = Math.min(MAX_WIDTH, requestedWidth);
          int height = Math.min(MAX_HEIGHT, requestedHeight);
          
          getWindow().setLayout(width, height);        
      }

      
      @Override
      protected void onStart() {
          super.onStart();
      }
      
      @Override
      protected void onStop() {
          super.onStop();
      }
      
      @Override
      public void show() {
          // Order matters: super.show runs onCreate on the first show, which creates webView
          // before the page is loaded.
          super.show();
          loadLoginPage();
      }
      
      @Override
      public void dismiss() {
          super.dismiss();
          // Ends any load still in progress once the dialog is closed.
          stopLoading();
      }
      
      @Override
      public void cancel() {
          super.cancel();
          stopLoading();
      }
      
      public void setSize(int width,int height)
      {
              // Only a changed size is reapplied; repeating the same width and height does
              // nothing.
              if ((requestedWidth != width)||(requestedHeight != height)) {
                  requestedWidth = width;
                  requestedHeight = height;
                  applyWindowSize();
              }
      }

}
