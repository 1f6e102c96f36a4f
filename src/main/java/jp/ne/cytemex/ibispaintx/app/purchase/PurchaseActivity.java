/*
 * Shows the purchase page for one paid item in a WebView, writes that item's price into the page,
 * and runs the purchase and restore flows with a wait indicator and result dialogs. onCreate reads
 * the item code from the launching intent, sets up billing through PurchaseManager, and loads a
 * page URL built from the item identifier, app type and language; lifecycle events are forwarded
 * to the manager. Scripts run in the page through evaluateScript, and their results return through
 * JavascriptResultCallback or, before Android 4.4, through alerts parsed by
 * PurchaseWebChromeClient; both paths end in handlePurchaseUrl. The manager reports outcomes
 * through the PurchaseListener methods, and while a purchase or restore is running, the dispatch
 * overrides swallow all input.
 */
package jp.ne.cytemex.ibispaintx.app.purchase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.network.VectorFileDownloader;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.StringUtil;
import jp.ne.paintx.app.R;

public class PurchaseActivity extends Activity implements PurchaseListener {
    private TextView titleTextView = null;
    private WebView webView = null;
    FrameLayout webWaitIndicatorContainer = null;
    private LinearLayout waitIndicatorContainer = null;
    private LinearLayout connectionErrorFrame = null;
    private TextView connectionErrorDescriptionTextView = null;
    private Button reloadButton = null;

    /**
     * Created with this activity when the instance is constructed, before onCreate. onCreate
     * attaches it and sets up billing, and onDestroy disposes billing and detaches it.
     */
    PurchaseManager purchaseManager = new PurchaseManager(this);

    /**
     * Read by finish, which stops a page load that is still in progress before closing.
     */
    boolean webLoading = false;
    /**
     * Set by loadPaymentPage from the network check. While it is true, updateTitle shows an
     * offline title and page titles reported by the WebView are ignored.
     */
    boolean connectionOffline = false;
    /**
     * Starts true, which lets events through. showWaitIndicator sets it false, which makes every
     * dispatch override consume events; hideWaitIndicator sets it back to true.
     */
    private boolean inputBlocked = true;
    /**
     * Set from the launching intent and replaced by handlePurchaseUrl when the page reports a
     * payment URL. The per-item purchase and information callbacks ignore reports for any other
     * item.
     */
    private PaymentItem paymentItem = PaymentItem.NONE;

    /**
     * Null until PurchaseWebChromeClient reports a page title; until then, updateTitle shows the
     * loading text.
     */
    String pageTitle = null;
    /**
     * Holds the price text or an error message for the page; null means the price is still being
     * fetched.
     */
    private String itemPrice = null;

    /**
     * Counts restored REMOVE_ADVERTISEMENTS items during one restore. It is reset when a restore
     * starts and when it finishes, fails or is cancelled.
     */
    private int restoredItemCount = 0;

