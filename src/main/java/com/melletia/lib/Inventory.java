package com.melletia.lib;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Product details and purchases, keyed by product id. A purchase is kept under its first product,
 * and purchases keep the order in which they were added.
 */
public class Inventory {
	private final Map<String, ProductDetails> mProductDetailsMap = new HashMap<String, ProductDetails>();
	private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

	public ProductDetails getProductDetails(String productId) {
		return mProductDetailsMap.get(productId);
	}

	public void addProductDetails(ProductDetails details) {
		mProductDetailsMap.put(details.getProductId(), details);
	}

	/**
	 * A later purchase of the same product replaces the earlier one.
	 */
	public void addPurchase(Purchase purchase) {
		mPurchaseMap.put(purchase.getProducts().get(0), purchase);
	}

	public Purchase getPurchase(String productId) {
		return mPurchaseMap.get(productId);
	}

	public void erasePurchaseByToken(String purchaseToken) {
		Iterator<Purchase> it = mPurchaseMap.values().iterator();
		while (it.hasNext()) {
			if (it.next().getPurchaseToken().equals(purchaseToken)) {
				it.remove();
			}
		}
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchaseMap.values());
	}

	/**
	 * Only purchases whose product details are stored, with the SUBS type, count.
	 */
	public List<Purchase> getAllSubscriptions() {
		List<Purchase> subscriptions = new ArrayList<Purchase>();
		for (Purchase purchase : mPurchaseMap.values()) {
			ProductDetails details = getProductDetails(purchase.getProducts().get(0));
			if (details != null && details.getProductType().equals(BillingClient.ProductType.SUBS)) {
				subscriptions.add(purchase);
			}
		}
		return subscriptions;
	}
}
