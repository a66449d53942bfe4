/*
 * Exercises the billing helper against a seeded store. It covers inventory setup and prices,
 * purchase requests, incomplete and pending purchases, consumption, acknowledgement and
 * reconnection after the billing service drops. The Natives shadow logs every callback into calls.
 * setUp does four things in order: it clears that log, clears the seeded purchases, installs the
 * Play Store package and starts an activity. Each test therefore begins from an empty store with
 * the Play Store present.
 */
package com.melletia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SeededStore;
import com.melletia.gb.AppActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DSXInAppStoreHelperTest.Natives.class)
public class DSXInAppStoreHelperTest {
    /**
     * Shared with the shadow's static methods; the text of each entry is what the asserts compare
     * against.
     */
    static final List<String> calls = new ArrayList<>();

    @Implements(value = DSXInAppStoreHelper.class, isInAndroidSdk = false)
    public static class Natives {
        @Implementation
        protected static void nativeCallbackInventorySetupDidEnd(int result) {
            calls.add("setup " + result);
        }

        @Implementation
        protected static void nativeCallBackRequestPurchase(int result, String type, String id,
                String info, String signature, String payload, String token) {
            calls.add("purchase " + result + " " + type + " " + id + " [" + info + signature + payload + token + "]");
        }

        @Implementation
        protected static void nativeCallbackGetIncompletedItem(String id, String info, String signature,
                String payload, String token) {
            calls.add("incomplete " + id + " " + signature + " " + payload + " " + token);
        }

        @Implementation
        protected static void nativeCallConsumeProduct(int result, String token) {
            calls.add("consume " + result + " " + token);
        }

        @Implementation
        protected static void nativeCallAcknowlegePurchase(int result) {
            calls.add("ack " + result);
        }
    }

    /**
     * The application's package manager, used to add and remove the Play Store package.
     */
    private final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
    private ActivityController<AppActivity> first;

    @Before
    public void setUp() {
        calls.clear();
        SeededStore.owned().clear();
        installPlayStore();
        first = Robolectric.buildActivity(AppActivity.class).setup();
        // Idling for zero milliseconds runs only work already due, without moving the clock.
        idle(0);
    }

