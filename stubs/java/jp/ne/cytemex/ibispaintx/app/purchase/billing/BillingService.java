package jp.ne.cytemex.ibispaintx.app.purchase.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Plain stand-in for the in-app billing service, which can't be had here. Setup succeeds, the
 * inventory holds no product details, and a purchase is never paid. Answers come later on the main
 * thread, as the service's do. Only a test's own call to
 * setBought marks an item as owned; the app then learns of it through its usual restore and
 * "already owned" paths.
 */
public class BillingService {
    private static final Set<String> boughtSkus = new HashSet<String>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** For tests only: marks (or unmarks) the product id as bought on the store side. */
    public static synchronized void setBought(String sku, boolean bought) {
        if (bought) {
            boughtSkus.add(sku);
        } else {
            boughtSkus.remove(sku);
        }
    }

    private static synchronized boolean isBought(String sku) {
        return boughtSkus.contains(sku);
    }

    public BillingService(Context context) {
    }

    public void startSetup(OnSetupFinishedListener listener) {
        listener.onSetupFinished(new IabResult(0, "Setup successful."));
    }

    /** Answers with the owned items only; there are no product details to give. */
    public void queryInventory(final OnInventoryQueryListener listener) {
        final Inventory inventory = new Inventory();
        synchronized (BillingService.class) {
            for (String sku : boughtSkus) {
                inventory.addPurchase(new Purchase(null, null, "inapp", sku, 0, 0, null, null, null));
            }
        }
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
        final IabResult result = isBought(sku) ? new IabResult(7, "Item already owned.") : new IabResult(6, "No payment was made.");
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(result, null);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
