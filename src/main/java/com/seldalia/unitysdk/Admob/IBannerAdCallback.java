/*
 * Receives AdMob events for one banner and forwards them to its AdMobManager under the cbName it
 * was built with. A successful load stores the view in the manager's banner map before reporting
 * loaded, so showBannerAdV3 can find it. A failed load forwards the SDK error code, and the
 * leave-application and close events are ignored.
 */
package com.seldalia.unitysdk.Admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

public class IBannerAdCallback extends AdListener {
    private AdMobManager mAdMobManager;
    private AdView mBannerAdView;
    private String mCbName;
    /**
     * Compared against part 1 of the position string in AdMobManager.showBannerAdV3.
     */
    static String POSITION_TOP = "top";
    static String POSITION_CENTER = "center";
    public static String name = "banner";

    IBannerAdCallback(AdMobManager adMobManager, String cbName, AdView bannerAdView) {
        this.mAdMobManager = adMobManager;
        this.mCbName = cbName;
        this.mBannerAdView = bannerAdView;
    }

    @Override
    public void onAdLoaded() {
        this.mAdMobManager.putAdViewMap(this.mCbName, this.mBannerAdView);
        this.mAdMobManager.onLoaded(this.mCbName);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        this.mAdMobManager.onError(this.mCbName, errorCode);
    }

    @Override
    public void onAdOpened() {
        this.mAdMobManager.onOpened(this.mCbName, name, mBannerAdView.getMediationAdapterClassName());
    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdClosed() {
    }
}
