/*
 * Holds three public signature strings, one for each ad SDK, as compile-time constants.
 */
package com.melletia.lib;

public class DSXSDKSignature {
	
	public static final String kChartboostSignature = "YOUR_CHARTBOOST_SIGNATURE";
	public static final String kFlurryAdSignature = "YOUR_FLURRY_AD_SIGNATURE";
	public static final String kMobclixSignature = "YOUR_MOBCLIX_SIGNATURE";
}
