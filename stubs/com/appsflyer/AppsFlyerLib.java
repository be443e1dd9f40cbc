/*
 * Stand-in for AppsFlyer, which can't be reached here: logs what it is sent under the tag
 * AppsFlyer. Conversion data reaches the listener given to init only through a test's own call
 * (sendConversionData), and with no validation server every purchase validation fails. Answers
 * are posted to the main looper.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    private AppsFlyerConversionListener mConversionListener;
    private AppsFlyerInAppPurchaseValidatorListener mValidatorListener;

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        mConversionListener = listener;
        Log.d(TAG, "init " + devKey);
        return this;
    }

    /**
     * Only logs here; the real AppsFlyer starts reporting the app's sessions from this call.
     */
    public void startTracking(Application application) {
        Log.d(TAG, "startTracking");
    }

    public void setAppInviteOneLink(String oneLinkId) {
        Log.d(TAG, "setAppInviteOneLink " + oneLinkId);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "trackEvent " + eventName + " " + eventValues);
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        mValidatorListener = listener;
    }

    public void validateAndTrackInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
            String price, String currency, HashMap<String, String> additionalParameters) {
        Log.d(TAG, "validateAndTrackInAppPurchase " + price + " " + currency);
        final AppsFlyerInAppPurchaseValidatorListener listener = mValidatorListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onValidateInAppFailure("no validation server"));
        }
    }

    /** A test's own call: the install's conversion data arrives. */
    public void sendConversionData(final Map<String, Object> conversionData) {
        final AppsFlyerConversionListener listener = mConversionListener;
        new Handler(Looper.getMainLooper()).post(() -> listener.onConversionDataSuccess(conversionData));
    }
}
