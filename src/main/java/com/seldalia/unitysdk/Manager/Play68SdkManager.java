/*
 * Connects a Unity game to Android analytics, Google Play sign-in, AdMob ads and Google Play
 * Billing, and reports results back through callback interfaces that the caller installs with the
 * setters. The constructor sets up analytics and ads. Billing exists only after onReady has been
 * called, and until then every billing method reports code -1. Each request carries a name string
 * (cbName) that comes back with its result, so the caller can match replies to requests. Ad calls
 * are posted to the UI thread. Billing shares one SKU details cache across catalog, purchase and
 * purchase-analytics lookups.
 */
package com.seldalia.unitysdk.Manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.seldalia.unitysdk.Admob.AdMaxNum;
import com.seldalia.unitysdk.Admob.AdMobManager;
import com.seldalia.unitysdk.Admob.IInterstitialAdCallback;
import com.seldalia.unitysdk.Admob.IRewardedVideoAdCallback;
import com.seldalia.unitysdk.Class.DataClass.UnityCallbackData;
import com.seldalia.unitysdk.Class.DataClass.UserData;
import com.seldalia.unitysdk.Class.ProgressBar;
import com.seldalia.unitysdk.Interface.AdCallbackInterface;
import com.seldalia.unitysdk.Interface.BillingCallbackInterface;
import com.seldalia.unitysdk.Interface.CustomLogEventHandler;
import com.seldalia.unitysdk.Interface.LoginCallbackInterface;
import com.seldalia.unitysdk.Lib.Util;
import com.seldalia.unitysdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is tied to one Activity, which is used for resources, UI-thread posting, and
 * building the login, ad and billing managers.
 */
public class Play68SdkManager {
    private Activity mActivity;
    /**
     * The same object is handed to AdMobManager at construction, and setAdMaxNum changes it in
     * place rather than replacing it.
     */
    private AdMaxNum mAdMaxNum;
    private AnalyticsManager mAnalyticsManager;
    private CustomLogEventHandler mCustomLogEventHandler = null;
    private GooglePlayLoginManager mGooglePlayLoginManager;
    /**
     * Holds the name from the latest googlePlayLogin call, which onActivityResult passes back to
     * the login callback.
     */
    private String mGooglePlayLoginCbName;
    private ProgressBar mProgressBar;
    static String entryPointData = ""; //启动参数
    /**
     * Keyed by the string that putCallbackDataMap returns; lives only as long as this instance and
     * is cleared one key at a time by removeCallbackDataMap.
     */
    private Map<String, UnityCallbackData> mCallbackDataMap = new HashMap<>();
    /**
     * Cache of SKU id to details, filled by getCatalogAsync and purchaseAsync queries;
     * purchaseAsync and onIabPurchaseFinished read it so they can skip a store query when a SKU is
     * already known.
     */
    private Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();
    /**
     * Separator placed between the purchase signature and the Base64 purchase JSON inside each
     * signedRequest string.
     */
    private String billSP = "--GP--";
    private BillingManager mBillingManager;

    private AdMobManager mAdMobManager;
    private LoginCallbackInterface mLoginCallbackInterface;//Unity
    private BillingCallbackInterface mBillingCallbackInterface;//Unity

    private AdCallbackInterface mAdCallbackInterface;
    /**
     * Static and read only inside initAdMobManager, so it must be set before the constructor runs
     * to have any effect.
     */
    public static boolean AUTO_LOAD_REWARDED = false;

    /**
     * Analytics and ads are set up here; billing is deliberately left null until onReady.
     */
    public Play68SdkManager(Activity activity) {
        this.mActivity = activity;
        this.mAdMaxNum = new AdMaxNum();
        initAnalyticsManager();
        initAdMobManager();
    }

    public void setAdCallbackInterface(AdCallbackInterface cb) {
        mAdCallbackInterface = cb;
    }

    public void setCustomLogEventHandler(CustomLogEventHandler handler) {
        mCustomLogEventHandler = handler;
    }

    public void setLoginCallbackInterface(LoginCallbackInterface cb) {
        mLoginCallbackInterface = cb;
    }

    public void setBillingCallbackInterface(BillingCallbackInterface cb) {
        mBillingCallbackInterface = cb;
    }

