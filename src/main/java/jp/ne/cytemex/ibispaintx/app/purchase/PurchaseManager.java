package jp.ne.cytemex.ibispaintx.app.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.net.URI;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.purchase.billing.BillingService;
import jp.ne.cytemex.ibispaintx.app.purchase.billing.Inventory;
import jp.ne.cytemex.ibispaintx.app.purchase.billing.Purchase;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.Md5Util;

/**
 * アプリ内課金の管理クラス. Holds the purchased items, saved in SharedConfigurations as MD5 hashes
 * of the device UUID and the product id, and drives the billing service for the attached
 * activity. A payment URL is "payment:" followed by an item identifier ("payment:restore" for a
 * restore).
 */
public class PurchaseManager {
    private static final String PAYMENT_URL_SCHEME = "payment";
    private static final int PURCHASE_REQUEST_CODE = 10001;

    final Collection<PurchaseListener> purchaseObservers_ = new CopyOnWriteArrayList<PurchaseListener>();
    final Collection<PaymentItem> purchasedItems_ = new HashSet<PaymentItem>();
    boolean billingAvailable_ = false;

    private Activity activity_;
    private BillingService billing_ = null;

    public PurchaseManager(Activity activity) {
        this.activity_ = activity;
    }

    public void attachActivity(Activity activity) {
        this.activity_ = activity;
        if (activity instanceof PurchaseListener) {
            addListener((PurchaseListener) activity);
        }
    }

    public void detachActivity(Activity activity) {
        if (activity instanceof PurchaseListener) {
            removeListener((PurchaseListener) activity);
        }
        if (this.activity_ == activity) {
            this.activity_ = null;
        }
    }

    public void addListener(PurchaseListener listener) {
        if (listener != null && !this.purchaseObservers_.contains(listener)) {
            this.purchaseObservers_.add(listener);
        }
    }

    public void removeListener(PurchaseListener listener) {
        this.purchaseObservers_.remove(listener);
    }

    /** Restores the instance state, then connects to the billing service. */
    public void setUpBilling(Bundle savedInstanceState) {
        onCreateState(savedInstanceState);
        this.billing_ = new BillingService(this.activity_);
        this.billing_.startSetup(new SetupFinishedListener(this));
    }

    public void disposeBilling() {
        if (this.billing_ != null) {
            this.billing_.dispose();
            this.billing_ = null;
        }
        this.billingAvailable_ = false;
    }

    /** Purchased items live in the configurations, so the instance state carries nothing. */
    public void onCreateState(Bundle savedInstanceState) {
    }

    public void onSaveState(Bundle outState) {
    }

    public void onStartPurchase() {
    }

    public void onResumePurchase() {
    }

    /** Reloads the saved state, so purchases made on another screen show up here. */
    public void refreshPurchases() {
        loadPurchaseState();
    }

    public void onPausePurchase() {
    }

    public void onStopPurchase() {
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return this.billing_ != null && this.billing_.handleActivityResult(requestCode, resultCode, data);
    }

    public boolean isBillingAvailable() {
        return this.billingAvailable_;
    }

    public boolean isPurchased(PaymentItem item) {
        synchronized (this.purchasedItems_) {
            return this.purchasedItems_.contains(item);
        }
    }

    public boolean hasPurchasedItems() {
        synchronized (this.purchasedItems_) {
            return !this.purchasedItems_.isEmpty();
        }
    }

    public void purchase(PaymentItem item) {
        this.billing_.launchPurchaseFlow(this.activity_, getItemIdentifier(item), PURCHASE_REQUEST_CODE, new PurchaseFinishedListener(this, item));
    }

    public void restorePurchases() {
        this.billing_.queryInventory(new RestorePurchasesListener(this));
    }

    public void queryItemInformation(PaymentItem item) {
        this.billing_.queryInventory(new InventoryQueryListener(this, item, getItemIdentifier(item)));
    }

