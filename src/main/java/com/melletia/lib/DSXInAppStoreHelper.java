/*
 * Static bridge between native game code and a DSXGooglePlayIab billing wrapper. init creates the
 * wrapper and keeps the Cocos2dxActivity. Each query and request method then forwards to the
 * wrapper, returning a fixed default (false, 0, -1, an empty string or null) while the wrapper is
 * absent. Results travel the other way: the callback* methods take billing outcomes and post them
 * to the GL thread through the listener, where the matching native method is called. init must run
 * before any callback, since the listener is used there without a null check.
 */
package com.melletia.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DSXInAppStoreHelper {
	/**
	 * Created by init and null until then; each public method tests this before forwarding.
	 */
	private static DSXGooglePlayIab sGooglePlayBilling = null;
	/**
	 * Activity whose runOnGLThread carries each callback over to native code.
	 */
	private static Cocos2dxActivity sCocos2dxHelperListener = null;

	public static void init(Activity mainActivity,
			Cocos2dxActivity delegateListener) {
		sCocos2dxHelperListener = delegateListener;

		sGooglePlayBilling = new DSXGooglePlayIab(mainActivity);
	}

	public static void onCreate(Bundle savedInstanceState) {
		if (sGooglePlayBilling != null) {
			sGooglePlayBilling.onCreate();
		}
	}

	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
	}

	public static void onResume() {
		if (sGooglePlayBilling != null) {
			sGooglePlayBilling.onResume();
		}
	}

	public static void onDestroy() {
		if (sGooglePlayBilling != null) {
			sGooglePlayBilling.onDestroy();
		}
	}

	/**
	 * Returns false for every request code, so DSXHelper never forwards activity results to
	 * onActivityResult.
	 */
	public static boolean isMyRequestCode(int requestCode) {
		return false;
	}

	/**
	 * True only once init has created the wrapper and the wrapper reports its setup as done.
	 */
	public static boolean isAvailable() {
		if (sGooglePlayBilling == null) {
			return false;
		}

		return sGooglePlayBilling.isSetupDone();
	}

	/**
	 * Copies both arrays into lists in the same order for the wrapper. Duplicates are kept as
	 * given. Both arrays must be non-null; an empty array yields an empty list.
	 */
	public static void setupInventory(String[] productIds,
			String[] subscriptionIds) {
		if (sGooglePlayBilling == null) {
			return;
		}

		List<String> skuList = new ArrayList<String>();
		for (int i = 0; i < productIds.length; i++) {
			skuList.add(productIds[i]);
		}
		List<String> subSkuList = new ArrayList<String>();
		for (int i = 0; i < subscriptionIds.length; i++) {
			subSkuList.add(subscriptionIds[i]);
		}

		sGooglePlayBilling.setupInventory(skuList, subSkuList);
	}

	/**
	 * A product counts as available when the wrapper's inventory holds details for its id.
	 */
	public static boolean isProductAvailable(String productId) {
		if (sGooglePlayBilling == null) {
			return false;
		}

		return sGooglePlayBilling.getInventory().getProductDetails(productId) != null;
	}

	/**
	 * Picks the first pricing phase of the first subscription offer. It returns null when details
	 * are null or either list is empty, and it ignores later offers and phases.
	 */
	private static ProductDetails.PricingPhase getPricePhase(ProductDetails details) {
		if (details != null && !details.getSubscriptionOfferDetails().isEmpty()) {
			ProductDetails.SubscriptionOfferDetails of = details.getSubscriptionOfferDetails()
					.get(0);
			if (!of.getPricingPhases().getPricingPhaseList().isEmpty()) {
				return of.getPricingPhases().getPricingPhaseList().get(0);
			}
		}
		return null;
	}

	/**
	 * Subscriptions are priced from getPricePhase, and any other product type from its one-time
	 * offer. An unknown id, or a subscription with no phase, gives an empty string.
	 */
	public static String getProductPrice(String productId) {
		if (sGooglePlayBilling == null) {
			return "";
		}

		ProductDetails mDetails = sGooglePlayBilling.getProductDetails(productId);
		String price = "";
		if (mDetails != null && mDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
			ProductDetails.PricingPhase phase = getPricePhase(mDetails);
			if (phase != null) {
				price = phase.getFormattedPrice();
			}
		} else if (mDetails != null) {
			price = mDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
		}
		return price;
	}

	/**
	 * Same branch choice as getProductPrice, but returns the price in micro-units as a decimal
	 * string. For example, a price of 1.99 is 1990000 micros and comes back as "1990000".
	 */
	public static String getProductPriceAmountMicros(String productId) {
		if (sGooglePlayBilling == null) {
			return "";
		}

		ProductDetails mDetails = sGooglePlayBilling.getProductDetails(productId);
		String price = "";
		if (mDetails != null && mDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
			ProductDetails.PricingPhase phase = getPricePhase(mDetails);
			if (phase != null) {
				price = Long.toString(phase.getPriceAmountMicros());
			}
		} else if (mDetails != null) {
			price = Long.toString(mDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
		}
		return price;
	}

	/**
	 * Same branch choice again, returning the currency code of the chosen price, such as USD.
	 */
	public static String getProductPriceCurrencyCode(String productId) {
		if (sGooglePlayBilling == null) {
			return "";
		}

		ProductDetails mDetails = sGooglePlayBilling.getProductDetails(productId);
		String priceCurrencyCode = "";
		if (mDetails != null && mDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
			ProductDetails.PricingPhase phase = getPricePhase(mDetails);
			if (phase != null) {
				priceCurrencyCode = phase.getPriceCurrencyCode();
			}
		} else if (mDetails != null) {
			priceCurrencyCode = mDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
		}
		return priceCurrencyCode;
	}

	/**
	 * Counts come straight from the wrapper. The index getters below look up purchases through the
	 * wrapper and return an empty string when it has no purchase at that index.
	 */
	public static boolean isIncompletePurchaseItemExist() {
		if (sGooglePlayBilling == null) {
			return false;
		}

		return sGooglePlayBilling.isIncompletePurchaseItemExist();
	}

	public static int getNumberOfIncompletePurchaseItem() {
		if (sGooglePlayBilling == null) {
			return 0;
		}

		return sGooglePlayBilling.getNumberOfIncompletePurchaseItem();
	}

	/**
	 * Reports only the first product id of the purchase, even if the purchase lists several.
	 */
	public static String getIncompletePurchaseItemProductId(int index) {
		if (sGooglePlayBilling == null) {
			return "";
		}

		Purchase purchase = sGooglePlayBilling.getPurchaseAtIndex(index);
		if (purchase != null) {
			return purchase.getProducts().get(0).toString();
		}
		return "";
	}

	/**
	 * Returns the raw purchase JSON as held by the Purchase object. The signature from the next
	 * method goes with this exact string.
	 */
	public static String getIncompletePurchaseItemPurchaseInfo(int index) {
		if (sGooglePlayBilling == null) {
			return "";
		}

		Purchase purchase = sGooglePlayBilling.getPurchaseAtIndex(index);
		if (purchase != null) {
			return purchase.getOriginalJson();
		}
		return "";
	}

	public static String getIncompletePurchaseItemSignature(int index) {
		if (sGooglePlayBilling == null) {
			return "";
		}

		Purchase purchase = sGooglePlayBilling.getPurchaseAtIndex(index);
		if (purchase != null) {
			return purchase.getSignature();
		}
		return "";
	}

	public static String getIncompletePurchaseItemPayload(int index) {
		if (sGooglePlayBilling == null) {
			return "";
		}

		Purchase purchase = sGooglePlayBilling.getPurchaseAtIndex(index);
		if (purchase != null) {
			return purchase.getDeveloperPayload();
		}
		return "";
	}

	public static String getIncompletePurchaseItemPurchaseToken(int index) {
		if (sGooglePlayBilling == null) {
			return "";
		}

		Purchase purchase = sGooglePlayBilling.getPurchaseAtIndex(index);
		if (purchase != null) {
			return purchase.getPurchaseToken();
		}
		return "";
	}

	public static void requestIncompletePurchaseItem(int index) {
		if (sGooglePlayBilling == null) {
			return;
		}

		sGooglePlayBilling.requestIncompletePurchaseItem();
	}

	/**
	 * Forwards to the wrapper with the payload string unchanged; this class does not decode it.
	 */
	public static void requestPurchase(String productId, String base64Payload) {
		if (sGooglePlayBilling == null) {
			return;
		}

		sGooglePlayBilling.requestPurchase(productId, base64Payload);
	}

	/**
	 * Consumption and acknowledgement are both keyed by product id plus purchase token, passed
	 * through untouched.
	 */
	public static void consumeProduct(String productId, String purchaseToken) {
		if (sGooglePlayBilling == null) {
			return;
		}

		sGooglePlayBilling.consumeAsync(productId, purchaseToken);
	}

	public static void acknowledgePurchases(String productId, String purchaseToken) {
		if (sGooglePlayBilling == null) {
			return;
		}
		sGooglePlayBilling.acknowlegePurchase(productId, purchaseToken);
	}

	public static int getNumberOfSubscriptions() {
		if (sGooglePlayBilling == null) {
			return 0;
		}

		return sGooglePlayBilling.getNumberOfSubscriptions();
	}

	/**
	 * Returns -1 when billing was never initialized, otherwise whatever index the wrapper finds
	 * for the product id.
	 */
	public static int getIndexPurchaseSubscription(String productId) {
		if (sGooglePlayBilling == null) {
			return -1;
		}

		return sGooglePlayBilling.getIndexPurchaseSubscription(productId);
	}

	/**
	 * Unlike the incomplete-purchase getters, the subscription getters return null rather than an
	 * empty string when billing is absent or no purchase sits at the index. Callers must therefore
	 * check for null.
	 */
	public static String getSubscriptionProductId(int index) {
		if (sGooglePlayBilling == null) {
			return null;
		}

		Purchase purchase = sGooglePlayBilling
				.getSubscriptionPurchaseAtIndex(index);
		if (purchase != null) {
			return purchase.getProducts().get(0).toString();
		}
		return null;
	}

	public static String getSubscriptionPurchaseInfo(int index) {
		if (sGooglePlayBilling == null) {
			return null;
		}

		Purchase purchase = sGooglePlayBilling
				.getSubscriptionPurchaseAtIndex(index);
		if (purchase != null) {
			return purchase.getOriginalJson();
		}
		return null;
	}

	public static String getSubscriptionSignature(int index) {
		if (sGooglePlayBilling == null) {
			return null;
		}

		Purchase purchase = sGooglePlayBilling
				.getSubscriptionPurchaseAtIndex(index);
		if (purchase != null) {
			return purchase.getSignature();
		}
		return null;
	}

	public static String getSubscriptionPayload(int index) {
		if (sGooglePlayBilling == null) {
			return null;
		}

		Purchase purchase = sGooglePlayBilling
				.getSubscriptionPurchaseAtIndex(index);
		if (purchase != null) {
			return purchase.getDeveloperPayload();
		}
		return null;
	}

	public static String getSubscriptionPurchaseToken(int index) {
		if (sGooglePlayBilling == null) {
			return null;
		}

		Purchase purchase = sGooglePlayBilling
				.getSubscriptionPurchaseAtIndex(index);
		if (purchase != null) {
			return purchase.getPurchaseToken();
		}
		return null;
	}

	/**
	 * Uses the same wrapper request as requestPurchase, so subscriptions and one-time products are
	 * not told apart at this layer.
	 */
	public static void requestSubscribePurchase(String productId,
			String base64Payload) {
		if (sGooglePlayBilling == null) {
			return;
		}

		sGooglePlayBilling.requestPurchase(productId, base64Payload);
	}

	/**
	 * Old product ids are copied into a list in order. The array must be non-null and may be
	 * empty.
	 */
	public static void requestRenewSubscribePurchase(String productId,
			String[] oldSkus, String base64Payload) {
		if (sGooglePlayBilling == null) {
			return;
		}

		List<String> oldSkuList = new ArrayList<String>();
		for (int i = 0; i < oldSkus.length; i++) {
			oldSkuList.add(oldSkus[i]);
		}

		sGooglePlayBilling.requestRenewSubscribePurchase(productId, oldSkuList,
				base64Payload);
	}

	/**
	 * Each callback posts to the GL thread instead of calling native code directly, so native
	 * handlers run on the rendering thread. The parameters are final so the Runnable can capture
	 * them.
	 */
	public static void callbackInventorySetupDidEnd(final int setupResult) {
		sCocos2dxHelperListener.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeCallbackInventorySetupDidEnd(setupResult);
			}
		});
	}

	public static void callbackRequestPurchase(final int purchaseResult,
			final String type, final String productId,
			final String purchaseInfo, final String signature,
			final String payload, final String purchaseToken) {
		sCocos2dxHelperListener.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeCallBackRequestPurchase(purchaseResult, type, productId,
						purchaseInfo, signature, payload, purchaseToken);
			}
		});
	}

	public static void callbackGetIncompletedItem(final String productId,
			final String purchaseInfo, final String signature,
			final String payload, final String purchaseToken) {
		sCocos2dxHelperListener.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeCallbackGetIncompletedItem(productId, purchaseInfo,
						signature, payload, purchaseToken);
			}
		});
	}

	public static void callbackConsumeProduct(final int result,
			final String purchaseToken) {
		sCocos2dxHelperListener.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeCallConsumeProduct(result, purchaseToken);
			}
		});
	}

	public static void callbackAcknowlegeProduct(final int result,
			final String purchaseToken) {
		sCocos2dxHelperListener.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeCallAcknowlegePurchase(result);
			}
		});
	}

	public static void callbackRequestSubscribePurchase(
			final int purchaseResult, final String type,
			final String productId, final String purchaseInfo,
			final String signature, final String payload,
			final String purchaseToken) {
		sCocos2dxHelperListener.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeCallBackRequestSubscribePurchase(purchaseResult, type,
						productId, purchaseInfo, signature, payload,
						purchaseToken);
			}
		});
	}

	/**
	 * Native counterparts of the callbacks. In this class each one is invoked only from a Runnable
	 * posted to the GL thread.
	 */
	private native static void nativeCallbackInventorySetupDidEnd(
			int setupResult);

	private native static void nativeCallBackRequestPurchase(int purchaseResult,
			String type, String productId, String purchaseInfo,
			String signature, String payload, String purchaseToken);

	private native static void nativeCallbackGetIncompletedItem(
			String productId, String purchaseInfo, String signature,
			String payload, String purchaseToken);

	private native static void nativeCallConsumeProduct(int result,
			String purchaseToken);

	private native static void nativeCallAcknowlegePurchase(int result);

	private native static void nativeCallBackRequestSubscribePurchase(
			int purchaseResult, String type, String productId,
			String purchaseInfo, String signature, String payload,
			String purchaseToken);
}
