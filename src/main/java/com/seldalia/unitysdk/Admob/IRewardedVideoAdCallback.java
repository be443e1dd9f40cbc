/*
 * Tracks one showing of a rewarded ad and reports its outcome to the AdMobManager under the
 * caller's cbName. The isFinished flag decides how a close is reported: opening sets it false, and
 * earning the reward sets it true and reports displayed. On close it reports closed if the reward
 * was earned, or ERROR_AD_NOT_FINISH if not.
 */
package com.seldalia.unitysdk.Admob;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;

public class IRewardedVideoAdCallback extends RewardedAdCallback {
    private AdMobManager mAdMobManager;
    private RewardedAd mRewardedAd;
    private String mCbName;

    public static String name = "rewarded_video";

    /**
     * Starts true, so a close with no preceding open is reported as closed; it is reset to true
     * after each close.
     */
    private boolean isFinished = true;

    IRewardedVideoAdCallback(AdMobManager adMobManager, String cbName, RewardedAd rewardedAd) {
        this.mAdMobManager = adMobManager;
        this.mCbName = cbName;
        this.mRewardedAd = rewardedAd;
    }

    @Override
    public void onRewardedAdOpened(){
        super.onRewardedAdOpened();
        isFinished = false;
        mAdMobManager.onOpened(mCbName, name, mRewardedAd.getMediationAdapterClassName());
    }

    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        isFinished = true;
        mAdMobManager.onDisplayed(mCbName);
    }

    @Override
    public void onRewardedAdClosed() {
        super.onRewardedAdClosed();
        if (!isFinished){
            mAdMobManager.onError(mCbName, AdMobManager.ERROR_AD_NOT_FINISH);
        } else {
            mAdMobManager.onClosed(mCbName);
        }
        isFinished = true;
    }

    @Override
    public void onRewardedAdFailedToShow(int errorCode) {
        super.onRewardedAdFailedToShow(errorCode);
        this.mAdMobManager.onError(this.mCbName, errorCode);
    }
}