    /** Runs purchase(item) on the UI thread of the attached activity. */
    public void purchaseOnUiThread(PaymentItem item) {
        this.activity_.runOnUiThread(new PurchaseRunnable(this, item));
    }

    /** Runs restorePurchases() on the UI thread of the attached activity. */
    public void restorePurchasesOnUiThread() {
        this.activity_.runOnUiThread(new ManagerCallbackRunnable(this));
    }

    /** Runs queryItemInformation(item) on the UI thread of the attached activity. */
    public void queryItemInformationOnUiThread(PaymentItem item) {
        this.activity_.runOnUiThread(new ItemInfoRunnable(this, item));
    }

    /** The product id of the item, also sent to the purchase page as its type. */
    public String getItemIdentifier(PaymentItem item) {
        return item.name().toLowerCase(Locale.US);
    }

    public boolean isPaymentUrl(URI uri) {
        return PAYMENT_URL_SCHEME.equals(uri.getScheme());
    }

    /** Returns the item the payment URL names, or NONE. */
    public PaymentItem getPaymentItem(URI uri) {
        if (isPaymentUrl(uri)) {
            for (PaymentItem item : PaymentItem.values()) {
                if (getItemIdentifier(item).equals(uri.getSchemeSpecificPart())) {
                    return item;
                }
            }
        }
        return PaymentItem.NONE;
    }

    /** Returns the text for a billing response code, or null if it has none. */
    String getErrorMessage(int response) {
        // 3: billing unavailable
        if (response == 3) {
            return StringResource.getInstance().getText("Purchase_Error_No_Permission");
        }
        return null;
    }

    /** Returns null when the purchase is for the item, else the message to show. */
    String verifyPurchase(PaymentItem item, Purchase purchase) {
        if (purchase == null || !getItemIdentifier(item).equals(purchase.getSku())) {
            return StringResource.getInstance().getText("Purchase_Error_No_Product_Id");
        }
        return null;
    }

    /** Takes the item as owned when the inventory holds its purchase, and tells the observers. */
    void registerInventory(PaymentItem item, Inventory inventory) {
        Purchase purchase = inventory.getPurchase(getItemIdentifier(item));
        if (purchase != null && purchase.getPurchaseState() == 0) {
            synchronized (this.purchasedItems_) {
                this.purchasedItems_.add(item);
            }
            for (PurchaseListener observer : this.purchaseObservers_) {
                observer.onPurchaseManagerRestorePaymentItem(item);
            }
        }
    }

    public void loadPurchaseState() {
        SharedConfigurations configurations = SharedConfigurations.getInstance();
        Set<String> dataSet = configurations.getUuidPurchaseDataSet();
        String deviceUuid = configurations.getDeviceUUID();
        synchronized (this.purchasedItems_) {
            this.purchasedItems_.clear();
            for (PaymentItem item : PaymentItem.values()) {
                String data = createPurchaseData(deviceUuid, item);
                if (data != null && dataSet.contains(data)) {
                    this.purchasedItems_.add(item);
                }
            }
        }
    }

    public void savePurchaseState() {
        SharedConfigurations configurations = SharedConfigurations.getInstance();
        String deviceUuid = configurations.getDeviceUUID();
        Set<String> dataSet = new HashSet<String>();
        synchronized (this.purchasedItems_) {
            for (PaymentItem item : this.purchasedItems_) {
                String data = createPurchaseData(deviceUuid, item);
                if (data != null) {
                    dataSet.add(data);
                }
            }
        }
        configurations.setUuidPurchaseDataSet(dataSet);
        configurations.save();
    }

    /** The stored form of one purchase: MD5 of the device UUID and the product id. */
    private String createPurchaseData(String deviceUuid, PaymentItem item) {
        if (deviceUuid == null || deviceUuid.length() <= 0) {
            return null;
        }
        try {
            return Md5Util.md5OfBytes((deviceUuid + getItemIdentifier(item)).getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            DebugLog.error("PurchaseManager", "Failed to calculate hash.", e);
            return null;
        }
    }
}