    /**
     * Billing is set up and the stored purchase state loaded before the views are looked up. The
     * WebView gets JavaScript on, and zoom, saved passwords and saved form data off. A missing or
     * unknown item code yields NONE, and the activity closes. RESTORE and DEFAULT keep it open,
     * but loadPaymentPage ignores them, so the title stays on the loading text.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Crashlytics.log("PurchaseActivity.onCreate");

        ApplicationUtil.onActivityCreate(this, savedInstanceState);

        setContentView(R.layout.activity_purchase);

        // Set up In-app Billing
        this.purchaseManager.attachActivity(this);
        // savedInstanceState is null on a fresh start and holds the saved bundle after recreation.
        this.purchaseManager.setUpBilling(savedInstanceState);

        this.purchaseManager.loadPurchaseState();

        this.titleTextView = (TextView) findViewById(R.id.purchase_title_text_view);
        this.webView = (WebView) findViewById(R.id.purchase_web_view);

        this.webView.setWebViewClient(new PurchaseWebViewClient(this));
        this.webView.setWebChromeClient(new PurchaseWebChromeClient(this));

        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(false);

        this.webWaitIndicatorContainer = (FrameLayout) this.findViewById(R.id.purchase_web_wait_indicator_container);
        this.waitIndicatorContainer = (LinearLayout) findViewById(R.id.purchase_wait_indicator_container);
        this.connectionErrorFrame = (LinearLayout) this.findViewById(R.id.purchase_connection_error_frame);
        this.connectionErrorDescriptionTextView = (TextView) this.findViewById(R.id.purchase_connection_error_description_text_view);
        this.reloadButton = (Button) this.findViewById(R.id.purchase_reload_button);

        Intent intent = this.getIntent();
        // getIntExtra falls back to NONE's code 0 when the extra is absent, and fromCode turns any
        // unknown code into NONE, so both cases end in finish below.
        this.paymentItem = PaymentItem.fromCode(intent.getIntExtra("PAYMENT_ITEM", PaymentItem.NONE.getCode()));

        if (this.paymentItem == PaymentItem.NONE) {
            this.finish();
        } else {
            this.loadPaymentPage(this.paymentItem);
            this.updateTitle();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        Crashlytics.log("PurchaseActivity.onStart");

        this.purchaseManager.onStartPurchase();
    }

    /**
     * onRestart runs only when the activity returns from the stopped state, before onStart. The
     * manager is told to resume here, while onResume asks it to refresh purchases.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        Crashlytics.log("PurchaseActivity.onRestart");

        this.purchaseManager.onResumePurchase();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Crashlytics.log("PurchaseActivity.onResume");

        this.purchaseManager.refreshPurchases();
    }

    @Override
    protected void onPause() {
        super.onPause();

        Crashlytics.log("PurchaseActivity.onPause");

        this.purchaseManager.onPausePurchase();
    }

    @Override
    protected void onStop() {
        super.onStop();

        Crashlytics.log("PurchaseActivity.onStop");

        this.purchaseManager.onStopPurchase();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Crashlytics.log("PurchaseActivity.onDestroy");

        this.purchaseManager.disposeBilling();
        this.purchaseManager.detachActivity(this);
        this.webView.stopLoading();
        // The WebView client is cleared after stopLoading and before destroy, so late page-load
        // events do not reach PurchaseWebViewClient during teardown.
        this.webView.setWebViewClient(null);
        this.webView.destroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Crashlytics.log("PurchaseActivity.onRestoreInstanceState");

        ApplicationUtil.onActivityRestoreInstanceState(this, savedInstanceState);

        this.purchaseManager.onCreateState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Crashlytics.log("PurchaseActivity.onSaveInstanceState");

        ApplicationUtil.onActivitySaveInstanceState(this, outState);

        this.purchaseManager.onSaveState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The manager gets the first chance at each result; only results it does not claim go to
        // the default handling.
        boolean handled = this.purchaseManager.handleActivityResult(requestCode, resultCode, data);
        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Logs only the running-process levels below TRIM_MEMORY_UI_HIDDEN: RUNNING_MODERATE,
        // RUNNING_LOW and RUNNING_CRITICAL.
        if (level < TRIM_MEMORY_UI_HIDDEN) {
            Crashlytics.log("PurchaseActivity.onTrimMemory: " + level);
        }
    }

    /**
     * While inputBlocked is false (a purchase or restore in progress), this and the five dispatch
     * overrides below return true without calling super, so the event is swallowed; otherwise the
     * event is dispatched normally.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        return !this.inputBlocked ? true : super.dispatchGenericMotionEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return !this.inputBlocked ? true : super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return !this.inputBlocked ? true : super.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return !this.inputBlocked ? true : super.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return !this.inputBlocked ? true : super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        return !this.inputBlocked ? true : super.dispatchTrackballEvent(ev);
    }

    /**
     * Null, NONE, DEFAULT and RESTORE leave the WebView as it is; only real items load a page.
     */
    private void loadPaymentPage(PaymentItem item) {
        if (item == null || item == PaymentItem.NONE || item == PaymentItem.DEFAULT || item == PaymentItem.RESTORE) {
            return;
        }

        // Offline, the state is recorded for updateTitle and the error frame replaces the page;
        // the reload button calls this method again.
        if (!ApplicationUtil.isNetworkConnected()) {
            this.connectionOffline = true;
            this.showConnectionError(this.getString(R.string.Browser_Error_Connection_Offline));
        } else {
            // The offline flag is cleared here, but the error frame stays visible until
            // showWebView is called.
            this.connectionOffline = false;

            String type = this.purchaseManager.getItemIdentifier(item);
            String charset = ApplicationUtil.getServiceCharacterSet();
            // The placeholders are filled one at a time. The item identifier is URL-encoded with
            // the service charset, the app type and language use StringUtil's default encoding,
            // and the base URL goes in unencoded.
            String url = "###BASE_URL###purchase.jsp?type=###TYPE###&apptype=###APP_TYPE###&lang=###LANG###";
            url = url.replace("###BASE_URL###", ApplicationUtil.getServiceUrl());
            url = url.replace("###TYPE###", StringUtil.encodeUrl(type, charset));
            url = url.replace("###APP_TYPE###", StringUtil.encodeUrl(String.valueOf(ApplicationUtil.getApplicationType())));
            url = url.replace("###LANG###", StringUtil.encodeUrl(ApplicationUtil.getLanguage()));

            DebugLog.debug("Purchase", "loading URL:" + url);

            Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
            // The page request carries one extra HTTP header whose name and value come from
            // ApplicationUtil.
            additionalHttpHeaders.put(ApplicationUtil.getHttpRequestCustomHeaderName(), ApplicationUtil.getHttpRequestCustomHeaderValue());

            this.webView.loadUrl(url, additionalHttpHeaders);
        }
    }

