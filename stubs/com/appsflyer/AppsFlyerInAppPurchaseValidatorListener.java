/*
 * Stand-in for AppsFlyer's AppsFlyerInAppPurchaseValidatorListener.
 */
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener {
    void onValidateInApp();
    void onValidateInAppFailure(String error);
}
