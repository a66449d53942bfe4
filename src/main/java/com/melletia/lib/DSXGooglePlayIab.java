/*
 * Wraps the Play Billing client for one activity: it connects with a retrying backoff, loads
 * product details into an Inventory, queries owned purchases, launches purchase flows, and
 * consumes or acknowledges purchases. Each result is reported through static callbacks on
 * DSXInAppStoreHelper. The expected order is startSetup (through onCreate), then setupInventory
 * once connected; its product-detail answers count down and then trigger the owned-purchase query,
 * which ends in callbackInventorySetupDidEnd. Shared state is _inventory, holding details and
 * purchases, and _currentLaunchBillingProductId, which links a launched flow to the later purchase
 * update. Each query, purchase, consume and acknowledge method first returns silently when the
 * client is not ready.
 */
package com.melletia.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

public class DSXGooglePlayIab {
    /**
     * Aliases for the library's product type strings; they are compared against
     * ProductDetails.getProductType to tell one-time products from subscriptions.
     */
    public static final String ITEM_TYPE_INAPP = BillingClient.ProductType.INAPP;
    public static final String ITEM_TYPE_SUBS = BillingClient.ProductType.SUBS;
    /**
     * Logging defaults to on under this tag; only logDebug checks the flag, so errors and warnings
     * are always written.
     */
    boolean mDebugLog = true;
    String mDebugTag = "IabHelper";
    /**
     * Becomes true only on a successful setup and is cleared on disconnect, failed setup or
     * dispose; the request methods check _billingClient.isReady instead of this flag.
     */
    boolean _setupDone = false;
    boolean _disposed = false;
    /**
     * Holds the product details from setupInventory and the purchases reported by flows or found
     * by the owned-purchase query; consume and erase calls remove entries from it.
     */
    Inventory _inventory = new Inventory();
    Activity _activity;
    private BillingClient _billingClient;
    /**
     * The product passed to the last launched flow, so onPurchasesUpdated can name a product even
     * when the update carries no purchases, for example on cancel.
     */
    private String _currentLaunchBillingProductId = "";
    /**
     * Set while a reconnect is posted but not yet run, so that repeated disconnect callbacks queue
     * only one attempt.
     */
    private volatile boolean _reconnectScheduled = false;
    /**
     * The wait before the next reconnect; it doubles on each disconnect and returns to the initial
     * value after a successful setup.
     */
    private volatile long _reconnectDelayMs = INITIAL_RECONNECT_DELAY_MS;
    /**
     * Reconnect attempts are posted to the main looper so they can be delayed, and onDestroy can
     * cancel them all at once.
     */
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared by the first connection and every reconnect, so each setup outcome and disconnect
     * arrives here.
     */
    private final BillingClientStateListener _billingStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingServiceDisconnected() {
            logDebug("Billing service disconnected.");

            // After onDestroy or dispose no reconnect is queued, and while one is pending a second
            // disconnect adds nothing.
            if (_disposed || _reconnectScheduled) {
                return;
            }

            _reconnectScheduled = true;
            _setupDone = false;
            // The delay is read before it is doubled below, so the first reconnect waits 1000 ms
            // and the next one 2000 ms.
            long delay = _reconnectDelayMs;
            _mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Rechecked when the post runs, because dispose sets the flag without removing
                    // posts already queued.
                    if (_disposed) {
                        return;
                    }
                    // Cleared before reconnecting so that a disconnect during this new attempt can
                    // schedule the next one.
                    _reconnectScheduled = false;
                    logDebug("Billing service reconnecting (backoff " + delay + "ms).");
                    _billingClient.startConnection(_billingStateListener);
                }
            }, delay);
            // With no successful setup between disconnects the waits run 1000, 2000, 4000, 8000,
            // 16000 ms and then stay at the 30000 ms cap.
            _reconnectDelayMs = Math.min(_reconnectDelayMs * 2, MAX_RECONNECT_DELAY_MS);
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            logDebug("Billing service connected.");
            // A successful setup resets the backoff, so a later disconnect starts again from 1000
            // ms.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                _setupDone = true;
                _reconnectDelayMs = INITIAL_RECONNECT_DELAY_MS;
                _reconnectScheduled = false;
            }
            else {
                // A failed setup only clears the flag; retries are scheduled only from
                // onBillingServiceDisconnected.
                _setupDone = false;
            }
        }
    };
    private static final long INITIAL_RECONNECT_DELAY_MS = 1000L;
    private static final long MAX_RECONNECT_DELAY_MS = 30000L;
    /**
     * Receives the outcome of every flow launched by requestPurchase or
     * requestRenewSubscribePurchase, and passes it to DSXInAppStoreHelper as a flat list of
     * strings.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            String productId = "";
            String JsonString = "";
            String signature = "";
            String developerPayload = "";
            String purchaseToken = "";
            String type = "";

            // A null result returns before any callback, so the caller hears nothing for that
            // flow.
            if (billingResult == null) {
                return;
            }

            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            logDebug("onPurchaseUpdated:" + debugMessage + " \n responseCode:" + String.valueOf(responseCode));
            {/* callback param */
                // Defaults come from the launched product: its type if its details are loaded,
                // otherwise in-app, and an empty JSON, signature, payload and token.
                ProductDetails details = _inventory.getProductDetails(_currentLaunchBillingProductId);
                if (details != null) {
                    type = details.getProductType();
                } else {
                    type = ITEM_TYPE_INAPP;
                }

                productId = _currentLaunchBillingProductId;

            }
            if (purchases != null && purchases.size() > 0) {
                // Only the first purchase and its first product are reported and stored; any
                // further purchases in the list are skipped.
                Purchase purchase = purchases.get(0);
                // the type is only known when the purchased product is in the inventory
                type = "";
                ProductDetails details = _inventory.getProductDetails(purchase.getProducts().get(0));
                if (details != null) {
                    type = details.getProductType();
                }

                // The product id now comes from the purchase itself, not from the launched
                // product.
                productId = purchases.get(0).getProducts().get(0);

                JsonString = purchases.get(0).getOriginalJson();
                signature = purchases.get(0).getSignature();
                developerPayload = purchases.get(0).getDeveloperPayload();
                purchaseToken = purchases.get(0).getPurchaseToken();

                // The purchase is kept in the inventory so that consume and acknowledge can later
                // look it up by product id.
                _inventory.addPurchase(purchase);

            }

            logDebug("onPurchaseUpdated: callback param : \n" + type + ",\n"
                + productId + ",\n"
                + JsonString + ",\n"
                + signature + ",\n"
                + developerPayload + ",\n"
                + purchaseToken
            );

            // Called for every non-null result, including failures. For example, a cancelled flow
            // for a loaded in-app product reports the cancel code, that product's type and id, and
            // empty JSON, signature, payload and token.
            DSXInAppStoreHelper.callbackRequestPurchase(responseCode,
                type,
                productId,
                JsonString,
                signature,
                developerPayload,
                purchaseToken);

            // This switch only logs; all reporting to the caller has already happened above.
            switch (responseCode) {
                case BillingClient.BillingResponseCode.NETWORK_ERROR:
                    logDebug("Network error occurred");
                    break;
                case BillingClient.BillingResponseCode.OK:
                    if (purchases == null) {
                        logDebug("billing responsed null");
                    } else {
                        logDebug("billing responsed ok");
                    }
                    break;
            }
        }
    };
    /**
     * Handles each product-detail query issued by setupInventory; successful details go into the
     * inventory, and other codes are passed to callbackInventorySetupDidEnd right away.
     */
    ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
        @Override
        public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
            int responseCode = billingResult.getResponseCode();
            String message = billingResult.getDebugMessage();
            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK:
                    logDebug("onProductDetailsResponse: " + responseCode + " " + message);
                    List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                    if (productDetailsList != null) {
                        logDebug("onProductDetailsResponse: count " + productDetailsList.size());

                        // Details are added one by one, so a product id that appears again
                        // replaces or adds to what Inventory already holds, by its own rules.
                        for (ProductDetails productDetails : productDetailsList) {
                            logDebug(productDetails.getProductType());
                            _inventory.addProductDetails(productDetails);
                        }

                    } else {
                        logWarn("onProductDetailsResponse: null ProductDetails list");
                    }
                    break;

                case BillingClient.BillingResponseCode.USER_CANCELED:
                    logDebug("onProductDetailsResponse: " + responseCode + " " + message);
                    // A failed query reports its code here, and the owned-purchase query that
                    // follows still ends with a second report carrying OK.
                    DSXInAppStoreHelper.callbackInventorySetupDidEnd(responseCode);
                    break;
                // Handle any other error codes.
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                case BillingClient.BillingResponseCode.ERROR:
                case -1:
                    logError("onProductDetailsResponse: " + responseCode + " " + message);
                    DSXInAppStoreHelper.callbackInventorySetupDidEnd(responseCode);
                    break;
                case BillingClient.BillingResponseCode.NETWORK_ERROR:
                    logError("onProductDetailsResponse: Network error " + message);
                    DSXInAppStoreHelper.callbackInventorySetupDidEnd(responseCode);
                    break;

                default:
                    DSXInAppStoreHelper.callbackInventorySetupDidEnd(responseCode);
                    logDebug("onProductDetailsResponse: " + responseCode + " " + message);
            }
            // Every answer, successful or not, counts down. With both in-app and subscription
            // lists given, the count goes 2 to 1 to 0, and only the answer that reaches 0 starts
            // the purchase query.
            --_queryProductAsyncCount;

            if (_queryProductAsyncCount <= 0) {

                queryInventoryPurchaesItem();

            }

        }
    };
    /**
     * The number of product-detail queries still waiting for an answer; setupInventory sets it and
     * productDetailsResponseListener counts it down.
     */
    int _queryProductAsyncCount = 0;
    /**
     * Owned purchases gathered by queryInventoryPurchaesItem from both product types before
     * checkIncompletePurchase reads them.
     */
    List<Purchase> _incompletePurchases = new ArrayList<Purchase>();

    /**
     * Only stores the activity; no connection exists until onCreate or startSetup builds the
     * client, and the other methods use _billingClient without a null check.
     */
    public DSXGooglePlayIab(Activity activity) {
        _activity = activity;
        logDebug("IAB helper created.");
    }

    boolean isSetupDone() {
        return _setupDone;
    }

    Inventory getInventory() {
        return _inventory;
    }

    // start google play iab helper service
    public void onCreate() {
        startSetup();
    }

    /**
     * Marks the helper disposed before removing posted reconnects, so a disconnect reported by
     * endConnection queues nothing new.
     */
    public void onDestroy() {
        _disposed = true;
        _mainHandler.removeCallbacksAndMessages(null);
        if (_billingClient != null) {
            _billingClient.endConnection();
        }

    }

    public void onResume() {
        _billingClient.isReady();
    }

    // Enables or disable debug logging through LogCat.
    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    // start async setup 
    public void startSetup() {

        logDebug("Starting in-app billing setup.");

        PendingPurchasesParams params = PendingPurchasesParams.newBuilder()
            .enableOneTimeProducts()
            .build();

        _billingClient = BillingClient.newBuilder(_activity)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases(params)
            .build();

        // Connecting is asynchronous; the outcome arrives in _billingStateListener, and isReady
        // stays false until it succeeds.
        _billingClient.startConnection(_billingStateListener);
    }

    // This addtional call to complete dispose process.
    public void dispose() {
        logDebug("Disposing.");
        _setupDone = false;
        _disposed = true;
        _activity = null;
    }

    /**
     * Both lists must be non-null; an empty list skips its type. If both are empty, no query runs
     * and nothing later calls queryInventoryPurchaesItem or callbackInventorySetupDidEnd.
     */
    public void setupInventory(List<String> skuInappList, List<String> skuSubsList) {
        logDebug("setupInventory_inventory_in");

        // Returns before connection completes with no callback, so the caller must retry later.
        if (!_billingClient.isReady()) {
            return;
        }
        logDebug("setupInventory_inventory_start");

        // Reset so that the answers to this call alone decide when the purchase query starts.
        _queryProductAsyncCount = 0;
        if (!skuInappList.isEmpty()) {
            List<QueryProductDetailsParams.Product> queryProducts = new ArrayList<>();

            for (String skuID : skuInappList) {
                logDebug("" + skuID);
                queryProducts.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(skuID)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
            }

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(queryProducts).build();

            // Counted before the query is issued so that its answer always has a count to
            // decrement.
            ++_queryProductAsyncCount;

            // queryProductDetails
            _billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
        }

        if (!skuSubsList.isEmpty()) {
            // Without subscription support this returns after the in-app query, which remains the
            // only one counted and so still triggers the purchase query.
            if (_billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() != BillingClient.BillingResponseCode.OK) {
                // 클라이언트에서 SUBSCRIPTIONS를 지원하지 않는 경우
                return;
            }
            List<QueryProductDetailsParams.Product> queryProducts = new ArrayList<>();

            for (String skuID : skuSubsList) {
                logDebug("" + skuID);
                queryProducts.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(skuID)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
            }

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(queryProducts).build();

            ++_queryProductAsyncCount;

            // queryProductDetails
            _billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
        }

    }

    /**
     * Logs the state of each owned purchase found, then adds only the PURCHASED ones to the
     * inventory; pending and unspecified ones are left out.
     */
    public void checkIncompletePurchase() {
        //check incomplete purchase
        if (_incompletePurchases.size() > 0) {
            for (Purchase purchase : _incompletePurchases) {
                logDebug(purchase.getOriginalJson());
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    logDebug("purchaseState: purchased");
                }
                if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                    logDebug("purchaseState: unspecifed");
                }
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    logDebug("purchaseState: pending");
                }
            }

            for (Purchase purchase : _incompletePurchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                    logDebug("purchased");
                    _inventory.addPurchase(purchase);
                }
            }
        }

        // Always reports OK, whether or not any purchases were found, and this ends the inventory
        // setup sequence.
        DSXInAppStoreHelper.callbackInventorySetupDidEnd(BillingClient.BillingResponseCode.OK);
    }

    // called once all product detail queries have answered
    public void queryInventoryPurchaesItem() {

        // Without a ready client this returns, and no setup-end callback follows.
        if (!_billingClient.isReady()) {
            return;
        }

        // Cleared so that purchases from an earlier setup are not added to the inventory again.
        _incompletePurchases.clear();

        logDebug("queryPurhcases");

        QueryPurchasesParams purchasesParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build();

        // The subscription query is issued from inside the in-app answer, so the two run one after
        // the other and checkIncompletePurchase runs once after both.
        _billingClient.queryPurchasesAsync(purchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !list.isEmpty()) {

                    logDebug("queryPurhcases inapp");
                    _incompletePurchases.addAll(list);
                }

                // Now get subscription
                QueryPurchasesParams purchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();

                _billingClient.queryPurchasesAsync(purchasesParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !list.isEmpty()) {

                            logDebug("queryPurhcases subs");
                            _incompletePurchases.addAll(list);

                        }

                        // Runs even when either query failed or returned nothing; whatever was
                        // gathered is then checked.
                        checkIncompletePurchase();
                    }
                });

            }
        });
    }

    // Queries in-app and subscription purchases and reports the first one found.
    public void requestIncompletePurchaseItem() {
        if (!_billingClient.isReady()) {
            return;
        }

        // A fresh list for each call, captured by both answers, so overlapping calls do not share
        // results and the inventory is not changed.
        List<Purchase> m_incompletePurchases = new ArrayList<Purchase>();
        logDebug("queryPurhcases");

        QueryPurchasesParams purchasesParamsInapp = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build();

        _billingClient.queryPurchasesAsync(purchasesParamsInapp, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !list.isEmpty()) {
                    logDebug("queryPurhcases inapp");
                    m_incompletePurchases.addAll(list);

                }

                QueryPurchasesParams purchasesParamsSubs = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();

                _billingClient.queryPurchasesAsync(purchasesParamsSubs, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !list.isEmpty()) {
                            logDebug("queryPurhcases subs");
                            m_incompletePurchases.addAll(list);
                        }

                        // Only the first purchase found is reported, in-app ones ahead of
                        // subscriptions; with none found no callback is made.
                        if (m_incompletePurchases.size() > 0) {
                            for (Purchase purchase : m_incompletePurchases) {
                                logDebug(purchase.getOriginalJson());
                            }

                            Purchase purchase0 = m_incompletePurchases.get(0);
                            DSXInAppStoreHelper.callbackGetIncompletedItem(
                                purchase0.getProducts().get(0),
                                purchase0.getOriginalJson(),
                                purchase0.getSignature(),
                                purchase0.getDeveloperPayload(),
                                purchase0.getPurchaseToken()
                            );
                        }

                    }
                });

            }
        });
    }

    /**
     * These accessors read only the inventory, so they reflect the last setupInventory and
     * purchase updates and issue no billing request.
     */
    public boolean isProductAvailable(String productID) {
        return _inventory.getProductDetails(productID) != null;
    }

    public ProductDetails getProductDetails(String productID) {
        return _inventory.getProductDetails(productID);
    }

    public boolean isIncompletePurchaseItemExist() {
        return !_inventory.getAllPurchases().isEmpty();
    }

    public int getNumberOfIncompletePurchaseItem() {
        return _inventory.getAllPurchases().size();
    }

    public int getNumberOfSubscriptions() {
        return _inventory.getAllSubscriptions().size();
    }

    /**
     * Only the upper bound is checked, so the index must not be negative; an index at or past the
     * end returns null.
     */
    public Purchase getPurchaseAtIndex(int index) {
        if (index < _inventory.getAllPurchases().size()) {
            return _inventory.getAllPurchases().get(index);
        }
        return null;
    }

    public Purchase getSubscriptionPurchaseAtIndex(int index) {
        List<Purchase> purchaseArray = _inventory.getAllSubscriptions();
        if (index < purchaseArray.size()) {
            logDebug("getSubscriptionPurchaseAtIndex:" + String.valueOf(index));
            return purchaseArray.get(index);
        }
        return null;
    }

    /**
     * Returns the position of the first subscription purchase whose product list contains skuID,
     * or -1. For example, with purchases listing [a] and [b, c], "c" gives 1 and "d" gives -1.
     */
    public int getIndexPurchaseSubscription(String skuID) {
        int purchaseCount = 0;
        List<Purchase> purchaseArray = _inventory.getAllSubscriptions();
        logDebug("getIndexPurchaseSubscription");
        while (purchaseCount < purchaseArray.size()) {
            for (String sku : purchaseArray.get(purchaseCount).getProducts()) {
                if (sku.equals(skuID)) {
                    logDebug(sku);
                    return purchaseCount;
                }
            }
            purchaseCount++;
        }

        return -1;
    }

    // consume product. this product will be consumable, once product has taken off.
    public void consumeAsync(String skuID, String purchaseJson) {

        if (!_billingClient.isReady()) {
            return;
        }

        // Both lookups may be null for a product not in the inventory, and such a product skips
        // the checks below.
        ProductDetails details = _inventory.getProductDetails(skuID);
        Purchase purchase = _inventory.getPurchase(skuID);

        // A known product that is not in-app is refused; a known purchase with an empty token is
        // refused, and neither case makes a callback.
        if (details != null && !details.getProductType().equals(ITEM_TYPE_INAPP)) {
            logError("Can't consume " + skuID + ". not vaild sku type");
            return;
        } else if (purchase != null && purchase.getPurchaseToken().isEmpty()) {
            logError("Can't consume " + skuID + ". No token.");
            return;
        }

        logDebug("consume async: " + skuID);

        // The second argument is what is sent as the purchase token; the inventory purchase is
        // used only for the checks above.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchaseJson)
            .build();

        _billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    // The purchase is erased by token and the caller is told of the success.
                    _inventory.erasePurchaseByToken(purchaseToken);

                    DSXInAppStoreHelper.callbackConsumeProduct(billingResult.getResponseCode(), purchaseToken);

                    logDebug("Successfully consumed purchaseToken " + purchaseToken);
                } else {
                    // A failed consume also erases the purchase from the inventory, but no
                    // callback is made, so the caller only sees success reports.
                    _inventory.erasePurchaseByToken(purchaseToken);
                    logDebug("fail consume " + billingResult.getDebugMessage());
                }

            }
        });

    }

    // aknowlege product. aknowledgement call is needed to take off purchase
    public void acknowlegePurchase(String skuID, String purchaseJson) {

        if (!_billingClient.isReady()) {
            return;
        }

        // When the inventory holds a purchase for this product, its token must equal the given
        // token; an unknown product skips the check.
        Purchase purchase = _inventory.getPurchase(skuID);
        if (purchase != null && !purchase.getPurchaseToken().equals(purchaseJson)) {
            logError("Does not match purchase token");
            return;
        }

        logDebug("acknowlegePurchase");

        AcknowledgePurchaseParams acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseJson)
                .build();

        // Kept in a final local so the response listener can report which token the result belongs
        // to.
        final String purchaseToken = purchaseJson;
        _billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    logDebug("successfully acknowlege");
                } else {
                    logDebug("fail acknowledge " + billingResult.getDebugMessage());
                }

                // Reported whatever the outcome, with the response code telling success from
                // failure.
                DSXInAppStoreHelper.callbackAcknowlegeProduct(billingResult.getResponseCode(), purchaseToken);
            }
        });
    }

    /**
     * Acknowledges by token alone, with no inventory check and no callback; the result is only
     * logged.
     */
    public void acknowledgePurchaseInternal(String purchaseToken) {
        if (!_billingClient.isReady()) {
            return;
        }

        AcknowledgePurchaseParams acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();

        _billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    logDebug("successfully acknowlege");
                } else {
                    logDebug("fail acknowledge " + billingResult.getDebugMessage());
                }
            }
        });
    }

    // request purchase product.
    public void requestPurchase(String skuID, String payload) {

        if (!_billingClient.isReady()) {
            return;
        }

        logDebug("requestPurchase");
        // Details must already be loaded by setupInventory; without them the flow is not launched
        // and no callback follows.
        ProductDetails details = _inventory.getProductDetails(skuID);
        if (details == null) {
            logDebug("need setup inventory");
            return;
        }

        // Recorded before launching so that onPurchasesUpdated can name this product when the
        // update has no purchases.
        _currentLaunchBillingProductId = skuID;

        List<BillingFlowParams.ProductDetailsParams> productParamsList = new ArrayList<>();
        if (details.getProductType().equals(ITEM_TYPE_INAPP)) {
            productParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(details)
                    .build()
            );
        } else {
            // Subscriptions use the first offer's token, so the product must have at least one
            // subscription offer.
            productParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(details)
                    .setOfferToken(
                        details.getSubscriptionOfferDetails().get(0).getOfferToken())
                    .build()
            );
        }

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productParamsList)
            .build();

        // Only the launch is checked here; the purchase outcome arrives later in
        // purchasesUpdatedListener.
        BillingResult billingResult = _billingClient.launchBillingFlow(_activity, billingFlowParams);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            logError("launchBillingFlow failed: " + billingResult.getDebugMessage());
        }
    }

    /**
     * Follows the same steps as requestPurchase for skuID; the launch result is not logged, and
     * the outcome still arrives in purchasesUpdatedListener.
     */
    public void requestRenewSubscribePurchase(String skuID, List<String> oldSkuIds, String purchaseToken) {
        if (!_billingClient.isReady()) {
            return;
        }

        logDebug("requestRenewSubscribePurchase");
        ProductDetails details = _inventory.getProductDetails(skuID);
        if (details == null) {
            logDebug("need setup inventory");
            return;
        }

        _currentLaunchBillingProductId = skuID;

        List<BillingFlowParams.ProductDetailsParams> productParamsList = new ArrayList<>();
        if (details.getProductType().equals(ITEM_TYPE_INAPP)) {
            productParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(details)
                    .build()
            );
        } else {
            productParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(details)
                    .setOfferToken(
                        details.getSubscriptionOfferDetails().get(0).getOfferToken())
                    .build()
            );
        }

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productParamsList)
            .build();

        _billingClient.launchBillingFlow(_activity, billingFlowParams);
    }

    /**
     * Verbose logs are written only while debug logging is enabled, using the tag set by
     * enableDebugLogging.
     */
    void logDebug(String msg) {
        if (mDebugLog) {
            android.util.Log.v(mDebugTag, msg);
        }
    }

    /**
     * Errors and warnings ignore the debug flag and add a fixed prefix so they stand apart from
     * verbose logs.
     */
    void logError(String msg) {

        android.util.Log.e(mDebugTag, "In-app billing error: " + msg);
    }


    void logWarn(String msg) {
        android.util.Log.w(mDebugTag, "In-app billing warning: " + msg);
    }
}