    /**
     * The title is refreshed too, because it depends on connectionOffline.
     */
    void showConnectionError(String message) {
        this.webView.setVisibility(View.GONE);
        this.connectionErrorFrame.setVisibility(View.VISIBLE);
        this.connectionErrorDescriptionTextView.setText(message);

        this.updateTitle();
    }

    /**
     * Does not reset connectionOffline; only loadPaymentPage changes that flag.
     */
    final void showWebView() {
        this.webView.setVisibility(View.VISIBLE);
        this.connectionErrorFrame.setVisibility(View.GONE);

        this.updateTitle();
    }

    public void onClickDoneButton(View view) {
        this.finish();
    }

    /**
     * Ends the wait state: with inputBlocked true, the dispatch overrides pass events on again.
     */
    private void hideWaitIndicator() {
        this.inputBlocked = true;
        this.waitIndicatorContainer.setVisibility(View.GONE);
    }

    /**
     * Starts the wait state: with inputBlocked false, all input is swallowed until a manager
     * callback calls hideWaitIndicator.
     */
    private void showWaitIndicator() {
        this.inputBlocked = false;

        this.waitIndicatorContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Offline, the title is the remove-ads label for REMOVE_ADVERTISEMENTS and the connection
     * error for any other item. Online, it is the page title, or the loading text until one
     * arrives. Before onCreate finds the title view, this method does nothing.
     */
    final void updateTitle() {
        if (this.titleTextView != null) {
            if (this.connectionOffline) {
                // 接続していない場合
                if (this.paymentItem == PaymentItem.REMOVE_ADVERTISEMENTS) {
                    this.titleTextView.setText(R.string.canvas_configuration_addon_remove_ads);
                } else {
                    this.titleTextView.setText(R.string.Browser_Error_Connection);
                }
            } else {
                // 接続している場合
                if (this.pageTitle != null) {
                    this.titleTextView.setText(this.pageTitle);
                } else {
                    this.titleTextView.setText(R.string.browser_loading);
                }
            }
        }
    }

    /**
     * Puts the price into the page element with id itemPrice by running a script. The text is
     * inserted into the script as HTML, and the call is tagged evalNo 2, which handlePurchaseUrl
     * does not act on.
     */
    private void updatePriceText() {
        String script = "(function(){document.getElementById(\"itemPrice\").innerHTML=\"###TEXT###\";})()";
        String priceString = "";
        if (this.itemPrice != null) {
            // Line breaks become <br> for HTML. CRLF is tried first, so a CR LF pair between two
            // lines gives one <br>, not two.
            priceString = this.itemPrice.replaceAll("\\r\\n|\\r|\\n", "<br>");
        } else {
            priceString = StringResource.getInstance().getText("Purchase_GettingPrice");
        }
        script = script.replace("###TEXT###", priceString);
        final int evalNo = 2;
        this.evaluateScript(evalNo, script);
    }

    /**
     * Without billing, the price slot shows the get-price error with the no-permission text in
     * place of %ls. Otherwise the manager is asked for the item's details, and the page shows the
     * getting-price text until an information callback sets itemPrice.
     */
    private void requestPrice(PaymentItem item) {
        if (item != null) {
            if (!this.purchaseManager.isBillingAvailable()) {
                this.itemPrice = StringResource.getInstance().getText("Purchase_Error_GetPrice").replace("%ls", StringResource.getInstance().getText("Purchase_Error_No_Permission"));
                this.updatePriceText();
            } else {
                this.purchaseManager.queryItemInformation(item);

                this.itemPrice = null;
                this.updatePriceText();
            }
        }
    }

    /**
     * Runs a script in the page and routes its result to handlePurchaseUrl under evalNo. From
     * Android 4.4, evaluateJavascript is called by reflection with a JavascriptResultCallback, and
     * a reflection failure is logged with the script left unrun. Before 4.4, the script runs
     * through a javascript: URL that raises an alert reading WebView:<evalNo>:<result>, which
     * PurchaseWebChromeClient parses. Null or empty scripts are ignored.
     */
    final void evaluateScript(int evalNo, String script) {
        if (script != null && script.length() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Android 4.4以降
                try {
                    Method method;
                    method = this.webView.getClass().getMethod("evaluateJavascript", String.class, ValueCallback.class);
                    JavascriptResultCallback callback = new JavascriptResultCallback(this, evalNo);
                    method.invoke(this.webView, script, callback);
                } catch (NoSuchMethodException e) {
                    DebugLog.error("Purchase", "Failed to get method: WebView.evaluateJavascript", e);
                } catch (InvocationTargetException e) {
                    DebugLog.error("Purchase", "Failed to invoke the method: WebView.evaluateJavascript.", e);
                } catch (IllegalAccessException e) {
                    DebugLog.error("Purchase", "Can't invoke the method: WebView.evaluateJavascript.", e);
                }
            } else {
                // Android 4.3以前
                this.webView.loadUrl("javascript:alert('WebView:" + evalNo + ":' + " + script + ")");
            }
        }
    }