    /**
     * 初始化统计相关SDK
     */
    private void initAnalyticsManager() {
        mAnalyticsManager = new AnalyticsManager(mActivity);
        mAnalyticsManager.initFireBaseAnalytics();
        mAnalyticsManager.initFacebookAnalytics();
        // AppsFlyer is started only when the dev key resource is non-empty; the other two values
        // are passed as they are, even when empty.
        String appsFlyerDevKey = mActivity.getString(R.string.app_flyer_dev_key);
        String appsFlyerPk = mActivity.getString(R.string.app_flyer_pk);
        String appsFlyerOneId = mActivity.getString(R.string.app_flyer_oneid);
        if (!TextUtils.isEmpty(appsFlyerDevKey)) {
            mAnalyticsManager.initAppsFlyer(appsFlyerDevKey, appsFlyerPk, appsFlyerOneId);
        }
        // GameAnalytics follows the same rule: an empty game key skips it, and the secret is not
        // checked.
        String gaGameKey = mActivity.getString(R.string.ga_game_key);
        String gaGameSecret = mActivity.getString(R.string.ga_game_secret);
        if (!TextUtils.isEmpty(gaGameKey)) {
            mAnalyticsManager.initGameAnalytics(gaGameKey, gaGameSecret);
        }
    }

    /**
     * 统计事件
     *
     * @param eventType 事件类型
     * @param valueToSum 事件值
     * @param dataJson json数据
     */
    public void logEvent(String eventType, String valueToSum, String dataJson) {
        // Sends each event to both sinks independently; either one may be absent, in which case it
        // is skipped.
        if (mAnalyticsManager != null) {
            mAnalyticsManager.logEvent(eventType, valueToSum, dataJson);
        }
        if (mCustomLogEventHandler != null) {
            mCustomLogEventHandler.logEvent(eventType, valueToSum, dataJson);
        }
    }

    /**
     * 操作SDK之间切换需要的数据
     *
     * @param className className
     * @param name Unity Inspector 定义的名称
     * @param value 需要操作的数据
     * @return 保存的key值
     */
    public String putCallbackDataMap(String className, String name, String value) {
        // An empty or null className gets a random 32-character key, so callers must keep the
        // returned key to read the entry back.
        if (TextUtils.isEmpty(className)) {
            className = Util.randString(32);
        }
        // A second put with the same key replaces the earlier entry.
        this.mCallbackDataMap.put(className, new UnityCallbackData(name, value));
        return className;
    }

    /**
     * 获取操作SDK之间切换需要的数据
     *
     * @param className className
     * @return 保存的数据
     */
    public UnityCallbackData getCallbackDataMap(String className) {
        // A null key returns null directly instead of looking it up in the map.
        if (className == null) {
            return null;
        }
        return this.mCallbackDataMap.get(className);
    }

    /**
     * 移除保存的操作SDK之间切换需要的数据
     *
     * @param className 保存key值
     */
    public void removeCallbackDataMap(String className) {
        this.mCallbackDataMap.remove(className);
    }

    //region 账号登录

    /**
     * Google Play登录请求
     *
     * @param name Unity Inspector 定义的名称
     */
    public void googlePlayLogin(String name) {
        // The login manager and progress bar are rebuilt on every call, so only the most recent
        // request's name receives the result.
        this.mGooglePlayLoginCbName = name;
        this.mGooglePlayLoginManager = new GooglePlayLoginManager(this.mActivity, "");
        // The spinner started here is stopped only in onActivityResult, once a result with the
        // login request code arrives.
        this.mProgressBar = new ProgressBar(mActivity);
        this.mProgressBar.startProgressBar();
    }

