/*
 * Static front end that native code calls for Google Play in-app billing. Every query and request
 * is passed unchanged to one DSXInAppStoreGooglePlayV3 object, and array arguments are first
 * copied into lists. The callback methods, when they are called, post the matching native method
 * to the GL thread through the stored listener. init must run before any other method, since they
 * all dereference the fields it sets. The activity has to forward its lifecycle and
 * onActivityResult calls here.
 */
package com.melletia.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.melletia.lib.InAppStoreGooglePlayV3.DSXInAppStoreGooglePlayV3;

import java.util.ArrayList;
import java.util.List;

public class DSXInAppStoreGooglePlayV3Helper  {
	// ===========================================================
	// Fields
	// ===========================================================

    static Handler mHandler;
    /**
     * Used only for its runOnGLThread, by the callback methods.
     */
    private static DSXHelper.DSXHelperListener sCocos2dxHelperListener;
    /**
     * Null until init, so any forwarding method called earlier throws NullPointerException.
     */
    private static DSXInAppStoreGooglePlayV3 sCocos2dxInAppStoreGooglePlay;

    public static void init(Activity activity, DSXHelper.DSXHelperListener listener) {

        // A Handler created with no arguments binds to the calling thread's Looper, so init must
        // run on a thread that has one, or the constructor throws.
        mHandler = new Handler();
        sCocos2dxHelperListener = listener;
        // Calling init again replaces the store object and the handler, and the state held by the
        // previous store is dropped.
        sCocos2dxInAppStoreGooglePlay = new DSXInAppStoreGooglePlayV3(activity, mHandler);
    }