    /**
     * Acts only on evalNo 1, whose result is read as a URI. A payment URL naming a real item
     * becomes the current paymentItem, and that item's price is requested. A payment URL naming
     * NONE, RESTORE or DEFAULT changes nothing.
     */
    final void handlePurchaseUrl(int evalNo, String result) {
        boolean errorOccurred = false;
        switch (evalNo) {
            case 1: {
                try {
                    URI uri = new URI(result);
                    if (this.purchaseManager.isPaymentUrl(uri)) {
                        PaymentItem item = this.purchaseManager.getPaymentItem(uri);
                        if (item != PaymentItem.NONE && item != PaymentItem.RESTORE && item != PaymentItem.DEFAULT) {
                            // 正常処理
                            this.paymentItem = item;
                            this.requestPrice(item);
                        }
                    } else {
                        DebugLog.warn("Purchase", "Not purchase url:" + uri.toString());
                        errorOccurred = true;
                    }
                } catch (URISyntaxException e) {
                    DebugLog.error("Purchase", "Invalid URI.", e);
                    errorOccurred = true;
                }

                // A non-payment URL or an unparsable one puts the no-product-ID error in the price
                // slot instead of a price.
                if (errorOccurred) {
                    // エラー処理
                    this.itemPrice = StringResource.getInstance().getText("Purchase_Error_GetPrice").replace("%ls", StringResource.getInstance().getText("Purchase_Error_No_Product_Id"));
                    this.updatePriceText();
                }

                break;
            }
            default:
                break;
        }
    }

