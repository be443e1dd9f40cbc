/*
 * Stand-in for AdMob's RewardedAd, an ad network that fills every valid request: a load with a
 * request and an ad unit id fills; showing opens the ad, rewards the user and closes it, unless a
 * test's own call (setUserClosesEarly) has the user close it before the reward. Answers are posted
 * to the main looper.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private static boolean sUserClosesEarly;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAdUnitId;
    private boolean mLoaded;

    public RewardedAd(Context context, String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /** A test's own call: whether users close rewarded ads before they earn the reward. */
    public static void setUserClosesEarly(boolean closesEarly) {
        sUserClosesEarly = closesEarly;
    }

    public void loadAd(final AdRequest request, final RewardedAdLoadCallback callback) {
        mHandler.post(() -> {
            if (request == null || TextUtils.isEmpty(mAdUnitId)) {
                callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                return;
            }
            mLoaded = true;
            callback.onRewardedAdLoaded();
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        final boolean loaded = mLoaded;
        mLoaded = false;
        mHandler.post(() -> {
            if (!loaded) {
                callback.onRewardedAdFailedToShow(RewardedAdCallback.ERROR_CODE_NOT_READY);
                return;
            }
            callback.onRewardedAdOpened();
            if (!sUserClosesEarly) {
                callback.onUserEarnedReward(new RewardItem());
            }
            callback.onRewardedAdClosed();
        });
    }

    public String getMediationAdapterClassName() {
        return getClass().getName();
    }
}
