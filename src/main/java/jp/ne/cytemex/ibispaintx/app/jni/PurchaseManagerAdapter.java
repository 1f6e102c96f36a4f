/*
 * Connects the canvas' PurchaseManager and the engine in both directions. Engine requests call the
 * current manager directly, for purchase state, or through its UI-thread variants, for purchase,
 * restore and item information, and return nothing when no manager is set. The manager's listener
 * events are turned into native calls on item codes and queued through send. The expected order is
 * initialize, then setPurchaseManager, then terminate. terminate detaches the listener before the
 * callback is cleared.
 */
package jp.ne.cytemex.ibispaintx.app.jni;

import jp.ne.cytemex.ibispaintx.app.purchase.PaymentItem;
import jp.ne.cytemex.ibispaintx.app.purchase.PurchaseListener;
import jp.ne.cytemex.ibispaintx.app.purchase.PurchaseManager;

/**
 * Gives the engine the purchase state and the purchase, restore and item information requests of
 * the canvas' PurchaseManager, and passes the manager's events on to the engine. Items cross as
 * their PaymentItem codes.
 */
public class PurchaseManagerAdapter implements PurchaseListener {
    public interface Callback extends RendererCallback {
    }

    /**
     * Null before initialize and after terminate; send drops events while it is null.
     */
    private Callback callback = null;
    private PurchaseManager purchaseManager = null;

    public PurchaseManagerAdapter() {
    }

    /**
     * The callback is stored before initializeNative so that a failure of that call can be
     * reported through it.
     */
    public void initialize(Callback callback) {
        this.callback = callback;
        try {
            this.initializeNative();
        } catch (NativeException e) {
            callback.catchNativeException(e);
        }
    }

    /**
     * Listens to the given manager instead of the previous one; null only stops listening.
     */
    public void setPurchaseManager(PurchaseManager purchaseManager) {
        // The old manager is left before the new one is joined, so events come from at most one
        // manager. Passing the current manager again removes this listener and adds it back.
        if (this.purchaseManager != null) {
            this.purchaseManager.removeListener(this);
        }
        this.purchaseManager = purchaseManager;
        if (this.purchaseManager != null) {
            this.purchaseManager.addListener(this);
        }
    }

    public void terminate() {
        // Listening stops before the native side is terminated, so no new events are queued for
        // it. The callback is cleared last so a terminateNative failure can still be reported.
        this.setPurchaseManager(null);
        try {
            this.terminateNative();
        } catch (NativeException e) {
            this.callback.catchNativeException(e);
        }
        this.callback = null;
    }

    /**
     * Called by the engine. False while no manager is set.
     */
    public boolean isPurchased(int itemCode) {
        // The field is read once, so the null check and the call below see the same manager even
        // if setPurchaseManager runs in between.
        PurchaseManager manager = this.purchaseManager;
        return manager != null && manager.isPurchased(PaymentItem.fromCode(itemCode));
    }

    /**
     * Called by the engine. The result comes back through the listener methods.
     */
    public void purchase(int itemCode) {
        PurchaseManager manager = this.purchaseManager;
        if (manager != null) {
            // Nothing is returned here; the outcome arrives later as listener events that send
            // forwards to the engine.
            manager.purchaseOnUiThread(PaymentItem.fromCode(itemCode));
        }
    }

    /**
     * Called by the engine. The result comes back through the listener methods.
     */
    public void queryItemInformation(int itemCode) {
        PurchaseManager manager = this.purchaseManager;
        if (manager != null) {
            // Same pattern as purchase: the answer arrives as a success or failure information
            // event.
            manager.queryItemInformationOnUiThread(PaymentItem.fromCode(itemCode));
        }
    }

    /**
     * Called by the engine. The result comes back through the listener methods.
     */
    public void restorePurchases() {
        PurchaseManager manager = this.purchaseManager;
        if (manager != null) {
            // The outcome arrives as restore, finish or cancel events.
            manager.restorePurchasesOnUiThread();
        }
    }

    private void send(RendererCallback.NativeCall call) {
        // The callback is read once. While it is null the event is dropped, not kept for later.
        Callback current = this.callback;
        if (current != null) {
            current.queueNativeCall(call);
        }
    }

    @Override
    public void onPurchaseManagerNotifyAlreadyPurchasedPaymentItem(PaymentItem item) {
        this.send(new RendererCallback.NativeCall() {
            @Override
            public void call() throws NativeException {
                // item.getCode() is evaluated when the queued call runs, not when the event
                // arrived.
                onNotifyAlreadyPurchasedPaymentItemNative(item.getCode());
            }
        });
    }