    /**
     * Without billing, shows the start error with the no-permission text. Otherwise the wait
     * indicator goes up, swallowing input, before the manager is asked to buy; a purchase callback
     * for the same item ends the wait.
     */
    void startPurchase(PaymentItem item) {
        if (item != null) {
            if (!this.purchaseManager.isBillingAvailable()) {
                this.showPurchaseError(StringResource.getInstance().getText("Purchase_Error_Start").replace("%ls", StringResource.getInstance().getText("Purchase_Error_No_Permission")));
            } else {
                this.showWaitIndicator();

                this.purchaseManager.purchase(item);
            }
        }
    }

    /**
     * The count is reset before starting, so each restore reports only its own items; the finish,
     * error and cancel callbacks end the wait.
     */
    final void restorePurchases() {
        if (!this.purchaseManager.isBillingAvailable()) {
            this.showRestoreError(StringResource.getInstance().getText("RestorePurchase_Error_Message").replace("%ls", StringResource.getInstance().getText("Purchase_Error_No_Permission")));
        } else {
            this.restoredItemCount = 0;
            this.showWaitIndicator();

            this.purchaseManager.restorePurchases();
        }
    }

    private void showPurchaseError(String message) {
        DialogInterface.OnCancelListener cancelListener = null;
        DialogInterface.OnClickListener clickListener = null;
        this.showDialog(R.string.Purchase_Error_Title, message, clickListener, cancelListener);
    }

    private void showRestoreError(String message) {
        DialogInterface.OnCancelListener cancelListener = null;
        DialogInterface.OnClickListener clickListener = null;
        this.showDialog(R.string.RestorePurchase_Error_Title, message, clickListener, cancelListener);
    }