    /**
     * 接收Google Play返回的数据
     *
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param data data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores unrelated activity results and results that arrive before googlePlayLogin has
        // created the login manager.
        if (requestCode == GooglePlayLoginManager.REQUEST_CODE && this.mGooglePlayLoginManager != null) {
            UserData userData = this.mGooglePlayLoginManager.handleActivityResult(requestCode, resultCode, data);
            if (this.mLoginCallbackInterface != null && this.mGooglePlayLoginCbName != null) {
                // mResultCode is read from the login manager after handleActivityResult has run.
                this.mLoginCallbackInterface.onCallback(this.mGooglePlayLoginManager.mResultCode, this.mGooglePlayLoginCbName, userData);
            }
            // The spinner is dismissed whether or not a login listener was installed to receive
            // the result.
            if (mProgressBar != null) {
                mProgressBar.finishProgressBar();
            }
        }
    }
    //endregion

    //region 广告相关
    private void initAdMobManager() {
        // The app id and test device id come from string resources and are passed to AdMobManager
        // unchecked.
        String AdMobAppId = mActivity.getString(R.string.gms_ads_application_id);
        String AdMobTestId = mActivity.getString(R.string.gms_ads_test_device_id);
        this.mAdMobManager = new AdMobManager(this.mActivity, this.mAdMaxNum, AdMobAppId, AdMobTestId) {
            @Override
            public void onError(final String cbName, int errorCode) {
                // onLoaded and onClosed report success as 0, so an error code of 0 would look like
                // success to the listener; it is remapped to ERROR_AD_SERVER.
                if (errorCode == 0) {
                    errorCode = AdMobManager.ERROR_AD_SERVER;//广告服务错误。
                }
                final int fCode = errorCode;
                //错误回调延迟3秒发出
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Play68SdkManager.this.adCallback(fCode, cbName);
                    }
                }, 3000);
            }

            @Override
            public void onLoaded(String cbName) {
                // Loaded and closed both report 0; the listener tells them apart only by cbName.
                Play68SdkManager.this.adCallback(0, cbName);
            }

            @Override
            public void onClosed(String cbName) {
                Play68SdkManager.this.adCallback(0, cbName);
            }
        };
        // Starts preloading rewarded ads with the id from resources, only when the static flag was
        // set before construction.
        if (AUTO_LOAD_REWARDED) {
            autoLoadRewarded();
        }

    }

    /**
     * A single value sets the interstitial, rewarded and banner limits together.
     */
    public void setAdMaxNum(int num) {
        this.mAdMaxNum.setInterstitialAdMaxNum(num);
        this.mAdMaxNum.setRewardedAdMaxNum(num);
        this.mAdMaxNum.setAdViewMaxNum(num);
    }

    private void autoLoadRewarded() {
        String AdMobAdId = mActivity.getString(R.string.gms_ads_auto_rewarded_id);
        this.mAdMobManager.autoLoadRewardedVideoAd(AdMobAdId);
    }