    @Override
    public void onPurchaseManagerSuccessPurchasePaymentItem(PaymentItem item) {
        this.send(new RendererCallback.NativeCall() {
            @Override
            public void call() throws NativeException {
                onSuccessPurchasePaymentItemNative(item.getCode());
            }
        });
    }

    @Override
    public void onPurchaseManagerFailPurchasePaymentItem(PaymentItem item, String errorMessage) {
        this.send(new RendererCallback.NativeCall() {
            @Override
            public void call() throws NativeException {
                // Both the code and the message go to the engine in one queued call, so they stay
                // paired.
                onFailPurchasePaymentItemNative(item.getCode(), errorMessage);
            }
        });
    }

    @Override
    public void onPurchaseManagerCancelPurchasePaymentItem(PaymentItem item) {
        this.send(new RendererCallback.NativeCall() {
            @Override
            public void call() throws NativeException {
                onCancelPurchasePaymentItemNative(item.getCode());
            }
        });
    }

    @Override
    public void onPurchaseManagerRestorePaymentItem(PaymentItem item) {
        this.send(new RendererCallback.NativeCall() {
            @Override
            public void call() throws NativeException {
                onRestorePaymentItemNative(item.getCode());
            }
        });
    }

    @Override
    public void onPurchaseManagerSuccessGetPaymentItemInformation(PaymentItem item, String displayTitle, String displayDescription, String priceString, String priceCurrencyCode) {
        this.send(new RendererCallback.NativeCall() {
            @Override
            public void call() throws NativeException {
                // The four display strings are passed to the engine unchanged, next to the item
                // code.
                onSuccessGetPaymentItemInformationNative(item.getCode(), displayTitle, displayDescription, priceString, priceCurrencyCode);
            }
        });
    }

    @Override
    public void onPurchaseManagerFailGetPaymentItemInformation(PaymentItem item, String errorMessage) {
        this.send(new RendererCallback.NativeCall() {
            @Override
            public void call() throws NativeException {
                onFailGetPaymentItemInformationNative(item.getCode(), errorMessage);
            }
        });
    }

    @Override
    public void onPurchaseManagerFinishPurchase() {
        this.send(new RendererCallback.NativeCall() {
            @Override
            public void call() throws NativeException {
                // Finish events carry no item, so the engine gets no argument.
                onFinishPurchaseNative();
            }
        });
    }

    @Override
    public void onPurchaseManagerFinishRestorePurchase() {
        this.send(new RendererCallback.NativeCall() {
            @Override
            public void call() throws NativeException {
                onFinishRestorePurchaseNative();
            }
        });
    }

    @Override
    public void onPurchaseManagerFinishRestorePurchaseWithError(String errorMessage) {
        this.send(new RendererCallback.NativeCall() {
            @Override
            public void call() throws NativeException {
                // The error message is forwarded unchanged.
                onFinishRestorePurchaseWithErrorNative(errorMessage);
            }
        });
    }

    @Override
    public void onPurchaseManagerCancelRestorePurchase() {
        this.send(new RendererCallback.NativeCall() {
            @Override
            public void call() throws NativeException {
                onCancelRestorePurchaseNative();
            }
        });
    }

    /**
     * All engine entry points are private, so events reach the engine only through the listener
     * methods and send.
     */
    private native void initializeNative() throws NativeException;
    private native void terminateNative() throws NativeException;
    private native void onNotifyAlreadyPurchasedPaymentItemNative(int itemCode) throws NativeException;
    private native void onSuccessPurchasePaymentItemNative(int itemCode) throws NativeException;
    private native void onFailPurchasePaymentItemNative(int itemCode, String errorMessage) throws NativeException;
    private native void onCancelPurchasePaymentItemNative(int itemCode) throws NativeException;
    private native void onRestorePaymentItemNative(int itemCode) throws NativeException;
    private native void onSuccessGetPaymentItemInformationNative(int itemCode, String displayTitle, String displayDescription, String priceString, String priceCurrencyCode) throws NativeException;
    private native void onFailGetPaymentItemInformationNative(int itemCode, String errorMessage) throws NativeException;
    private native void onFinishPurchaseNative() throws NativeException;
    private native void onFinishRestorePurchaseNative() throws NativeException;
    private native void onFinishRestorePurchaseWithErrorNative(String errorMessage) throws NativeException;
    private native void onCancelRestorePurchaseNative() throws NativeException;
}