    /**
     * Lets the activity check whether a result belongs to billing before it calls
     * onActivityResult.
     */
    public static boolean isMyRequestCode(int requestCode) {
        return sCocos2dxInAppStoreGooglePlay.isMyRequestCode(requestCode);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        sCocos2dxInAppStoreGooglePlay.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * savedInstanceState is not passed on; the store's onCreate takes no arguments.
     */
    public static void onCreate(Bundle savedInstanceState) {
        sCocos2dxInAppStoreGooglePlay.onCreate();
    }

    public static void onDestroy() {
        sCocos2dxInAppStoreGooglePlay.onDestroy();
    }

	// ===========================================================
	// Methods
	// ===========================================================

    public static boolean isInAppStoreGooglePlayV3Available()
    {
        return sCocos2dxInAppStoreGooglePlay.isInAppStoreGooglePlayV3Available();
    }



    /**
     * Copies both arrays into lists in the same order, so {"a","b"} becomes [a, b]; empty arrays
     * give empty lists and a null array throws NullPointerException.
     */
    public static void setupInventory(String[] productIds, String[] subscribeIds)
    {
        List<String> products = new ArrayList<String>();
        for (int ii = 0; ii < productIds.length; ++ii)
        {
            products.add(productIds[ii]);
        }

        List<String> subscribes = new ArrayList<String>();
        for (int ii = 0; ii < subscribeIds.length; ++ii)
        {
            subscribes.add(subscribeIds[ii]);
        }

        sCocos2dxInAppStoreGooglePlay.setupInventory(products, subscribes);
    }

    public static boolean isProductAvailable(String productId)
    {
        return  sCocos2dxInAppStoreGooglePlay.isProductAvailable(productId);
    }

    public static String getProductPrice(String productId)
    {
        return  sCocos2dxInAppStoreGooglePlay.getProductPrice(productId);
    }

    /**
     * Returns the store's value unchanged, as a String rather than a number.
     */
    public static String getProductPriceAmountMicros(String productId)
    {
        return  sCocos2dxInAppStoreGooglePlay.getProductPriceAmountMicros(productId);
    }

    public static String getProductPriceCurrencyCode(String productId)
    {
        return  sCocos2dxInAppStoreGooglePlay.getProductPriceCurrencyCode(productId);
    }

    public static boolean isIncompletePurchaseItemExist()
    {
        return sCocos2dxInAppStoreGooglePlay.isIncompletePurchaseItemExist();
    }

    public static int getNumberOfIncompletePurchaseItem()
    {
        return sCocos2dxInAppStoreGooglePlay.getNumberOfIncompletePurchaseItem();
    }

    /**
     * position is passed through with no range check here; the incomplete-item getters below all
     * index the same way.
     */
    public static String getIncompletePurchaseItemProductId(int position)
    {
        return sCocos2dxInAppStoreGooglePlay.getInCompletePurchaseItemProductId(position);
    }

    public static String getIncompletePurchaseItemPurchaseInfo(int position)
    {
        return sCocos2dxInAppStoreGooglePlay.getInCompletePurchaseItemPurchaseInfo(position);
    }

    public static String getIncompletePurchaseItemSignature(int position)
    {
        return sCocos2dxInAppStoreGooglePlay.getInCompletePurchaseItemSignature(position);
    }

    public static String getIncompletePurchaseItemPayload(int position)
    {
        return sCocos2dxInAppStoreGooglePlay.getInCompletePurchaseItemPayload(position);
    }

    public static String getIncompletePurchaseItemPurchaseToeken(int position)
    {
        return sCocos2dxInAppStoreGooglePlay.getInCompletePurchaseItemPurchaseToken(position);
    }

    /**
     * Forwards position to the store's requestIncompletePurchaseItem unchanged.
     */
    public static void requestIncompletePurchaseItem(int position)
    {
        sCocos2dxInAppStoreGooglePlay.requestIncompletePurchaseItem(position);
    }

    /**
     * Returns at once; the outcome comes back later through callbackRequestPurchase.
     */
    public static void requestPurchase(String userId, String productId)
    {
        sCocos2dxInAppStoreGooglePlay.requestPurchase(userId, productId);
    }

    /**
     * The token must come from an earlier purchase result such as the getters above, since the
     * store consumes by product id and token.
     */
    public static void consumeProduct(String productId, String purchaseToken)
    {
        sCocos2dxInAppStoreGooglePlay.consumeProduct(productId, purchaseToken);
    }

    public static int getNumberOfSubscriptions()
    {
        return sCocos2dxInAppStoreGooglePlay.getNumberOfSubscriptions();
    }

    /**
     * Returns whatever index the store computes for productId, without checking it here.
     */
    public static int getIndexPurchaseSubscription(String productId)
    {
        return sCocos2dxInAppStoreGooglePlay.getIndexPurchaseSubscription(productId);
    }

    public static String getSubscriptionProductId(int position)
    {
        return sCocos2dxInAppStoreGooglePlay.getSubscriptionProductId(position);
    }

    public static String getSubscriptionPurchaseInfo(int position)
    {
        return sCocos2dxInAppStoreGooglePlay.getSubscriptionPurchaseInfo(position);
    }

    public static String getSubscriptionSignature(int position)
    {
        return sCocos2dxInAppStoreGooglePlay.getSubscriptionSignature(position);
    }

    public static String getSubscriptionPayload(int position)
    {
        return sCocos2dxInAppStoreGooglePlay.getSubscriptionPayload(position);
    }

    public static String getSubscriptionPurchaseToeken(int position)
    {
        return sCocos2dxInAppStoreGooglePlay.getSubscriptionPurchaseToken(position);
    }

    public static void requestSubscribePurchase(String userId, String productId)
    {
        sCocos2dxInAppStoreGooglePlay.requestSubscribePurchase(userId, productId);
    }

    /**
     * The old ids are copied into a list in their given order; a null array throws
     * NullPointerException before the store is called.
     */
    public static void requestRenewSubscribePurchase(String userId, String[] oldProductIds, String newProductId)
    {
        List<String> oldProducts = new ArrayList<String>();
        for (int ii = 0; ii < oldProductIds.length; ++ii)
        {
            oldProducts.add(oldProductIds[ii]);
        }

        sCocos2dxInAppStoreGooglePlay.requestRenewSubscribePurchase(userId, oldProducts, newProductId);
    }

    /**
     * Each callback captures its arguments as final and returns before the native code runs,
     * because the native call is queued on the GL thread.
     */
    public static void callbackInventorySetupDidEnd(final int isSuccess) {
        sCocos2dxHelperListener.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeCallbackInventorySetupDidEnd(isSuccess);
            }
        });
    }

    /**
     * purchaseToeken and purchaseToken are separate parameters and reach the native method in this
     * same order.
     */
    public static void callbackRequestPurchase(final int isSuccess, final String userId, final String productId, final String purchaseToeken, final String signature, final String payload, final String purchaseToken) {
        sCocos2dxHelperListener.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeCallBackRequestPurchase(isSuccess, userId, productId, purchaseToeken, signature, payload, purchaseToken);
            }
        });
    }
    /**
     * Same queuing as the other callbacks, with no success flag or user id.
     */
    public static void callbackGetIncompletedItem(final String productId, final String purchaseToeken, final String signature, final String payload, final String purchaseToken) {
        sCocos2dxHelperListener.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeCallbackGetIncompletedItem(productId, purchaseToeken, signature, payload, purchaseToken);
            }
        });
    }
    /**
     * Hands the success flag and the product id to native code on the GL thread.
     */
    public static void callbackConsumeProduct(final int isSuccess, final String productId) {
        sCocos2dxHelperListener.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeCallConsumeProduct(isSuccess, productId);
            }
        });
    }

    /**
     * Same argument order as callbackRequestPurchase, for subscription purchases.
     */
    public static void callbackRequestSubscribePurchase(final int isSuccess, final String userId, final String productId, final String purchaseToeken, final String signature, final String payload, final String purchaseToken) {
        sCocos2dxHelperListener.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeCallBackRequestSubscribePurchase(isSuccess, userId, productId, purchaseToeken, signature, payload, purchaseToken);
            }
        });
    }

    /**
     * Native code binds these methods by class, name and signature, so renaming them or changing
     * their parameters breaks that binding at run time.
     */
    private static native void nativeCallbackInventorySetupDidEnd(int isSuccess);
    private static native void nativeCallBackRequestPurchase(int isSuccess, String userId, String productId, String purchaseToeken, String signature, String payload, String purchaseToken);
    private static native void nativeCallbackGetIncompletedItem(String productId, String purchaseToeken, String signature, String payload, String purchaseToken);
    private static native void nativeCallConsumeProduct(int isSuccess, String productId);
    private static native void nativeCallBackRequestSubscribePurchase(int isSuccess, String userId, String productId, String purchaseToeken, String signature, String payload, String purchaseToken);
}
