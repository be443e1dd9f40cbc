/*
 * Receives AdMob events for one interstitial and forwards them to its AdMobManager under a fixed
 * cbName. A successful load stores the ad in the manager's interstitial map before reporting
 * loaded, and a failed load forwards the SDK error code unchanged.
 */
package com.seldalia.unitysdk.Admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public class IInterstitialAdCallback extends AdListener {
    private AdMobManager mAdMobManager;
    private InterstitialAd mInterstitialAd;
    private String mCbName;
    public static String name = "interstitial";

    IInterstitialAdCallback(AdMobManager adMobManager, String cbName, InterstitialAd interstitialAd) {
        this.mAdMobManager = adMobManager;
        this.mCbName = cbName;
        this.mInterstitialAd = interstitialAd;
    }

    @Override
    public void onAdLoaded() {
        this.mAdMobManager.putInterstitialAdMap(this.mCbName, this.mInterstitialAd);
        this.mAdMobManager.onLoaded(this.mCbName);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {

        this.mAdMobManager.onError(this.mCbName, errorCode);
    }

    /**
     * Overrides AdListener.onAdOpened and reports the format name along with the mediation adapter
     * class that served the ad.
     */
    public void onAdOpened(){
        this.mAdMobManager.onOpened(this.mCbName, name, mInterstitialAd.getMediationAdapterClassName());
    }

    @Override
    public void onAdLeftApplication(){
        // The click that left the app was already reported by onAdClicked.
    }

    @Override
    public void onAdClosed(){
        // Closing reports both closed and displayed, in that order; no other interstitial event
        // here reports displayed.
        this.mAdMobManager.onClosed(this.mCbName);
        this.mAdMobManager.onDisplayed(this.mCbName);
    }

    @Override
    public void onAdClicked() {
        this.mAdMobManager.onClicked(this.mCbName);
    }
}
