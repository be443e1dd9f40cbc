/*
 * Stand-in for AdMob's AdView, an ad network that fills every valid request: a load with a
 * request and an ad unit id fills, and the banner then shows as a plain grey bar. Answers are
 * posted to the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener mAdListener;
    private String mAdUnitId;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored here; the banner always gets a 320 by 50 dp minimum.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(final AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (request == null || TextUtils.isEmpty(mAdUnitId)) {
                mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                return;
            }
            setBackgroundColor(Color.GRAY);
            setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
            setMinimumWidth((int) (320 * getResources().getDisplayMetrics().density));
            mAdListener.onAdLoaded();
        });
    }

    public String getMediationAdapterClassName() {
        return getClass().getName();
    }

    public void destroy() {
        mAdListener = new AdListener() {
        };
    }
}
