/*
 * Reports paid ad revenue to native code, skipping negative amounts. It gathers the network name,
 * the SDK's country code, the ad unit id and the placement. It logs them under one debug tag and
 * passes all five, with the revenue, to a single native function.
 */
package com.melletia.gb;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.sdk.AppLovinSdk;

// 이 클래스는 Java에서 C++로 호출하기 위한 브리지 선언 입니다. native 키워드를 갖는 함수는 C++에서 정의 됩니다.
class AppLovinRevenueListner implements MaxAdRevenueListener
{
    @Override
    public void onAdRevenuePaid(final MaxAd maxAd)
    {
        double revenue = maxAd.getRevenue();
        if (revenue < 0)
        {
            // 음수 수익은 보고하지 않음
            return;
        }
        
        AppActivity activity = AppActivity.getActivity();
        // The SDK instance is looked up through the activity held by AppActivity, which supplies
        // the country code from the SDK configuration.
        AppLovinSdk sdk = AppLovinSdk.getInstance( activity );
        String countryCode = sdk.getConfiguration().getCountryCode();
        String networkName = maxAd.getNetworkName();
        String adUnitId = maxAd.getAdUnitId();
        String placement = maxAd.getPlacement();
        final String _TAG = "MAX_REVENUE";
        Log.d( _TAG, "didPayRevenueForAd entered" );
        Log.d( _TAG, "network=" + maxAd.getNetworkName() );
        Log.d( _TAG, "revenue=" + maxAd.getRevenue() );
        Log.d( _TAG, "adUnit=" + maxAd.getAdUnitId() );
        Log.d( _TAG, "placement=" + maxAd.getPlacement() );
        
        didPayRevenueForAd(networkName, revenue, countryCode, adUnitId, placement);
    }
    
    /**
     * The parameter order here must match the C++ definition, since the native side is bound by
     * signature.
     */
    private static native void didPayRevenueForAd(String networkName, double revenue, String countryCode, String adUnitId, String placement);
}
