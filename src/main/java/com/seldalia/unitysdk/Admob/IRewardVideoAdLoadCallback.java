/*
 * Handles the load result of one rewarded ad and forwards it to its AdMobManager. On success it
 * puts the ad into the manager's rewarded map under its cbName, which may be a random pool name
 * from autoLoadRewardedVideoAd, and then reports loaded. On failure it forwards the SDK error
 * code.
 */
package com.seldalia.unitysdk.Admob;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.seldalia.unitysdk.Lib.Util;

public class IRewardVideoAdLoadCallback extends RewardedAdLoadCallback {
    private AdMobManager mAdMobManager;
    private RewardedAd mRewardedAd;
    private String mCbName;

    IRewardVideoAdLoadCallback(AdMobManager adMobManager, String cbName, RewardedAd rewardedAd) {
        this.mAdMobManager = adMobManager;
        this.mCbName = cbName;
        this.mRewardedAd = rewardedAd;
    }

    @Override
    public void onRewardedAdLoaded() {
        super.onRewardedAdLoaded();
        this.mAdMobManager.putRewardedAdMap(this.mCbName, this.mRewardedAd);
        this.mAdMobManager.onLoaded(this.mCbName);
    }

    @Override
    public void onRewardedAdFailedToLoad(int errorCode) {
        super.onRewardedAdFailedToLoad(errorCode);
        this.mAdMobManager.onError(this.mCbName, errorCode);
    }

    /**
     * Only logs when the callback is garbage-collected; it releases nothing.
     */
    protected void finalize() throws Throwable{
        super.finalize();
        Util.log("IRewardVideoAdLoadCallback finalize ");
    }
}