    /**
     * v3
     * 获取插屏广告
     *
     * @param name Unity Inspector 定义的名称
     * @param adId 广告ID
     */
    public void getInterstitialAdAsyncV3(final String name, final String adId) {
        // Posts the load to the UI thread and returns at once; the outcome reaches Unity later
        // through onLoaded or onError on the AdMobManager subclass.
        this.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (Play68SdkManager.this.mAdMobManager != null) {
                    Play68SdkManager.this.mAdMobManager.loadInterstitialAdV3(name, adId);
                }
            }
        });
    }

    /**
     * v3
     * 获取激励广告
     *
     * @param name Unity Inspector 定义的名称
     * @param adId 广告ID
     */
    public void getRewardedVideoAsyncV3(final String name, final String adId) {
        this.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Play68SdkManager.this.mAdMobManager.loadRewardedVideoAdV3(name, adId);
            }
        });
    }

    /**
     * v3
     * 展示广告
     *
     * @param name Unity Inspector 定义的名称
     * @param type 广告类型 IInterstitialAdCallback name IRewardedVideoAdCallback name
     */
    public void showAsyncV3(final String name, final String type) {
        this.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Type strings other than the two callback name constants are ignored without any
                // callback.
                if (type.equals(IInterstitialAdCallback.name)) {
                    if (Play68SdkManager.this.mAdMobManager != null) {
                        Play68SdkManager.this.mAdMobManager.showInterstitialAdV3(name);
                    }
                } else if (type.equals(IRewardedVideoAdCallback.name)) {
                    if (Play68SdkManager.this.mAdMobManager != null) {
                        Play68SdkManager.this.mAdMobManager.showRewardedVideoAdV3(name);
                    }
                }
            }
        });
    }

    /**
     * v3
     * 获取横幅广告
     *
     * @param name Unity Inspector 定义的名称
     * @param adId 广告ID
     */
    public void getBannerAsyncV3(final String name, final String adId) {
        this.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (Play68SdkManager.this.mAdMobManager != null) {
                    Play68SdkManager.this.mAdMobManager.loadBannerAdV3(name, adId);
                }
            }
        });
    }

    /**
     * v3
     * 显示横幅广告
     *
     * @param name Unity Inspector 定义的名称
     * @param pos 广告显示的位置
     */
    public void showBannerAsyncV3(final String name, final String pos) {
        this.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (Play68SdkManager.this.mAdMobManager != null) {
                    Play68SdkManager.this.mAdMobManager.showBannerAdV3(name, pos);
                }
            }
        });
    }

    /**
     * v3
     * 隐藏横幅广告
     *
     * @param className 回调名称
     */
    public void hideBannerAsyncV3(final String className) {
        this.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (Play68SdkManager.this.mAdMobManager != null) {
                    Play68SdkManager.this.mAdMobManager.hideBannerAdV3(className);
                }
            }
        });
    }

    /**
     * v3
     * 关闭横幅广告
     *
     * @param name Unity Inspector 定义的名称
     */
    public void closeBannerAsyncV3(final String name) {
        this.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (Play68SdkManager.this.mAdMobManager != null) {
                    Play68SdkManager.this.mAdMobManager.closeBannerAdV3(name);
                }
            }
        });
    }

    /**
     * v4
     * 获取激励广告
     *
     * @param name Unity Inspector 定义的名称
     */
    public void getRewardedVideoAsyncV4(final String name) {
        this.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Play68SdkManager.this.mAdMobManager.loadRewardedVideoAdV4(name);
            }
        });
    }

    /**
     * v4
     * 获取激励广告数量
     *
     * @return int
     */
    public int getRewardedVideoAdNum() {
        // Unlike the other ad calls, this one runs synchronously on the caller's thread.
        return this.mAdMobManager.getRewardedVideoAdNum();
    }

    /**
     * v4
     * 展示广告
     *
     * @param name Unity Inspector 定义的名称
     * @param type 广告类型 IRewardedVideoAdCallback name
     */
    public void showAsyncV4(final String name, final String type) {
        this.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Only the rewarded type is handled in v4; any other type string does nothing.
                if (type.equals(IRewardedVideoAdCallback.name)) {
                    if (Play68SdkManager.this.mAdMobManager != null) {
                        Play68SdkManager.this.mAdMobManager.showRewardedVideoAdV4(name);
                    }
                }
            }
        });
    }

    /**
     * Shared sink for every ad event; when no listener is set, the event is dropped.
     */
    private void adCallback(int code, String cbName) {
        if (mAdCallbackInterface != null) {
            mAdCallbackInterface.onCallback(code, cbName);
        }
    }

    /**
     * 加载广告TestSuite
     *
     * @param deviceId 设备ID
     */
    public void loadTestSuite(String deviceId) {
        // Does nothing without an ad manager or when the device id is empty.
        if (mAdMobManager == null || TextUtils.isEmpty(deviceId)) {
            return;
        }
        mAdMobManager.forceLoadTestSuite(deviceId);
    }
    //endregion

    //region 支付

    /**
     * 内购回调
     *
     * @param code 0表示成功
     * @param cbName 事件ID
     * @param data json数据
     */
    private void billingCallback(int code, String cbName, JSONObject data) {
        // A null payload becomes an empty JSON object, so the listener never receives null data.
        if (mBillingCallbackInterface != null) {
            if (data == null) {
                data = new JSONObject();
            }
            mBillingCallbackInterface.onCallback(code, cbName, data);
        }
    }

    /**
     * Same rule for list results: null becomes an empty JSONArray.
     */
    private void billingCallbackList(int code, String cbName, JSONArray data) {
        if (mBillingCallbackInterface != null) {
            if (data == null) {
                data = new JSONArray();
            }
            mBillingCallbackInterface.onCallbackList(code, cbName, data);
        }
    }

    /**
     * 内购Onready
     *
     * @param cbName 事件ID
     */
    public void onReady(final String cbName) {
        // If a ready manager already exists, success (0) is reported immediately; if it exists but
        // is not ready, it is asked to reconnect.
        if (mBillingManager != null) {
            if (mBillingManager.isReady()) {
                billingCallback(0, cbName, null);
            } else {
                mBillingManager.startConnection();
            }
        }
        // In every case the field is then replaced by a new BillingManager, whose setup result is
        // forwarded under the same cbName.
        mBillingManager = new BillingManager(mActivity) {
            @Override
            void onBillingSetupFinished(int responseCode) {
                Play68SdkManager.this.billingCallback(responseCode, cbName, null);
            }
        };
    }

    /**
     * 内购获取Catalog
     *
     * @param csv skuid
     * @param cbName 事件ID
     */
    public void getCatalogAsync(String csv, final String cbName) {
        // Code -1 tells the caller that billing has not been set up through onReady, or was torn
        // down by onDestroy.
        if (mBillingManager == null) {
            billingCallbackList(-1, cbName, new JSONArray());
            return;
        }

        // Splits on commas without trimming, so "gem_10,gem_50" becomes two ids, and "gem_10,
        // gem_50" yields a second id that starts with a space.
        List<String> skuList = new ArrayList<>(Arrays.asList(csv.split(",")));
        mBillingManager.getSkuDetailsAsync(skuList, BillingClient.SkuType.INAPP, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                JSONArray jsonArray = new JSONArray();
                int code = billingResult.getResponseCode();
                // A non-OK code or a null list still produces a callback, with that code and an
                // empty array.
                if (code == BillingClient.BillingResponseCode.OK && list != null) {
                    try {
                        for (SkuDetails d : list) {
                            JSONObject jsonObject = new JSONObject();
                            // Each returned SKU is cached so a later purchaseAsync can launch its
                            // flow without querying the store again.
                            mSkuDetailsMap.put(d.getSku(), d);
                            jsonObject.put("productID", d.getSku());
                            jsonObject.put("title", d.getTitle());
                            jsonObject.put("description", d.getDescription());
                            jsonObject.put("imageURI", d.getIconUrl());
                            jsonObject.put("price", d.getPrice());
                            jsonObject.put("priceCurrencyCode", d.getPriceCurrencyCode());
                            jsonArray.put(jsonObject);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The store's response code is forwarded unchanged; if a JSON error stops the
                // loop, the entries built before it are still sent.
                billingCallbackList(code, cbName, jsonArray);
            }
        });
    }

    /**
     * 内购获购买
     *
     * @param skuId skuId
     * @param cbName 事件ID
     */
    public void purchaseAsync(String skuId, String dData, final String cbName) {
        // Code -1 is reported both when billing is missing and when no SKU id is given.
        if (mBillingManager == null || skuId == null) {
            billingCallback(-1, cbName, null);
            return;
        }

        // A cached SKU launches the purchase flow immediately; otherwise its details are fetched
        // first.
        SkuDetails details = mSkuDetailsMap.get(skuId);
        if (details != null) {
            _doPurchaseFlow(details, dData, cbName);
        } else {
            //无加载过，去服务器请求 耗时
            List<String> skuList = new ArrayList<>();
            skuList.add(skuId);
            mBillingManager.getSkuDetailsAsync(skuList, BillingClient.SkuType.INAPP, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    // Stays true on a non-OK result, a null list, or a list without the requested
                    // id, and any of these gives code -3.
                    boolean notFound = true;
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                        try {
                            for (SkuDetails d : list) {
                                mSkuDetailsMap.put(d.getSku(), d);
                                if (d.getSku().equals(skuId)) {
                                    notFound = false;
                                    _doPurchaseFlow(d, dData, cbName);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (notFound) {
                        billingCallback(-3, cbName, null);
                    }
                }
            }); //end mBillingManager.getSkuDetailsAsync
        }
    }

    private void _doPurchaseFlow(SkuDetails details, String dData, final String cbName) {
        // The SKU type is captured so onIabPurchaseFinished can query the same type if its details
        // are not cached.
        final String skuType = details.getType();

        // Launch the purchase flow
        mBillingManager.initiatePurchaseFlow(details, new BillingManager.PurchaseUpdated() {
            @Override
            public void onPurchasesUpdated(
                    int responseCode,
                    @Nullable List<Purchase> purchases) {

                JSONArray jsonArray = new JSONArray();
                // Cancelled or failed flows return their response code with an empty array.
                if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    try {
                        for (Purchase purchase : purchases) {
                            // Purchases in any other state, such as pending, are left out of the
                            // reply and out of analytics.
                            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                continue;
                            }
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("productID", purchase.getSku());
                            long pTime = purchase.getPurchaseTime();
                            // For example, 1600000000123 ms becomes 1600000000 s, with integer
                            // division dropping the remainder; zero or negative values are kept as
                            // they are.
                            if (pTime > 0) {
                                pTime = pTime / 1000;//毫秒转换
                            }
                            jsonObject.put("purchaseTime", pTime);
                            jsonObject.put("purchaseToken", purchase.getPurchaseToken());
                            // Signature and original JSON travel as one string: signature, then
                            // billSP, then the JSON bytes in Base64 with NO_WRAP so no line breaks
                            // are added.
                            String signedRequest = purchase.getSignature() + billSP + Base64.encodeToString(purchase.getOriginalJson().getBytes(), Base64.NO_WRAP);
                            jsonObject.put("signedRequest", signedRequest);
                            jsonObject.put("paymentID", purchase.getOrderId());
                            // Always false here; consumption happens separately through
                            // consumePurchaseAsync.
                            jsonObject.put("isConsumed", false);
                            // The payload echoed back is the caller's dData, not a value read from
                            // the purchase.
                            jsonObject.put("developerPayload", dData);
                            jsonArray.put(jsonObject);

                            // Analytics are logged once for each purchased item included in the
                            // reply.
                            onIabPurchaseFinished(skuType, purchase);//统计相关
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                billingCallbackList(responseCode, cbName, jsonArray);
            }
        });
    }

    /**
     * 内购统计
     *
     * @param purchase purchase
     */
    private void onIabPurchaseFinished(String skuType, Purchase purchase) {
        if (purchase == null) {
            return;
        }
        final String skuId = purchase.getSku();
        // Uses cached details when available; otherwise it queries the store, and if that query
        // fails or finds no match, nothing is logged and no error is reported.
        SkuDetails details = mSkuDetailsMap.get(skuId);
        if (details != null) {
            _onIabPurchaseFinished(details, purchase);
        } else {
            //无加载过，去服务器请求 耗时
            List<String> skuList = new ArrayList<>();
            skuList.add(skuId);
            mBillingManager.getSkuDetailsAsync(skuList, skuType, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                        try {
                            for (SkuDetails d : list) {
                                // Only the first entry whose SKU equals the purchase's SKU is
                                // logged.
                                if (d.getSku().equals(purchase.getSku())) {
                                    _onIabPurchaseFinished(d, purchase);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private void _onIabPurchaseFinished(SkuDetails details, Purchase purchase) {
        if (mAnalyticsManager == null) {
            return;
        }
        // getPriceAmountMicros is in millionths of a currency unit, so dividing by 10_000 gives
        // hundredths: 1,990,000 micros becomes 199, and the int cast drops any remainder.
        int price = (int) (details.getPriceAmountMicros() / 10_000);
        String content_type = "cart";
        String store = "google_play";
        mAnalyticsManager.logPurchase(
                details.getPriceCurrencyCode(), //currencyCode
                price, //price
                details.getTitle(), //itemTitle(product name)
                details.getSku(), //sku
                content_type, //content_type
                purchase.getOriginalJson(), //original_json
                store, //store
                purchase.getSignature() //signature
        );
    }

    /**
     * 内购Catalogs Supplemental
     *
     * @param cbName 事件ID
     */
    public void getPurchasesAsync(final String cbName) {
        if (mBillingManager == null) {
            billingCallbackList(-1, cbName, new JSONArray());
            return;
        }
        // A synchronous query, so the callback below fires before this method returns.
        List<Purchase> purchasesList = mBillingManager.queryPurchases(BillingClient.SkuType.INAPP);
        JSONArray jsonArray = new JSONArray();
        if (purchasesList != null) {
            try {
                Util.log("purchasesList count: " + purchasesList.size());
                for (Purchase purchase : purchasesList) {
                    // As in the purchase flow, only PURCHASED entries are reported.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("productID", purchase.getSku());
                    long pTime = purchase.getPurchaseTime();
                    if (pTime > 0) {
                        pTime = pTime / 1000;//毫秒转换
                    }
                    jsonObject.put("purchaseTime", pTime);
                    jsonObject.put("purchaseToken", purchase.getPurchaseToken());
                    String signedRequest = purchase.getSignature() + billSP + Base64.encodeToString(purchase.getOriginalJson().getBytes(), Base64.NO_WRAP);
                    jsonObject.put("signedRequest", signedRequest);
                    jsonObject.put("paymentID", purchase.getOrderId());
                    jsonObject.put("isConsumed", false);
                    // Here the payload is read from the stored purchase, unlike _doPurchaseFlow,
                    // which echoes the caller's value.
                    jsonObject.put("developerPayload", purchase.getDeveloperPayload());
                    jsonArray.put(jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Once a manager exists the code is always 0, even when the query returned null and the
        // array is empty.
        billingCallbackList(0, cbName, jsonArray);
    }

    /**
     * 内购Catalogs History
     *
     * @param cbName 事件ID
     */
    public void getPurchasesHistoryAsync(final String cbName) {
        if (mBillingManager == null) {
            billingCallbackList(-1, cbName, new JSONArray());
            return;
        }

        // History is fetched asynchronously and reported with the store's own response code.
        mBillingManager.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                JSONArray jsonArray = new JSONArray();
                int code = billingResult.getResponseCode();
                if (code == BillingClient.BillingResponseCode.OK && purchaseHistoryRecordList != null) {
                    try {
                        Util.log("purchaseHistoryRecordList count: " + purchaseHistoryRecordList.size());
                        for (PurchaseHistoryRecord d : purchaseHistoryRecordList) {
                            // Each record's raw JSON is logged before it is converted.
                            Util.log(d.getOriginalJson());
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("productID", d.getSku());
                            long pTime = d.getPurchaseTime();
                            if (pTime > 0) {
                                pTime = pTime / 1000;//毫秒转换
                            }
                            jsonObject.put("purchaseTime", pTime);
                            jsonObject.put("purchaseToken", d.getPurchaseToken());
                            String signedRequest = d.getSignature() + billSP + Base64.encodeToString(d.getOriginalJson().getBytes(), Base64.NO_WRAP);
                            jsonObject.put("signedRequest", signedRequest);
                            jsonObject.put("paymentID", ""); //History内購 沒有 paymentId
                            // History entries are always reported as not consumed, regardless of
                            // their real state.
                            jsonObject.put("isConsumed", false);
                            jsonObject.put("developerPayload", d.getDeveloperPayload());
                            jsonArray.put(jsonObject);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                billingCallbackList(code, cbName, jsonArray);
            }
        });

    }

    /**
     * 内购消耗
     *
     * @param paymentID purchaseToken
     * @param cbName 事件ID
     */
    public void consumePurchaseAsync(String paymentID, final String cbName) {
        if (mBillingManager == null) {
            billingCallback(-1, cbName, null);
            return;
        }
        // The paymentID argument is used as the purchase token that handlePurchase consumes.
        mBillingManager.handlePurchase(paymentID, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // The token returned by the store is echoed back so the caller can match the
                    // reply.
                    jsonObject.put("purchaseToken", purchaseToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The store's response code is passed through, so 0 means the consume succeeded.
                billingCallback(billingResult.getResponseCode(), cbName, jsonObject);
            }
        });
    }

    /**
     * 获取当前设备语言
     *
     * @return String
     */
    public String getLocale() {
        // Builds language_COUNTRY from the configuration locale: "en" and "US" give "en_US"; a
        // locale with no country gives "en_".
        Locale locale = mActivity.getResources().getConfiguration().locale;
        return locale.getLanguage().toLowerCase() + "_" + locale.getCountry().toUpperCase();
    }

    /**
     * 获取当前设备国家
     *
     * @return String
     */
    public String getCountryCode() {
        Locale locale = mActivity.getResources().getConfiguration().locale;
        // Returns the lowercased country, for example "US" becomes "us", or an empty string when
        // the locale has no country.
        return locale.getCountry().toLowerCase();
    }


    /**
     * 释放合作平台SDK内存
     */
    public void onDestroy() {
        // After teardown the field is null, so billing calls report -1 until onReady runs again;
        // ad and analytics managers are left untouched.
        if (mBillingManager != null) {
            mBillingManager.destroy();
            mBillingManager = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Only logs that the object is being collected; no resources are released here.
        super.finalize();
        Util.log("Play68SdkManager finalize");
    }
}