    /**
     * Shows a single OK-button dialog; with null listeners, OK or cancelling just closes it.
     */
    private void showDialog(int titleId, String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId);
        builder.setMessage(message);
        builder.setNeutralButton(R.string.ok, clickListener);
        builder.setOnCancelListener(cancelListener);
        builder.show();
    }

    /**
     * Opens the URL outside the app. While vector downloads are pending, a confirmation dialog
     * comes first: only its OK button opens the URL, and Cancel or back closes the dialog without
     * opening it. With no pending downloads, the URL opens at once. Null or empty URLs are
     * ignored.
     */
    final void openUrlWithConfirmation(String url) {
        if (url != null && url.length() > 0) {
            Runnable runnable = new ViewUrlRunnable(this, url);

            if (VectorFileDownloader.getInstance().getPendingCount() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(StringResource.getInstance().getText("Confirm"));
                builder.setMessage(R.string.download_downloading);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.ok, new ConfirmClickListener(this, runnable));
                builder.setNegativeButton(R.string.cancel, new NegativeClickListener(this));
                builder.setOnCancelListener(new CancelListener(this));
                builder.create().show();
            } else {
                runnable.run();
            }
        }
    }

    @Override
    public void finish() {
        if (this.webLoading) {
            this.webView.stopLoading();
        }

        super.finish();

        // overridePendingTransition is called right after finish so the slide-to-bottom exit
        // animation applies to this close.
        this.overridePendingTransition(R.anim.activity_no_animation, R.anim.activity_slide_to_bottom);
    }

    /**
     * Acts only when the click comes from the reload button, retrying the network check and page
     * load for the current item.
     */
    public void onClickReloadButton(View view) {
        if (this.reloadButton == view) {
            this.loadPaymentPage(this.paymentItem);
        }
    }

    /**
     * This and the next three callbacks ignore reports for items other than paymentItem, so such a
     * report leaves the wait indicator up. For the current item, each one ends the wait and shows
     * the already-purchased, finished or error dialog, or on cancel just ends the wait.
     */
    @Override
    public void onPurchaseManagerNotifyAlreadyPurchasedPaymentItem(PaymentItem item) {
        if (item != this.paymentItem) {
            return;
        }

        this.hideWaitIndicator();

        DialogInterface.OnCancelListener cancelListener = null;
        DialogInterface.OnClickListener clickListener = null;
        this.showDialog(R.string.Purchase_Finish_Title, StringResource.getInstance().getText("Purchase_Already_Message"), clickListener, cancelListener);
    }

    @Override
    public void onPurchaseManagerSuccessPurchasePaymentItem(PaymentItem item) {
        if (item != this.paymentItem) {
            return;
        }

        this.hideWaitIndicator();

        DialogInterface.OnCancelListener cancelListener = null;
        DialogInterface.OnClickListener clickListener = null;
        this.showDialog(R.string.Purchase_Finish_Title, StringResource.getInstance().getText("Purchase_Finish_Message"), clickListener, cancelListener);
    }

    @Override
    public void onPurchaseManagerFailPurchasePaymentItem(PaymentItem item, String errorMessage) {
        if (item != this.paymentItem) {
            return;
        }

        this.hideWaitIndicator();
        this.showPurchaseError(StringResource.getInstance().getText("Purchase_Error_Purchase").replace("%ls", errorMessage));
    }

    @Override
    public void onPurchaseManagerCancelPurchasePaymentItem(PaymentItem item) {
        if (item != this.paymentItem) {
            return;
        }

        this.hideWaitIndicator();
    }

    @Override
    public void onPurchaseManagerFinishPurchase() {
        // 何もしない
    }

    /**
     * Only REMOVE_ADVERTISEMENTS counts toward the restore result.
     */
    @Override
    public void onPurchaseManagerRestorePaymentItem(PaymentItem item) {
        if (item == PaymentItem.REMOVE_ADVERTISEMENTS) {
            this.restoredItemCount++;
        }
    }

    /**
     * Message1 is shown when at least one counted item was restored and Message2 otherwise; the
     * count is then reset for the next restore.
     */
    @Override
    public void onPurchaseManagerFinishRestorePurchase() {
        this.hideWaitIndicator();

        if (this.restoredItemCount > 0) {
            this.showDialog(R.string.RestorePurchase_Finish_Title, StringResource.getInstance().getText("RestorePurchase_Finish_Message1"), null, null);
        } else {
            this.showDialog(R.string.RestorePurchase_Finish_Title, StringResource.getInstance().getText("RestorePurchase_Finish_Message2"), null, null);
        }

        this.restoredItemCount = 0;
    }

    @Override
    public void onPurchaseManagerFinishRestorePurchaseWithError(String errorMessage) {
        this.hideWaitIndicator();

        this.showRestoreError(StringResource.getInstance().getText("RestorePurchase_Error_Message").replace("%ls", errorMessage));
        this.restoredItemCount = 0;
    }

    @Override
    public void onPurchaseManagerCancelRestorePurchase() {
        this.hideWaitIndicator();

        this.restoredItemCount = 0;
    }

    /**
     * Displays priceText rather than price. Reports for an item other than paymentItem are logged
     * and dropped.
     */
    @Override
    public void onPurchaseManagerSuccessGetPaymentItemInformation(PaymentItem item, String name, String description, String price, String priceText) {
        if (this.paymentItem != item) {
            DebugLog.warn("Purchase", "Different item:" + this.paymentItem.name() + " vs. " + item.name());
            return;
        }

        this.itemPrice = priceText;
        this.updatePriceText();
    }

    @Override
    public void onPurchaseManagerFailGetPaymentItemInformation(PaymentItem item, String errorMessage) {
        if (this.paymentItem != item) {
            DebugLog.warn("Purchase", "Different item:" + this.paymentItem.name() + " vs. " + item.name());
            return;
        }

        // The manager's error message takes the place of %ls in the get-price error text.
        this.itemPrice = StringResource.getInstance().getText("Purchase_Error_GetPrice").replace("%ls", errorMessage);
        this.updatePriceText();
    }
}
