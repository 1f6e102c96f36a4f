/*
 * Screen for editing one string under an optional length cap, which hands the text back to the
 * caller when it finishes. The caller's intent supplies the title, initial text, maximum length
 * and whether line breaks are allowed. onCreate trims the initial text and, if needed, flattens it
 * to fit those rules before showing it. While the user edits, a LengthFilter caps the length, the
 * key listener and text watcher keep single-line text flat, and the title bar shows either the
 * remaining count or the plain title. The activity also drives a purchase manager and an ad banner
 * through each lifecycle step, and hides the banner once ad removal is bought.
 */
package jp.ne.cytemex.ibispaintx.app.property;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import jp.ne.cytemex.ibispaintx.app.advertisement.AdBannerHolderView;
import jp.ne.cytemex.ibispaintx.app.advertisement.AdPublisher;
import jp.ne.cytemex.ibispaintx.app.purchase.PaymentItem;
import jp.ne.cytemex.ibispaintx.app.purchase.PurchaseListener;
import jp.ne.cytemex.ibispaintx.app.purchase.PurchaseManager;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.paintx.app.R;

/**
 * Implements PurchaseListener so the purchase manager can report a purchase, restore or
 * already-owned ad removal, each of which refreshes the banner; the other callbacks are empty.
 */
public class TextLimitInputActivity extends Activity implements PurchaseListener {

    private RelativeLayout wrapperLayout = null;
    private TextView titleBarTextView = null;
    EditText editText = null;
    private AdBannerHolderView advertisement = null;
    /**
     * Created along with the activity; onCreate registers this activity as its listener and
     * onDestroy removes it again.
     */
    private PurchaseManager purchaseHelper = new PurchaseManager(this);

    private String title;
    /**
     * Zero until onCreate reads MAX_LENGTH; Integer.MAX_VALUE, the default when the extra is
     * absent, means no limit and selects the plain title.
     */
    private int maxLength = 0;
    /**
     * Read by MultiLineTextWatcher and SingleLineKeyListener on every edit; it is set before the
     * initial setText, so the caller's choice also applies to the first text.
     */
    boolean acceptMultiLine = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.log("TextLimitInputActivity.onCreate");
        ApplicationUtil.onActivityCreate(this, savedInstanceState);
        setContentView(R.layout.activity_text_limit_input);
        this.purchaseHelper.addListener(this);
        this.purchaseHelper.setUpBilling(savedInstanceState);
        this.purchaseHelper.loadPurchaseState();
        this.wrapperLayout = (RelativeLayout) this.findViewById(R.id.text_limit_input_wrapper);
        this.titleBarTextView = (TextView) this.findViewById(R.id.text_limit_input_title_bar_text_view);
        this.editText = (EditText) this.findViewById(R.id.text_limit_input_edit_text);
        this.editText.addTextChangedListener(new MultiLineTextWatcher(this));
        this.editText.setOnKeyListener(new SingleLineKeyListener(this));
        this.advertisement = (AdBannerHolderView) this.findViewById(R.id.text_limit_input_advertisement);
        // The extras TITLE, TEXT, MAX_LENGTH and ACCEPT_MULTI_LINE form the contract with the
        // caller, and finish returns the edited text under TEXT.
        Intent intent = this.getIntent();
        this.title = intent.getStringExtra("TITLE");
        String text = intent.getStringExtra("TEXT");
        this.maxLength = intent.getIntExtra("MAX_LENGTH", Integer.MAX_VALUE);
        this.acceptMultiLine = intent.getBooleanExtra("ACCEPT_MULTI_LINE", false);
        if (text == null) {
            text = "";
        }
        // The filter caps later input; the initial text is cut to the same length just below.
        InputFilter.LengthFilter filter = new InputFilter.LengthFilter(this.maxLength);
        this.editText.setFilters(new InputFilter[]{filter});
        // Truncation comes before flattening, which is safe because toSingleLine never lengthens
        // text: "ab\r\ncd", six characters, becomes "ab cd", five.
        if (text.length() > this.maxLength) {
            text = text.substring(0, this.maxLength);
        }
        if (!this.acceptMultiLine) {
            text = this.toSingleLine(text);
        }
        this.editText.setText(text);
        this.updateRestrictionText();