    private void installPlayStore() {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(pm).installPackage(playStore);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void own(String id, String token, int state) throws Exception {
        // Builds a purchase from its JSON form; every seeded purchase has payload pl and signature
        // sig, which the asserts expect back.
        SeededStore.owned().add(new Purchase("{\"productId\":\"" + id + "\",\"purchaseToken\":\"" + token
            + "\",\"purchaseState\":" + state + ",\"developerPayload\":\"pl\"}", "sig"));
    }

    private static void setupInventory() {
        // Lists two one-time products, one of which turns out unavailable, and one subscription.
        DSXInAppStoreHelper.setupInventory(new String[] {"gem_100", "gem_none"}, new String[] {"vip_month"});
        idle(0);
    }

    @Test
    public void setupInventoryAnswersListedPrices() {
        // A newer activity (a notification opened with CLEAR_TASK) keeps the store when the old one ends
        Robolectric.buildActivity(AppActivity.class).setup();
        // The first activity is torn down after the second has started, and setup must still
        // answer with result 0.
        first.pause().stop().destroy();
        setupInventory();
        assertEquals(Arrays.asList("setup 0"), calls);
        assertTrue(DSXInAppStoreHelper.isProductAvailable("gem_100"));
        assertEquals("$0.99", DSXInAppStoreHelper.getProductPrice("gem_100"));
        // Micros are the price times a million: 0.99 × 1,000,000 = 990000.
        assertEquals("990000", DSXInAppStoreHelper.getProductPriceAmountMicros("gem_100"));
        assertEquals("USD", DSXInAppStoreHelper.getProductPriceCurrencyCode("gem_100"));
        // a subscription's price is its first pricing phase's
        assertEquals("$4.99", DSXInAppStoreHelper.getProductPrice("vip_month"));
        // 4.99 × 1,000,000 = 4990000.
        assertEquals("4990000", DSXInAppStoreHelper.getProductPriceAmountMicros("vip_month"));
        assertFalse(DSXInAppStoreHelper.isProductAvailable("gem_none"));
        // An unavailable product has an empty price, not null.
        assertEquals("", DSXInAppStoreHelper.getProductPrice("gem_none"));
    }

    @Test
    public void purchaseComesBackUnpaid() {
        setupInventory();
        calls.clear();
        // Two requests give one callback: gem_none produces none, and gem_100 answers result 4
        // with all four info strings empty.
        DSXInAppStoreHelper.requestPurchase("gem_100", "payload");
        DSXInAppStoreHelper.requestPurchase("gem_none", "payload");
        idle(0);
        assertEquals(Arrays.asList("purchase 4 inapp gem_100 []"), calls);
        assertFalse(DSXInAppStoreHelper.isIncompletePurchaseItemExist());
    }

    @Test
    public void seededPurchaseIsReportedAndConsumed() throws Exception {
        own("gem_100", "tok", Purchase.PurchaseState.PURCHASED);
        setupInventory();
        // The purchased item is held as incomplete until it is consumed.
        assertEquals(1, DSXInAppStoreHelper.getNumberOfIncompletePurchaseItem());
        assertEquals("gem_100", DSXInAppStoreHelper.getIncompletePurchaseItemProductId(0));
        assertEquals("sig", DSXInAppStoreHelper.getIncompletePurchaseItemSignature(0));
        assertEquals("pl", DSXInAppStoreHelper.getIncompletePurchaseItemPayload(0));
        assertEquals("tok", DSXInAppStoreHelper.getIncompletePurchaseItemPurchaseToken(0));
        // An index past the end gives an empty string rather than throwing.
        assertEquals("", DSXInAppStoreHelper.getIncompletePurchaseItemProductId(1));
        // Asking for the item by index sends its fields to the incomplete callback; consuming by
        // token then reports result 0 with that token.
        DSXInAppStoreHelper.requestIncompletePurchaseItem(0);
        idle(0);
        DSXInAppStoreHelper.consumeProduct("gem_100", "tok");
        idle(0);
        assertEquals(Arrays.asList("setup 0", "incomplete gem_100 sig pl tok", "consume 0 tok"), calls);
        assertFalse(DSXInAppStoreHelper.isIncompletePurchaseItemExist());
    }

    @Test
    public void pendingPurchaseStaysOutAndSubscriptionIsAcknowledged() throws Exception {
        own("gem_100", "pending", Purchase.PurchaseState.PENDING);
        own("vip_month", "sub", Purchase.PurchaseState.PURCHASED);
        setupInventory();
        // Two purchases are seeded, but only one counts as incomplete and one counts as a
        // subscription.
        assertEquals(1, DSXInAppStoreHelper.getNumberOfIncompletePurchaseItem());
        assertEquals(1, DSXInAppStoreHelper.getNumberOfSubscriptions());
        assertEquals(0, DSXInAppStoreHelper.getIndexPurchaseSubscription("vip_month"));
        // A one-time product is not found among subscriptions, so its index is -1.
        assertEquals(-1, DSXInAppStoreHelper.getIndexPurchaseSubscription("gem_100"));
        assertEquals("sub", DSXInAppStoreHelper.getSubscriptionPurchaseToken(0));
        // Unlike the incomplete-item getters, an out-of-range subscription index gives null.
        assertNull(DSXInAppStoreHelper.getSubscriptionProductId(1));
        calls.clear();
        DSXInAppStoreHelper.acknowledgePurchases("vip_month", "sub");
        DSXInAppStoreHelper.acknowledgePurchases("gem_100", "unknown");
        idle(0);
        // the store owns no purchase with the second token: ITEM_NOT_OWNED
        assertEquals(Arrays.asList("ack 0", "ack 8"), calls);
    }

    @Test
    public void reconnectBacksOffUntilASetupSucceeds() {
        // The listener is read from the helper's private state by reflection, so the test can fire
        // a disconnect directly.
        Object iab = ReflectionHelpers.getStaticField(DSXInAppStoreHelper.class, "sGooglePlayBilling");
        BillingClientStateListener listener = ReflectionHelpers.getField(iab, "_billingStateListener");
        // without the Play Store app every reconnect fails, so the delay keeps growing
        shadowOf(pm).removePackage("com.android.vending");
        // Each failed attempt doubles the delay from one second until it stops at 30 seconds:
        // 1000, 2000, 4000, 8000, 16000, then 30000 twice.
        for (long delay : new long[] {1000, 2000, 4000, 8000, 16000, 30000, 30000}) {
            listener.onBillingServiceDisconnected();
            // Log lines under the BillingClient tag are counted as reconnect attempts; none may
            // come one millisecond early, and one must come right on time.
            int attempts = ShadowLog.getLogsForTag("BillingClient").size();
            idle(delay - 1);
            assertEquals(attempts, ShadowLog.getLogsForTag("BillingClient").size());
            idle(1);
            assertEquals(attempts + 1, ShadowLog.getLogsForTag("BillingClient").size());
        }
        installPlayStore();
        listener.onBillingServiceDisconnected();
        // With the Play Store back, the pending reconnect succeeds within the longest delay.
        idle(30000);
        assertTrue(DSXInAppStoreHelper.isAvailable());
        // a successful setup resets the delay to one second
        listener.onBillingServiceDisconnected();
        // After a success, the next disconnect leaves billing unavailable until exactly one second
        // has passed.
        idle(999);
        assertFalse(DSXInAppStoreHelper.isAvailable());
        idle(1);
        assertTrue(DSXInAppStoreHelper.isAvailable());
    }
}
