/*
 * Checks how the remove-ads purchase changes ad display and how purchase state is saved.
 * BillingService.setBought marks an item as bought on the store side. The first test then restores
 * it through the clickable restore link on the settings screen and checks the banner, the buttons
 * and a second screen. The second test saves state through one PurchaseManager and loads it
 * through another, then switches the device UUID to show that saved state is tied to it. The After
 * method resets both the store flag and the saved purchase data, so no test's purchase carries
 * into the next.
 */
package jp.ne.cytemex.ibispaintx.app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.ne.cytemex.ibispaintx.app.advertisement.AdBannerView;
import jp.ne.cytemex.ibispaintx.app.configuration.ConfigurationActivity;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.property.TextLimitInputActivity;
import jp.ne.cytemex.ibispaintx.app.purchase.billing.BillingService;
import jp.ne.paintx.app.R;

/** The remove-ads purchase check and the saved purchase state. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

    @After
    public void forgetPurchases() {
        // Undoes the store-side purchase and empties the saved UUID purchase data, so later tests
        // start unbought.
        BillingService.setBought("remove_advertisements", false);
        SharedConfigurations.getInstance().setUuidPurchaseDataSet(new HashSet<String>());
    }

    @Test
    public void adsShowUntilRemoveAdsIsBoughtThenEveryScreenHidesThem() {
        ConfigurationActivity settings = Robolectric.buildActivity(ConfigurationActivity.class, new Intent()).setup().get();
        // Before any purchase the banner is visible and holds an AdBannerView as its first child.
        ViewGroup banner = (ViewGroup) settings.findViewById(R.id.configuration_advertisement);
        TextView restore = (TextView) settings.findViewById(R.id.configuration_addon_restore_text_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdBannerView);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.configuration_addon_remove_advertisement_button).getVisibility());

        // Bought on the store side; the settings screen's restore link brings it in.
        BillingService.setBought("remove_advertisements", true);
        // The restore entry's text is Spanned; clicking its first ClickableSpan starts the
        // restore, and the idle lets the result dialog appear.
        Spanned link = (Spanned) restore.getText();
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(restore);
        shadowOf(Looper.getMainLooper()).idle();
        // With a bought item found, the first finish message is shown; the purchase screen test
        // gets the second message when nothing is restored.
        assertEquals(StringResource.getInstance().getText("RestorePurchase_Finish_Message1"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The open screen updates at once: banner and buy button hidden, purchased label shown,
        // restore link hidden.
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.configuration_addon_remove_advertisement_button).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.configuration_addon_remove_advertisement_purchased_text_view).getVisibility());
        assertEquals(View.GONE, restore.getVisibility());

        // A screen built after the restore also starts with its ad frame hidden.
        TextLimitInputActivity other = Robolectric.buildActivity(TextLimitInputActivity.class, new Intent()).setup().get();
        assertEquals(View.GONE, other.findViewById(R.id.text_limit_input_advertisement).getVisibility());
    }

    @Test
    public void thePurchaseStateIsSavedAndLoadedForThisDeviceOnly() {
        // Saves with one manager and loads with a fresh one, so the check reads from the saved
        // store rather than from the first manager's memory.
        PurchaseManager buyer = new PurchaseManager(null);
        // Adds the item straight to the package-visible set, without going through the store.
        buyer.purchasedItems_.add(PaymentItem.REMOVE_ADVERTISEMENTS);
        buyer.savePurchaseState();

        PurchaseManager reader = new PurchaseManager(null);
        reader.loadPurchaseState();
        assertTrue(reader.isPurchased(PaymentItem.REMOVE_ADVERTISEMENTS));
        // Only the added item loads back; any other item stays unbought.
        assertFalse(reader.isPurchased(PaymentItem.LAYER_FUNCTION));

        // The same saved data does not count on a device with another UUID.
        SharedConfigurations config = SharedConfigurations.getInstance();
        String uuid = config.getDeviceUUID();
        // Switches the device UUID; the finally block puts the old one back so later tests see the
        // original.
        config.setDeviceUUID("another-device");
        try {
            reader.loadPurchaseState();
            // Under the other UUID, loading finds no purchased item at all.
            assertFalse(reader.hasPurchasedItems());
        } finally {
            config.setDeviceUUID(uuid);
        }
    }
}