        // The banner gets this activity before createBanner, and onDestroy clears that reference
        // with setActivity(null).
        this.advertisement.setActivity(this);
        this.advertisement.createBanner(savedInstanceState);
        this.updateAdvertisement();
    }

    /**
     * Replaces each CRLF pair and each lone CR or LF with one space, so the output is never longer
     * than the input; null and empty strings come back unchanged. Example: "a\r\nb\nc", six
     * characters, becomes "a b c", five.
     */
    final String toSingleLine(String text) {
        if (text != null) {
            if (text.length() > 0) {
                int length = text.length();
                StringBuffer sb = new StringBuffer(length);
                for (int i = 0; i < length; i++) {
                    char c = text.charAt(i);
                    // The pair test comes first and skips the LF, so a CRLF yields one space, not
                    // two.
                    if (c == '\r' && i + 1 < length && text.charAt(i + 1) == '\n') {
                        sb.append(' ');
                        i++;
                    } else if (c == '\r' || c == '\n') {
                        sb.append(' ');
                    } else {
                        sb.append(c);
                    }
                }
                text = sb.toString();
            }
        }
        return text;
    }

    final void updateRestrictionText() {
        if (this.maxLength != Integer.MAX_VALUE) { // If there is a restriction for input text
            // Update restriction count in title bar
            String format = this.getString(R.string.text_limit_input_ristriction);
            // Counts UTF-16 chars, the same unit LengthFilter limits; with maxLength 100 and 37
            // characters typed, the count is 63.
            int count = this.maxLength - this.editText.getText().length();
            // Every ###COUNT### placeholder in the resource string is replaced.
            String restrictionText = format.replace("###COUNT###", String.valueOf(count));
            this.titleBarTextView.setText(restrictionText);
        } else { // OtherWise
            // Set title text to title bar
            this.titleBarTextView.setText(this.title);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Crashlytics.log("TextLimitInputActivity.onStart");
        this.purchaseHelper.onStartPurchase();
        this.advertisement.startBanner();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Crashlytics.log("TextLimitInputActivity.onRestart");
        this.purchaseHelper.onResumePurchase();
        this.advertisement.restartBanner();
    }

    /**
     * Reapplies the ad layout from the current purchase state each time the screen returns to the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Crashlytics.log("TextLimitInputActivity.onResume");
        this.purchaseHelper.refreshPurchases();
        this.advertisement.resumeBanner();
        this.updateAdvertisement();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Crashlytics.log("TextLimitInputActivity.onPause");
        this.purchaseHelper.onPausePurchase();
        this.advertisement.pauseBanner();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Crashlytics.log("TextLimitInputActivity.onStop");
        this.purchaseHelper.onStopPurchase();
        this.advertisement.stopBanner();
    }

    /**
     * Teardown mirrors onCreate: billing is disposed and the listener removed, then the banner is
     * destroyed and detached from this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Crashlytics.log("TextLimitInputActivity.onDestroy");
        this.purchaseHelper.disposeBilling();
        this.purchaseHelper.removeListener(this);
        this.advertisement.destroyBanner();
        this.advertisement.setActivity(null);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Crashlytics.log("TextLimitInputActivity.onRestoreInstanceState");
        ApplicationUtil.onActivityRestoreInstanceState(this, savedInstanceState);
        this.purchaseHelper.onCreateState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Crashlytics.log("TextLimitInputActivity.onSaveInstanceState");
        ApplicationUtil.onActivitySaveInstanceState(this, outState);
        this.purchaseHelper.onSaveState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the purchase flow go to the purchase manager first; only results it does
        // not handle reach the superclass.
        boolean handled = this.purchaseHelper.handleActivityResult(requestCode, resultCode, data);
        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Every call, including the one from the save button, returns RESULT_OK with the current text
     * under TEXT.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        String text = this.editText.getText().toString();
        intent.putExtra("TEXT", text);
        this.setResult(Activity.RESULT_OK, intent);
        super.finish();
        // Called after super.finish so that the slide animation replaces the default exit
        // transition.
        this.overridePendingTransition(R.anim.activity_slide_from_left, R.anim.activity_slide_to_right);
    }

    @Override
    public void onTrimMemory(final int level) {
        super.onTrimMemory(level);
        // Only levels below TRIM_MEMORY_UI_HIDDEN, those sent while the UI is still showing, are
        // logged.
        if (level < TRIM_MEMORY_UI_HIDDEN) {
            Crashlytics.log("TextLimitInputActivity.onTrimMemory: " + level);
        }
    }

    public void onClickSaveButton(View view) {
        this.finish();
    }

    /**
     * Update advertisement
     */
    protected void updateAdvertisement() {
        // Does nothing until onCreate has found all three views.
        if (this.wrapperLayout != null && this.editText != null && this.advertisement != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.editText.getLayoutParams();
            if (this.purchaseHelper.isPurchased(PaymentItem.REMOVE_ADVERTISEMENTS)) {
                // Layout changes happen only when visibility differs, so the visibility also
                // records which layout is active and repeated calls cause no relayout.
                if (this.advertisement.getVisibility() != View.GONE) {
                    this.advertisement.setVisibility(View.GONE);
                    this.advertisement.setPublisher(AdPublisher.None);
                    // An anchor of 0 removes the ABOVE rule, so together with bottom alignment the
                    // edit text extends down into the space the banner left.
                    params.addRule(RelativeLayout.ABOVE, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ApplicationUtil.setAdvertisementHeight(0);
                    this.wrapperLayout.requestLayout();
                    this.wrapperLayout.invalidate();
                }
            } else {
                if (this.advertisement.getVisibility() != View.VISIBLE) {
                    this.advertisement.setVisibility(View.VISIBLE);
                    params.addRule(RelativeLayout.ABOVE, R.id.text_limit_input_advertisement);
                    // The reverse of the purchased branch: anchor above the banner and clear the
                    // bottom alignment.
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    ApplicationUtil.setDefaultAdvertisementHeight();
                    this.wrapperLayout.requestLayout();
                    this.wrapperLayout.invalidate();
                }
                // These run on each call for a user without the purchase, not only when visibility
                // changes, so each onResume reapplies the primary publisher and resumes the
                // banner.
                this.advertisement.setPublisher(AdBannerHolderView.getPrimaryPublisher());
                this.advertisement.resumeBanner();
            }
        }
    }

    @Override
    public void onPurchaseManagerFinishPurchase() {
    }

    @Override
    public void onPurchaseManagerSuccessPurchasePaymentItem(PaymentItem item) {
        // Success, already-owned and restore callbacks all act only for ad removal; other items
        // are ignored.
        if (item == PaymentItem.REMOVE_ADVERTISEMENTS) {
            this.updateAdvertisement();
        }
    }

    @Override
    public void onPurchaseManagerFailPurchasePaymentItem(PaymentItem item, String errorMessage) {
    }

    @Override
    public void onPurchaseManagerCancelPurchasePaymentItem(PaymentItem item) {
    }

    @Override
    public void onPurchaseManagerNotifyAlreadyPurchasedPaymentItem(PaymentItem item) {
        if (item == PaymentItem.REMOVE_ADVERTISEMENTS) {
            this.updateAdvertisement();
        }
    }

    @Override
    public void onPurchaseManagerSuccessGetPaymentItemInformation(PaymentItem item, String price, String priceAmountMicros, String priceCurrencyCode, String priceCurrencySymbol) {
    }

    @Override
    public void onPurchaseManagerFailGetPaymentItemInformation(PaymentItem item, String errorMessage) {
    }

    @Override
    public void onPurchaseManagerFinishRestorePurchase() {
    }

    @Override
    public void onPurchaseManagerRestorePaymentItem(PaymentItem item) {
        if (item == PaymentItem.REMOVE_ADVERTISEMENTS) {
            this.updateAdvertisement();
        }
    }

    @Override
    public void onPurchaseManagerFinishRestorePurchaseWithError(String errorMessage) {
    }

    @Override
    public void onPurchaseManagerCancelRestorePurchase() {
    }

}
