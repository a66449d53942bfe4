/*
 * Forwards each rewarded-ad event from the AppLovin MAX SDK to native code. Each listener callback
 * drops its SDK arguments and calls one matching static native function. The only exception is a
 * load failure, which passes along the error code and message.
 */
package com.melletia.gb;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

// 이 클래스는 Java에서 C++로 호출하기 위한 브리지 선언 입니다. native 키워드를 갖는 함수는 C++에서 정의 됩니다.
class AppLovinListener implements MaxRewardedAdListener
{
    @Override
    public void onAdLoaded(final MaxAd maxAd)
    {
        didLoadAd();
    }
    
    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError maxError) {
        // Only this callback sends data across to native code. The ad unit id is dropped, so the
        // native side receives just the code and the message.
        didFailToLoad(maxError.getCode(), maxError.getMessage());
    }
    
    @Override
    public void onAdDisplayFailed(final MaxAd maxAd, final MaxError maxError) {
        didFailToDisplayAd();
    }
    
    @Override
    public void onUserRewarded(final MaxAd maxAd, final MaxReward maxReward) {
        didRewardUserForAd();
    }
    
    @Override
    public void onAdDisplayed(final MaxAd maxAd) {
        didDisplayAd();
    }
    
    @Override
    public void onAdClicked(final MaxAd maxAd) {
        didClickAd();
    }
    
    @Override
    public void onAdHidden(final MaxAd maxAd) {
        didHideAd();
    }

    /**
     * These static natives are bound to C++ by name and signature, so renaming one or changing its
     * parameters needs the matching C++ definition to change too.
     */
    private static native void didClickAd();
    private static native void didDisplayAd();
    private static native void didFailToDisplayAd();
    private static native void didFailToLoad(final int finalErrorCode, final String finalErrorMessage);
    private static native void didHideAd();
    private static native void didLoadAd();
    private static native void didRewardUserForAd();
}
