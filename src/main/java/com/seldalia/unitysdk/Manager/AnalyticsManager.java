/*
 * Fans analytics events out to Facebook, Firebase, GameAnalytics and AppsFlyer, and each service
 * is turned on by its own init method. Each init logs an "open" event. logEvent and logPurchase
 * then send only to services whose init ran, judged by non-null logger objects or the init flags.
 * AppsFlyer conversion data can set the referrer in Play68SdkManager.entryPointData. The public
 * key given to initAppsFlyer decides whether purchases are validated or only tracked.
 */
package com.seldalia.unitysdk.Manager;

import android.app.Activity;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.seldalia.unitysdk.Lib.Util;

import java.util.HashMap;
import java.util.Map;

class AnalyticsManager {
    private Activity mActivity;
    private FirebaseAnalytics mFireBaseAnalytics;
    private AppEventsLogger mAppEventsLogger;
    /**
     * Set only after initGameAnalytics passes its key check, and gates the GameAnalytics calls in
     * logEvent and logPurchase.
     */
    private Boolean mGameAnalyticsInit = false;
    /**
     * Set near the end of initAppsFlyer, and gates every AppsFlyer call in logEvent and
     * logPurchase.
     */
    private Boolean mAppsFlyerInit = false;
    /**
     * True once initAppsFlyer got a non-empty OneLink id, unless it is overridden through
     * setAppsFlyerOneLink.
     */
    private boolean mAppsFlyerOneLink = false;

    /**
     * Purchase-validation key from initAppsFlyer. When it is null or empty, logPurchase sends a
     * plain af_purchase event instead of validating.
     */
    private String publicKey;


    AnalyticsManager(Activity activity) {
        mActivity = activity;
    }

    void initFacebookAnalytics() {
        mAppEventsLogger = AppEventsLogger.newLogger(mActivity);
        mAppEventsLogger.logEvent("open");
    }

    void initFireBaseAnalytics() {
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
        mFireBaseAnalytics.logEvent("open", null);
    }

    void initGameAnalytics(String gameKey, String gameSecret) {
        // An empty key or secret logs and returns, leaving mGameAnalyticsInit false, so later
        // events and purchases skip GameAnalytics.
        if (gameKey.equals("") || gameSecret.equals("")) {
            Util.log("require gameKey and gameSecret");
            return;
        }
        GameAnalytics.setEnabledInfoLog(true);
        GameAnalytics.setEnabledVerboseLog(true);
        GameAnalytics.initializeWithGameKey(mActivity, gameKey, gameSecret);
        mGameAnalyticsInit = true;

        GameAnalytics.addDesignEventWithEventId("open");
    }

    void initAppsFlyer(String devKey, String publicKey, String oneId){

        // Stored before tracking starts so that logPurchase can choose between validation and a
        // plain purchase event.
        this.publicKey = publicKey;
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener(){
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // Every attribute is logged, but only af_referrer_customer_id also updates shared
                // state.
                for (String attrName : conversionData.keySet()){
                    if(attrName.equals("af_referrer_customer_id") ){
                        String referrer = (String) conversionData.get(attrName);
                        // A null or empty referrer leaves the previously stored entryPointData
                        // unchanged.
                        if(!TextUtils.isEmpty(referrer)){
                            Play68SdkManager.entryPointData = referrer;
                        }
                    }
                    Util.log( "conversionData: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String s) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for(String attrName : attributionData.keySet()){
                    Util.log( "attributionData: " + attrName + " = " + attributionData.get(attrName));
                }

            }

            @Override
            public void onAttributionFailure(String errorMessage) {
            }
        };

        // The SDK is initialized with the dev key and the conversion listener before tracking
        // starts.
        AppsFlyerLib.getInstance().init(devKey, conversionDataListener, mActivity.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(mActivity.getApplication());

        // OneLink is configured only for a non-empty id, and the flag then tells appsFlyerOneLink
        // callers that invites can use it.
        if(!TextUtils.isEmpty(oneId)){
            AppsFlyerLib.getInstance().setAppInviteOneLink(oneId);
            mAppsFlyerOneLink = true;
        }

        mAppsFlyerInit = true;
        AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(),"open", null);
    }

    boolean appsFlyerOneLink(){
        return mAppsFlyerOneLink;
    }

    void setAppsFlyerOneLink(boolean value){
        mAppsFlyerOneLink = value;
    }

    /**
     * Each service receives only the event name. A service is skipped when its logger is null or
     * its init flag is false, so calling before any init sends nothing.
     */
    void logEvent(String name, String valueToSum, String parameter) {
        if (mFireBaseAnalytics != null){
            mFireBaseAnalytics.logEvent(name, null);
        }


        if (mAppEventsLogger !=null) {
            mAppEventsLogger.logEvent(name);
        }

        if (mGameAnalyticsInit){
            GameAnalytics.addDesignEventWithEventId(name);
        }

        if (mAppsFlyerInit) {
            AppsFlyerLib.getInstance().trackEvent(mActivity, name, null);
        }
    }

    void logPurchase(String currency, int amount, String itemType, String itemId, String cartType, String receiptId, String store, String signature){

        // GameAnalytics gets amount unchanged, while both AppsFlyer paths below divide it by 100.
        if (mGameAnalyticsInit){
            GameAnalytics.addBusinessEventWithCurrency(currency, amount, itemType, itemId, cartType, receiptId, store, signature);
        }

        if (mAppsFlyerInit){
            // With a public key the purchase goes through AppsFlyer receipt validation; without
            // one it is only tracked as an event.
            if (publicKey != null && !publicKey.isEmpty()){
                // A validator listener is registered on each call before validation starts, and a
                // failure sends a validate_inapp_failure event.
                AppsFlyerLib.getInstance().registerValidatorListener(mActivity, new AppsFlyerInAppPurchaseValidatorListener() {
                    @Override
                    public void onValidateInApp() {
                        Util.log("Purchase validated successfully");
                    }

                    @Override
                    public void onValidateInAppFailure(String error) {
                        AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(),"validate_inapp_failure", null);
                        Util.log("onValidateInAppFailure called:" + error);
                    }
                });

                // Integer division makes the price string, so an amount of 250 gives "2".
                // receiptId is passed as the purchase data alongside its signature.
                AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(
                        mActivity.getApplicationContext(),
                        publicKey, signature, receiptId, String.valueOf(amount/100), currency, null);

            }else{
                // Event values use the af_ keys for revenue, content type, content id and
                // currency, with revenue from the same integer division as the validation path.
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_revenue",  amount/100);
                eventValue.put("af_content_type", itemType);
                eventValue.put("af_content_id", itemId);
                eventValue.put("af_currency", currency);

                AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "af_purchase", eventValue);
            }
        }
    }


}
