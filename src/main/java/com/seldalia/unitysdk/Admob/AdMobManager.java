/*
 * Loads, stores and shows AdMob interstitial, rewarded and banner ads for a caller that names each
 * request with a callback name (cbName). Load methods create an ad and hand it a listener, and
 * only when that listener reports success is the ad put into the per-format map under its cbName.
 * The show, hide and close methods look ads up in those maps. Outcomes are reported through the
 * on* hooks at the bottom as a cbName with an event or error code. Rewarded ads also have a pool
 * mode, where autoLoadRewardedVideoAd refills the map under random names and the V4 methods hand a
 * pooled ad to a caller's cbName.
 */
package com.seldalia.unitysdk.Admob;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.seldalia.unitysdk.Lib.Util;
import com.seldalia.unitysdk.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AdMobManager {
    private Activity mActivity;
    private AdRequest mAdRequestBuild;
    private String admobAppId;
    private String testDeviceId;
    private AdMaxNum mAdMaxNum;

    /**
     * Set true once the mediation test suite has been launched, or from the start when no test
     * device id is given, which turns loadTestSuite into a no-op.
     */
    private Boolean testSuiteHadLoad = false;

    static String ERROR = "error";
    static String LOADED = "loaded";
    static String OPENED = "opened";
    static String CLICKED = "clicked";
    static String CLOSED = "closed";
    static String DISPLAYED = "displayed";


    /**
     * Local error codes are negative; the listener classes pass the SDK's own error codes through
     * the same onError unchanged.
     */
    static int ERROR_AD_NOT_FINISH = -1;
    static int ERROR_AD_NOT_INIT = -2;
    static int ERROR_AD_ID_EMPTY = -4;
    static int ERROR_AD_NOT_EXISTS = -5;
    static int ERROR_AD_NOT_LOAD = -6;
    static int ERROR_AD_NOT_SHOW = -7;


    static int ERROR_LOADING = -8;

    public static int ERROR_AD_CB_NAME_EMPTY = -9;
    public static int ERROR_AD_SERVER = -10;

    public static int ERROR_LIMIT = -99;

    /**
     * Each map holds only ads whose load succeeded, keyed by cbName; the listeners add entries,
     * and the interstitial and rewarded show paths and closeBannerAdV3 remove them.
     */
    private Map<String, InterstitialAd> mInterstitialAdMap = new HashMap<>();
    private Map<String, RewardedAd> mRewardedAdMap = new HashMap<>();
    private Map<String, AdView> mAdViewMap = new HashMap<>();

    public AdMobManager(Activity activity, AdMaxNum adMaxNum, String admobAppId, String testDeviceId) {
        this.mActivity = activity;
        this.admobAppId = admobAppId;
        this.testDeviceId = testDeviceId;
        this.mAdMaxNum = adMaxNum;
        // With an empty app id, MobileAds is not initialised and mAdRequestBuild stays null, and
        // the interstitial and banner loads pass that null request on.
        if (!TextUtils.isEmpty(this.admobAppId)) {
            loadBuild();
        }
        if (TextUtils.isEmpty(this.testDeviceId)) {
            testSuiteHadLoad = true;
        }
    }

    private void loadTestSuite() {
        if (testSuiteHadLoad) return;
        testSuiteHadLoad = true;
        // Uses the shared request, so it relies on loadBuild having run; it is reached only from
        // the first interstitial or rewarded load.
        com.google.android.ads.mediationtestsuite.MediationTestSuite.setAdRequest(mAdRequestBuild);
        com.google.android.ads.mediationtestsuite.MediationTestSuite.launch(this.mActivity);
    }

    public void forceLoadTestSuite(String testDeviceId) {
        // Posted to the UI thread and independent of testSuiteHadLoad, so it launches the suite on
        // every call with a request built for the given device.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(testDeviceId).build();
                com.google.android.ads.mediationtestsuite.MediationTestSuite.setAdRequest(adRequest);
                com.google.android.ads.mediationtestsuite.MediationTestSuite.launch(mActivity);
            }
        });
    }

    private void loadBuild() {
        MobileAds.initialize(this.mActivity, admobAppId);
        AdRequest.Builder builder = new AdRequest.Builder();
        // Only the shared request gets the test device; rewarded loads build their own request
        // without it.
        if (!TextUtils.isEmpty(this.testDeviceId)) {
            builder.addTestDevice(this.testDeviceId);
        }
        this.mAdRequestBuild = builder.build();
    }

    public void loadInterstitialAdV3(String cbName, String placementId) {
        if (TextUtils.isEmpty(cbName)) {
            Util.error("loadInterstitialAdV3 cbName empty");
            return;
        }

        if (TextUtils.isEmpty(placementId)) {
            Util.error("loadInterstitialAdV3 require placementId");
            onError(cbName, ERROR_AD_ID_EMPTY);
            return;
        }

        // Counts only ads already loaded and stored, not loads still in flight. With the default
        // cap of 5, a load is refused only once 6 are stored, so a size of 5 still passes and the
        // map can reach 6.
        if (this.mInterstitialAdMap.size() > mAdMaxNum.getInterstitialAdMaxNum()){
            onError(cbName, ERROR_LIMIT);
            return;
        }

        loadTestSuite();

        // The ad reaches the map only when IInterstitialAdCallback sees it load; nothing is kept
        // here if the load fails.
        final InterstitialAd interstitialAd = new InterstitialAd(mActivity);
        interstitialAd.setAdUnitId(placementId);
        interstitialAd.loadAd(this.mAdRequestBuild);
        interstitialAd.setAdListener(new IInterstitialAdCallback(this, cbName, interstitialAd));
    }

    public void showInterstitialAdV3(String cbName) {
        if (TextUtils.isEmpty(cbName)) {
            Util.error("showInterstitialAdV3 cbName empty");
            return;
        }

        InterstitialAd interstitialAd = this.mInterstitialAdMap.get(cbName);
        if (interstitialAd == null) {
            onError(cbName, ERROR_AD_NOT_EXISTS);
            return;
        }
        if (!interstitialAd.isLoaded()) {
            onError(cbName, ERROR_AD_NOT_LOAD);
            return;
        }
        interstitialAd.show();
        // Removed right after show so the cbName can be loaded again; the listener keeps its own
        // reference and still reports open, click and close for this ad.
        removeInterstitialAdMap(cbName);
    }

    public void loadRewardedVideoAdV3(String cbName, String placementId) {
        if (TextUtils.isEmpty(cbName)) {
            Util.error("loadRewardedVideoAdV3 cbName empty");
            return;
        }

        if (TextUtils.isEmpty(placementId)) {
            Util.error("loadRewardedVideoAdV3 require placementId");
            onError(cbName, ERROR_AD_ID_EMPTY);
            return;
        }

        // Same greater-than cap check as the interstitial path.
        if (this.mRewardedAdMap.size() > mAdMaxNum.getRewardedAdMaxNum()) {
            onError(cbName, ERROR_LIMIT);
            return;
        }

        loadTestSuite();
        createAndLoadRewardAd(cbName, placementId);
    }

    private void createAndLoadRewardAd(final String cbName, String placementId) {
        final RewardedAd rewardedAd = new RewardedAd(this.mActivity, placementId);
        RewardedAdLoadCallback adLoadCallback = new IRewardVideoAdLoadCallback(this, cbName, rewardedAd);
        // Builds a fresh request rather than using mAdRequestBuild, so the test device is not
        // added to rewarded loads.
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    public void showRewardedVideoAdV3(String cbName) {
        if (TextUtils.isEmpty(cbName)) {
            Util.error("showRewardedVideoAdV3 cbName empty");
            return;
        }

        RewardedAd rewardedAd = this.mRewardedAdMap.get(cbName);
        if (rewardedAd == null) {
            Util.error("showRewardedVideoAdV3 rewardedAd null");
            onError(cbName, ERROR_AD_NOT_EXISTS);
            return;
        }
        if (!rewardedAd.isLoaded()) {
            Util.error("showRewardedVideoAdV3 rewardedAd not loaded");
            onError(cbName, ERROR_AD_NOT_LOAD);
            // An entry that is no longer loaded is dropped so the name can be loaded again.
            removeRewardedAdMap(cbName);
            return;
        }
        // Show events go to a new IRewardedVideoAdCallback bound to cbName, which is how pooled
        // ads moved by the V4 path report under the caller's name.
        rewardedAd.show(this.mActivity, new IRewardedVideoAdCallback(this, cbName, rewardedAd));
        removeRewardedAdMap(cbName);
    }

    public void loadBannerAdV3(String cbName, String placementId) {
        if (TextUtils.isEmpty(cbName)) {
            Util.error("loadBannerAdV3 cbName empty");
            return;
        }

        if (TextUtils.isEmpty(placementId)) {
            Util.error("loadBannerAdV3 require placementId");
            onError(cbName, ERROR_AD_ID_EMPTY);
            return;
        }

        if (this.mAdViewMap.size() > mAdMaxNum.getAdViewMaxNum()){
            onError(cbName, ERROR_LIMIT);
            return;
        }

        // Banners skip loadTestSuite and stay detached after loading; IBannerAdCallback stores the
        // view, and showBannerAdV3 attaches it.
        final AdView bannerAdView = new AdView(this.mActivity);
        bannerAdView.setAdSize(AdSize.SMART_BANNER);
        bannerAdView.setAdUnitId(placementId);
        bannerAdView.setAdListener(new IBannerAdCallback(this, cbName, bannerAdView));
        bannerAdView.loadAd(this.mAdRequestBuild);
    }

    public void showBannerAdV3(String cbName, String position) {
        AdView bannerAdView = this.mAdViewMap.get(cbName);
        if (bannerAdView == null) {
            onError(cbName, ERROR_AD_NOT_EXISTS);
            return;
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // String.split reads the resource value as a regular expression. Part 0 is ignored, part 1
        // picks the gravity, and part 2 sets an optional pixel margin.
        String splitChar = this.mActivity.getString(R.string.string_split_char);
        String[] posArr = position.split(splitChar);

        // Bottom-centre is the default and also covers any part 1 other than the top or center
        // constants. Example: parts [x, top, 20] give top-centre with a 20 px top margin, and [x,
        // bottom, -30] give bottom-centre with a 30 px bottom margin.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;

        if (posArr.length > 1) {
            if (posArr[1].equals(IBannerAdCallback.POSITION_TOP)) {
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER;
            } else if (posArr[1].equals(IBannerAdCallback.POSITION_CENTER)) {
                layoutParams.gravity = Gravity.CENTER;
            }
        }

        if (posArr.length > 2) {
            int offset = 0;
            try {
                offset = Integer.parseInt(posArr[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (offset > 0) {
                layoutParams.topMargin = offset;
            } else if (offset < 0) {
                layoutParams.bottomMargin = -offset;
            }
        }

        // A view may have only one parent, so a banner already on screen is detached before it is
        // added again with the new layout.
        if (bannerAdView.getParent() != null) {
            ((ViewGroup) bannerAdView.getParent()).removeView(bannerAdView);
        }
        this.mActivity.addContentView(bannerAdView, layoutParams);

        // Showing a banner reports loaded, not opened.
        onLoaded(cbName);
    }

    public void hideBannerAdV3(String cbName) {
        AdView bannerAdView = this.mAdViewMap.get(cbName);
        if (bannerAdView == null) {
            onError(cbName, ERROR_AD_NOT_EXISTS);
            return;
        }

        // Hiding keeps the view in the map so showBannerAdV3 can attach it again; hiding one that
        // is not on screen reports ERROR_AD_NOT_SHOW.
        if (bannerAdView.getParent() != null) {
            ((ViewGroup) bannerAdView.getParent()).removeView(bannerAdView);
            onClosed(cbName);
        } else {
            onError(cbName, ERROR_AD_NOT_SHOW);
        }
    }

    public void closeBannerAdV3(String cbName) {
        AdView bannerAdView = this.mAdViewMap.get(cbName);
        if (bannerAdView == null) {
            onError(cbName, ERROR_AD_NOT_EXISTS);
            return;
        }

        // Removed from the map first so no later call can reach the view once it is destroyed.
        removeAdViewMap(cbName);
        if (bannerAdView.getParent() != null) {
            ((ViewGroup) bannerAdView.getParent()).removeView(bannerAdView);
        }
        bannerAdView.removeAllViews();
        bannerAdView.destroy();
        onClosed(cbName);
    }

    public void putInterstitialAdMap(String cbName, InterstitialAd interstitialAd) {
        // Empty names and null ads are dropped without any report.
        if (TextUtils.isEmpty(cbName) ||
                interstitialAd == null) {
            return;
        }
        this.mInterstitialAdMap.put(cbName, interstitialAd);
    }

    public void removeInterstitialAdMap(String cbName) {
        if (TextUtils.isEmpty(cbName)) {
            return;
        }
        this.mInterstitialAdMap.remove(cbName);
    }

    public void putRewardedAdMap(String cbName, RewardedAd rewardedAd) {
        if (TextUtils.isEmpty(cbName) ||
                rewardedAd == null) {
            return;
        }
        this.mRewardedAdMap.put(cbName, rewardedAd);
    }

    public void removeRewardedAdMap(String cbName) {
        if (TextUtils.isEmpty(cbName)) {
            return;
        }
        this.mRewardedAdMap.remove(cbName);
    }

    public void putAdViewMap(String cbName, AdView bannerAdView) {
        if (TextUtils.isEmpty(cbName) ||
                bannerAdView == null) {
            return;
        }
        this.mAdViewMap.put(cbName, bannerAdView);
    }

    public void removeAdViewMap(String cbName) {
        if (TextUtils.isEmpty(cbName)) {
            return;
        }
        this.mAdViewMap.remove(cbName);
    }

    /**
     * Refills the rewarded pool by one ad per round under a random 32-character name, then
     * reschedules itself with no stop condition. The size counts only loaded ads, so loads still
     * in flight are not counted and several can be pending at once.
     */
    public void autoLoadRewardedVideoAd(String placementId){
        int size = mRewardedAdMap.size();
        Util.log("autoLoadRewardedVideoAd size: " + size);
        if (size < mAdMaxNum.getRewardedAdMaxNum()){
            String cbName = Util.randString(32);
            createAndLoadRewardAd(cbName, placementId);
        }

        // The delay grows with the pool: s = 5·(size+1) seconds plus a random 0..s. So a size of 0
        // waits 5–10 s, and a size of 2 waits 15–30 s.
        int s = 5 * (size + 1);
        int randomSecond = (s + new Random().nextInt(s +1)) * 1000;
        Util.log("autoLoadRewardedVideoAd delay: " + randomSecond);
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoLoadRewardedVideoAd(placementId);
            }
        }, randomSecond);
    }

    /**
     * Starts no load. It reports loaded at once if the pool holds any ad, and otherwise reports
     * ERROR_LOADING after 5 seconds.
     */
    public void loadRewardedVideoAdV4(final String cbName){
        if (mRewardedAdMap.size() > 0){
            onLoaded(cbName);
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onError(cbName, ERROR_LOADING);
                }
            }, 5000);
        }
    }

    public int getRewardedVideoAdNum(){
        return mRewardedAdMap.size();
    }

    public void showRewardedVideoAdV4(final String cbName){
        if (TextUtils.isEmpty(cbName)) {
            Util.error("showRewardedVideoAdV4 cbName empty");
            return;
        }

        if (mRewardedAdMap.size() == 0){
            Util.error("showRewardedVideoAdV4 rewardedAd is loading");
            onError(cbName, ERROR_LOADING);
            return;
        }

        // Moves a random pooled ad under the caller's cbName so showRewardedVideoAdV3 finds it
        // there and its events carry that name; an ad already stored under cbName is replaced in
        // the map.
        String[] keys = mRewardedAdMap.keySet().toArray(new String[0]);
        String key = keys[new Random().nextInt(keys.length)];
        mRewardedAdMap.put(cbName, mRewardedAdMap.remove(key));

        showRewardedVideoAdV3(cbName);
    }

    /**
     * The manager and listener classes report outcomes through these hooks; they do nothing here,
     * so a subclass must override them to receive results.
     */
    public void onError(String cbName, int reason) {
    }

    public void onLoaded(String cbName) {
    }

    public void onOpened(String cbName) {
    }

    public void onOpened(String cbName, String ad, String adapter) {
    }

    public void onClicked(String cbName) {
    }

    public void onClosed(String cbName) {
    }

    public void onDisplayed(String cbName) {
    }
}
