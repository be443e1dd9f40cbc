/*
 * Stand-in for GameAnalytics, which can't be reached here: logs what it is sent under the tag
 * GameAnalytics.
 */
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

public class GameAnalytics {
    private static final String TAG = "GameAnalytics";

    /**
     * Both switches do nothing here; GameAnalytics turns its info and verbose logging on and off.
     */
    public static void setEnabledInfoLog(boolean enabled) {
    }

    public static void setEnabledVerboseLog(boolean enabled) {
    }

    public static void initializeWithGameKey(Activity activity, String gameKey, String gameSecret) {
        Log.d(TAG, "initialize " + gameKey);
    }

    public static void addDesignEventWithEventId(String eventId) {
        Log.d(TAG, "design " + eventId);
    }

    public static void addBusinessEventWithCurrency(String currency, int amount, String itemType, String itemId,
            String cartType, String receipt, String store, String signature) {
        Log.d(TAG, "business " + currency + " " + amount + " " + itemType + " " + itemId + " " + cartType + " " + store);
    }
}
