// Stand-in for Google Play Billing (not on these machines): it connects if the Play Store app is
// installed, lists a listing file's products, sells nothing, owns only what tests put in OWNED,
// and answers on the main looper. The client and the params are their own builders.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    private static final String TAG = "BillingClient";
    private static final BillingResult SUCCESS = new BillingResult(BillingResponseCode.OK, "");
    /** The purchases the store holds for the user. */
    static final List<Purchase> OWNED = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context) { this.context = context; }

    public static BillingClient newBuilder(Context context) { return new BillingClient(context); }

    public BillingClient setListener(PurchasesUpdatedListener l) { listener = l; return this; }

    public BillingClient enablePendingPurchases(PendingPurchasesParams params) { return this; }

    /**
     * Returns the client unchecked, while the real builder throws when no purchases listener is
     * set or pending purchases were not enabled.
     */
    public BillingClient build() { return this; }

    public void startConnection(BillingClientStateListener l) {
        handler.post(() -> {
            try {
                context.getPackageManager().getPackageInfo("com.android.vending", 0);
                ready = true;
            } catch (PackageManager.NameNotFoundException e) {
                ready = false;
            }
            Log.i(TAG, "startConnection: " + (ready ? "connected" : "no Play Store app"));
            l.onBillingSetupFinished(ready ? SUCCESS
                : new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "No Play Store app"));
        });
    }

    public void endConnection() {
        ready = false;
        Log.i(TAG, "endConnection");
    }

    public boolean isReady() { return ready; }

    /**
     * Every feature is answered OK here, even before connecting, whereas the real client checks
     * the feature against the Play Store.
     */
    public BillingResult isFeatureSupported(String feature) { return SUCCESS; }

    /**
     * Answers whether or not startConnection succeeded, while the real client reports a
     * disconnected service when not ready. Here the listing file is read on the calling thread.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        for (ProductDetails d : readListing()) {
            for (QueryProductDetailsParams.Product p : params.products) {
                if (d.getProductId().equals(p.productId) && d.getProductType().equals(p.productType)) {
                    found.add(d);
                }
            }
        }
        handler.post(() -> l.onProductDetailsResponse(SUCCESS, new QueryProductDetailsResult(found)));
    }

    /** Answers the owned purchases whose product is listed with the asked type. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> found = new ArrayList<>();
        for (ProductDetails d : readListing()) {
            for (Purchase p : OWNED) {
                if (d.getProductType().equals(params.productType) && p.getProducts().get(0).equals(d.getProductId())) {
                    found.add(p);
                }
            }
        }
        handler.post(() -> l.onQueryPurchasesResponse(SUCCESS, found));
    }

    /** Nothing is sold here: the flow comes back unpaid, with no purchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList) {
            Log.i(TAG, "launchBillingFlow: " + p.productDetails.getProductId() + " offer " + p.offerToken);
        }
        BillingResult unpaid = new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Nothing is sold here");
        handler.post(() -> listener.onPurchasesUpdated(unpaid, null));
        return SUCCESS;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        BillingResult result = ownerResult(params.purchaseToken);
        OWNED.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        handler.post(() -> l.onConsumeResponse(result, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        BillingResult result = ownerResult(params.purchaseToken);
        handler.post(() -> l.onAcknowledgePurchaseResponse(result));
    }

    private static BillingResult ownerResult(String token) {
        for (Purchase p : OWNED) {
            if (p.getPurchaseToken().equals(token)) {
                return SUCCESS;
            }
        }
        Log.i(TAG, "Not owned: " + token);
        return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Not owned");
    }

    /** Lines "id TAB type TAB price in micros TAB currency" of the file named by -Dbilling.products. */
    private static List<ProductDetails> readListing() {
        List<ProductDetails> listing = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("billing.products",
                    "stubs/com/android/billingclient/api/products.tsv")))) {
                String[] f = line.split("\t");
                if (f.length == 4) {
                    listing.add(new ProductDetails(f[0], f[1], Long.parseLong(f[2]), f[3]));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return listing;
    }
}
