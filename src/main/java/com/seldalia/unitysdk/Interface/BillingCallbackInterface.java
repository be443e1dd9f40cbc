/*
 * Reports billing results as a response code and callback name, with one JSON item or a list.
 */
package com.seldalia.unitysdk.Interface;

import org.json.JSONArray;
import org.json.JSONObject;

public interface BillingCallbackInterface {
    void onCallback(int responseCode, String cbName, JSONObject item);
    void onCallbackList(int responseCode, String cbName, JSONArray list);
}
